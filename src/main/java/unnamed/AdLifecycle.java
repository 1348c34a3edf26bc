/*
 * Callbacks that pass pause, resume, stop and destroy events along with the Context they concern.
 */
package unnamed;

import android.content.Context;
import android.support.annotation.NonNull;

public interface AdLifecycle {
  void onDestroy(@NonNull Context context);

  void onPause(@NonNull Context context);

  void onResume(@NonNull Context context);

  void onStop(@NonNull Context context);
}
