/*
 * Shows the contact's locally stored image in a zoomable preview and applies the base class's
 * scale and rotation changes to it. createPreviewView inflates the layout and sets the zoom
 * limits. After the activity is created, the image URI is read once from the contact's local file.
 * Each later scale or rotation change updates the view's transform and then sets the same URI
 * again.
 */
package org.mitarex.avesha.vcicore.options;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import org.mitarex.avesha.vcicore.ui.InCallPhotoView;
import org.mitarex.avesha.videocallid.R;

import unnamed.VideoThumbnails;

public class OptionsPhotoFragment extends BaseOptionsVideoPhotoFragment {

    private InCallPhotoView photoView;

    private Uri photoUri;

    private void initPhotoView(View previewView) {

        photoView = (InCallPhotoView) previewView.findViewById(R.id.incall_photo);
        // The view's zoom range is bounded from 0.1 to 5.
        photoView.setMinZoom(0.1f);
        photoView.setMaxZoom(5f);

    }

    public static OptionsPhotoFragment loadContact() {

        return new OptionsPhotoFragment();
    }

    private void initPreferences() {

        // The URI is only read when hasLocalFile() holds. Otherwise photoUri stays null and the
        // view never gets an image.
        if (hasLocalFile()) {
            photoUri = VideoThumbnails.parseUri(contact.getLocalUrl());
            updatePhotoView();
        }


    }

    /**
     * The null check covers contacts without a local file, so scale or rotation changes then only
     * change the transform.
     */
    private void updatePhotoView() {
        if (photoUri != null)
            photoView.setImageURI(photoUri);
    }



    @Override
    protected View createPreviewView(LayoutInflater inflater, ViewGroup container) {

        View previewView = inflater.inflate(R.layout.fragment_options_photo, container, false);
        initPhotoView(previewView);
        return previewView;
    }

    @Override
    protected void onScaleChanged(float scale) {
        photoView.setScale(scale);
        updatePhotoView();
    }

    @Override
    protected void onRotationChanged(float degrees) {
        photoView.setRotation(degrees);
        updatePhotoView();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The image is loaded only after the base class's onActivityCreated has returned.
        initPreferences();
    }


}
