/*
 * Shows one of two child panels (a loading view, or an error view with message text and a retry
 * button) and can hide itself entirely. The constructor inflates the layout into the frame.
 * Outside the layout editor it then looks up the panel list, the error text and the retry button
 * once. Callers switch state with showLoading or showError, and each of these also makes the whole
 * frame visible again. Retry clicks reach whatever listener setOnActionListener last stored.
 */
package org.mitarex.avesha.vcicore.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.mitarex.avesha.videocallid.R;

public class AwsLoginInfoPanel extends FrameLayout {

    private TextView errorText;
    private List<View> panels;
    private OnClickListener actionListener;

    public AwsLoginInfoPanel(Context context) {
        this(context, null);
    }

    public AwsLoginInfoPanel(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AwsLoginInfoPanel(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.aws_login_info_panel, this, true);
        // In editor preview this step is skipped, so panels and errorText stay null there.
        if (!isInEditMode())
            initViews();
    }

    private void initViews() {
        // List order does not matter, because showPanel picks panels by view id.
        panels = new ArrayList<View>();
        panels.add(findViewById(R.id.aws_info_panel_loading));
        panels.add(findViewById(R.id.aws_info_panel_error));
        bindClickById(R.id.btn_try_again);
        errorText = (TextView) findViewById(R.id.tvErrDesc);
    }

    private void bindClickById(int id) {
        View view = findViewById(id);
        if (view != null) {
            view.setOnClickListener(clickRelay);
        }
    }

    /**
     * The relay is attached once but reads actionListener at click time, so a listener set or
     * replaced later still gets clicks, and a null listener just drops them.
     */
    private OnClickListener clickRelay = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (actionListener != null) {
                actionListener.onClick(v);
            }
        }
    };

    /**
     * Sets VISIBLE on the panel whose id matches and GONE on each other one, so showPanel with the
     * error id hides loading. It then shows the frame, because hide may have set it GONE.
     */
    private void showPanel(int id) {
        for (View view : panels) {
            view.setVisibility(view.getId() == id ? View.VISIBLE : View.GONE);
        }
        setVisibility(View.VISIBLE);
    }

    public void hide() {
        setVisibility(View.GONE);
    }

    public void setOnActionListener(OnClickListener onActionListener) {
        actionListener = onActionListener;
    }

    public void showError(String errorMessage) {
        showPanel(R.id.aws_info_panel_error);
        errorText.setText(errorMessage);
    }

    public void showLoading() {
        showPanel(R.id.aws_info_panel_loading);
    }

    /**
     * Toggles only the retry button and does not change which panel is shown. It does nothing if
     * no view with that id was found.
     */
    public void switchVisibleTryAgainButton(boolean enable) {
        View btn = findViewById(R.id.btn_try_again);
        if (btn != null) {
            btn.setVisibility(enable ? View.VISIBLE : View.GONE);
        }
    }
}
