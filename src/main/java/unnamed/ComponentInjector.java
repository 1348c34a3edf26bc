/*
 * Base for injectors that build a component, wrap it in a ComponentProvider and then force
 * creation of its startup objects.
 */
package unnamed;

import android.content.Context;

import dagger.Lazy;

public abstract class ComponentInjector<T extends ComponentModule> {

    private final ComponentProvider<T> provider;

    public ComponentInjector(Context context, Class<T> clazz) {
        // Runs inside the base constructor, so subclass fields are still unset while
        // createComponent executes.
        T componentModule = createComponent(context);
        provider = new ComponentProvider<>(clazz, componentModule);
    }

    public T getComponent() {
        return provider.getInstance();
    }

    protected abstract T createComponent(Context context);

    /**
     * Calls get on each Lazy from getInitializer in list order, which creates those objects
     * eagerly.
     */
    public void initialize() {
        for (Lazy<?> provider : getComponent().getInitializer()) {
            provider.get();
        }
    }
}
