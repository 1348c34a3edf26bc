/*
 * Sets the AdHookAppEvents dependency on a ContactsFragment by assigning its adHookEvents field
 * directly.
 */
package unnamed;

import javax.inject.Provider;

import org.mitarex.avesha.vcicore.ContactsFragment;
import org.mitarex.avesha.vcicore.ads.AdHookAppEvents;

public final class ContactsFragmentInjector {
    private final Provider<AdHookAppEvents> adEvents;
    public ContactsFragmentInjector(Provider<AdHookAppEvents> adEvents) {
        this.adEvents = adEvents;
    }
    /**
     * This helper is static, so it takes the instance directly and does not use the Provider given
     * to the constructor.
     */
    public static void injectAdEvents(ContactsFragment contactsFragment, AdHookAppEvents adEvents) {
        contactsFragment.adHookEvents = adEvents;
    }
}
