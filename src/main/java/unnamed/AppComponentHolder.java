/*
 * Holds the app-wide dependency injector in static state. init builds the injector from an
 * InjectorFactory and runs its initializers, and get then returns the component. Both methods go
 * through one lock, so a get that races an init waits until initialization has finished.
 */
package unnamed;

import android.content.Context;
import android.support.annotation.NonNull;

import org.mitarex.avesha.vcicore.di.AppComponent;
import org.mitarex.avesha.vcicore.di.base.NotInitializedComponentException;

public final class AppComponentHolder {

    private static final Object lock = new Object();
    private static InjectorFactory factory;
    private static ComponentInjector<? extends AppComponent> injector;

    private AppComponentHolder() {
    }

    /**
     * Throws NotInitializedComponentException until init has run.
     */
    public static AppComponent get() {
        synchronized (lock) {
            return getInjector().getComponent();
        }
    }

    /**
     * Calling init again replaces the injector and runs the new injector's initializers.
     */
    public static void init(Context context, @NonNull InjectorFactory factory) {
        synchronized (lock) {
            AppComponentHolder.factory = factory;
            injector = factory.createInjector(context);
            injector.initialize();
        }
    }

    private static ComponentInjector<? extends AppComponent> getInjector() {
        if (injector == null) {
            throw new NotInitializedComponentException("Injector not initialized, call the 'init' method first.");
        }

        return injector;
    }
}
