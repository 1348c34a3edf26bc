/*
 * Adapts a SimpleDB user record to TokenStore. It exposes the user id as the token and the lock
 * flag as availability, and owns a QuotaCounter. The counter keeps a played value in memory and
 * passes duration reads and writes through to a QuotaStore. Only duration changes are later saved
 * to SimpleDB, by commit.
 */
package unnamed;

import android.support.annotation.NonNull;

import com.amazonaws.services.simpledb.AmazonSimpleDB;

import dagger.Lazy;

import org.mitarex.avesha.vcicore.aws.BaseAwsException;
import org.mitarex.avesha.vcicore.aws.sdb.SdbUser;

/**
 * SimpleDb storage of user.
 */
final class SdbUserAccount implements TokenStore {

    private final SdbUser user;
    private final QuotaCounterApi quota;

    /**
     * totalDownloadSize seeds the counter's played value, not the store's download size. The Lazy
     * provider is passed on so that a SimpleDB client is obtained only when a save actually runs.
     */
    SdbUserAccount(final SdbUser user,
                   final QuotaStore usageStats,
                   final long totalDownloadSize,
                   final Lazy<AmazonSimpleDB> dbProvier) {
        this.user = user;
        this.quota = new QuotaCounter(usageStats, totalDownloadSize, dbProvier);
    }

    @NonNull
    @Override
    public String getToken() {
        return user.getId();
    }

    @Override
    public boolean isAvailable() {
        return user.isLock();
    }

    @Override
    public QuotaCounterApi getStorage() {
        return quota;
    }

    /**
     * Keeps played only in memory. Duration lives in the QuotaStore, and a dirty flag records
     * whether it needs saving.
     */
    static class QuotaCounter implements QuotaCounterApi {
        private final          QuotaStore store;
        private       long     usage;
        /**
         * Set by setDuration and cleared only after a successful save.
         */
        private       boolean  dirty;
        private       Lazy<AmazonSimpleDB> sdbProvider;

        QuotaCounter(final QuotaStore store, final long usage,
                     final Lazy<AmazonSimpleDB> dbProvier) {
            this.store = store;
            this.usage = usage;
            this.sdbProvider = dbProvier;
        }

        @Override
        public long getPlayed() {
            return usage;
        }

        /**
         * Changes only the in-memory value and does not set dirty, so commit will not persist it.
         */
        @Override
        public void setPlayed(final long value) {
            usage = value;
        }

        @Override
        public long getDuration() {
            return store.getDownloadSize();
        }

        @Override
        public void setDuration(final long value) {
            store.setDownloadSize(value);
            dirty = true;
        }

        /**
         * Does nothing and returns true when there are no unsaved duration changes. On
         * BaseAwsException it returns false and leaves dirty set, so the next commit tries the
         * save again.
         */
        @Override
        public boolean commit() {
            try {
                if (dirty) {
                    QuotaStore.save(sdbProvider.get(), store);
                    dirty = false;
                }
            } catch (BaseAwsException e) {
                LogUtils.logError(e);
                return false;
            }
            return true;
        }
    }
}
