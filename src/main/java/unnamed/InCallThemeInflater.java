/*
 * Builds a preview view for an in-call theme. It inflates the theme's layout, shows or hides parts
 * according to the theme flags, sizes the photo and pulse frame for the round contact card styles,
 * and fills in a placeholder photo, name and number. All lookups go through the theme's view ids,
 * and any id that the layout lacks is skipped.
 */
package unnamed;

import android.content.res.Resources;
import android.support.annotation.DrawableRes;
import android.support.annotation.IdRes;
import android.support.annotation.StringRes;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.mitarex.avesha.vcicore.ui.InCallWindowStyle;
import org.mitarex.avesha.vcicore.wizard.InCallTheme;
import org.mitarex.avesha.videocallid.R;

import pl.bclogic.pulsator4droid.library.PulsatorLayout;

/**
 * Responsible for inflating layout for in-call theme and applying transformation to it according to theme properties
 */
public final class InCallThemeInflater {
    private InCallThemeInflater() {
        super();
    }

    /**
     * Inflates with no parent, so the root's XML layout params are not applied. The later steps
     * run in order: visibility flags, contact card sizing, then placeholder content.
     */
    public static View inflate(LayoutInflater inflater, InCallTheme theme) {
        View root = inflater.inflate(theme.layoutResId, null);
        applyFlags(root, theme);
        applyContactCard(root, theme);
        applyDummyContent(root, theme);
        return root;
    }

    /**
     * A missing image view is skipped, so a theme layout may leave this id out.
     */
    private static void setImage(View root, @DrawableRes int resId, @IdRes int imageViewId) {
        ImageView imageView = root.findViewById(imageViewId);
        if (imageView != null) {
            imageView.setImageResource(resId);
        }
    }

    /**
     * The answer buttons are always shown, and the photo flag controls both the frame view and the
     * photo view.
     */
    private static void applyFlags(View root, InCallTheme theme) {
        setVisibility(root, theme.flags.showStatusBar, R.id.iv_status_bar);
        setVisibility(root, theme.flags.showNavigationBar, R.id.iv_buttons_bar);
        setVisibility(root, true, R.id.answer_buttons);
        setVisibility(root, theme.flags.showPhoto, theme.resIds.frameResId, theme.resIds.photoResId);
        setVisibility(root, theme.flags.showBanner, theme.resIds.bannerResId);
        setVisibility(root, theme.flags.showContactCard, theme.resIds.nameResId);
        setVisibility(root, theme.flags.showNumber, theme.resIds.phoneResId);
    }

    /**
     * Each listed id is looked up separately, and ids with no view are ignored.
     */
    private static void setVisibility(View root, boolean visible, @IdRes int... viewIds) {
        for (int viewId : viewIds) {
            View view = root.findViewById(viewId);
            if (view != null) {
                view.setVisibility(visible ? View.VISIBLE : View.GONE);
            }
        }
    }

    private static void setText(View root, @StringRes int resId, @IdRes int textViewId) {
        TextView textView = root.findViewById(textViewId);
        if (textView != null) {
            textView.setText(resId);
        }
    }

    private static void applyContactCard(View root, InCallTheme theme) {
        InCallWindowStyle.ContactCardStyle style = theme.inCallWindowStyle.getContactCardStyle();
        // Round sizing applies only when the photo is shown and the style is RoundPhoto or
        // RoundPhotoPulse.
        boolean isRoundMask = theme.flags.showPhoto &&
                (style == InCallWindowStyle.ContactCardStyle.RoundPhoto ||
                style == InCallWindowStyle.ContactCardStyle.RoundPhotoPulse);
        ImageView photo = root.findViewById(theme.resIds.photoResId);
        if (isRoundMask && photo != null){
            Resources resources = root.getResources();
            // The plain round style uses the round-photo padding, and the pulse style uses the
            // round-rect padding.
            int imageViewPadding = resources.getDimensionPixelSize((style == InCallWindowStyle.ContactCardStyle.RoundPhoto)
                    ? R.dimen.wz_incall_round_photo_padding
                    : R.dimen.wz_incall_round_rect_photo_padding);
            DisplayMetrics metrics = resources.getDisplayMetrics();
            // The photo is a square that fits the shorter screen side minus padding on both sides;
            // for example, a 1080x1920 screen with 48 px padding gives 1080 - 96 = 984 px.
            int maxSize = Math.min(metrics.widthPixels, metrics.heightPixels) - imageViewPadding * 2;
            // These new RelativeLayout params replace the inflated ones and center the photo, so
            // the photo's parent is expected to be a RelativeLayout.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(maxSize, maxSize);
            params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
            photo.setLayoutParams(params);
            if (style == InCallWindowStyle.ContactCardStyle.RoundPhotoPulse) {
                // Pulse themes need frameResId to be a PulsatorLayout. Its height is the
                // photo size plus the container padding, at full width.
                PulsatorLayout pulsator = root.findViewById(theme.resIds.frameResId);
                int maxSizeBase = maxSize + resources.getDimensionPixelSize(R.dimen.wz_incall_round_photo_container_padding);
                // These are LinearLayout params, so the pulsator's parent is expected to be a
                // LinearLayout. For example, a 984 px photo with 40 px container padding gives a
                // height of 1024.
                LinearLayout.LayoutParams pulsatorParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, maxSizeBase);
                pulsatorParams.gravity = Gravity.CENTER_HORIZONTAL;
                pulsator.setLayoutParams(pulsatorParams);
                // The pulse animation starts as soon as the preview is built.
                pulsator.start();
            }
        }
    }

    /**
     * Runs after sizing and fills the photo, name and number views from resources, so the preview
     * shows sample content.
     */
    private static void applyDummyContent(View root, InCallTheme theme) {
        setImage(root, R.drawable.incall_photo_default, theme.resIds.photoResId);
        setText(root, R.string.dummy_contact_name, theme.resIds.nameResId);
        setText(root, R.string.dummy_contact_phone_number, theme.resIds.phoneResId);
    }
}
