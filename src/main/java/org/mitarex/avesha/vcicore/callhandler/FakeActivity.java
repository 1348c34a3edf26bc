/*
 * An activity that finishes as soon as it is created, started through the intent built by
 * createLaunchIntent. NEW_TASK lets that intent be started from a context that is not an activity,
 * EXCLUDE_FROM_RECENTS keeps it out of the recents list, and MULTIPLE_TASK together with NEW_TASK
 * opens a fresh task on each launch.
 */
package org.mitarex.avesha.vcicore.callhandler;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class FakeActivity extends Activity
{
    public static Intent createLaunchIntent(Context context)
    {
        return buildLaunchIntent(context);
    }

    private static Intent buildLaunchIntent(Context context)
    {
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        intent.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        intent.setClassName(context.getPackageName(), FakeActivity.class.getName());
        return intent;
    }

    @Override
	protected void onCreate(Bundle savedInstanceState)
    {
		super.onCreate(savedInstanceState);
		finish();
	}
}
