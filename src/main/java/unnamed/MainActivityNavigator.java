/*
 * Starts the app's main and starter screens from one activity and passes activity results on to
 * registered listeners. The static methods build intents without an instance, while create wraps
 * an activity that openMain and openStarter launch from. The host activity is expected to forward
 * its own onActivityResult here; each listener is then called with a copy of the list taken under
 * its lock.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

import org.mitarex.avesha.ui.OnActivityResultListener;
import org.mitarex.avesha.vcicore.MainActivity;
import org.mitarex.avesha.vcicore.wizard.StarterActivity;

public final class MainActivityNavigator {
	private final List<OnActivityResultListener> list = new ArrayList<>();
	private Activity activity;

	private MainActivityNavigator(Activity activity) {
		this.activity = activity;
	}

    public static Intent createMainIntent(Context context) {
        return buildMainIntent(context);
    }

    public static MainActivityNavigator create(Activity activity) {
        return new MainActivityNavigator(activity);
    }

    public static Intent createStarterIntent(Context context) {
        return StarterActivity.createIntent(context);
    }

	private Intent createMainIntent() {
		return buildMainIntent(activity);
	}

	/**
	 * FLAG_ACTIVITY_CLEAR_TOP brings an existing MainActivity in the task forward and finishes the
	 * activities above it, instead of stacking a second copy.
	 */
	private static Intent buildMainIntent(Context context) {
		final Intent homeIntent = new Intent(context, MainActivity.class);
		homeIntent.setAction(Intent.ACTION_MAIN);
		homeIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		return homeIntent;
	}

	/**
	 * Returns null rather than an empty array when no listener is registered.
	 */
	private OnActivityResultListener[] snapshotListeners() {
		synchronized (list) {
			if (list.size() > 0) {
				return list.toArray(new OnActivityResultListener[list.size()]);
			}
			return null;
		}
	}

	public void openMain() {
		// Already on the main screen, so nothing is started.
		if (activity instanceof MainActivity) {
			return;
		}
		activity.startActivity(createMainIntent());
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		notifyListeners(requestCode, resultCode, data);
	}

	public void addListener(OnActivityResultListener listener) {
		synchronized (list) {
			list.add(listener);
		}
	}

	public void openStarter() {
		activity.startActivity(createStarterIntent(activity));
	}

	public void removeListener(OnActivityResultListener listener) {
		synchronized (list) {
			list.remove(listener);
		}
	}

	void notifyListeners(int requestCode, int resultCode, Intent data) {
			OnActivityResultListener[] snapshot = snapshotListeners();
			if (snapshot != null) {
				// The loop runs on the copy outside the lock, so a listener may add or remove
				// listeners from its callback without disturbing this pass.
				for (int i = 0; i < snapshot.length; i++) {
					snapshot[i].onActivityResult(requestCode, resultCode, data);
				}
			}
	}
}
