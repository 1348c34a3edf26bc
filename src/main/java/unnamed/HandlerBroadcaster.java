package unnamed;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.util.HashSet;
import java.util.Set;

/**
 * Broadcasts messages to a set of handlers.
 */
public final class HandlerBroadcaster {
    private static final String TAG = "bxq";
    
    /**
     * volatile makes the double-checked lock below work: without it another thread could see a
     * non-null instance before its construction is visible.
     */
    private static volatile HandlerBroadcaster instance;
    
    /**
     * A set, so registering the same handler twice still yields one message per broadcast.
     */
    private final Set<Handler> handlers = new HashSet<Handler>();
    
    
    private HandlerBroadcaster() { }
    
    
    public static HandlerBroadcaster getInstance() {
        if (instance == null) {
            synchronized (HandlerBroadcaster.class) {
                if (instance == null) {
                    instance = new HandlerBroadcaster();
                }
            }
        }
        
        return instance;
    }
    
    
    /**
     * Broadcasts an empty message to the entire set of handlers.
     * 
     * @param what The message code
     */
    public void broadcast(int what) {
        broadcast(what, null, null);
    }
    
    
    /**
     * Broadcasts a message to the entire set of handlers
     * 
     * @param what The message code
     * @param obj Data associated with the message, if any
     * @param data A bundle of optional data, if any
     */
    public void broadcast(int what, Object obj, Bundle data) {
        final Set<Handler> broadcastSet;
        
        // Copy under the lock, then send outside it. A register or unregister during a broadcast
        // neither blocks on the sends nor disturbs the iteration. The broadcast reaches the
        // handlers present at copy time.
        synchronized (handlers) {
            broadcastSet = new HashSet<Handler>(handlers);
        }
        
        for (final Handler handler : broadcastSet) {
            // Each handler needs its own Message because one Message can be queued only once. The
            // same obj and data bundle reach every handler.
            final Message msg = handler.obtainMessage(what, obj);
            msg.setData(data);
            handler.sendMessage(msg);
        }
    }
    
    
    /**
     * Adds the given handler as an endpoint for future broadcasts.
     */
    public void register(Handler handler) {
        synchronized (handlers) {
            handlers.add(handler);
        }
    }
    
    
    /**
     * Removes the given handler as an endpoint for future broadcasts.
     */
    public void unregister(Handler handler) {
        synchronized (handlers) {
            handlers.remove(handler);
        }
    }
}
