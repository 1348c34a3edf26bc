/*
 * A Dagger factory that builds a new DefaultPermissionWizard from the injected context on each
 * call to get.
 */
package unnamed;

import android.content.Context;

import dagger.internal.Factory;
import javax.inject.Provider;

public final class DefaultPermissionWizardProvider implements Factory<DefaultPermissionWizard> {
    private final Provider<Context> contextProvider;

    public DefaultPermissionWizardProvider(Provider<Context> contextProvider) {
        this.contextProvider = contextProvider;
    }

    public static DefaultPermissionWizardProvider create(Provider<Context> contextProvider) {
        return new DefaultPermissionWizardProvider(contextProvider);
    }

    @Override
    public DefaultPermissionWizard get() {
        return createWizard();
    }

    public DefaultPermissionWizard createWizard() {
        // The context provider is read on every call, so each wizard gets whatever context the
        // provider supplies at that moment.
        return new DefaultPermissionWizard(contextProvider.get());
    }
}
