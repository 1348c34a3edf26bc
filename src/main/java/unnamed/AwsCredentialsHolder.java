package unnamed;

import com.amazonaws.AmazonWebServiceClient;
import com.amazonaws.auth.AWSCredentialsProvider;
import com.amazonaws.regions.Region;
import com.amazonaws.regions.Regions;

import org.mitarex.avesha.vcicore.App;

public final class AwsCredentialsHolder {
    private static AWSCredentialsProvider provider;

    private AwsCredentialsHolder() {
    }

    public static Region getRegion() {
        // The region is always US_EAST_1.
        return Region.getRegion(Regions.US_EAST_1);
    }

    /**
     * Every client of the app is pointed here: at the server that the setting (system property)
     * "vci.aws.endpoint" names, such as the local stand-in server, else at AWS in getRegion().
     * Returns true when the setting is used.
     */
    public static boolean setEndpoint(AmazonWebServiceClient client) {
        final String endpoint = System.getProperty("vci.aws.endpoint");
        if (endpoint == null || endpoint.isEmpty()) {
            client.setRegion(getRegion());
            return false;
        }
        client.setEndpoint(endpoint);
        return true;
    }

    /**
     * Synchronized, so concurrent first calls build only one provider, which uses the application
     * context.
     */
    public synchronized static AWSCredentialsProvider getProvider() {
        if (provider == null) {
            provider = new AwsCredentialsProviderImpl(App.getAppContext());
        }

        return provider;
    }
}
