/*
 * Callback contract delivering a started activity's request code, result code and data.
 */
package org.mitarex.avesha.ui;

import android.content.Intent;

public interface OnActivityResultListener {

    void onActivityResult(int requestCode, int resultCode, Intent data);

}
