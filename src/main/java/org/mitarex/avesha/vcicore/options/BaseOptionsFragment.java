package org.mitarex.avesha.vcicore.options;

import android.content.Context;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import com.github.machinarius.preferencefragment.PreferenceFragment;

import org.mitarex.avesha.videocallid.R;

/**
 * Base for the tabs of OptionsActivity; the pager calls onPageSelected on every tab whenever any
 * tab is selected.
 */
public abstract class BaseOptionsFragment extends PreferenceFragment {

    protected Vibrator vibrator;

    /**
     * Valid only while attached; any other host fails here with a clear message instead of a
     * ClassCastException.
     */
    protected OptionsActivity getOptionsActivity() {
        FragmentActivity activity = getActivity();
        if (!(activity instanceof OptionsActivity)) {
            throw new IllegalStateException("This fragment can be placed only on the 'OptionsActivity'");
        }
        return (OptionsActivity) activity;
    }
    
    /**
     * Empty by default; position is the newly selected tab, not this fragment's own.
     */
    public void onPageSelected(int position) {}

    /**
     * The list comes from the app's layout: Settings' preference library ships a layout under the
     * same name as this library's, which takes its place among the merged resources.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.options_preference_list, container, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        vibrator = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);
    }
}
