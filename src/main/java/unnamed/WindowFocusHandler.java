package unnamed;

import android.app.Activity;
import android.view.Window;

import java.lang.ref.WeakReference;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;

/**
 * Proxy handler that forwards every call to the activity. When a focus change arrives, it first
 * tells the listener.
 */
final class WindowFocusHandler implements InvocationHandler {

    /**
     * Weak references, so this handler never keeps the activity or the listener alive.
     */
    private final WeakReference<Activity> activityRef;
    private final WeakReference<FocusCallback> listenerRef;

    private final Method focusMethod;

    WindowFocusHandler(Activity activity, FocusCallback listener) throws NoSuchMethodException {
        activityRef = new WeakReference<>(activity);
        listenerRef = new WeakReference<>(listener);
        focusMethod = Window.Callback.class.getMethod("onWindowFocusChanged", boolean.class);
    }

    private Activity getActivity() {
        return activityRef.get();
    }

    private FocusCallback getListener() {
        return listenerRef.get();
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        Object result = null;

        final Activity activity = getActivity();

        if (activity != null) {

            if (method.equals(focusMethod)) {

                final FocusCallback listener = getListener();
                if (listener != null) {
                    // onWindowFocusChanged takes one boolean, so args[0] is its boxed value.
                    final Boolean value = (Boolean) args[0];
                    listener.onFocusChanged(activity, value);
                }
            }

            // Once the activity has been collected, nothing is forwarded and every call returns
            // null.
            result = method.invoke(activity, args);

        }

        return result;
    }


    interface FocusCallback {

        void onFocusChanged(Activity activity, boolean hasFocus);

    }
}
