package org.mitarex.avesha.vcicore.wizard.perm;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ViewFlipper;

import org.mitarex.avesha.vcicore.base.BaseActivity;
import org.mitarex.avesha.videocallid.R;

import unnamed.AppComponentHolder;
import unnamed.NotificationController;
import unnamed.WizardContainer;
import unnamed.WizardSession;
import unnamed.WizardStep;

/**
 * The permission wizard's pages: shows the session's pending step and hands the screen's
 * lifecycle and results to it. The host activity gets the session's finish notice, so it must
 * implement NotificationController.Callback.
 */
public class PermissionsFragment extends Fragment implements WizardContainer {

    public NotificationController wizard;

    private WizardSession session;
    private ViewFlipper pages;

    public static PermissionsFragment newInstance() {
        return new PermissionsFragment();
    }

    private void showCurrentStep() {
        pages.setDisplayedChild(session.currentIndex());
    }

    @Override
    public void next(@NonNull WizardStep step) {
        session.advance(step);
        showCurrentStep();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppComponentHolder.get().inject(this);
        session = wizard.createSession((NotificationController.Callback) getActivity());
        session.onCreate((BaseActivity) getActivity(), savedInstanceState);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_permissions, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        pages = view.findViewById(R.id.wizard_pages);
        session.onViewCreated(view, this);
        showCurrentStep();
    }

    @Override
    public void onResume() {
        super.onResume();
        session.onResume();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        session.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        session.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        session.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroy() {
        session.onDestroy();
        super.onDestroy();
    }
}
