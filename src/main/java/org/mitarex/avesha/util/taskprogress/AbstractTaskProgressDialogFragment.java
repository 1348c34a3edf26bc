/*
 * Shows a spinner progress dialog while a MessageLoader runs, updates the dialog text from loader
 * messages, and passes the result or a cancellation to subclass hooks. The fragment is retained
 * across recreation. onActivityCreated re-attaches the existing loader 0 to its handler and
 * callbacks. When loading finishes, the handler is detached and the dialog is dismissed.
 */
package org.mitarex.avesha.util.taskprogress;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;

import unnamed.MessageLoader;

public abstract class AbstractTaskProgressDialogFragment extends DialogFragment implements DialogInterface.OnCancelListener, LoaderManager.LoaderCallbacks<Object> {

    private static final String TAG = "AbstractTaskProgressDialogFragment";

    private MessageLoader loader;
    private ProgressDialog progressDialog;

    /**
     * Messages with what 2 carry new progress text from the loader, and any other code is left
     * unhandled. Text that arrives before the dialog exists is dropped.
     */
    private final Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == 2) {
                String message = MessageLoader.getMessageText(msg);
                if (message != null && progressDialog != null) {
                    progressDialog.setMessage(message);
                }
                return true;
            } else {
                return false;
            }
        }
    });

    protected static Bundle buildArguments(String message) {
        Bundle arguments = new Bundle(1);
        arguments.putString("message", message);
        return arguments;
    }

    /**
     * Dismissal is posted instead of done inline, so it runs after the loader callback that
     * triggered it has returned.
     */
    private void dismissDialog() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                AbstractTaskProgressDialogFragment.this.dismiss();
            }
        });
    }

    protected String readMessage(@NonNull Bundle arguments) {
        return arguments.getString("message");
    }

    protected abstract void onTaskCancelled();

    protected abstract void onTaskFinished(Object result);

    /**
     * Also stores the dialog in progressDialog, the field the handler updates. The fragment
     * arguments must be set, since readMessage needs a non-null bundle.
     */
    public ProgressDialog createProgressDialog(Bundle savedInstanceState) {

        final String message = readMessage(getArguments());

        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage(message);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setOnCancelListener(this);

        progressDialog.show();

        return progressDialog;
    }

    protected void setLoader(MessageLoader loader) {
        this.loader = loader;
    }

    protected void startLoader() {
        // Uses loader id 0, the same id onActivityCreated looks up after recreation.
        getLoaderManager().initLoader(0, loader.buildBundle(), this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Retaining the instance keeps the loader and listener fields across configuration
        // changes.
        setRetainInstance(true);

        LoaderManager loaderManager = getLoaderManager();

        // After recreation, loader 0 already exists. It is re-attached to this handler and these
        // callbacks instead of being started anew; a new dialog starts the loader it was given.
        if (loaderManager.getLoader(0) != null) {
            loader = (MessageLoader)loaderManager.getLoader(0);
        }

        // A null loader fails this test and goes to startLoader.
        if (loader instanceof MessageLoader) {
            loader.setHandler(handler);
            loaderManager.initLoader(0, loader.buildBundle(), this);
        } else {
            startLoader();
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        // The load is stopped and the loader marked inactive before the subclass hook runs.
        loader.cancelLoad();
        loader.setActive(false);
        onTaskCancelled();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return createProgressDialog(savedInstanceState);
    }

    @Override
    public Loader<Object> onCreateLoader(int id, Bundle args) {
        // Ignores id and args and starts the loader given through setLoader at once with
        // forceLoad.
        loader.forceLoad();
        return loader;
    }

    @Override
    public void onDestroyView() {
        // Clearing the listener stops the retained dialog's teardown during recreation from
        // dismissing and removing this fragment.
        if (getDialog() != null && getRetainInstance()) {
            getDialog().setOnDismissListener(null);
        }
        super.onDestroyView();
    }

    @Override
    public void onLoaderReset(final Loader<Object> loader) {
    }

    @Override
    public void onLoadFinished(Loader<Object> loader, Object data) {
        onTaskFinished(data);

        // remove old handler.
        ((MessageLoader)loader).setHandler(null);

        // Dismissal comes after the result hook, so subclasses get the result before the dialog
        // goes.
        dismissDialog();
    }
}
