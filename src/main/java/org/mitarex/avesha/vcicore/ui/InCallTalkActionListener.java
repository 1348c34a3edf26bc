/*
 * Callback that reports a speaker or microphone toggle together with its new checked state.
 */
package org.mitarex.avesha.vcicore.ui;

public interface InCallTalkActionListener {
    void onCheckedChanged(Action action, boolean checked);

    enum Action {
        Speaker, Microphone
    }
}
