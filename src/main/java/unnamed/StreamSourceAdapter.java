/*
 * Exposes a ContentSource as a DataSource by forwarding the keystore stream, its password and the
 * pins unchanged.
 */
package unnamed;

import java.io.InputStream;

class StreamSourceAdapter implements DataSource {
    private final ContentSource delegate;

    public StreamSourceAdapter(ContentSource delegate) {
        this.delegate = delegate;
    }

    @Override
    public InputStream getKeyStoreStream() {
        return delegate.getKeyStoreStream();
    }

    @Override
    public String getKeyStorePassword() {
        return delegate.getKeyStorePassword();
    }

    @Override
    public String[] getPins() {
        return delegate.getPins();
    }

    // The creation time is not known.
    @Override
    public long getPinCreationTimeInMillis() {
        // Every call returns -1 as the marker for that unknown time.
        return -1;
    }
}
