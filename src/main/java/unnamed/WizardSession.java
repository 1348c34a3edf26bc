/*
 * Adds step tracking to the session base: the index of the step to show, and advancing after a
 * step is done.
 */
package unnamed;

public interface WizardSession extends WizardSessionBase {
    int currentIndex();

    void advance(WizardStep previousStep);
}
