package org.mitarex.avesha.ui.widget.fab;

/**
 * Common show and hide contract, implemented by both fade-based and scroll-driven animations.
 */
public interface VisibilityAnimation {
    /**
     * Hide the view
     */
    void hide();

    /**
     * Show the view
     */
    void show();
}
