package unnamed;

import org.mitarex.avesha.vcicore.wizard.perm.PermissionsFragment;

/**
 * The static injectMembers writes the given controller straight into the fragment's wizard field.
 */
public final class PermissionsFragmentInjector {
    private final Provider2<NotificationController> provider;

    public PermissionsFragmentInjector(Provider2<NotificationController> provider) {
        this.provider = provider;
    }

    public static void injectMembers(PermissionsFragment instance, NotificationController wizard) {
        instance.wizard = wizard;
    }
}
