/*
 * Each createInjector call returns a new ComponentInjector. Its createComponent builds a fresh
 * AppComponentImpl around a new AppModule that wraps the given context; when that runs is up to
 * ComponentInjector.
 */
package unnamed;

import android.content.Context;
import android.support.annotation.NonNull;

import org.mitarex.avesha.vcicore.di.AppComponent;

public class AppInjectorFactory implements InjectorFactory {
    @Override
    @NonNull
    public ComponentInjector<? extends AppComponent> createInjector(Context context) {
        return new ComponentInjector<AppComponent>(context, AppComponent.class) {
            @Override
            protected AppComponent createComponent(Context context) {
                return buildComponent(context);
            }

            protected AppComponent buildComponent(Context context) {
                return AppComponentImpl.builder().setModule(new AppModule(context)).build();
            }
        };
    }
}
