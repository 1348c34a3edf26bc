package org.mitarex.avesha.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.mitarex.avesha.videocallid.R;

import unnamed.UiResources;

/**
 * An AlertDialog built from the arguments that ArgumentsBuilder makes. The host gets the dialog
 * id through getDialogId and, as the result, the button pressed (DialogInterface.BUTTON_*) or the
 * position of the chosen item.
 */
public abstract class BaseAlertDialogFragment extends BaseDialogFragment implements DialogInterface.OnClickListener {

    private static final String ARG_DIALOG_ID = "dialog_id";
    private static final String ARG_TITLE = "title";
    private static final String ARG_MESSAGE = "message";
    private static final String ARG_POSITIVE = "positive";
    private static final String ARG_NEGATIVE = "negative";
    private static final String ARG_NEUTRAL = "neutral";
    private static final String ARG_CANCELABLE = "cancelable";
    private static final String ARG_ACTIONS = "actions";
    private static final String ARG_ACTION_LAYOUT = "action_layout";
    private static final String ARG_CHOICES = "choices";
    private static final String ARG_CHECKED = "checked";

    public static class ArgumentsBuilder {
        private final Bundle args = new Bundle();

        /**
         * The context is not kept; texts are passed in already resolved.
         */
        public ArgumentsBuilder(Context context, int dialogId) {
            args.putInt(ARG_DIALOG_ID, dialogId);
        }

        public ArgumentsBuilder setTitle(CharSequence title) {
            args.putCharSequence(ARG_TITLE, title);
            return this;
        }

        public ArgumentsBuilder setMessage(CharSequence message) {
            args.putCharSequence(ARG_MESSAGE, message);
            return this;
        }

        public ArgumentsBuilder setPositiveButton(String text) {
            args.putString(ARG_POSITIVE, text);
            return this;
        }

        public ArgumentsBuilder setNegativeButton(String text) {
            args.putString(ARG_NEGATIVE, text);
            return this;
        }

        public ArgumentsBuilder setNeutralButton(String text) {
            args.putString(ARG_NEUTRAL, text);
            return this;
        }

        public ArgumentsBuilder setCancelable(boolean cancelable) {
            args.putBoolean(ARG_CANCELABLE, cancelable);
            return this;
        }

        /**
         * A list of actions, each row inflated from itemLayout (an icon and a title).
         */
        public ArgumentsBuilder setCustomActionItems(List<? extends IActionItem> actions, int itemLayout) {
            args.putSerializable(ARG_ACTIONS, new ArrayList<>(actions));
            args.putInt(ARG_ACTION_LAYOUT, itemLayout);
            return this;
        }

        public ArgumentsBuilder setSingleChoiceItems(List<? extends IDescription> descriptions, int checkedItem) {
            args.putSerializable(ARG_CHOICES, new ArrayList<>(descriptions));
            args.putInt(ARG_CHECKED, checkedItem);
            return this;
        }

        public Bundle create() {
            return args;
        }
    }

    public int getDialogId() {
        return getArguments().getInt(ARG_DIALOG_ID, AlertDialogFragment.DIALOG_ID_NOT_SPECIFIED);
    }

    /**
     * Last changes to the builder before the dialog is created.
     */
    protected abstract void configureDialog(AlertDialog.Builder dialogBuilder);

    @NonNull
    @Override
    @SuppressWarnings("unchecked")
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        Context context = getActivity();
        AlertDialog.Builder builder = new AlertDialog.Builder(context, UiResources.getAlertDialogTheme())
                .setTitle(args.getCharSequence(ARG_TITLE))
                .setMessage(args.getCharSequence(ARG_MESSAGE));
        if (args.getString(ARG_POSITIVE) != null) {
            builder.setPositiveButton(args.getString(ARG_POSITIVE), this);
        }
        if (args.getString(ARG_NEGATIVE) != null) {
            builder.setNegativeButton(args.getString(ARG_NEGATIVE), this);
        }
        if (args.getString(ARG_NEUTRAL) != null) {
            builder.setNeutralButton(args.getString(ARG_NEUTRAL), this);
        }
        List<IActionItem> actions = (List<IActionItem>) args.getSerializable(ARG_ACTIONS);
        if (actions != null) {
            builder.setAdapter(new ActionItemAdapter(context, args.getInt(ARG_ACTION_LAYOUT), actions), this);
        }
        List<IDescription> choices = (List<IDescription>) args.getSerializable(ARG_CHOICES);
        if (choices != null) {
            List<String> labels = new ArrayList<>(choices.size());
            for (IDescription choice : choices) {
                labels.add(choice.getDescription());
            }
            builder.setSingleChoiceItems(new ArrayAdapter<>(context, UiResources.getSingleChoiceItemLayout(),
                    android.R.id.text1, labels), args.getInt(ARG_CHECKED), this);
        }
        setCancelable(args.getBoolean(ARG_CANCELABLE, true));
        configureDialog(builder);
        return builder.create();
    }

    /**
     * Buttons give their DialogInterface.BUTTON_* value, list items their position.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        notifyResult(which);
    }

    private static final class ActionItemAdapter extends ArrayAdapter<IActionItem> {
        private final int itemLayout;

        ActionItemAdapter(Context context, int itemLayout, List<IActionItem> actions) {
            super(context, itemLayout, actions);
            this.itemLayout = itemLayout;
        }

        @NonNull
        @Override
        public View getView(int position, View convertView, @NonNull ViewGroup parent) {
            View view = convertView != null ? convertView
                    : LayoutInflater.from(getContext()).inflate(itemLayout, parent, false);
            IActionItem action = getItem(position);
            ((ImageView) view.findViewById(R.id.icon)).setImageResource(action.getIconResId());
            ((TextView) view.findViewById(R.id.title)).setText(action.getTitleResId());
            return view;
        }
    }
}
