package unnamed;

import java.util.List;

public interface ComponentModule {

    /**
     * Providers that ComponentInjector.initialize calls get on, in list order.
     */
    List<Provider<?>> getInitializer();
}
