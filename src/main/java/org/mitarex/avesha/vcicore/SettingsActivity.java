/*
 * Hosts the preference screen in android.R.id.content, closes on the up button, and forwards
 * dialog results to the preference fragment. onCreate tags analytics with this class, adds the
 * fragment only on a fresh start, then sets up the action bar.
 */
package org.mitarex.avesha.vcicore;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.MenuItem;

import java.util.List;

import org.mitarex.avesha.ui.widget.BaseDialogFragment;
import org.mitarex.avesha.vcicore.base.DBActivity;
import org.mitarex.avesha.vcicore.base.DBPreferenceFragment;

public class SettingsActivity extends DBActivity {
	
	public static Intent createIntent(Context context) {
		return new Intent(context, SettingsActivity.class);
	}
	
	private void setupActionBar() {
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(true);
	}

	@Nullable
	protected Fragment getCurrentFragment() {
		List<Fragment> fragments = getSupportFragmentManager().getFragments();
		// Returns the first fragment the manager holds, or null when it holds none.
		if(fragments.size() > 0) {
			return fragments.get(0);
		}

		return null;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		App.from(this).getAnalyticsLogger()
						.setUserClass(this.getClass());
		
		// Skipped when restoring, because the fragment manager brings back the saved fragment and
		// adding another would stack a second copy.
		if(savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction().replace(android.R.id.content, PreferenceFragment.newInstance()).commit();
		}
		
		setupActionBar();
	}

	@Override
	public void onDialogFragmentResult(BaseDialogFragment fragment, Object result) {
		super.onDialogFragmentResult(fragment, result);

		// Assumes the first fragment is a DBPreferenceFragment; a null result skips forwarding.
		DBPreferenceFragment currentFragment = (DBPreferenceFragment)getCurrentFragment();
		if(currentFragment != null) {
			currentFragment.onDialogResult(fragment, result);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == android.R.id.home) {
			finish();
			return true;
		}

		return super.onOptionsItemSelected(item);
	}
}
