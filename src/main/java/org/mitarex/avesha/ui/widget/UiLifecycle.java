/*
 * Non-instantiable holder of enums naming Activity and Fragment lifecycle stages.
 */
package org.mitarex.avesha.ui.widget;

public final class UiLifecycle {
    private UiLifecycle() {}

    public enum Activity {
        OnPause,
        OnStop,
        OnDestroy
    }

    public enum Fragment {
        OnPause,
        OnStop,
        OnDestroy,
        OnDestroyView,
        OnDetach
    }
}
