/*
 * Immutable pair of a session id and the crash report recorded for it.
 */
package unnamed;

import com.crashlytics.android.core.Report;

class SessionReport {

    public SessionReport(String sessionId, Report report) {
        this.sessionId = sessionId;
        this.report = report;
    }

    public final String sessionId;

    public final Report report;
}
