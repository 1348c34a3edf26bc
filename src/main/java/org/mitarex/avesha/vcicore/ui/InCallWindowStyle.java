/*
 * Catalogs the selectable in-call window styles, each pairing a description string resource, a
 * layout resource and a contact card style. Static helpers classify a style as landscape or popup.
 * getNotSupportedOptions builds a fresh set of dependent preference options that a style cannot
 * honour; isSupportedOption queries that set, and OptionSet can also match it by preference key.
 */
package org.mitarex.avesha.vcicore.ui;

import java.util.HashSet;

import org.mitarex.avesha.ui.widget.IDescription;
import org.mitarex.avesha.vcicore.App;
import org.mitarex.avesha.videocallid.R;

public enum InCallWindowStyle implements IDescription {
	FullscreenBottom(	R.string.enum_icallstyle_fullscreen_bottom,			R.layout.incall_layout_ui_full_bottom,		ContactCardStyle.Default),
	FullscreenTop(		R.string.enum_icallstyle_fullscreen_top,			R.layout.incall_layout_ui_full_top,			ContactCardStyle.Modern),
	FullscreenRoundPhoto(R.string.enum_icallstyle_fullscreen_round_photo,	R.layout.incall_layout_ui_round_photo,		ContactCardStyle.RoundPhoto),
	FullscreenRoundPhotoPulse(R.string.enum_icallstyle_fullscreen_round_photo_pulse,	R.layout.incall_layout_ui_round_photo_pulse,		ContactCardStyle.RoundPhotoPulse),

    Fullscreenlollipop(     R.string.enum_icallstyle_fullscreen_lollipop, R.layout.incall_layout_ui_full_lollipop,    ContactCardStyle.lollipop),

	Landscape(			R.string.enum_icallstyle_fullscreen_landscape,		R.layout.incall_layout_ui_landscape,		ContactCardStyle.Default),

	Popup(				R.string.enum_icallstyle_popup,						R.layout.incall_layout_ui_popup_bottom,		ContactCardStyle.ModernCenter),

	/**
	 * PopupLollipop reuses the layout and card style of Fullscreenlollipop, so the two differ only
	 * through showAsPopup and the options each reports as unsupported.
	 */
	PopupLollipop(			R.string.enum_icallstyle_popup_lollipop,			R.layout.incall_layout_ui_full_lollipop,	ContactCardStyle.lollipop);
	
	public enum ContactCardStyle{
		Default,
		Modern,
        lollipop,
		ModernCenter,
		RoundPhoto,
		RoundPhotoPulse;
	}
	
	/**
	 * Preference keys of settings whose effect depends on the chosen style; getNotSupportedOptions
	 * reports which of them a given style ignores.
	 */
	public enum DependentOption{
		ShowAnswerControl(		"incall-answer-controls"),
		CustomIncallWindowHeigth(		"incall-window-height"),
		ContactPhoto(			"incall-show-contact-photo"),
		BrgColor(				"incall-window-bgr-color"),
		HideStatusBar(			"incall-hide-status-bar"),
		HideNavigationBar(		"incall-hide-navigation-bar"),
		TextColor(			"incall-text-bgr-color");
		
		private final String mPrefName;
		
		private DependentOption(String prefName) {
			mPrefName = prefName;
		}
		
		public String getPrefName() {
			return mPrefName;
		}
	}
	
	public static class OptionSet extends HashSet<DependentOption>{
		private static final long serialVersionUID = 3530464436966348503L;
	
		/**
		 * Scans the set and matches by preference key rather than by constant, so a caller holding
		 * only a key string can test membership; an empty set returns false.
		 */
		public boolean containsPrefName(String prefName){
	    	for (DependentOption opt : this) {
				if(opt.getPrefName().equals(prefName))
					return true;
			}
	    	return false;
	    }
	}
	
	private final int mResIdDescription, mResIdLayout;
	private final ContactCardStyle mContactCardStyle;
	
	private InCallWindowStyle(int resIdDescription, int resIdLayout,ContactCardStyle contactCardStyle) {
		this.mResIdDescription = resIdDescription;
		this.mResIdLayout = resIdLayout;
		this.mContactCardStyle = contactCardStyle;
	}
	
	/**
	 * FullscreenBottom is the fallback style.
	 */
	public static InCallWindowStyle getDefaultStyle(){
		return FullscreenBottom;
	}
	
	/**
	 * Only Landscape returns true; the argument must be non-null, since a switch on a null enum
	 * throws NullPointerException.
	 */
	public static boolean showInLandscapeMode(InCallWindowStyle style){
		switch (style) {
		case Landscape:
			return true;
		default:
			return false;
		}
	}
	
	public static boolean showAsPopup(InCallWindowStyle style){
		switch (style) {
		case Popup:
		case PopupLollipop:
			return true;
		default:
			return false;
		}
	}
	
	public ContactCardStyle getContactCardStyle(){
		return this.mContactCardStyle;
	}

	@Override
	public String getDescription() {
		// The string is looked up through the application context on each call rather than stored.
		return App.getAppContext().getString(this.mResIdDescription);
	}
	
	/**
	 * Builds a new set on every call, so a caller may modify the result without affecting other
	 * callers. Example: Popup yields only HideNavigationBar, so
	 * isSupportedOption(CustomIncallWindowHeigth) is true for it, while every fullscreen and the
	 * landscape style reject a custom height.
	 */
	public OptionSet getNotSupportedOptions(){
		OptionSet mOptionSet = new OptionSet();
		switch (this) {
		case Fullscreenlollipop: 
			mOptionSet.add(DependentOption.CustomIncallWindowHeigth);
			mOptionSet.add(DependentOption.ContactPhoto);
			mOptionSet.add(DependentOption.TextColor);
			break;
			
		case PopupLollipop: 
			mOptionSet.add(DependentOption.ContactPhoto);
			mOptionSet.add(DependentOption.HideNavigationBar);
			mOptionSet.add(DependentOption.TextColor);
			break;
		case FullscreenBottom:
		case FullscreenTop:
		case FullscreenRoundPhoto:
		case FullscreenRoundPhotoPulse:
		case Landscape: 
			mOptionSet.add(DependentOption.CustomIncallWindowHeigth);
			
			break;
		case Popup: 
			mOptionSet.add(DependentOption.HideNavigationBar);
			
			break;
		// Every current constant has a case above, so this branch is reached only by a constant
		// added without one.
		default:
			throw new IllegalArgumentException("Unsupported inCall style");
		}
		
		return mOptionSet;
	}
	
	public int getResIdLayout(){
		return this.mResIdLayout;
	}
	
	/**
	 * Rebuilds the whole set for each query; Fullscreenlollipop, for example, rejects TextColor
	 * but supports BrgColor.
	 */
	public boolean isSupportedOption(DependentOption option){
		OptionSet os = getNotSupportedOptions();
		return !os.contains(option);
	}
}
