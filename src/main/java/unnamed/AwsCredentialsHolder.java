package unnamed;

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
