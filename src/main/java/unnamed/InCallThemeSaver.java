/*
 * Writes an in-call theme's style, answer control and visibility flags into the default options
 * row off the calling thread, and reports the outcome through an optional callback.
 */
package unnamed;

import java.sql.SQLException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.mitarex.avesha.vcicore.db.VOptions;
import org.mitarex.avesha.vcicore.wizard.InCallTheme;

/** Provides method to save in-call theme settings to database */
public final class InCallThemeSaver {
    private InCallThemeSaver() {
        super();
    }

    /**
     * Runs the save on a new single-thread executor, so a non-null callback is called on that
     * background thread. It is passed false only when a SQLException is caught; any other
     * exception ends the task before the callback is reached.
     */
    public static void saveAsync(final VOptionsDao dao, final InCallTheme theme, final Callback callback) {
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                boolean savedSuccessfully;
                try {
                    saveTheme(dao, theme);
                    savedSuccessfully = true;
                } catch (SQLException e) {
                    LogUtils.logError(e);
                    savedSuccessfully = false;
                }
                if (callback != null) {
                    callback.onResult(savedSuccessfully);
                }
            }
        });
        executor.shutdown();
    }

    /**
     * Does nothing when there are no default options, and the caller still reports success.
     * Otherwise the theme fields go into the default options, which are then written back.
     */
    private static void saveTheme(VOptionsDao dao, InCallTheme theme) throws SQLException {
        VOptions options = dao.getDefaultOptions();
        if (options != null) {
            options.setInCallStyle(theme.inCallWindowStyle);
            options.setAnswerControl(theme.answerControl);
            options.setShowPhoto(theme.flags.showPhoto);
            options.setShowContact(theme.flags.showContactCard);
            options.setShowNumber(theme.flags.showNumber);
            // The options store hide flags, which are the inverse of the theme's show flags.
            options.setHideSystemBar(!theme.flags.showStatusBar);
            options.setHideNavigationBar(!theme.flags.showNavigationBar);
            dao.updateRow(options);
        }
    }

    public interface Callback {
        void onResult(boolean success);
    }
}
