package unnamed;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.io.IOException;
import java.io.InputStream;

/**
 * Wraps a stream and posts the running byte total to the handler whenever more than 20 KiB have
 * been read since the last post.
 */
public class ProgressInputStream extends InputStream {
    @SuppressWarnings("UnusedDeclaration")
    private static final String TAG = "bye";

    public static final String PROGRESS_UPDATE = "progress_update";

    private static long PROGRESS_REFRESH_STEP = 1024 * 20;

    private final InputStream wrapped;

    private final Handler handler;

    private long totalBytes;
    private long notifiedBytes;

    private boolean closed;

    public ProgressInputStream(InputStream wrapped, Handler handler) {
        this.wrapped = wrapped;
        this.handler = handler;
        this.totalBytes = 0;
        this.notifiedBytes = 0;
        this.closed = false;
    }

    /**
     * End of stream (-1) and zero-length reads add nothing, but the throttle still runs.
     */
    private int countBytes(int value) {
        if (value > 0) {
            totalBytes += value;
        }
        notifiedBytes = throttleProgress(totalBytes, notifiedBytes);
        return value;
    }

    /**
     * Progress is posted only once the gap exceeds the step. With a step of 20480, a total of
     * 20481 bytes posts, while exactly 20480 does not. The mark still advances when handler is
     * null.
     */
    private long throttleProgress(long totalBytes, long notifiedBytes) {
        if (totalBytes - notifiedBytes > PROGRESS_REFRESH_STEP) {
            if (handler != null) {
                sendProgress(PROGRESS_UPDATE, totalBytes);
            }
            return totalBytes;
        }
        return notifiedBytes;
    }

    @Deprecated
    public static Message buildProgressMessage(String name, long value) {
        final Bundle bundle = new Bundle();
        bundle.putLong(name, value);
        final Message message = new Message();
        message.setData(bundle);
        return message;
    }

    /**
     * Requires a non-null handler. Callers inside this class check for it first.
     */
    public void sendProgress(String name, long value) {
        handler.sendMessage(buildProgressMessage(name, value));
    }

    @Override
    public void close() throws IOException {
        // The base close runs first. A second close then throws IOException.
        super.close();
        if (closed) {
            throw new IOException("already closed");
        }
        closed = true;
        wrapped.close();
    }

    @Override
    public int read() throws IOException {
        // read() returns the byte itself, so count one byte per successful call
        final int value = wrapped.read();
        countBytes(value == -1 ? -1 : 1);
        return value;
    }

    @Override
    public int read(byte[] buffer, int offset, int length) throws IOException {
        return countBytes(wrapped.read(buffer, offset, length));
    }

}
