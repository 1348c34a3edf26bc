/*
 * Gives a PaymentInfoActivity its BillingController by assigning it to the paymentPresenter field.
 * The constructor only stores a Provider.
 */
package unnamed;

import javax.inject.Provider;

import org.mitarex.avesha.vcicore.PaymentInfoActivity;

public final class PaymentInfoActivityInjector {
    private final Provider<BillingController> billingControllerProvider;
    public PaymentInfoActivityInjector(Provider<BillingController> billingControllerProvider2) {
        this.billingControllerProvider = billingControllerProvider2;
    }
    public static void injectBillingController(PaymentInfoActivity paymentInfoActivity, BillingController billingController) {
        paymentInfoActivity.paymentPresenter = billingController;
    }
}
