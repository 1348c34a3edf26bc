package unnamed;

import android.content.ActivityNotFoundException;
import android.content.ContentUris;
import android.content.Intent;
import android.provider.ContactsContract;
import android.view.View;

import org.mitarex.avesha.vcicore.ui.OwnerCardView;

/**
 * Opens the owner's contact card in the contacts app.
 */
public final class OwnerPhotoClickListener implements View.OnClickListener {
    private final OwnerCardView view;

    public OwnerPhotoClickListener(OwnerCardView view) {
        this.view = view;
    }

    @Override
    public void onClick(View clicked) {
        if (view.ownerId == -1L) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW,
                ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, view.ownerId));
        try {
            view.getContext().startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } catch (ActivityNotFoundException e) {
            LogUtils.logError(e);
        }
    }
}
