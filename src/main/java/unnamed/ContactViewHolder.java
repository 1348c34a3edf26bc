/*
 * Inflates the contact selection row and caches its badge, name and phone views, so an adapter can
 * bind rows without looking the views up again.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.QuickContactBadge;
import android.widget.TextView;

import org.mitarex.avesha.videocallid.R;

public class ContactViewHolder {
    public QuickContactBadge badgeView;
    public TextView nameView;
    public TextView phoneView;

    public ContactViewHolder(View view) {
        this.nameView = (TextView) view.findViewById(R.id.contact_name);
        this.phoneView = (TextView) view.findViewById(R.id.contact_phone);
        this.badgeView = (QuickContactBadge) view.findViewById(R.id.contact_badge);
    }

    public static View inflateRow(Context context, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // Passing false leaves the row unattached; parent only supplies its layout parameters.
        return inflater.inflate(R.layout.row_select_contact, parent, false);
    }
}
