package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.AsyncTaskLoader;

/**
 * Loader that holds a handler and an active flag for subclasses.
 */
@Deprecated
public abstract class MessageLoader extends AsyncTaskLoader<Object> {

    private Handler handler;

    private boolean active;

    protected MessageLoader(Context context) {
        super(context);
    }

    /**
     * Returns null when the data bundle has no "message" key.
     */
    public static String getMessageText(Message message) {
        final Bundle bundle = message.getData();
        if (bundle.containsKey("message")) {
            return bundle.getString("message");
        }
        return null;
    }

    public abstract Bundle buildBundle();

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    public void setActive(boolean active) {
        this.active = active;
    }
}
