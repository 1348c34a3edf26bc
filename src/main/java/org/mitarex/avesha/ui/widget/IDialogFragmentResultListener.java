/*
 * Callback that receives a result object together with the BaseDialogFragment that produced it.
 */
package org.mitarex.avesha.ui.widget;

public interface IDialogFragmentResultListener {
    void onDialogFragmentResult(BaseDialogFragment dialog, Object result);
}
