/*
 * Lazily creates one SimpleDB client per process and hands it out through a double-checked
 * singleton.
 */
package unnamed;

import com.amazonaws.services.simpledb.AmazonSimpleDB;

@Deprecated
public final class SdbClientHolder {

    public AmazonSimpleDB getClient() {
        return client;
    }

    private final AmazonSimpleDB client;

    private SdbClientHolder() {
        client = SdbHelper.createClient();
    }

    public static SdbClientHolder getInstance() {
        // The volatile field is read into a local so the fast path reads it once. The second check
        // under the lock stops two threads from both creating a client.
        SdbClientHolder v = instance;
        if (v == null) {
            synchronized (SdbClientHolder.class) {
                v = instance;
                if (v == null) {
                    v = new SdbClientHolder();
                    instance = v;
                }
            }
        }
        return v;
    }

    private static volatile SdbClientHolder instance;
}
