/*
 * Shared base for the video context-menu actions. It holds the context, menu, video and upload
 * quota that each action needs, and gives subclasses helpers that build the MenuState they emit
 * from create. Every state comes from one immutable nested class: a message marks the result as
 * not done, and no message marks it done. waitingMessage hands out a label that looks up its text
 * only when asked.
 */
package unnamed;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;

import org.mitarex.avesha.vcicore.aws.sdb.ItemVideo;
import org.mitarex.avesha.vcicore.aws.ui.VideoItemContextMenu;
import org.mitarex.avesha.videocallid.R;

abstract class BaseMenuItem implements VideoMenuPresenter {

    private final VideoItemContextMenu          menu;
    @NonNull private final Context              context;
    private final ItemVideo video;
    private final UploadQuota settings;

    @SuppressWarnings("WeakerAccess")
    protected BaseMenuItem(@NonNull Context context,
                           @NonNull VideoItemContextMenu menu,
                           @NonNull ItemVideo video,
                           @NonNull UploadQuota settings) {
        this.context = context;
        this.menu = menu;
        this.video = video;
        this.settings = settings;
    }

    @NonNull protected Context getContext() {
        return context;
    }

    /**
     * Resolves the string resource through the stored context at call time, then builds the same
     * not-done state as itemForMessage.
     */
    protected MenuState itemForRes(@StringRes int res) {
        return itemForMessage(getContext().getString(res));
    }

    /**
     * A state with a message is built with done set to false.
     */
    protected MenuState itemForMessage(@NonNull String message) {
        return new ActionItem(menu, false, message);
    }

    /**
     * Built with done set to true and no extra text.
     */
    protected MenuState itemWithoutMessage() {
        return new ActionItem(menu, true, null);
    }

    protected UploadQuota getSettings() {
        return settings;
    }

    protected ItemVideo getVideo() {
        return video;
    }

	/**
	 * The lambda reads the string each time the label is asked for its text, not when this method
	 * runs.
	 */
	protected MenuLabel waitingMessage() {
		return () -> getContext().getString(R.string.aws_msg_wait);
	}

    /**
     * Immutable value returned by the helpers above; each field is set once in the constructor,
     * and the menu is passed through unchanged.
     */
    final static class ActionItem implements MenuState {

        @Nullable
        @Override
        public String getExtra() {
            return message;
        }

        @Override
        public boolean isDone() {
            return done;
        }

        @NonNull @Override
        public VideoItemContextMenu getMenu() {
            return menu;
        }

        @Nullable private final String                     message;
        private final    boolean                               done;
        private final    VideoItemContextMenu menu;

        ActionItem(VideoItemContextMenu menu, boolean done, @Nullable String message) {
            this.menu = menu;
            this.done = done;
            this.message = message;
        }

    }

}
