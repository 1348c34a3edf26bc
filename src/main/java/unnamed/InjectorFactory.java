package unnamed;

import android.content.Context;
import android.support.annotation.NonNull;

import org.mitarex.avesha.vcicore.di.AppComponent;

/**
 * Builds the injector that AppComponentHolder.init installs. Must not return null.
 */
public interface InjectorFactory {

    @NonNull
    ComponentInjector<? extends AppComponent> createInjector(Context context);
}
