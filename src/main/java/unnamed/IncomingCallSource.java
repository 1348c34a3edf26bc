/*
 * Takes the listener for hangup, answer and reject actions.
 */
package unnamed;

public interface IncomingCallSource {
    void setOnIncomingCallListener(CallActionListener listener);
}
