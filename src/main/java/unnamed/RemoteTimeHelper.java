package unnamed;

import com.amazonaws.HttpMethod;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Date;

/**
 * The server's clock: the Date header of S3's answer to a signed HEAD of the user's folder in the
 * owner bucket (any answer, found or not, carries it).
 */
public final class RemoteTimeHelper {
    private RemoteTimeHelper() {
    }

    public static long getRemoteTime(String accountId) throws IOException {
        URL url = S3Manager.getInstance().getClient().generatePresignedUrl("vci-v2-owner-video", accountId + "/",
                new Date(System.currentTimeMillis() + 60000L), HttpMethod.HEAD);
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        try {
            connection.setRequestMethod("HEAD");
            connection.getResponseCode();
            long date = connection.getDate();
            if (date == 0L) {
                throw new IOException("The server sent no date");
            }
            return date;
        } finally {
            connection.disconnect();
        }
    }
}
