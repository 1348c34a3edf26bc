/*
 * Dependency graph entry points for the app. Each inject overload fills the injectable members of
 * one app, fragment, activity or service type that cannot be constructor-injected.
 * getInCallController hands out the in-call controller, and getInitializer returns objects wrapped
 * in Lazy so each one is only created when its get is called. The methods are grouped by target
 * kind, but a call's order does not matter.
 */
package org.mitarex.avesha.vcicore.di;

import android.support.annotation.WorkerThread;

import java.util.List;

import dagger.Lazy;

import org.mitarex.avesha.vcicore.App;
import org.mitarex.avesha.vcicore.ContactsFragment;
import org.mitarex.avesha.vcicore.DialogActivity;
import org.mitarex.avesha.vcicore.GroupsFragment;
import org.mitarex.avesha.vcicore.MainActivity;
import org.mitarex.avesha.vcicore.PaymentInfoActivity;
import org.mitarex.avesha.vcicore.PreferenceFragment;
import org.mitarex.avesha.vcicore.VideoStoreFragment;
import org.mitarex.avesha.vcicore.ads.AdStarter;
import org.mitarex.avesha.vcicore.aws.task.ServiceDownloadVideo;
import org.mitarex.avesha.vcicore.aws.task.ServiceUploadVideo;
import org.mitarex.avesha.vcicore.aws.ui.UploadVideoActivity;
import org.mitarex.avesha.vcicore.base.NavigationDrawerActivity;
import org.mitarex.avesha.vcicore.di.base.NotObfuscated;
import org.mitarex.avesha.vcicore.wizard.perm.PermissionsFragment;

import unnamed.ComponentModule;
import unnamed.InCallController;

@NotObfuscated
public interface AppComponent extends ComponentModule {

    @Override
    @WorkerThread
    List<Lazy<?>> getInitializer();

    InCallController getInCallController();

    void inject(App app);

    //fragmentS

    void inject(ContactsFragment fragment);

    void inject(GroupsFragment fragment);

    void inject(PreferenceFragment fragment);

    void inject(VideoStoreFragment fragment);

    // activityS

    void inject(DialogActivity activity);

    void inject(MainActivity activity);

    void inject(PaymentInfoActivity activity);

    void inject(AdStarter activity);

    //Aws part

    void inject(ServiceDownloadVideo service);

    void inject(ServiceUploadVideo service);

    void inject(UploadVideoActivity activity);

    //base
     void inject(NavigationDrawerActivity activity);

    //wizard
     void inject(PermissionsFragment fragment);

}
