package unnamed;

import com.amazonaws.services.simpledb.AmazonSimpleDB;
import com.amazonaws.services.simpledb.model.Attribute;
import com.amazonaws.services.simpledb.model.GetAttributesRequest;

import java.util.HashMap;
import java.util.Map;

import org.mitarex.avesha.vcicore.aws.BaseAwsException;

/**
 * The app-wide switches kept on the server, read once per process: whether the app is blocked and
 * the subscription settings. Each is an item of the "vci_v2_settings" domain.
 */
public final class SubscriptionCache {
    private static SubscriptionCache instance;

    public AppBlock appBlock;
    public UserSubscription userSubscription;

    private SubscriptionCache() {
    }

    public static synchronized SubscriptionCache getInstance() {
        if (instance == null) {
            instance = new SubscriptionCache();
        }
        return instance;
    }

    /**
     * The attributes of one settings item; itemName null reads the default item.
     */
    static Map<String, String> read(AmazonSimpleDB sdb, String itemName) throws BaseAwsException {
        Map<String, String> values = new HashMap<>();
        GetAttributesRequest request = new GetAttributesRequest("vci_v2_settings", itemName).withConsistentRead(true);
        for (Attribute attribute : SdbHelper.getAttributesOrThrow(sdb, request).getAttributes()) {
            values.put(attribute.getName(), attribute.getValue());
        }
        return values;
    }

    /**
     * The remote block switch: the "blocked" attribute of the item "app-block".
     */
    public static final class AppBlock {
        public final boolean blocked;

        public AppBlock(AmazonSimpleDB sdb, String itemName) throws BaseAwsException {
            blocked = SdbHelper.parseBoolean(read(sdb, itemName != null ? itemName : "app-block").get("blocked"));
        }
    }

    /**
     * The subscription settings: the attributes of the item "user-subscription".
     */
    public static final class UserSubscription {
        public final Map<String, String> values;

        public UserSubscription(AmazonSimpleDB sdb, String itemName) throws BaseAwsException {
            values = read(sdb, itemName != null ? itemName : "user-subscription");
        }
    }
}
