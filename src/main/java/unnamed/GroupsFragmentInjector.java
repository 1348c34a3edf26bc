/*
 * Assigns AdHookAppEvents to a GroupsFragment's adHookAppEvents field through a static helper; the
 * constructor keeps a Provider of the same type.
 */
package unnamed;

import javax.inject.Provider;

import org.mitarex.avesha.vcicore.GroupsFragment;
import org.mitarex.avesha.vcicore.ads.AdHookAppEvents;

public final class GroupsFragmentInjector {
    private final Provider<AdHookAppEvents> adEvents;
    public GroupsFragmentInjector(Provider<AdHookAppEvents> adEvents) {
        this.adEvents = adEvents;
    }
    public static void injectAdEvents(GroupsFragment groupsFragment, AdHookAppEvents adEvents) {
        groupsFragment.adHookAppEvents = adEvents;
    }
}
