package unnamed;

/**
 * Source of the AdManager to use; EligibleAdHookSource emits an empty value while ads are
 * disabled.
 */
public interface AdHookSource {
  btr<byb<AdManager>> observeAdManager();
}
