package unnamed;

/**
 * Cancellation hook whose a() unregisters the wrapped receiver.
 */
final class ReceiverDisposable implements bum {

    private final BroadcastRegistrar receiver;

    private ReceiverDisposable(BroadcastRegistrar receiver) {
        this.receiver = receiver;
    }

    static bum forReceiver(BroadcastRegistrar receiver) {
        return new ReceiverDisposable(receiver);
    }

    @Override
    public void a() {
        receiver.unregister();
    }

}
