/*
 * A vertical LinearLayout that inflates its own layout, reads its texts from XML attributes, and
 * lists permission rows above one continue button. It keeps two sets of title, header and button
 * text, one for normal mode and one for rationale mode. The rationaleMode flag decides which set
 * is shown and which of the two callbacks the button calls. Construction inflates the layout,
 * binds the child views, applies the attributes, enters normal mode and then attaches the click
 * listener. build() fills the rows and stores both callbacks. Each update method stores its text
 * but changes the screen only when that text's mode is active.
 */
package org.mitarex.avesha.ui.widget.permissions;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.support.annotation.AnyThread;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.annotation.UiThread;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import org.mitarex.avesha.ui.utils.ViewUtils;
import org.mitarex.avesha.videocallid.R;

@TargetApi(Build.VERSION_CODES.M)
public class PermissionDescriptionView extends LinearLayout {

    private TextView headerView;
    private TextView titleView;
    private LinearLayout descriptionsContainer;
    private View rationaleContainer;
    private TextView rationaleTitleView;
    private TextView rationaleListView;
    private Button continueButton;

    /**
     * Normal-mode and rationale-mode text pairs. A null title or header hides its TextView instead
     * of showing it empty.
     */
    private CharSequence title;
    private CharSequence rationaleTitle;
    private CharSequence header;
    private CharSequence rationaleHeader;
    private CharSequence buttonText;
    private CharSequence rationaleButtonText;
    private boolean rationaleMode;

    /**
     * Both callbacks stay null until build() runs, so a click before that does nothing.
     */
    private Callback callback;
    private Callback rationaleCallback;


    public interface Callback {
        void onContinueClick();
    }

    public PermissionDescriptionView(Context context) {
        this(context, null);
    }

    public PermissionDescriptionView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PermissionDescriptionView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize(attrs);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public PermissionDescriptionView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initialize(attrs);
    }

    /**
     * Never returns null: if the attribute is absent, the fallback string resource is loaded
     * instead.
     */
    @NonNull
    private String resolveString(TypedArray ta, int index, @StringRes int fallback) {
        String result = ta.getString(index);
        return result == null ? getResources().getString(fallback) : result;
    }

    private void bindViews() {
        headerView       = ViewUtils.findView(this, R.id.permission_description_header);
        titleView        = ViewUtils.findView(this, R.id.permission_description_title);
        descriptionsContainer = ViewUtils.findView(this, R.id.permissions_descriptions_container);

        rationaleContainer = ViewUtils.findView(this, R.id.rationale_container);
        rationaleTitleView = ViewUtils.findView(this, R.id.rationale_title);
        rationaleListView  = ViewUtils.findView(this, R.id.rationale_list_text);

        continueButton   = ViewUtils.findView(this, R.id.permission_description_btn_continue);
    }

    private void applyAttributes(@NonNull Context context, @Nullable AttributeSet attrs) {
        // A view built from code has no attributes, so every stored text stays null. The later
        // setRationaleMode(false) then hides the title and header, and the to-do views keep
        // whatever text the layout gives them.
        if (attrs == null)
            return;

        // The numeric indexes are positions in the PermissionDescriptionView styleable array.
        // Title (7) and both headers (1, 3) have no fallback and may be null. The rationale title,
        // both button texts and the to-do texts fall back to string resources.
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.PermissionDescriptionView);

        title = ta.getString(7);
        rationaleTitle = resolveString(ta, 4, R.string.wizard_permission_explanation_title);
        // rationaleMode is still false here, so the update methods write the normal texts straight
        // to the views.
        updateTitle(title);

        header = ta.getString(1);
        rationaleHeader = ta.getString(3);
        updateHeader(header);

        buttonText = resolveString(ta, 0, R.string.wizard_next);
        rationaleButtonText = resolveString(ta, 2, R.string.wizard_settings);
        updateButtonText(buttonText);

        updateRationaleToDo(resolveString(ta, 6, R.string.wizard_permission_explanation_todo_title),
                resolveString(ta, 5, R.string.wizard_permission_explanation_todo_list));

        // The TypedArray must be recycled once all reads are done; none of its values are used
        // after this point.
        ta.recycle();
    }

    /**
     * setupUi must run first, because continueButton is only bound inside it.
     */
    private void initialize(AttributeSet attrs) {
        setupUi(attrs);
        bindClickListener();
    }

    @UiThread
    private void setTextOrHide(@NonNull TextView tv, @Nullable CharSequence text) {
        // Only null hides the view; an empty string keeps it visible with no text.
        if (text == null) {
            tv.setVisibility(GONE);
        } else {
            tv.setVisibility(VISIBLE);
            tv.setText(text);
        }
    }

    private void bindClickListener() {
        continueButton.setOnClickListener(v -> {
            // The callback is chosen at click time, so switching modes after build() changes which
            // callback fires without re-registering the listener.
            Callback pc = rationaleMode ? rationaleCallback : callback;
            if (pc != null)
                pc.onContinueClick();
        });
    }

    private void initAttributes(AttributeSet attrs) {
        applyAttributes(getThemedContext(), attrs);
        // Applies the normal-mode texts even when there were no attributes, so both views get a
        // defined visibility.
        setRationaleMode(false);
    }

    @NonNull
    private Context getThemedContext() {
        // Uses the inflated container's context for reading attributes and inflating rows. Because
        // of that, bindViews must have run before this is called.
        return descriptionsContainer.getContext();
    }

    private void setupUi(AttributeSet attrs) {
        setOrientation(VERTICAL);

        // attachToRoot is true, so the layout's children are added directly to this LinearLayout.
        LayoutInflater.from(getContext())
                .inflate(R.layout.permission_description_view,
                        this,
                        true);
        bindViews();
        initAttributes(attrs);
    }

    @UiThread
    public void build(@NonNull List<PermissionInfo> permInfos, @NonNull Callback pc, @NonNull Callback rpc) {
        // Clears earlier rows, so calling build() again replaces the list instead of appending to
        // it.
        descriptionsContainer.removeAllViews();

        LayoutInflater inflater = LayoutInflater.from(getThemedContext());
        for (PermissionInfo info : permInfos) {
            // Inflated with attachToRoot false so the row gets the container's layout params, then
            // added explicitly below.
            View view = inflater.inflate(
                    R.layout.permission_description_item, descriptionsContainer, false);

            ImageView icon = ViewUtils.findView(view, R.id.icon);
            icon.setImageDrawable(info.icon);

            TextView titleView = ViewUtils.findView(view, R.id.title);
            titleView.setText(info.groupLabel);

            TextView descriptionView = ViewUtils.findView(view, R.id.description);
            // setText(int) resolves the string resource for the row's description.
            descriptionView.setText(info.descriptionResId);

            descriptionsContainer.addView(view);
        }

        // The callbacks are only stored here and are not invoked.
        callback = pc;
        rationaleCallback = rpc;
    }

    @AnyThread
    public boolean isModeRationale() {
        return rationaleMode;
    }

    @UiThread
    public void setRationaleMode(boolean rationale) {
        rationaleMode = rationale;

        // The rationale to-do block is visible only in rationale mode.
        rationaleContainer.setVisibility(rationaleMode ? VISIBLE : GONE);
        setTextOrHide(titleView, rationaleMode ? rationaleTitle : title);
        setTextOrHide(headerView, rationaleMode ? rationaleHeader : header);
        // Unlike the title and header, the button is never hidden; a null text leaves it visible.
        continueButton.setText(rationaleMode ? rationaleButtonText : buttonText);
    }

    @UiThread
    public void updateButtonRationaleText(@Nullable CharSequence rationaleButtonText) {
        this.rationaleButtonText = rationaleButtonText;
        if (rationaleMode)
            continueButton.setText(rationaleButtonText);
    }

    @UiThread
    public void updateButtonText(@Nullable CharSequence buttonText) {
        this.buttonText = buttonText;
        if (!rationaleMode)
            continueButton.setText(buttonText);
    }

    @UiThread
    public void updateHeader(@Nullable CharSequence header) {
        this.header = header;
        if (!rationaleMode)
            setTextOrHide(headerView, header);
    }

    @UiThread
    public void updateRationaleHeader(@Nullable String header) {
        this.rationaleHeader = header;
        if (rationaleMode)
            setTextOrHide(headerView, header);
    }

    @UiThread
    public void updateRationaleTitle(@Nullable CharSequence rationaleTitle) {
        this.rationaleTitle = rationaleTitle;
        if (rationaleMode)
            setTextOrHide(titleView, rationaleTitle);
    }

    @UiThread
    public void updateRationaleToDo(@Nullable String todoTitle, @Nullable String todoList) {
        // The to-do texts are not kept per mode. Whether they show depends only on
        // rationaleContainer's visibility.
        rationaleTitleView.setText(todoTitle);
        rationaleListView.setText(todoList);
    }

    @UiThread
    public void updateTitle(@Nullable CharSequence title) {
        this.title = title;
        if (!rationaleMode)
            setTextOrHide(titleView, title);
    }

}
