/*
 * Catalogs the bundled video clips, each with its asset file name, whether it has sound, the
 * contact type it is meant for, its frame size and optional detection words. getItems filters the
 * catalog by contact type. getDetectWords turns a comma-separated string resource into a word set;
 * only Hearts has such a resource, so every other item yields an empty set.
 */
package org.mitarex.avesha.vcicore.wizard;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.VisibleForTesting;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.mitarex.avesha.vcicore.db.ContactType;
import org.mitarex.avesha.videocallid.R;

import unnamed.Dimensions;

@VisibleForTesting(otherwise = VisibleForTesting.PACKAGE_PRIVATE)
public enum AssetVideoItem {

    CallGreen("call_green.mp4", true, ContactType.Addressbook),
    CallRed("call_red.mp4", true, ContactType.Unknown),
    Clouds("clouds.mp4", false, ContactType.Addressbook),
    Electronics("electronics.mp4", false, ContactType.Addressbook),
    Firework("firework.mp4", false, ContactType.Addressbook),
    Hearts("hearts.mp4", false, ContactType.Addressbook),
    IncomingPixar("incoming_pixar.mp4", true, ContactType.HiddenNumber),
    Lacey("lacey.mp4", true, ContactType.Addressbook),
    Octagon("octagon.mp4", false, ContactType.Addressbook),
    Particle("particle.mp4", false, ContactType.Addressbook),
    PickUpPhone("pick_up_phone.mp4", true, ContactType.Default),
    Silky2("silky2.mp4", true, ContactType.Addressbook),
    Space("space.mp4", false, ContactType.Default),
    Square("squares.mp4", false, ContactType.Addressbook),
    Wizard("wizard.mp4", true, ContactType.Addressbook);

    private static final Dimensions STANDARD_SIZE = new Dimensions(480, 800);
    private static final Dimensions NARROW_SIZE = new Dimensions(448, 800);

    static {
        CallGreen.mSize = STANDARD_SIZE;
        CallRed.mSize = STANDARD_SIZE;
        Clouds.mSize = NARROW_SIZE;
        Electronics.mSize = NARROW_SIZE;
        // Firework is the only item with its own size, 368 by 656; every other item shares one of
        // the two constants above.
        Firework.mSize = new Dimensions(368, 656);
        Hearts.mSize = NARROW_SIZE;
        IncomingPixar.mSize = STANDARD_SIZE;
        Lacey.mSize = STANDARD_SIZE;
        Octagon.mSize = NARROW_SIZE;
        Particle.mSize = NARROW_SIZE;
        PickUpPhone.mSize = STANDARD_SIZE;
        Silky2.mSize = STANDARD_SIZE;
        Space.mSize = NARROW_SIZE;
        Square.mSize = NARROW_SIZE;
        Wizard.mSize = STANDARD_SIZE;

        Hearts.mDetectWordsResId = R.string.hearts_video_contact_detect_words;
    }

    private final String mAssetName;
    private final ContactType mContactType;
    private final boolean mHasSound;
    /**
     * Not final because the static block assigns it after construction.
     */
    private Dimensions mSize;
    /**
     * -1 means the item has no detection words, and getDetectWords checks for exactly this value.
     */
    private int mDetectWordsResId = -1;

    AssetVideoItem(String assetName, boolean hasSound, ContactType contactType) {
        mAssetName = assetName;
        mHasSound = hasSound;
        mContactType = contactType;
    }

    @NonNull
    public static List<AssetVideoItem> getItems(ContactType type) {
        // Scans values() in declaration order, so ContactType.Default gives [PickUpPhone, Space].
        // A type that no item carries yields an empty list, never null.
        List<AssetVideoItem> result = new ArrayList<>(1);
        for (AssetVideoItem item : AssetVideoItem.values()) {
            if (item.getContactType() == type) {
                result.add(item);
            }
        }
        return result;
    }

    public String getAssetName() {
        return mAssetName;
    }

    public ContactType getContactType() {
        return mContactType;
    }

    public Set<String> getDetectWords(Context context) {
        if (mDetectWordsResId != -1) {
            // Lowercases with the device locale before splitting. A resource such as "Love, heart
            // ,love" gives {"love", "heart"}: each piece is trimmed and the set drops the repeat.
            String string = context.getString(mDetectWordsResId).toLowerCase(Locale.getDefault());
            String[] rawItems = string.split(",");
            Set<String> result = new HashSet<>(rawItems.length);
            for (String word : rawItems) {
                result.add(word.trim());
            }
            return result;
        }
        return Collections.emptySet();
    }

    public Dimensions getSize() {
        return mSize;
    }

    public boolean isHasSound() {
        return mHasSound;
    }
}
