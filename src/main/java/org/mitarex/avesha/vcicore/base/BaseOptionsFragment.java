/*
 * Base for preference fragments shown as option tabs: it fetches the system vibrator in onCreate
 * for subclasses and offers a no-op tab-selection hook to override.
 */
package org.mitarex.avesha.vcicore.base;

import android.content.Context;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.v4.preference.PreferenceFragment;

import org.mitarex.avesha.vcicore.OptionsActivity;

public abstract class BaseOptionsFragment extends PreferenceFragment {

	/**
	 * Null until onCreate runs, so subclasses must not use it earlier.
	 */
	public Vibrator vibrator;
	
	@Override
	public void onCreate(Bundle savedInstance) {
		super.onCreate(savedInstance);
		
		vibrator = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);
	}
	
	/**
	 * Callback to notify tab is selected.
	 * @param tab is selected tab.
	 */
	public void onTabSelected(OptionsActivity.OptionTab tab) {}
}
