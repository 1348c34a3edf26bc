package unnamed;

/**
 * Callback for a result delivered through onResult, followed by completion through onComplete.
 */
public interface ResultListener {

    void onComplete();

    void onResult(Object result);

}
