/*
 * Callback contract for the start, the failure with a message, and the finish of a load.
 */
package unnamed;

public interface LoadStateListener {

    void onStarted();

    void onFailed(String message);

    void onFinished();

}
