package unnamed;

/**
 * Progress callbacks for a long-running operation; a failure carries a message.
 */
public interface ProgressListener2 {

    void onStarted();

    void onFailed(String message);

    void onFinished();

}
