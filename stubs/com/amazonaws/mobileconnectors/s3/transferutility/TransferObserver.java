package com.amazonaws.mobileconnectors.s3.transferutility;

/**
 * Stand-in for the AWS Mobile SDK's TransferObserver: the state of one {@link TransferUtility}
 * transfer. A listener set after the transfer has ended hears its final state at once.
 */
public class TransferObserver {
    private final int id;
    private final long bytesTotal;
    private TransferState state = TransferState.WAITING;
    private TransferListener listener;
    private Exception error;

    TransferObserver(int id, long bytesTotal) {
        this.id = id;
        this.bytesTotal = bytesTotal;
    }

    public int getId() {
        return id;
    }

    public synchronized TransferState getState() {
        return state;
    }

    public synchronized void setTransferListener(TransferListener listener) {
        this.listener = listener;
        if (listener != null && state != TransferState.WAITING && state != TransferState.IN_PROGRESS) {
            if (error != null) {
                listener.onError(id, error);
            }
            listener.onStateChanged(id, state);
        }
    }

    synchronized void progress(long bytesCurrent) {
        if (listener != null) {
            listener.onProgressChanged(id, bytesCurrent, bytesTotal);
        }
    }

    synchronized void finish(TransferState newState, Exception failure) {
        state = newState;
        error = failure;
        if (listener != null) {
            if (failure != null) {
                listener.onError(id, failure);
            }
            listener.onStateChanged(id, newState);
        }
    }

    synchronized void start() {
        state = TransferState.IN_PROGRESS;
        if (listener != null) {
            listener.onStateChanged(id, state);
        }
    }
}
