package unnamed;

import android.Manifest;
import android.os.Build;

import org.mitarex.avesha.videocallid.R;

/**
 * Contacts, call log and phone: who is calling and whose video to show. Cannot be skipped.
 */
final class AddressBookStep extends PermissionStep {

    private AddressBookStep(String... permissions) {
        super("address_book", R.id.wizard_page_address_book, permissions);
    }

    static AddressBookStep newInstance() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return new AddressBookStep(Manifest.permission.READ_CONTACTS, Manifest.permission.READ_CALL_LOG,
                    Manifest.permission.READ_PHONE_STATE, Manifest.permission.CALL_PHONE,
                    Manifest.permission.ANSWER_PHONE_CALLS);
        }
        return new AddressBookStep(Manifest.permission.READ_CONTACTS, Manifest.permission.READ_CALL_LOG,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.CALL_PHONE);
    }
}
