package unnamed;

import org.mitarex.avesha.vcicore.App;
import org.mitarex.avesha.vcicore.SignUpFragment;

/**
 * Once the crypto manager is set up, records whether the crypto provider was found and enables
 * the sign-up button, whose click checks it.
 */
public final class CryptoInitCallback implements ValueCallback<Boolean> {
    private final SignUpFragment fragment;

    public CryptoInitCallback(SignUpFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void accept(Boolean ready) {
        App.getInstance().cryptoProviderFound = ready;
        SignUpFragment.getSignUpButton(fragment).setEnabled(true);
    }
}
