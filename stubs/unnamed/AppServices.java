package unnamed;

import android.content.Context;

/**
 * Stand-in for FirebaseApp (Firebase, not served): holds the application context that the Firebase
 * stand-ins keep their data with. Firebase sets itself up when the app starts; so does this one,
 * from the running application, when the app has not initialized it.
 */
public final class AppServices {
    private static Context context;

    private AppServices() {
    }

    public static synchronized void initialize(Context context) {
        AppServices.context = context.getApplicationContext();
    }

    static synchronized Context getContext() {
        if (context == null) {
            try {
                context = (Context) Class.forName("android.app.ActivityThread")
                        .getMethod("currentApplication").invoke(null);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("No application to start the Firebase stand-ins with", e);
            }
        }
        return context;
    }
}
