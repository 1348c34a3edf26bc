/*
 * Static helpers around the SimpleDB client: query quoting, zero-padded float encoding, boolean
 * parsing, client creation, and get and put calls that log client failures and rethrow them as
 * BaseAwsException.
 */
package unnamed;

import com.amazonaws.AmazonClientException;
import com.amazonaws.services.simpledb.AmazonSimpleDB;
import com.amazonaws.services.simpledb.AmazonSimpleDBClient;
import com.amazonaws.services.simpledb.model.GetAttributesRequest;
import com.amazonaws.services.simpledb.model.GetAttributesResult;
import com.amazonaws.services.simpledb.model.PutAttributesRequest;
import com.amazonaws.services.simpledb.util.SimpleDBUtils;

import org.mitarex.avesha.vcicore.aws.BaseAwsException;

public final class SdbHelper {
    private SdbHelper() {
    }

    public static String quoteName(String name) {
        return SimpleDBUtils.quoteName(name);
    }

    public static String quoteValue(String value) {
        return SimpleDBUtils.quoteValue(value);
    }

    /**
     * Reverses encodeFloat's zero-padded form back to a float.
     */
    public static float decodeFloat(String value) {
        return SimpleDBUtils.decodeZeroPaddingFloat(value);
    }

    public static String encodeFloat(float value) {
        // Pads the integer part to 10 digits so that string comparison in SimpleDB orders
        // non-negative values numerically.
        return SimpleDBUtils.encodeZeroPadding(value, 10);
    }

    public static boolean parseBoolean(String value) {
        // Only a case-insensitive "true" gives true; null or any other text gives false.
        return Boolean.parseBoolean(value);
    }

    /**
     * Credentials and region (or the set endpoint) both come from AwsCredentialsHolder.
     */
    public static AmazonSimpleDB createClient() {
        AmazonSimpleDBClient client = new AmazonSimpleDBClient(AwsCredentialsHolder.getProvider());
        AwsCredentialsHolder.setEndpoint(client);
        return client;
    }

    public static GetAttributesResult getAttributesOrThrow(AmazonSimpleDB client, GetAttributesRequest request) throws BaseAwsException {
        GetAttributesResult result;
        try {
            result = client.getAttributes(request);
        } catch (AmazonClientException e) {
            LogUtils.logError(e);
            throw new BaseAwsException(e);
        }
        return result;
    }

    public static boolean putAttributesOrThrow(AmazonSimpleDB client, com.amazonaws.services.simpledb.model.PutAttributesRequest request) throws BaseAwsException {
        try {
            // Never returns false: success returns true and a failure throws.
            client.putAttributes(request);
            return true;
        } catch (AmazonClientException e) {
            LogUtils.logError(e);
            throw new BaseAwsException(e);
        }
    }
}
