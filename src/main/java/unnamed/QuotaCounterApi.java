/*
 * Two long counters, played and duration. CallUsageTracker changes one of them and returns
 * commit()'s result.
 */
package unnamed;

public interface QuotaCounterApi {

    long getPlayed();

    void setPlayed(long milliSeconds);

    long getDuration();
    void setDuration(long milliSeconds);

    boolean commit();
}
