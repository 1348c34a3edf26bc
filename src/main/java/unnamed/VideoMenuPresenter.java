/*
 * Contract for a context-menu action on a video: create returns a Single that yields one MenuState
 * or an error, and label updates may be pushed to an optional observer.
 */
package unnamed;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import io.reactivex.Observer;
import io.reactivex.Single;

import org.mitarex.avesha.vcicore.aws.ui.VideoItemContextMenu;

public interface VideoMenuPresenter {
	Single<MenuState> create(@NonNull Activity context, @Nullable Observer<MenuLabel> labelObserver);

	interface MenuLabel {
		@NonNull
		String getTitle();
	}

	interface MenuState {
		@NonNull
		VideoItemContextMenu getMenu();

		boolean isDone();
		@Nullable
		String getExtra();
	}
}
