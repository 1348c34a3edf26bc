/*
 * Sets the wizard field of a PermissionsFragment. The static injectMembers assigns it directly and
 * does not use the provider stored in the constructor.
 */
package unnamed;

import javax.inject.Provider;

import org.mitarex.avesha.vcicore.wizard.perm.PermissionsFragment;

public final class PermissionsFragmentInjector {
    private final Provider<NotificationController> provider;

    public PermissionsFragmentInjector(Provider<NotificationController> provider) {
        this.provider = provider;
    }

    public static void injectMembers(PermissionsFragment instance, NotificationController wizard) {
        instance.wizard = wizard;
    }
}
