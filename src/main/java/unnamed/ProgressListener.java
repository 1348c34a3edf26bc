/*
 * Callback that receives a running byte count as work progresses.
 */
package unnamed;

/**
 * 通用进度监听封装
 */
public interface ProgressListener {
    void onProgress(long currentBytes);
}
