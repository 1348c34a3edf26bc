package unnamed;

import org.mitarex.avesha.vcicore.PaymentInfoActivity;

public final class PaymentInfoActivityInjector {
    private final InjectProvider<BillingController> billingControllerProvider;
    public PaymentInfoActivityInjector(InjectProvider<BillingController> billingControllerProvider2) {
        this.billingControllerProvider = billingControllerProvider2;
    }
    /**
     * BillingController goes into paymentPresenter. That field must stay public because the
     * activity lives in another package.
     */
    public static void injectBillingController(PaymentInfoActivity paymentInfoActivity, BillingController billingController) {
        paymentInfoActivity.paymentPresenter = billingController;
    }
}
