/*
 * Defines the selectable in-call screen themes, each tying a layout resource to a window style, an
 * answer control, a set of visibility flags and the ids of the views to bind in that layout. Most
 * constants reuse the shared ResIds and WindowFlags instances, while some popup variants build
 * their own. An id of -1 in ResIds marks a slot with no view to bind. Both holder classes keep
 * only final fields, so one instance can back many themes.
 */
package org.mitarex.avesha.vcicore.wizard;

import android.support.annotation.IdRes;
import android.support.annotation.LayoutRes;

import org.mitarex.avesha.vcicore.db.AnswerControl;
import org.mitarex.avesha.vcicore.ui.InCallWindowStyle;
import org.mitarex.avesha.videocallid.R;

public enum InCallTheme {
    /**
     * The ten full-screen top and bottom themes differ only in layout, window style and answer
     * control. All use DEFAULT_FLAGS, which keeps the navigation bar and banner hidden, and
     * DEFAULT_IDS.
     */
    FullScreenBottomAnswerButtons(R.layout.wz_item_full_bottom_btn, InCallWindowStyle.FullscreenBottom, AnswerControl.Standart, WindowFlags.DEFAULT_FLAGS, ResIds.DEFAULT_IDS),
    FullScreenTopAnswerButtons(R.layout.wz_item_full_top_buttons, InCallWindowStyle.FullscreenTop, AnswerControl.Standart, WindowFlags.DEFAULT_FLAGS, ResIds.DEFAULT_IDS),
    FullScreenBottomAnswerRoundButtons(R.layout.wz_item_full_bottom_round_buttons, InCallWindowStyle.FullscreenBottom, AnswerControl.RoundButtons, WindowFlags.DEFAULT_FLAGS, ResIds.DEFAULT_IDS),
    FullScreenTopAnswerRoundButtons(R.layout.wz_item_full_top_round_buttons, InCallWindowStyle.FullscreenTop, AnswerControl.RoundButtons, WindowFlags.DEFAULT_FLAGS, ResIds.DEFAULT_IDS),
    FullScreenBottomAnswerRoundRectButtons(R.layout.wz_item_full_bottom_round_rect_buttons, InCallWindowStyle.FullscreenBottom, AnswerControl.RoundRectButtons, WindowFlags.DEFAULT_FLAGS, ResIds.DEFAULT_IDS),
    FullScreenTopAnswerRoundRectButtons(R.layout.wz_item_full_top_round_rect_buttons, InCallWindowStyle.FullscreenTop, AnswerControl.RoundRectButtons, WindowFlags.DEFAULT_FLAGS, ResIds.DEFAULT_IDS),
    FullScreenBottomAnswerSlider(R.layout.wz_item_full_bottom_slider, InCallWindowStyle.FullscreenBottom, AnswerControl.Slider, WindowFlags.DEFAULT_FLAGS, ResIds.DEFAULT_IDS),
    FullScreenTopAnswerSlider(R.layout.wz_item_full_top_slider, InCallWindowStyle.FullscreenTop, AnswerControl.Slider, WindowFlags.DEFAULT_FLAGS, ResIds.DEFAULT_IDS),
    FullScreenBottomAnswerGlowPad(R.layout.wz_item_full_bottom_glowpad, InCallWindowStyle.FullscreenBottom, AnswerControl.GlowPad, WindowFlags.DEFAULT_FLAGS, ResIds.DEFAULT_IDS),
    FullScreenTopAnswerGlowPad(R.layout.wz_item_full_top_glowpad, InCallWindowStyle.FullscreenTop, AnswerControl.GlowPad, WindowFlags.DEFAULT_FLAGS, ResIds.DEFAULT_IDS),
    /**
     * Round-photo themes use FULL_PHOTO_FLAGS, so the navigation bar is shown, and LOLLIPOP_IDS.
     */
    FullScreenRoundPhotoButtons(R.layout.wz_item_full_round_photo_btn, InCallWindowStyle.FullscreenRoundPhoto, AnswerControl.Standart, WindowFlags.FULL_PHOTO_FLAGS, ResIds.LOLLIPOP_IDS),
    FullScreenRoundPhotoRoundButtons(R.layout.wz_item_full_round_photo_round_buttons, InCallWindowStyle.FullscreenRoundPhoto, AnswerControl.RoundButtons, WindowFlags.FULL_PHOTO_FLAGS, ResIds.LOLLIPOP_IDS),
    FullScreenRoundPhotoRoundRectButtons(R.layout.wz_item_full_round_photo_round_rect_buttons, InCallWindowStyle.FullscreenRoundPhoto, AnswerControl.RoundRectButtons, WindowFlags.FULL_PHOTO_FLAGS, ResIds.LOLLIPOP_IDS),
    FullScreenRoundPhotoGlowPad(R.layout.wz_item_full_round_photo_glowpad, InCallWindowStyle.FullscreenRoundPhoto, AnswerControl.GlowPad, WindowFlags.FULL_PHOTO_FLAGS, ResIds.LOLLIPOP_IDS),
    FullScreenRoundPhotoSlider(R.layout.wz_item_full_round_photo_slider, InCallWindowStyle.FullscreenRoundPhoto, AnswerControl.Slider, WindowFlags.FULL_PHOTO_FLAGS, ResIds.LOLLIPOP_IDS),
    /**
     * Pulse themes, unlike round-photo ones, keep DEFAULT_FLAGS with the navigation bar hidden.
     * Through PULSE_IDS they bind pulsator into the frame slot.
     */
    FullscreenRoundPulseButtons(R.layout.wz_item_full_round_pulse_btn, InCallWindowStyle.FullscreenRoundPhotoPulse, AnswerControl.Standart, WindowFlags.DEFAULT_FLAGS, ResIds.PULSE_IDS),
    FullscreenRoundPulseRoundButtons(R.layout.wz_item_full_round_pulse_round_buttons, InCallWindowStyle.FullscreenRoundPhotoPulse, AnswerControl.RoundButtons, WindowFlags.DEFAULT_FLAGS, ResIds.PULSE_IDS),
    FullscreenRoundPulseRoundRectButtons(R.layout.wz_item_full_round_pulse_round_rect_buttons, InCallWindowStyle.FullscreenRoundPhotoPulse, AnswerControl.RoundRectButtons, WindowFlags.DEFAULT_FLAGS, ResIds.PULSE_IDS),
    FullscreenRoundPulseGlowPad(R.layout.wz_item_full_round_pulse_glowpad, InCallWindowStyle.FullscreenRoundPhotoPulse, AnswerControl.GlowPad, WindowFlags.DEFAULT_FLAGS, ResIds.PULSE_IDS),
    FullscreenRoundPulseSlider(R.layout.wz_item_full_round_pulse_slider, InCallWindowStyle.FullscreenRoundPhotoPulse, AnswerControl.Slider, WindowFlags.DEFAULT_FLAGS, ResIds.PULSE_IDS),
    /**
     * Swipe-only hides card, photo and number, and binds no views at all.
     */
    FullScreenSwipeOnly(R.layout.wz_item_full_swipe_only, InCallWindowStyle.FullscreenBottom, AnswerControl.None, WindowFlags.NO_CARD_FLAGS, ResIds.NONE_IDS),

    /**
     * Constructor arguments run card, frame, photo, banner, name, phone. Here the frame slot is -1
     * and contact_photo fills the photo slot.
     */
    Popup(R.layout.wz_item_popup, InCallWindowStyle.Popup, AnswerControl.None, WindowFlags.DEFAULT_FLAGS, new ResIds(R.id.contact_card, -1, R.id.contact_photo, -1, R.id.contact_name, R.id.contact_phone)),
    /**
     * Like FullScreenSwipeOnly, it pairs NO_CARD_FLAGS with NONE_IDS, but it keeps the Popup
     * window style.
     */
    PopupNoContactCard(R.layout.wz_item_popup_no_contact_card, InCallWindowStyle.Popup, AnswerControl.None, WindowFlags.NO_CARD_FLAGS, ResIds.NONE_IDS),
    /**
     * No status bar and no answer control. The photo id is -1, and primary_call_banner serves as
     * the banner.
     */
    PopupLollipop(R.layout.wz_item_popup_lollipop, InCallWindowStyle.PopupLollipop, AnswerControl.None, new WindowFlags(false, true, true, true, true, false), new ResIds(R.id.contact_card, -1, -1, R.id.primary_call_banner, R.id.contact_name, R.id.contact_phone)),
    /**
     * Every flag is false, including the navigation bar, and no view ids are bound.
     */
    PopupSwipeOnly(R.layout.wz_item_popup_swipe_only, InCallWindowStyle.PopupLollipop, AnswerControl.None, new WindowFlags(false, false, false, false, false, false), ResIds.NONE_IDS),
    /**
     * Each constant above ends with a comma, so this lone semicolon closes the constant list.
     */
    ;

    @LayoutRes
    public final int layoutResId;
    public final InCallWindowStyle inCallWindowStyle;
    public final AnswerControl answerControl;
    public final WindowFlags flags;
    public final ResIds resIds;

    /**
     * Stores the references as given, so constants that share a ResIds or WindowFlags hold the
     * same object.
     */
    InCallTheme(@LayoutRes int layoutResId, InCallWindowStyle inCallWindowStyle, AnswerControl answerControl, WindowFlags flags, ResIds resIds) {
        this.layoutResId = layoutResId;
        this.inCallWindowStyle = inCallWindowStyle;
        this.answerControl = answerControl;
        this.flags = flags;
        this.resIds = resIds;
    }

    /**
     * Holds the view ids a theme binds in its layout, and a value of -1 leaves that slot unbound.
     * One id may fill two slots, as contact_card does for card and banner in DEFAULT_IDS.
     */
    public static final class ResIds {
        public final @IdRes
        int cardResId;
        public final @IdRes
        int photoResId;
        public final @IdRes
        int frameResId;
        public final @IdRes
        int bannerResId;
        public final @IdRes
        int nameResId;
        public final @IdRes
        int phoneResId;

        static final ResIds DEFAULT_IDS = new ResIds();
        static final ResIds NONE_IDS = new ResIds(-1, -1, -1, -1, -1, -1);
        /**
         * lollipop_contact_name_holder fills both the frame slot and the banner slot.
         */
        static final ResIds LOLLIPOP_IDS = new ResIds(R.id.contact_card, R.id.lollipop_contact_name_holder, R.id.contact_photo, R.id.lollipop_contact_name_holder, R.id.contact_name, R.id.contact_phone);
        /**
         * Unlike LOLLIPOP_IDS, the frame slot is pulsator, while the banner stays
         * lollipop_contact_name_holder.
         */
        static final ResIds PULSE_IDS = new ResIds(R.id.contact_card, R.id.pulsator, R.id.contact_photo, R.id.lollipop_contact_name_holder, R.id.contact_name, R.id.contact_phone);

        /**
         * Maps the frame slot to photo_frame and uses contact_card for both the card and the
         * banner.
         */
        ResIds() {
            this(R.id.contact_card, R.id.photo_frame, R.id.contact_photo, R.id.contact_card, R.id.contact_name, R.id.contact_phone);
        }

        /**
         * Parameter order differs from field order because frame comes before photo here. Swapping
         * the second and third arguments would bind the wrong views without any error.
         */
        ResIds(@IdRes int cardResId, @IdRes int frameResId, @IdRes int photoResId, @IdRes int bannerResId, @IdRes int nameResId, @IdRes int phoneResId) {
            this.cardResId = cardResId;
            this.photoResId = photoResId;
            this.frameResId = frameResId;
            this.bannerResId = bannerResId;
            this.nameResId = nameResId;
            this.phoneResId = phoneResId;
        }
    }

    /**
     * Tells which parts of the in-call window a theme shows. The fields are read directly and are
     * fixed once the instance is built.
     */
    public static final class WindowFlags {

        public final boolean showStatusBar;
        public final boolean showContactCard;
        public final boolean showPhoto;
        public final boolean showNumber;
        public final boolean showNavigationBar;
        public final boolean showBanner;

        static final WindowFlags DEFAULT_FLAGS = new WindowFlags();
        /**
         * Shows only the navigation bar and the banner.
         */
        static final WindowFlags NO_CARD_FLAGS = new WindowFlags(false, false, false, false, true, true);
        /**
         * Differs from DEFAULT_FLAGS only in showNavigationBar.
         */
        static final WindowFlags FULL_PHOTO_FLAGS = new WindowFlags(true, true, true, true, true, false);

        /**
         * Shows status bar, card, photo and number; hides navigation bar and banner.
         */
        WindowFlags() {
            this(true, true, true, true, false, false);
        }


        /**
         * Arguments follow field order: status bar, contact card, photo, number, navigation bar,
         * banner. For PopupLollipop this means card, photo, number and navigation bar are shown,
         * while status bar and banner are not.
         */
        WindowFlags(boolean showStatusBar, boolean showContactCard, boolean showPhoto, boolean showNumber, boolean showNavigationBar, boolean showBanner) {
            this.showStatusBar = showStatusBar;
            this.showContactCard = showContactCard;
            this.showPhoto = showPhoto;
            this.showNumber = showNumber;
            this.showNavigationBar = showNavigationBar;
            this.showBanner = showBanner;
        }
    }
}
