package com.amazonaws.mobileconnectors.s3.transferutility;

/**
 * Stand-in for the AWS Mobile SDK's TransferListener: progress and state of a
 * {@link TransferUtility} transfer.
 */
public interface TransferListener {
    void onStateChanged(int id, TransferState state);

    void onProgressChanged(int id, long bytesCurrent, long bytesTotal);

    void onError(int id, Exception ex);
}
