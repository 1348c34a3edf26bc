package org.mitarex.avesha.vcicore.ui;

import org.mitarex.avesha.vcicore.callhandler.CallerInfo;

/**
 * Show an incoming call screen methods
 */
public interface InCallView {
    /**
     * Fills the view from the caller's data. The talk screen's version also starts its call timer.
     */
    void build(CallerInfo callerInfo);
}
