/*
 * Predicate that decides whether a session report is accepted.
 */
package unnamed;

interface ReportFilter {

    boolean accept(SessionReport report);

}
