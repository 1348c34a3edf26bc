package unnamed;

import java.util.List;

import dagger.Lazy;

public interface ComponentModule {

    /**
     * Lazy entries that ComponentInjector.initialize calls get on, in list order.
     */
    List<Lazy<?>> getInitializer();
}
