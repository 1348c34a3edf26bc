/*
 * Lists the user's own contact, the entry of type Self, together with buttons for payment
 * information, usage statistics and account deletion. It supplies the loader id, contact types,
 * arguments and adapter that BaseContactLoaderFragment asks for, and attaches that adapter to its
 * list each time a cursor is loaded. All three buttons share a single SelfClickListener.
 */
package org.mitarex.avesha.vcicore;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import org.mitarex.avesha.vcicore.base.BaseContactLoaderFragment;
import org.mitarex.avesha.vcicore.base.VContactContextMenu;
import org.mitarex.avesha.vcicore.db.ContactType;
import org.mitarex.avesha.vcicore.db.VContact;
import org.mitarex.avesha.videocallid.R;

import unnamed.SelfClickListener;
import unnamed.VideoContactAdapter;

public class SelfFragment extends BaseContactLoaderFragment
{
    private ListView listView;

    private View.OnClickListener clickListener = new SelfClickListener(this);

    public static SelfFragment newInstance()
    {
        return new SelfFragment();
    }

    @Override
    protected final int getLoaderId()
    {
        // Derived from the Class object, so every instance in one process uses the same loader id.
        return SelfFragment.class.hashCode();
    }

    @Override
    protected final ContactType[] getContactTypes()
    {
        // Only Self contacts are requested.
        return new ContactType[] {ContactType.Self };
    }

    @Override
    protected final Bundle createLoaderArgs()
    {
        // The loader gets no extra arguments.
        return null;
    }

    @Override
    protected final VideoContactAdapter createAdapter()
    {
        // Created with a null cursor.
        return new VideoContactAdapter(getActivity(), null, contactDao, false);
    }

    @Override
    public final void onCursorLoaded(Loader<Cursor> loader, Cursor data)
    {
        super.onCursorLoaded(loader, data);

        // The adapter is attached again after every load.
        listView.setAdapter(adapter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View rootView = super.onCreateView(inflater, container, savedInstanceState);
        // The base class's view is replaced by this layout; itemClickListener comes from the base
        // class.
        rootView = inflater.inflate(R.layout.fragment_self, container, false);

        listView = (ListView) rootView.findViewById(android.R.id.list);
        listView.setOnItemClickListener(itemClickListener);

        rootView.findViewById(R.id.btn_payment_information).setOnClickListener(clickListener);
        rootView.findViewById(R.id.btn_usage_statistics).setOnClickListener(clickListener);
        rootView.findViewById(R.id.btn_delete_account).setOnClickListener(clickListener);

        return rootView;
    }

    @Override
    protected final boolean handleContextMenu(final VContact contact, final VContactContextMenu menu, final View imageView)
    {
        // No context menu is handled for the Self entry.
        return false;
    }

    /**
     * Casts the untyped data to Cursor, so any data that is not a Cursor throws
     * ClassCastException. The result then takes the same path as onCursorLoaded.
     */
    @Override
    public void onLoadFinished(Loader loader, Object data)
    {
        super.onCursorLoaded(loader, (Cursor)data);

        listView.setAdapter(adapter);
    }
}
