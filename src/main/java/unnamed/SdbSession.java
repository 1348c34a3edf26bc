package unnamed;

import com.amazonaws.services.simpledb.AmazonSimpleDB;

/**
 * The SimpleDB client bound to the logged-in user, from the moment of the login.
 */
public final class SdbSession {
    public final AmazonSimpleDB client;
    public final String accountId;
    public final long started;

    private SdbSession(AmazonSimpleDB client, String accountId) {
        this.client = client;
        this.accountId = accountId;
        this.started = System.currentTimeMillis();
    }

    public static SdbSession create(AmazonSimpleDB client, String accountId) {
        return new SdbSession(client, accountId);
    }
}
