/*
 * Callback contract for the hangup, answer and reject actions on an incoming-call screen.
 */
package unnamed;

public interface CallActionListener {
    void onHangup(String phone);

    void onAnswer();

    void onReject();
}
