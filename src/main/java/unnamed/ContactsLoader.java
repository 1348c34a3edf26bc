/*
 * Loads a contacts Cursor from VContactDao on a background thread and hands it to the loader
 * framework, which here also owns the cursor's lifetime. The current cursor is cached and
 * re-delivered when loading restarts. It is closed when it is replaced, when a load is cancelled,
 * or when the loader is reset.
 */
package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.content.AsyncTaskLoader;

import java.sql.SQLException;

import org.mitarex.avesha.vcicore.db.ContactType;

public class ContactsLoader extends AsyncTaskLoader<Cursor> {
    private final ContactType[] contactTypes;
    private final VContactDao contactSource;
    private final String selection;
    private final String sortOrder;
    private Cursor currentCursor;

    public ContactsLoader(Context context, VContactDao source, ContactType[] types,
                          String selection, String sortOrder) {
        super(context);

        this.contactTypes = types;
        this.contactSource = source;
        this.selection = selection;
        this.sortOrder = sortOrder;
    }

    public Cursor loadCursor() {
        try {
            return contactSource.selectContacts(contactTypes, selection, sortOrder);
        } catch (SQLException error) {
            LogUtils.logError(error);

            return null;
        }
    }

    public void deliverCursor(Cursor data) {
        // After a reset no one holds the result, so an incoming cursor is closed rather than
        // cached.
        if (isReset()) {
            if (data != null)
                data.close();

            return;
        }

        Cursor oldCursor = currentCursor;
        currentCursor = data;

        if (isStarted())
            super.deliverResult(data);

        // The old cursor is closed only after the new one has been delivered. It is left open when
        // the same cursor is re-delivered, as onStartLoading does.
        if (oldCursor != null && oldCursor != data && !oldCursor.isClosed())
            oldCursor.close();
    }

    @Override
    public void deliverResult(Cursor data) {
        deliverCursor(data);
    }

    @Override
    public Cursor loadInBackground() {
        return loadCursor();
    }

    @Override
    public void onCanceled(Cursor data) {
        super.onCanceled(data);

        // The result of a cancelled load is never delivered, so it is closed here.
        if (data != null && !data.isClosed())
            data.close();
    }

    @Override
    protected void onReset() {
        super.onReset();

        if (currentCursor != null && !currentCursor.isClosed())
            currentCursor.close();

        currentCursor = null;
    }

    @Override
    protected void onStartLoading() {
        super.onStartLoading();

        if (currentCursor != null)
            deliverCursor(currentCursor);

        // A fresh load runs when content changed while stopped or when nothing is cached yet;
        // otherwise the cached cursor is reused.
        if (takeContentChanged() || currentCursor == null)
            forceLoad();
    }
}
