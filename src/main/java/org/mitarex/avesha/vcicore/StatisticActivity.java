/*
 * Shows usage statistics behind an AWS login. onCreate sets the layout, gives the shared Login its
 * info panel and error callback through weak references, and starts the login. onDestroy shuts
 * down the login's executor if one exists.
 */
package org.mitarex.avesha.vcicore;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import java.lang.ref.WeakReference;

import org.mitarex.avesha.ui.widget.BaseDialogFragment;
import org.mitarex.avesha.vcicore.aws.Login;
import org.mitarex.avesha.vcicore.base.DBActivity;
import org.mitarex.avesha.vcicore.ui.AwsLoginInfoPanel;
import org.mitarex.avesha.videocallid.R;

import unnamed.LoginErrorListener;

public class StatisticActivity extends DBActivity
{
    public Login login;

    /**
     * Kept as a field because Login holds the callback only through a weak reference, which alone
     * would not stop it from being garbage-collected.
     */
    private Login.ErrorCallback loginListener = new LoginErrorListener(this);
    private AwsLoginInfoPanel loginInfoPanel;


    public View subPanel;
    public static Intent createIntent(FragmentActivity activity)
    {
        return new Intent(activity, StatisticActivity.class);
    }

    /**
     * Dialog results are ignored on this screen.
     */
    @Override
    public void onDialogFragmentResult(BaseDialogFragment dialog, Object result)
    {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_statistic);
		
		loginInfoPanel = (AwsLoginInfoPanel) findViewById(R.id.aws_login_info_panel);
		subPanel = findViewById(R.id.llSub);
		
        login = Login.getInstance(this);
        // Weak references let the shared Login point at this activity's panel and listener without
        // keeping them alive after the activity goes away.
        login.panelRef = new WeakReference<>(loginInfoPanel);
        login.errorCallbackRef = new WeakReference<>(loginListener);
        login.startLogin();
	}

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        if (login != null && login.executor != null)
        {
            // shutdown stops the executor from taking new tasks but lets tasks already submitted
            // finish.
            login.executor.shutdown();

        }
    }
}
