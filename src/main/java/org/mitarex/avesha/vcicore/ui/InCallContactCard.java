/*
 * Builds the caller's contact card from a CallerInfo. build chooses a layout and a phone-text
 * format by card style and inflates the layout. It then looks up the name, second-name, phone and
 * photo views, sizes the round photo to the screen, and applies the contact's text and background
 * colours. Finally it fills the content through updateContent. updateContent decides which views
 * to show from empty text and whether a photo was found, starts the pulse when a photo shows, and
 * reports whether anything is visible, so build can hide the card otherwise. The view fields are
 * assigned only in build, so updateContent relies on build having run first.
 */
package org.mitarex.avesha.vcicore.ui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.mitarex.avesha.ui.widget.CircularImageView;
import org.mitarex.avesha.vcicore.callhandler.CallerInfo;
import org.mitarex.avesha.vcicore.db.VContact;
import org.mitarex.avesha.vcicore.db.VOptions;
import org.mitarex.avesha.videocallid.R;

import pl.bclogic.pulsator4droid.library.PulsatorLayout;

public class InCallContactCard extends RelativeLayout implements InCallView {

    private TextView nameView;
    /**
     * Format string with the phone number as argument 1 and the phone type as argument 2. build
     * chooses it per style.
     */
    private String nameFormat;
    private TextView secondNameView;
    private TextView phoneView;
    private View nameHolder;
    private View photoFrame;
    private ImageView photoView;
    private PulsatorLayout pulsator;
    /**
     * Set by updateContent: true only when a bitmap was obtained for a style that may load photos.
     */
    private boolean hasPhoto;

    public InCallContactCard(Context context) {
        this(context, null);
    }

    public InCallContactCard(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public InCallContactCard(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Does nothing for a view that findViewById did not find.
     */
    private void setViewVisible(View view, boolean visible) {
        if (view != null)
            view.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    private void setTextColorOf(TextView textView, int color) {
        if (textView != null) {
            textView.setTextColor(color);
        }
    }

    /**
     * Hides the view for null or empty text instead of showing a blank line. Unlike the helpers
     * above, it needs a non-null view.
     */
    private void setTextOrHide(TextView textView, CharSequence text) {
        if (TextUtils.isEmpty(text)) {
            textView.setVisibility(View.GONE);
        } else {
            textView.setVisibility(View.VISIBLE);
            textView.setText(text);
        }
    }

    /**
     * Fills and shows or hides each view, and returns whether the card has anything visible.
     * loadPhoto is passed through to getContactPhoto.
     */
    private boolean updateContent(CallerInfo callerInfo, boolean loadPhoto) {
        boolean visible = false;
        String contactName = (String) callerInfo.getContactName();
        InCallWindowStyle.ContactCardStyle style = callerInfo
                .getInCallStyle()
                .getContactCardStyle();

        boolean canGetPhoto = true;
        // The lollipop style splits the name on whitespace: the first word goes to the name view
        // and the rest, each followed by a space, go to the second-name view. For example, "Anna
        // Maria Lee" gives "Anna" and "Maria Lee ". A single word such as "Anna" leaves the
        // builder empty, so the second-name view is hidden. This style never loads a photo.
        if (style == InCallWindowStyle.ContactCardStyle.lollipop) {
            if (!TextUtils.isEmpty(contactName)) {
                String[] words = contactName.split("\\s+");
                int count = words != null ? words.length : 0;
                if (count > 0) {
                    contactName = words[0];
                    StringBuilder builder = new StringBuilder();
                    for (int idx = 1; idx < count; ++idx) {
                        builder.append(words[idx]);
                        builder.append(' ');
                    }
                    setTextOrHide(secondNameView, builder.toString());
                }
            } else {
                setTextOrHide(secondNameView, null);
            }
            canGetPhoto = false;
        }

        setTextOrHide(nameView, contactName);

        CharSequence buff = callerInfo.getPhoneNumber();
        // Phone text is built only when a number exists, and a missing type becomes "". For
        // example, the Default format "%2$s %1$s" with number 555 and type Mobile gives "Mobile
        // 555". The round styles' "%1$s" gives just "555".
        String number = TextUtils.isEmpty(buff) ? null : buff.toString();
        buff = callerInfo.getPhoneType();
        String type = TextUtils.isEmpty(buff) ? "" : buff.toString();
        String phone = null;
        if (!TextUtils.isEmpty(number)) {
            phone = String.format(nameFormat, number, type);
        }
        setTextOrHide(phoneView, phone);

        Bitmap bitmap;
        if (canGetPhoto) {
            bitmap = callerInfo.getContactPhoto(loadPhoto);
            hasPhoto = bitmap != null;
            if (hasPhoto) {
                photoView.setImageBitmap(bitmap);
            }
        } else {
            hasPhoto = false;
        }
        // The photo and its frame follow hasPhoto, so they are hidden when no bitmap was obtained.
        setViewVisible(photoView, hasPhoto);
        setViewVisible(photoFrame, hasPhoto);
        visible = nameView.getVisibility() == View.VISIBLE;

        // The name holder shows when the name shows. For lollipop it also shows when the second
        // name shows, and for the round styles when the phone shows. Other styles keep the
        // name-only result.
        boolean holderVisible = visible;
        if (style == InCallWindowStyle.ContactCardStyle.lollipop) {
            holderVisible = visible || (secondNameView != null
                    && secondNameView.getVisibility() == View.VISIBLE);
        } else if (style == InCallWindowStyle.ContactCardStyle.RoundPhoto
                || style == InCallWindowStyle.ContactCardStyle.RoundPhotoPulse) {
            holderVisible = visible || (phoneView != null
                    && phoneView.getVisibility() == View.VISIBLE);
        }
        setViewVisible(nameHolder, holderVisible);
        // The card counts as visible when the photo, the holder or the phone line is showing.
        visible = hasPhoto || holderVisible || phoneView.getVisibility() == View.VISIBLE;

        // The pulse starts only when a photo is shown and a pulsator was found, which build does
        // only for RoundPhotoPulse.
        if (photoView != null && hasPhoto) {
            if (pulsator != null) {
                pulsator.start();
            }
        }
        return visible;
    }

    @Override
    public void build(CallerInfo callerInfo) {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        InCallWindowStyle inCallStyle = callerInfo.getInCallStyle();
        InCallWindowStyle.ContactCardStyle cardStyle = inCallStyle.getContactCardStyle();
        int resIdRoot;
        boolean staticNameFormat;

        // Any style not listed throws. staticNameFormat marks the styles whose name and phone
        // views get slide animations.
        switch (cardStyle) {
            default:
                throw new IllegalArgumentException("Unknown card style");
            case Default:
                nameFormat = "%2$s %1$s";
                resIdRoot = R.layout.incall_contact_card_default_ui;
                staticNameFormat = true;
                break;
            case Modern:
                nameFormat = "%1$s %2$s";
                resIdRoot = R.layout.incall_contact_card_modern_ui;
                staticNameFormat = true;
                break;
            case ModernCenter:
                nameFormat = "%1$s %2$s";
                resIdRoot = R.layout.incall_contact_card_modern_center_ui;
                staticNameFormat = true;
                break;
            case lollipop:
                nameFormat = "%2$s %1$s";
                resIdRoot = R.layout.incall_contact_card_lollipop_ui;
                staticNameFormat = true;
                break;
            case RoundPhoto:
                nameFormat = "%1$s";
                resIdRoot = R.layout.incall_contact_card_round_photo_ui;
                staticNameFormat = false;
                break;
            case RoundPhotoPulse:
                nameFormat = "%1$s";
                resIdRoot = R.layout.incall_contact_card_round_rect_photo_ui;
                staticNameFormat = false;
                break;
        }

        // With attachToRoot true, inflate returns this card itself, so hiding root at the end
        // hides the whole card.
        View root = inflater.inflate(resIdRoot, this, true);
        // only the lollipop and round photo cards have a name holder
        if (cardStyle == InCallWindowStyle.ContactCardStyle.lollipop
                || cardStyle == InCallWindowStyle.ContactCardStyle.RoundPhoto
                || cardStyle == InCallWindowStyle.ContactCardStyle.RoundPhotoPulse) {
            // nameHolder stays null for the other styles.
            nameHolder = root.findViewById(R.id.lollipop_contact_name_holder);
        }
        nameView = (TextView) findViewById(R.id.contact_name);
        if (staticNameFormat) {
            nameView.setAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.slide_right));
        }
        secondNameView = (TextView) findViewById(R.id.contact_second_name);
        phoneView = (TextView) findViewById(R.id.contact_phone);
        if (staticNameFormat) {
            phoneView.setAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.slide_left));
        }
        photoFrame = findViewById(R.id.photo_frame);
        photoView = (ImageView) findViewById(R.id.contact_photo);
        if (phoneView != null && (cardStyle == InCallWindowStyle.ContactCardStyle.RoundPhoto
                || cardStyle == InCallWindowStyle.ContactCardStyle.RoundPhotoPulse)) {
            int deltaPadding;
            Resources resources = getResources();
            if (cardStyle == InCallWindowStyle.ContactCardStyle.RoundPhoto) {
                deltaPadding = resources.getDimensionPixelSize(R.dimen.incall_round_photo_padding);
            } else {
                deltaPadding = resources.getDimensionPixelSize(R.dimen.incall_round_rect_photo_padding);
            }
            DisplayMetrics metrics = resources.getDisplayMetrics();
            // The round photo is a square whose side is the shorter screen edge minus the padding
            // on both sides. For example, 1080x1920 with 48 px padding gives a 984 px square,
            // centred in the parent.
            int size = Math.min(metrics.widthPixels, metrics.heightPixels) - (deltaPadding * 2);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(size, size);
            params.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
            photoView.setLayoutParams(params);
            if (cardStyle == InCallWindowStyle.ContactCardStyle.RoundPhotoPulse) {
                pulsator = (PulsatorLayout) findViewById(R.id.pulsator);
                // The pulsator spans the full width, and its height is the photo side plus
                // container padding, so the pulse extends past the photo.
                int pulsatorHeight = size + resources.getDimensionPixelSize(R.dimen.incall_round_photo_container_padding);
                LinearLayout.LayoutParams pulsatorParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, pulsatorHeight);
                pulsatorParams.gravity = Gravity.CENTER_HORIZONTAL;
                pulsator.setLayoutParams(pulsatorParams);
            }
        }
        VContact contact = callerInfo.getContact();
        VOptions options = contact.getOptions();
        // Colours from the contact's options are applied only where the style supports that
        // option.
        if (inCallStyle.isSupportedOption(InCallWindowStyle.DependentOption.TextColor)) {
            int textColor = options.getTextColor();
            setTextColorOf(nameView, textColor);
            setTextColorOf(secondNameView, textColor);
            setTextColorOf(phoneView, textColor);
        }
        if (inCallStyle.isSupportedOption(InCallWindowStyle.DependentOption.BrgColor)) {
            // Background colour is applied only for RoundPhoto: to the name holder and, when the
            // photo view is circular, to its border too.
            if (cardStyle == InCallWindowStyle.ContactCardStyle.RoundPhoto
                    && nameHolder != null) {
                int bgrColor = options.getBgrColor();
                nameHolder.setBackgroundColor(bgrColor);
                if (photoView instanceof CircularImageView) {
                    ((CircularImageView) photoView).setBorderColor(bgrColor);
                }
            }
        }
        // Passes true so the contact photo may be loaded.
        boolean visible = updateContent(callerInfo, true);
        if (!visible)
            root.setVisibility(View.GONE);
    }
}
