/*
 * Static helpers that translate AdMob load-failure codes into the app's AdErrorCode values; the
 * private constructor prevents instantiation.
 */
package unnamed;

import com.google.android.gms.ads.AdRequest;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.mitarex.avesha.vcicore.ads.AdErrorCode;

final class AdErrorMapper {
    private final static List<String> deviceIds;

    static {
        List<String> ids = new ArrayList<>(1);
        ids.add("6020949B2F31525DBA0AB1183A53C8A1");
        deviceIds = Collections.unmodifiableList(ids);
    }

    private AdErrorMapper() {
    }

    public static List<String> getDeviceIds() {
        return Collections.emptyList();
    }

    /**
     * The four known AdRequest codes map one to one. Any other integer, including codes an SDK
     * might add, falls back to InternalError rather than throwing.
     */
    public static AdErrorCode toAdErrorCode(int errorCode) {
        switch (errorCode) {
            case AdRequest.ERROR_CODE_INTERNAL_ERROR:
                return AdErrorCode.InternalError;
            case AdRequest.ERROR_CODE_INVALID_REQUEST:
                return AdErrorCode.InvalidRequest;
            case AdRequest.ERROR_CODE_NETWORK_ERROR:
                return AdErrorCode.NetworkError;
            case AdRequest.ERROR_CODE_NO_FILL:
                return AdErrorCode.NoFill;
        }
        return AdErrorCode.InternalError;
    }
}
