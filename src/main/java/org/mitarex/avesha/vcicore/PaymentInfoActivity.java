/*
 * Shows the current subscription and lets the user buy the monthly or annual plan, or switch
 * between them, through the injected BillingController. onCreate injects dependencies and records
 * the existing purchase as a baseline in activeSubscription. It then calls setupViews, which
 * registers this activity as listener and queries SKU details, and onResume calls connect each
 * time the screen resumes. The BillingListener callbacks drive the screen: onSkuDetails fills in
 * prices and reveals the plan picker, onPurchases refreshes the active plan and reports a newly
 * bought one, and onFailure shows an inline or dialog error depending on whether the loading panel
 * is still visible. The listener is removed in onDestroy.
 */
package org.mitarex.avesha.vcicore;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.support.design.widget.Snackbar;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.firebase.perf.metrics.Trace;

import java.util.List;
import java.util.Locale;

import javax.inject.Inject;

import org.mitarex.avesha.vcicore.base.DBActivity;
import org.mitarex.avesha.vcicore.billing.BillingManager;
import org.mitarex.avesha.vcicore.ui.AwsLoginInfoPanel;
import org.mitarex.avesha.videocallid.R;

import unnamed.PerformanceTracer;
import unnamed.BillingUtils;
import unnamed.BillingController;
import unnamed.AppComponentHolder;

public class PaymentInfoActivity
        extends DBActivity
        implements BillingController.BillingListener {

    private static final String TAG = "PaymentInfoActivity";

    @Inject
    public BillingController paymentPresenter;

    /**
     * The purchase seen before the latest purchase flow; onPurchases compares against it to decide
     * whether a subscription is new.
     */
    private BillingManager.SkuDetails activeSubscription;
    private View rootView;
    private AwsLoginInfoPanel loginInfoPanel;
    private View subscriptionContainer;
    private RadioButton monthRadio;
    private RadioButton yearRadio;
    private ImageButton subscribeButton;
    /**
     * SKU passed to launchPurchase or launchUpdate; starts as monthly and changes with the radio
     * selection.
     */
    private String selectedSku;

    @StringRes
    private int getSubscriptionTitleRes(BillingManager.SkuDetails details) {
        // Unknown SKUs, including a null one, map to sub_none.
        if ("vci.subscription.monthly".equals(details.getSku())) {
            return R.string.sub_1_month;
        } else if ("vci.subscription.annual".equals(details.getSku())) {
            return R.string.sub_1_year;
        } else {
            return R.string.sub_none;
        }
    }

    public static Intent createIntent(Context context) {
        return new Intent(context, PaymentInfoActivity.class);
    }

    private String localizeUrl(String url) {
        // Replaces only the placeholders that are present, using the default locale's language and
        // country in lowercase; for example "help/%lang%/%region%" under locale en_US becomes
        // "help/en/us".
        if (url.contains("%lang%") || url.contains("%region%")) {
            Locale locale = Locale.getDefault();
            String lang = locale.getLanguage().toLowerCase(Locale.getDefault());
            String region = locale.getCountry().toLowerCase(Locale.getDefault());
            url = url.replace("%lang%", lang).replace("%region%", region);
        }
        return url;
    }

    private void showErrorDialog(int paymentError) {
        Dialog dialog = null;
        final int BILLING_ERROR_CONNECTION_FAILURE = 1;
        final int BILLING_ERROR_NOT_SUPPORTED = 2;
        final int BILLING_ERROR_NOT_ONLINE = 3;
        // Codes 1 to 3 match the ones handleBillingError produces; any other code builds no
        // dialog, and nothing is shown.
        switch (paymentError) {
            case BILLING_ERROR_CONNECTION_FAILURE:
                dialog = createErrorDialog(
                        R.string.billing_cannot_connect_title, R.string.billing_cannot_connect_message);
                break;
            case BILLING_ERROR_NOT_SUPPORTED:
                dialog = createErrorDialog(
                        R.string.billing_not_supported_title, R.string.billing_not_supported_message);
                break;
            case BILLING_ERROR_NOT_ONLINE:
                dialog = createErrorDialog(
                        R.string.app_name, R.string.aws_msg_NotOnline);
                break;
        }
        if (dialog != null) {
            dialog.show();
        }
    }

    private void showPrice(int resId, BillingManager.Purchase details) {
        TextView tvPrice = (TextView) findViewById(resId);
        // The text shown is the purchase's token. An empty or null value leaves the view's current
        // text, and a missing view is skipped.
        String price = details.getToken();
        if (tvPrice != null) {
            if (!TextUtils.isEmpty(price)) {
                tvPrice.setText(price);
            }
        }
    }

    private Dialog createErrorDialog(int titleRes, int msgRes) {
        String uri = localizeUrl(getString(R.string.billing_pay_help_url));
        final Uri helpUrl = Uri.parse(uri);
        // The dialog cannot be cancelled, so the user must pick a button, and both buttons finish
        // the activity; Learn more first opens the localized help URL.
        return new AlertDialog.Builder(this)
                .setTitle(titleRes)
                .setIcon(android.R.drawable.stat_sys_warning)
                .setMessage(msgRes)
                .setCancelable(false)
                .setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        finish();
                    }
                })
                .setNegativeButton(R.string.learn_more, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dlg, int id) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, helpUrl);
                        startActivity(intent);
                        finish();
                    }
                })
                .create();
    }

    private void handleBillingError(BillingManager.ErrorType errorType) {
        final int BILLING_ERROR_CONNECTION_FAILURE = 1;
        final int BILLING_ERROR_NOT_SUPPORTED = 2;
        final int BILLING_ERROR_NOT_ONLINE = 3;
        int errorCode = 0;
        // Error types without a case keep code 0, so no dialog is shown for them.
        switch (errorType) {
            case ServiceDisconnected:
                errorCode = BILLING_ERROR_CONNECTION_FAILURE;
                break;
            case BillingUnavailable:
                errorCode = BILLING_ERROR_NOT_SUPPORTED;
                break;
            case NetworkUnavailable:
                errorCode = BILLING_ERROR_NOT_ONLINE;
                break;
        }
        if (errorCode != 0) {
            showErrorDialog(errorCode);
        }
    }

    private void updateSubscriptionView(BillingManager.SkuDetails active) {
        // A SkuDetails whose isSubscription is false is treated as expired: the title switches to
        // sub_title and the expired colour is used.
        boolean expired = !active.isSubscription();
        TextView tvActive = (TextView) findViewById(R.id.tvActiveSub);
        tvActive.setText(getSubscriptionTitleRes(active));
        tvActive.setTextColor(getResources().getColor(
                expired ? R.color.billing_sub_expired : R.color.billing_sub_valid));
        int title = expired ? R.string.sub_title : R.string.payment_information;
        setTitle(title);
    }

    private void initDependencies() {
        AppComponentHolder .get().inject(this);

        // This baseline is read before any listener is registered, so a purchase already owned at
        // launch is not reported as new.
        activeSubscription = paymentPresenter.getPurchases();
    }

    private void showPrices(List<BillingManager.Purchase> details) {
        for (BillingManager.Purchase d : details) {
            int res = 0;
            if (d.getSku().equals("vci.subscription.monthly")) {
                res = R.id.tvSubMonthPrice;
            } else if (d.getSku().equals("vci.subscription.annual")) {
                res = R.id.tvSubYearPrice;
            } else {
                continue;
            }
            showPrice(res, d);
        }
    }

    private void showNetworkError(BillingManager.ErrorType errorType) {
        int textRes = R.string.billing_cannot_connect_title;
        // A retry is offered for every error except BillingUnavailable; error types without a case
        // keep the generic cannot-connect title.
        boolean tryAgain = true;
        switch (errorType) {
            case ServiceDisconnected:
                textRes = R.string.billing_cannot_connect_message;
                break;
            case BillingUnavailable:
                textRes = R.string.billing_not_supported_message;
                tryAgain = false;
                break;
            case NetworkUnavailable:
                textRes = R.string.aws_msg_NotOnline;
                break;
        }
        loginInfoPanel.showError(getString(textRes));
        loginInfoPanel.switchVisibleTryAgainButton(tryAgain);
    }

    private void setupViews() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
        }

        rootView = findViewById(R.id.root);

        loginInfoPanel = (AwsLoginInfoPanel) findViewById(R.id.aws_login_info_panel);
        loginInfoPanel.setOnActionListener(view -> {
            if (view.getId() == R.id.btn_try_again) {
                retryLoad();
            }
        });

        subscriptionContainer = findViewById(R.id.llSub);

        monthRadio = (RadioButton) findViewById(R.id.rbSubMonth);
        monthRadio.setOnClickListener(view -> selectMonthly());

        findViewById(R.id.llSunMonth).setOnClickListener(view -> selectMonthly());

        yearRadio = (RadioButton) findViewById(R.id.rbSubYear);
        yearRadio.setOnClickListener(view -> selectAnnual());

        findViewById(R.id.llSunYear).setOnClickListener(view -> selectAnnual());

        subscribeButton = (ImageButton) findViewById(R.id.btn_subscribe);
        // Stays disabled until hideLoading runs after billing data arrives, so no purchase can
        // start before billing responds.
        subscribeButton.setEnabled(false);
        subscribeButton.setOnClickListener(view -> onSubscribeClicked());

        // selectedSku is set directly because setChecked does not call the click listener.
        monthRadio.setChecked(true);
        selectedSku = "vci.subscription.monthly";

        loginInfoPanel.showLoading();

        // The listener is added before querySkuDetails so the reply reaches this activity;
        // onDestroy removes it.
        paymentPresenter.addListener(this);
        paymentPresenter.querySkuDetails();
    }

    private void selectMonthly() {
        monthRadio.setChecked(true);
        // Both radios are set explicitly so exactly one stays checked, whether the radio or its
        // row was tapped.
        yearRadio.setChecked(false);
        selectedSku = "vci.subscription.monthly";
    }

    private void selectAnnual() {
        monthRadio.setChecked(false);
        yearRadio.setChecked(true);
        selectedSku = "vci.subscription.annual";
    }

    private void retryLoad() {
        paymentPresenter.connect();
    }

    private void hideLoading() {
        // Acts only while the loading panel is visible, and this is where the subscribe button is
        // first enabled.
        if (loginInfoPanel.getVisibility() == View.VISIBLE) {
            loginInfoPanel.hide();
            subscribeButton.setEnabled(true);
            subscriptionContainer.setVisibility(View.VISIBLE);
        }
    }

    private void showSuccessSnackbar() {
        // Sends the purchase broadcast before showing the snackbar on the root view.
        BillingUtils.sendPurchaseBroadcast(this);

        String text = getString(R.string.billing_sub_success);
        Snackbar.make(rootView, text, Snackbar.LENGTH_LONG).show();
    }

    protected void onSubscribeClicked() {
        // Re-reads the current purchase, which also becomes the baseline for onPurchases. With no
        // purchase, a new purchase starts; otherwise the owned SKU is updated to selectedSku.
        activeSubscription = paymentPresenter.getPurchases();
        if (activeSubscription == null) {
            paymentPresenter.launchPurchase(this, selectedSku);
        } else {
            paymentPresenter.launchUpdate(this, activeSubscription.getSku(), selectedSku);
        }
    }

    @Override
    public void onSkuDetails(@NonNull List<BillingManager.Purchase> details) {
        showPrices(details);
        hideLoading();
    }

    @Override
    public void onFailure(BillingManager.ErrorType errorType) {
        // While the loading panel is visible, the error is shown inline with an optional retry;
        // once the content is showing, an error dialog is used instead.
        boolean isViewVisible = loginInfoPanel.getVisibility() == View.VISIBLE;
        if (isViewVisible) {
            showNetworkError(errorType);
        } else {
            handleBillingError(errorType);
        }
    }

    @Override
    public void onPurchases(@NonNull List<BillingManager.SkuDetails> details) {
        // The details argument is not read; the current purchase comes from the controller, and a
        // null result leaves the screen unchanged.
        BillingManager.SkuDetails subscription = paymentPresenter.getPurchases();
        if (subscription != null) {
            updateSubscriptionView(subscription);
            hideLoading();

            // Example: with a monthly baseline and a monthly current purchase, no message is
            // shown; with a null baseline before a first purchase, the message is shown. After
            // reporting, the baseline is cleared, so later callbacks with a non-null subscription
            // also count as new until onSubscribeClicked sets it again.
            boolean isNew = !subscription.equals(activeSubscription);
            if (isNew) {
                showSuccessSnackbar();

                App.from(this).getAnalyticsLogger().logBilling(subscription);

                activeSubscription = null;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Trace trace = PerformanceTracer.startTrace("onCreatePaymentInfoActivity");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment_info);
        // Dependencies are injected before setupViews, which uses paymentPresenter.
        initDependencies();
        setupViews();
        trace.stop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        paymentPresenter.removeListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reconnects on every resume, including the first one after onCreate; the try-again button
        // calls the same method.
        retryLoad();
    }
}
