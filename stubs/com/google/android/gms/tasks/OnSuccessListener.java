package com.google.android.gms.tasks;

/** Stand-in for the Play services OnSuccessListener (not served). */
public interface OnSuccessListener<TResult> {
    void onSuccess(TResult result);
}
