/*
 * Enum of three constants, each holding a string resource id; getDescription turns that id into
 * display text through the application instance each time it is called.
 */
package org.mitarex.avesha.vcicore.aws.sdb;

import org.mitarex.avesha.ui.widget.IDescription;
import org.mitarex.avesha.vcicore.App;
import org.mitarex.avesha.videocallid.R;

public enum LockReason implements IDescription {
    ManyAttemptsSignup(R.string.aws_lockreason_many_attempts), BreakingRules(
	    R.string.aws_lockreason_breaking_rules), Other(
	    R.string.aws_lockreason_Other);

    private int mTitleResId;

    private LockReason(int titleResId) {
	this.mTitleResId = titleResId;
    }

    @Override
    public final String getDescription() {
	return App.getInstance().getString(mTitleResId);
    }

}
