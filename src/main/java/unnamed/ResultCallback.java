/*
 * Callback contract for an operation producing a T, with progress, success, completion and error
 * hooks.
 */
package unnamed;

/**
 * 通用结果回调封装
 */
public interface ResultCallback<T> {
    void setProgressListener(ProgressListener listener);

    void onSuccess(T value);

    void onComplete();

    void onError(Throwable error);
}
