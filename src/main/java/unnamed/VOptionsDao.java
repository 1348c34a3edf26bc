/*
 * Data access for VOptions rows. It fills in base option values, copies another contact's options
 * into a new row, and reads or writes the shared default row stored under a fixed id.
 */
package unnamed;

import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;

import org.mitarex.avesha.vcicore.db.RowDao;
import org.mitarex.avesha.vcicore.db.VOptions;

public class VOptionsDao extends RowDao<VOptions> {

    public VOptionsDao(ConnectionSource connectionSource) throws SQLException {
        super(connectionSource, VOptions.class);
    }



    /**
     * Only sets fields on the object passed in; nothing is saved. The showFlags value here is 6,
     * while createDefaultOptions uses 7.
     */
    public static void applyDefaults(VOptions options) {
        options.setMuteDefaultRingtone(false);
        options.setMuteVideoRingtone(true);
        options.setVideoSoundVolume(0);
        options.setShowFlags(6);
    }

    /**
     * The copy gets its own new id and restarts at video position 0, so the source's start
     * position is not carried over. It is not saved here; saveFriend inserts it.
     */
    public VOptions copyOptions(VOptions options) {
        VOptions copy = newRowWithId();
        copy.setVideoStartPos(0);
        copy.setMuteDefaultRingtone(options.isMuteDefaultRingtone());
        copy.setVideoSoundVolume(options.getVideoSoundVolume());
        copy.setMuteVideoRingtone(options.isMuteVideoRingtone());
        copy.setSpeak(options.isSpeak());
        copy.setInCallStyle(options.getInCallStyle());
        copy.setShowFlags(options.getShowFlags());
        copy.setBgrColor(options.getBgrColor());
        copy.setTextColor(options.getTextColor());
        copy.setAnswerControl(options.getAnswerControl());
        copy.setWindowsHeight(options.getWindowsHeight());
        copy.setRotateVideo(options.getRotateVideo());
        copy.setScaleVideo(options.getScaleVideo());

        return copy;
    }

    public VOptions getDefaultOptions() throws SQLException {
        // Returns null when the default row has not been created yet.
        return queryForId("00000000-0000-0000-0000-000000000000");
    }

    /**
     * Builds the default row from AppPreferences.Defaults and saves it with createOrUpdate under
     * the fixed id, so calling this again overwrites the existing default rather than adding a
     * row.
     */
    public VOptions createDefaultOptions() throws SQLException {
        VOptions opt = newRowWithId();
        opt.setId("00000000-0000-0000-0000-000000000000");
        opt.setVideoStartPos(0);
        opt.setMuteDefaultRingtone(AppPreferences.Defaults.isDefaultEnabled());
        opt.setVideoSoundVolume(AppPreferences.Defaults.getDefaultDelayMillis());
        opt.setMuteVideoRingtone(AppPreferences.Defaults.isDefaultVisible());
        opt.setSpeak(AppPreferences.Defaults.isDefaultDisabled());
        opt.setShowFlags(7);
        opt.setInCallStyle(AppPreferences.Defaults.getDefaultWindowStyle());
        opt.setBgrColor(AppPreferences.Defaults.getDefaultBackgroundColor());
        opt.setTextColor(AppPreferences.Defaults.getDefaultForegroundColor());
        opt.setAnswerControl(AppPreferences.Defaults.getDefaultAnswerControl());
        opt.setWindowsHeight(AppPreferences.Defaults.getDefaultWindowHeight());

        createOrUpdate(opt);
        return opt;
    }
}
