/*
 * Adds a result listener to the progress dialog fragment, and a builder that configures and shows
 * it. Completion and cancellation are passed to the listener by posting to a Handler, so the
 * listener runs after the fragment callback returns. Without a listener, both events are dropped.
 */
package org.mitarex.avesha.util.taskprogress;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import java.util.UUID;

import unnamed.MessageLoader;
import unnamed.ResultListener;

public class TaskProgressDialogFragment extends AbstractTaskProgressDialogFragment {

    private ResultListener task;
    /**
     * Bound to the looper of the thread that constructs the fragment; both listener calls go
     * through it.
     */
    private final Handler listenerHandler = new Handler();

    public static TaskProgressDialogFragment newInstance(String message) {
        final TaskProgressDialogFragment fragment = new TaskProgressDialogFragment();
        fragment.setArguments(buildArguments(message));
        return fragment;
    }

    @Override
    protected void onTaskCancelled() {
        // A cancellation reports onComplete, not onResult, so the listener gets no value.
        if (task == null) return;
        listenerHandler.post(new Runnable() {
            @Override
            public void run() {
                task.onComplete();
            }
        });
    }

    protected void setTask(ResultListener task) {
        this.task = task;
    }

    @Override
    protected void onTaskFinished(final Object result) {
        if (task != null) {
            listenerHandler.post(new Runnable() {
                @Override
                public void run() {
                    task.onResult(result);
                }
            });
        }
    }

    public static class Builder {

        ResultListener task;
        Boolean cancelable;
        String message;
        MessageLoader loader;
        FragmentActivity activity;

        public Builder(FragmentActivity activity, MessageLoader loader, String message) {
            this.activity = activity;
            this.loader = loader;
            this.message = message;
        }

        public Builder setTask(ResultListener task) {
            this.task = task;
            return this;
        }

        public Builder setCancelable(Boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public void show() {
            // Each call uses a fresh random tag, so every show adds a new fragment.
            String tag = UUID.randomUUID().toString();

            final FragmentManager fragmentManager = activity.getSupportFragmentManager();
            final FragmentTransaction transaction = fragmentManager.beginTransaction();

            Fragment previousInstance = fragmentManager.findFragmentByTag(tag);
            if (previousInstance != null) {
                transaction.remove(previousInstance);
            }

            TaskProgressDialogFragment dialogFragment = TaskProgressDialogFragment.newInstance(message);
            dialogFragment.setTask(task);
            dialogFragment.setLoader(loader);
            // A null cancelable leaves the dialog cancelable; only an explicit false turns
            // cancelling off.
            dialogFragment.setCancelable(cancelable == null || cancelable);

            // This new bundle replaces the arguments set by newInstance with the same "message"
            // entry. task and loader live only in fields and are not stored in the arguments.
            Bundle arguments = new Bundle();
            arguments.putString("message", message);
            dialogFragment.setArguments(arguments);

            dialogFragment.show(transaction, tag);
        }
    }
}
