package unnamed;

import android.content.Context;

import com.amazonaws.auth.AWSCredentials;
import com.amazonaws.auth.AWSCredentialsProvider;
import com.google.firebase.perf.metrics.Trace;

import org.mitarex.avesha.vcicore.crypto.BaseCryptoException;

public class AwsCredentialsProviderImpl implements AWSCredentialsProvider {
    private static final String TAG = "cfm";
    private final AdsKeyCipher crypto;
    private ObfuscatedAwsCredentials cachedCredentials;

    public AwsCredentialsProviderImpl(Context context) {
        this.crypto = new AdsKeyCipher(context);
    }

    /**
     * Returns null when the cipher is not ready, and also when it throws a BaseCryptoException,
     * after logging that exception.
     */
    private ObfuscatedAwsCredentials loadCredentials() {
        try {
            if (crypto.isReady()) {
                return new ObfuscatedAwsCredentials(crypto.getCryptoId(), crypto.getAcId());
            }
        } catch (BaseCryptoException e) {
            LogUtils.logError(e);
        }

        return null;
    }

    @Override
    public synchronized AWSCredentials getCredentials() {
        final Trace trace = PerformanceTracer.startTrace("aws_getCredentials");

        // A failed load leaves the field null, so each later call retries until one succeeds;
        // until then this call itself returns null.
        if (cachedCredentials == null) {
            this.cachedCredentials = loadCredentials();
        }

        final ObfuscatedAwsCredentials retval = cachedCredentials;

        trace.stop();

        return retval;
    }

    @Override
    public synchronized void refresh() {
        cachedCredentials = null;
    }
}
