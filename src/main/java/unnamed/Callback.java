package unnamed;

/**
 * Result of an asynchronous request: onResult with the sender's id and the value, or onFailure
 * when the request could not be answered.
 */
public interface Callback<T> {
    void onResult(int senderId, T result);

    void onFailure();
}
