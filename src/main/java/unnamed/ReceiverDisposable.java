package unnamed;

import io.reactivex.functions.Cancellable;

/**
 * Cancellation hook whose cancel() unregisters the wrapped receiver.
 */
final class ReceiverDisposable implements Cancellable {

    private final BroadcastRegistrar receiver;

    private ReceiverDisposable(BroadcastRegistrar receiver) {
        this.receiver = receiver;
    }

    static Cancellable forReceiver(BroadcastRegistrar receiver) {
        return new ReceiverDisposable(receiver);
    }

    @Override
    public void cancel() {
        receiver.unregister();
    }

}
