/*
 * Shows the sign-up and login screen, with an empty-state hint picked by the navigation action the
 * fragment was created for. The sign-up button starts disabled while CryptoManager initialises
 * with a callback that holds this fragment. checkSignUpPrerequisites requires a crypto provider
 * first and a personal crypto key second, and shows an alert for whichever check fails first. A
 * positive answer to the key alert opens the settings screen.
 */
package org.mitarex.avesha.vcicore;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;

import org.mitarex.avesha.ui.widget.AlertDialogFragment;
import org.mitarex.avesha.ui.widget.BaseAlertDialogFragment;
import org.mitarex.avesha.ui.widget.BaseDialogFragment;
import org.mitarex.avesha.vcicore.base.BaseActivity;
import org.mitarex.avesha.vcicore.base.BaseFragment;
import org.mitarex.avesha.vcicore.base.NavigationAction;
import org.mitarex.avesha.videocallid.R;

import unnamed.CryptoInitCallback;
import unnamed.CryptoKeyStore;
import unnamed.CryptoManager;
import unnamed.LoginClickListener;
import unnamed.SignUpClickListener;

public class SignUpFragment extends BaseFragment
{
    private static final String logTag = SignUpFragment.class.getSimpleName();

    private NavigationAction navigationAction;
    private CryptoManager cryptoManager;
    private View signUpButton;

    /**
     * Stores the action in the fragment's arguments, which Android keeps when it recreates the
     * fragment.
     */
    public static SignUpFragment newInstance(NavigationAction navigationAction)
    {
        SignUpFragment fragment = new SignUpFragment();

        Bundle args = new Bundle();
        args.putSerializable("navigation-action", navigationAction);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Arguments exist only when the fragment is built through newInstance; otherwise
        // getArguments returns null and this line throws.
        navigationAction = (NavigationAction) getArguments().getSerializable("navigation-action");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View rootView = super.onCreateView(inflater, container, savedInstanceState);
        rootView = inflater.inflate(R.layout.fragment_signup, container, false);

        ViewStub stub = (ViewStub) rootView.findViewById(R.id.stub_empty_hint);

        // Profile gets the account hint; every other action, including null, gets the video store
        // hint.
        if (navigationAction == NavigationAction.Profile)
        {
            stub.setLayoutResource(R.layout.empty_account_layout);
        }
        else
        {
            stub.setLayoutResource(R.layout.empty_videostore_layout);
        }
        stub.inflate();

        signUpButton = rootView.findViewById(R.id.btn_signup);
        // Starts disabled; getSignUpButton lets the click and crypto callback classes reach it.
        signUpButton.setEnabled(false);
        signUpButton.setOnClickListener(new SignUpClickListener(this));
        rootView.findViewById(R.id.btn_login).setOnClickListener(new LoginClickListener(this));

        // Initialisation starts each time the view is created, not once per fragment.
        cryptoManager = CryptoManager.getInstance(getActivity());
        cryptoManager.initialize(new CryptoInitCallback(this));

        return rootView;
    }

    @Override
    public final boolean onDialogResult(BaseDialogFragment fragment, Object result)
    {
        boolean isHandled = false;

        // Only alert dialogs are inspected, and their result must be an Integer or the cast throws
        // ClassCastException. Every other dialog or button returns false.
        if (fragment instanceof BaseAlertDialogFragment)
        {
            int dialogId = ((BaseAlertDialogFragment) fragment).getDialogId();
            int button = (Integer)result;
            // dialog 1 asks for the personal crypto key, -1 is the positive button
            if (dialogId == 1 && button == -1)
            {
                startActivity(SettingsActivity.createIntent(getActivity()));
                isHandled = true;
            }
        }

        return isHandled;
    }

    /**
     * Returns true only when both checks pass; a host that is not a BaseActivity throws
     * IllegalStateException.
     */
    public boolean checkSignUpPrerequisites()
    {
        FragmentActivity activity = getActivity();
        if (activity instanceof BaseActivity)
        {
            BaseActivity baseActivity = (BaseActivity)activity;

            if (!App.getInstance().cryptoProviderFound)
            {
                String message = getString(R.string.msg_not_found_crypto_privider);
                // Uses dialog id -1, so onDialogResult never acts on this alert's answer.
                AlertDialogFragment.show(baseActivity, -1, baseActivity.getString(R.string.app_name), message, baseActivity.getString(R.string.btn_ok), true);
                return false;
            }

            String key = CryptoKeyStore.getPersonalCryptoKey();
            if (TextUtils.isEmpty(key))
            {
                // Dialog id 1 with OK and cancel buttons; onDialogResult opens settings when OK is
                // pressed.
                AlertDialogFragment.show(baseActivity,
                                         1,
                                         getString(R.string.pref_crypto_key_title),
                                         getString(R.string.msg_not_set_personal_crypto_key),
                                         getString(R.string.btn_ok),
                                         getString(android.R.string.cancel),
                                         true);
                return false;
            }

            return true;
        }
        else
        {
            throw new IllegalStateException("This fragment can be placed only on the 'BaseActivity'");
        }
    }

    public static View getSignUpButton(SignUpFragment instance)
    {
        return instance.signUpButton;
    }
}
