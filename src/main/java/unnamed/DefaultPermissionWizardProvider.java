package unnamed;

import android.content.Context;

/**
 * Each get builds a new wizard with new step instances; nothing is cached.
 */
public final class DefaultPermissionWizardProvider implements Factory<DefaultPermissionWizard> {
    private final Provider2<Context> contextProvider;

    public DefaultPermissionWizardProvider(Provider2<Context> contextProvider) {
        this.contextProvider = contextProvider;
    }

    public static DefaultPermissionWizardProvider create(Provider2<Context> contextProvider) {
        return new DefaultPermissionWizardProvider(contextProvider);
    }

    @Override
    public DefaultPermissionWizard get() {
        return createWizard();
    }

    public DefaultPermissionWizard createWizard() {
        return new DefaultPermissionWizard(contextProvider.get());
    }
}
