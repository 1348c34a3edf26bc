package unnamed;

import android.content.Context;

/**
 * Stand-in for FirebaseApp (Firebase, not served): gives the application context that the Firebase
 * stand-ins keep their data with. Firebase sets itself up when the app starts; so does this one:
 * it uses the running application (the one of this process), else the one it was initialized with.
 */
public final class AppServices {
    private static Context context;

    private AppServices() {
    }

    public static synchronized void initialize(Context context) {
        AppServices.context = context.getApplicationContext();
    }

    static synchronized Context getContext() {
        try {
            final Context running = (Context) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
            if (running != null)
                return running;
        } catch (ReflectiveOperationException e) {
            // No running application here: the one the app initialized with serves.
        }
        if (context == null)
            throw new IllegalStateException("No application to start the Firebase stand-ins with");
        return context;
    }
}
