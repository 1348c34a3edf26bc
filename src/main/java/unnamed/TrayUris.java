/*
 * Builds content URIs for TrayStorage data from two base URIs, normal and backup, which
 * TrayContentUris supplies at construction. newBuilder returns a UriBuilder; its setters choose
 * the base URI, append the table name and key as path segments, and add a backup query parameter
 * derived from the storage type.
 */
package unnamed;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.NonNull;

import net.grandcentrix.tray.core.TrayStorage;

class TrayUris {

    private final Uri uri;
    private final Uri backupUri;
    private Context context;

    public TrayUris(@NonNull Context context) {
        this.context = context;
        this.uri = TrayContentUris.getContentUri(context);
        this.backupUri = TrayContentUris.getBackupContentUri(context);
    }

    public UriBuilder newBuilder() {
        return new UriBuilder(context);
    }

    public final class UriBuilder {
        private String key;
        private TrayStorage.Type type;
        private String tableName;
        private boolean backup;

        public UriBuilder(Context context) {
            type = TrayStorage.Type.UNDEFINED;
            // The builder's constructor replaces the enclosing TrayUris's context with the
            // application context.
            TrayUris.this.context = context.getApplicationContext();
        }

        public Uri build() {
            // Both base URIs were fixed at construction; only the backup flag chooses between
            // them.
            Uri baseUri = backup ? backupUri : uri;
            Uri.Builder builder = baseUri.buildUpon();
            // The path order is table, then key, as in base/prefs/myKey; a null part is skipped.
            if (tableName != null) {
                builder.appendPath(tableName);
            }
            if (key != null) {
                builder.appendPath(key);
            }
            if (type != TrayStorage.Type.UNDEFINED) {
                // USER gives backup=true and any other defined type gives false; UNDEFINED adds no
                // parameter at all.
                builder.appendQueryParameter("backup", TrayStorage.Type.USER.equals(type) ? "true" : "false");
            }
            return builder.build();
        }

        public UriBuilder setKey(String key) {
            this.key = key;
            return this;
        }

        public UriBuilder setType(TrayStorage.Type type) {
            this.type = type;
            return this;
        }

        public UriBuilder setBackup(boolean isBackup) {
            this.backup = isBackup;
            return this;
        }

        public UriBuilder setTableName(String tableName) {
            this.tableName = tableName;
            return this;
        }
    }
}
