/*
 * Holds one picked contact: its id, name, lookup key, URIs and phone numbers. The contact picker
 * fills every field, while fromContactInfo fills only the id, lookup key and name, leaving the
 * URIs and phones null.
 */
package org.mitarex.avesha.vcicore;

import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

import org.mitarex.avesha.vcicore.base.BaseSelectActivity;
import org.mitarex.avesha.vcicore.callhandler.ContactInfo;

import unnamed.ContactUtils;

public class SelectedContact implements BaseSelectActivity.SelectedItem {
    private static final long serialVersionUID = -3878128248331350887L;

    public long id;
    @NonNull
    public String displayName;
    @NonNull
    public String lookupKey;
    /**
     * The URIs are transient, so they are not serialized with the rest of the contact.
     */
    @Nullable
    public transient Uri uri;
    @Nullable
    public transient Uri photoUri;
    @Nullable
    public List<String> phones;

    public SelectedContact() {
    }

    /**
     * Wraps the single contact in a one-element list.
     */
    public static List<SelectedContact> fromContactInfo(@NonNull ContactInfo contact) {
        SelectedContact addMe = new SelectedContact();
        addMe.id = contact.getContactId();
        addMe.lookupKey = contact.getLookupKey();
        addMe.displayName = contact.getDisplayName();
        List<SelectedContact> result = new ArrayList<>(1);
        result.add(addMe);
        return result;
    }

    public String formatPhones() {
        return ContactUtils.joinWithComma(phones);
    }
}
