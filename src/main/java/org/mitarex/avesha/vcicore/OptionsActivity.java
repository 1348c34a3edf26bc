/*
 * Lets the user edit one contact's call options on three tabbed pages, Video, Sound and Style.
 * Each page is a fragment in a ViewPager that is kept in step with the action bar tabs. onCreate
 * may request an interstitial ad, builds the pager, the tabs and the floating button, then loads
 * the contact and its VOptions from the database, finishing the activity when either is missing.
 * The Sound and Style fragments read `contact` from this activity in their own onActivityCreated
 * and take the same VOptions object from it. onDestroy writes that object and the contact back
 * when they report changes.
 */
package org.mitarex.avesha.vcicore;

import android.app.ActionBar;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.sql.SQLException;
import java.util.Map;
import java.util.WeakHashMap;

import org.mitarex.avesha.ui.SwitchSoftKeyboardObserver;
import org.mitarex.avesha.ui.widget.BaseDialogFragment;
import org.mitarex.avesha.ui.widget.IDescription;
import org.mitarex.avesha.ui.widget.fab.FabView;
import org.mitarex.avesha.ui.widget.fab.FadeAnimation;
import org.mitarex.avesha.ui.widget.fab.ShowHideOnScroll;
import org.mitarex.avesha.ui.widget.fab.VisibilityAnimation;
import org.mitarex.avesha.vcicore.base.DBActivity;
import org.mitarex.avesha.vcicore.callhandler.RingerStarterService;
import org.mitarex.avesha.vcicore.db.DBHelper;
import org.mitarex.avesha.vcicore.db.VContact;
import org.mitarex.avesha.vcicore.db.VOptions;
import org.mitarex.avesha.videocallid.R;

import unnamed.AdManager;
import unnamed.ContactDao;
import unnamed.ErrorLogger;
import unnamed.FabClickListener;
import unnamed.OptionsDao;
import unnamed.PageChangeListener;
import unnamed.TabListener;
import unnamed.TimeUtils;

public class OptionsActivity extends DBActivity implements SwitchSoftKeyboardObserver.SwitchSoftKeyboardListener {

    /**
     * Enum order sets both the pager position (the ordinal) and the order in which tabs are added
     * to the action bar, so the two stay aligned by index.
     */
    public static enum OptionTab implements IDescription {
        Video(R.string.enum_option_tab_video), Sound(R.string.enum_option_tab_sound), Style(R.string.enum_option_tab_style);

        private final int mResIdDesc;

        private OptionTab(int resIdDesc) {
            mResIdDesc = resIdDesc;
        }

        /**
         * The label is read from string resources on every call, so it follows the current locale.
         */
        @Override
        public final String getDescription() {
            return App.getInstance().getString(mResIdDesc);
        }

    }

    /**
     * Builds each tab's fragment on demand, keeps it for reuse, and records which fragment the
     * pager marks as primary.
     */
    public static final class TabPagerAdapter extends FragmentPagerAdapter {
        private final int pagerId;
        private final Map<OptionTab, Fragment> fragmentCache;

        private Fragment currentFragment;

        public TabPagerAdapter(FragmentManager fragmentManager, int pagerId) {
            super(fragmentManager);
            this.pagerId = pagerId;
            // The keys are enum constants, which stay reachable while the class is loaded, so a
            // cached fragment is kept for as long as this adapter lives.
            fragmentCache = new WeakHashMap<>(OptionTab.values().length);
        }

        @Override
        public final Fragment getItem(int position) {
            // position indexes OptionTab.values(), so it must be 0 to 2; any other value throws
            // ArrayIndexOutOfBoundsException before the switch.
            OptionTab tab = OptionTab.values()[position];
            Fragment fragment = fragmentCache.get(tab);
            if (fragment == null) {
                switch (tab) {
                    case Style:
                        fragment = OptionsStyleFragment.newInstance();
                        break;
                    case Sound:
                        fragment = OptionsSoundFragment.newInstance();
                        break;
                    case Video:
                        fragment = OptionsVideoFragment.newInstance();
                        break;
                    default:
                        throw new IllegalArgumentException("Not supported option tab.");
                }
                // Because of the cache, a second call for the same tab returns the same instance
                // instead of a new fragment.
                fragmentCache.put(tab, fragment);
            }
            return fragment;
        }

        @Override
        public final int getCount() {
            return OptionTab.values().length;
        }

        @Override
        public final CharSequence getPageTitle(int position) {
            return OptionTab.values()[position].getDescription();
        }

        @Override
        public final void setPrimaryItem(ViewGroup container, int position, Object object) {
            super.setPrimaryItem(container, position, object);
            // The pager passes the object that getItem produced for the primary page, so the cast
            // to Fragment holds.
            currentFragment = (Fragment) object;
        }

        /**
         * Rebuilds the tag FragmentPagerAdapter gives a fragment it adds, made of the pager's view
         * id and the item id, which by default is the position and so the tab ordinal. For pager
         * id 7 and Sound (ordinal 1) the tag is "android:switcher:7:1".
         */
        public static String getTabTag(TabPagerAdapter adapter, OptionTab tab) {
            return "android:switcher:" + adapter.pagerId + ":" + tab.ordinal();
        }

    }

    private ActionBar.TabListener tabListener = new TabListener(this);
    private SwitchSoftKeyboardObserver keyboardObserver;

    private AdManager adManager;

    private FabView fabView;
    /**
     * Package-visible and also returned by getScrollHider; both fragments install it as the touch
     * listener of their preference lists.
     */
    ShowHideOnScroll scrollHider;
    public VisibilityAnimation visibilityAnimation;
    private ViewPager pager;

    public VContact contact;
    private VOptions options;
    private ContactDao contactDao;
    private OptionsDao optionsDao;

    /**
     * Only the contact id travels in the intent; onCreate reads it back with getStringExtra and
     * reloads the contact from the database.
     */
    public static Intent createIntent(FragmentActivity activity, VContact contact) {
        Intent intent = new Intent(activity, OptionsActivity.class);
        intent.putExtra("contact_id", contact.getId());
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        adManager = new AdManager(this);
        if (!adManager.adsDisabled) {
            // Interstitial only a week after the first launch, at most 5 times and two minutes apart.
            boolean showAd = false;
            if (adManager.canShowAds()) {
                long firstLaunchTime = TimeUtils.getFirstLaunchTime(adManager.context);
                long currentTime = System.currentTimeMillis();
                // Worked case: first launch 8 days ago, shownCount 2 and the last ad 3 minutes ago
                // pass all three tests. A first launch 6 days ago, a shownCount of 5, or 90
                // seconds since the last ad each leave showAd false.
                if (currentTime - firstLaunchTime > 604800000L && AdManager.shownCount < 5
                        && currentTime - AdManager.lastShownTime > 120000L) {
                    showAd = true;
                }
            }
            if (showAd) {
                adManager.interstitialAd = new InterstitialAd(this);
                adManager.interstitialAd.setAdUnitId(adManager.adUnitId);
                // An existing listener on this AdManager is reused; otherwise one is built around
                // the new interstitial.
                if (adManager.adListener == null)
                    adManager.adListener = new AdManager.InterstitialListener(adManager.interstitialAd);
                adManager.interstitialAd.setAdListener(adManager.adListener);
                AdRequest.Builder builder = new AdRequest.Builder();
                // Emulators are registered as test devices, so they receive test ads rather than
                // live ones.
                builder.addTestDevice(AdRequest.DEVICE_ID_EMULATOR);
                adManager.interstitialAd.loadAd(builder.build());
            }
        }

        setContentView(R.layout.activity_options);

        fabView = (FabView) findViewById(R.id.fab_preview);
        fabView.setOnClickListener(new FabClickListener(this));
        scrollHider = new ShowHideOnScroll(fabView);
        visibilityAnimation = new FadeAnimation(fabView);

        pager = (ViewPager) findViewById(R.id.pager);
        TabPagerAdapter adapter = new TabPagerAdapter(getSupportFragmentManager(), pager.getId());
        pager.setAdapter(adapter);
        // The limit equals the page count, so all three tab fragments are created and attached
        // together and each runs onActivityCreated before it is first shown.
        pager.setOffscreenPageLimit(adapter.getCount());
        pager.setOnPageChangeListener(new PageChangeListener(this));

        ActionBar actionBar = getActionBar();
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);

        // In portrait the home icon, title, logo and up arrow are all switched off, leaving the
        // bar to the tabs; landscape keeps the defaults.
        boolean isLandscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        if(!isLandscape) {
            actionBar.setDisplayShowHomeEnabled(false);
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayUseLogoEnabled(false);
            actionBar.setDisplayHomeAsUpEnabled(false);
        }

        // Tabs are added in enum order, matching the pager positions.
        for (OptionTab tab : OptionTab.values())
            actionBar.addTab(actionBar.newTab().setText(tab.getDescription()).setTabListener(tabListener));

        // The observer watches the pager, is given the appcompat action bar height in pixels, and
        // reports to onShowKeyboard and onHideKeyboard on this activity.
        keyboardObserver = new SwitchSoftKeyboardObserver(pager, App.getInstance().getResources()
                                                                    .getDimensionPixelSize(android.support.v7.appcompat.R.dimen.abc_action_bar_default_height_material), this);

        try {
            // Without the helper no DAO can be fetched, so this throws instead of going on with
            // null DAOs.
            if (helperHolder == null)
                throw new IllegalStateException("DBOpenHelper was not available, because the event 'onCreate()' has not yet arrived!");

            DBHelper dbHelper = (DBHelper) helperHolder.getHelper();
            contactDao = dbHelper.getDao(VContact.class);
            optionsDao = dbHelper.getDao(VOptions.class);

            // A missing or empty id skips the query and leaves contact null.
            String contactId = getIntent().getStringExtra("contact_id");
            if (!TextUtils.isEmpty(contactId)) {
                contact = contactDao.queryForId(contactId);
                if (contact != null) {
                    VContact.setOptionsIfNeed(dbHelper, contact);
                    options = contact.getOptions();
                }
            }

            // finish() does not end this method; onCreate returns normally, and the later
            // saveContact call in onDestroy sees the null contact and returns at once.
            if (contact == null || options == null)
                finish();

        } catch (SQLException sqlEx) {
            // Only the message is kept; the SQLException is not attached as the cause.
            throw new RuntimeException(sqlEx.getMessage());
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Keyboard detection stops here and restarts in onResume, so the two calls stay paired;
        // leaving the screen also stops RingerStarterService.
        RingerStarterService.stop(this);
        keyboardObserver.stopDetecting();
    }

    @Override
    protected void onResume() {
        super.onResume();
        keyboardObserver.startDetecting();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Runs on every destroy, so changes flagged in any tab are written when the screen goes
        // away.
        saveContact();
    }

    @Override
    public void onBackPressed() {
        // While the service is running, Back only stops it; a second Back then leaves the screen.
        if (RingerStarterService.isRunning()) {
            RingerStarterService.stop(this);
        } else super.onBackPressed();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Android calls this only for configuration changes the activity handles itself; each such
        // change stops a running ringer service.
        if (RingerStarterService.isRunning())
            RingerStarterService.stop(this);
    }

    public static ShowHideOnScroll getScrollHider(OptionsActivity activity) {
        return activity.scrollHider;
    }

    @Override
    public void onDialogFragmentResult(BaseDialogFragment dialog, Object resultData) {
    }

    /**
     * Options are saved before the contact because a changed options object also marks the contact
     * changed, which makes the second block run. For example, toggling one checkbox makes
     * options.isChanged() true, so the options are written, contact.setChanged(true) follows, and
     * updateContact runs as well. If only the contact changed, only updateContact runs.
     */
    public final void saveContact() {
        // Nothing was loaded when the activity finished right away.
        if (contact == null || contact.getOptions() == null)
            return;
        try {
            VOptions options = contact.getOptions();
            if (options.isChanged()) {
                contact.setChanged(true);
                options.setModified(true);
                optionsDao.createOrUpdate(contact.getOptions());
            }

            if (contact.isChanged()) {
                contact.setModified(true);
                contactDao.updateContact(contact);
            }
        } catch (SQLException sqlEx) {
            // The error is logged and not rethrown, so a failed save does not interrupt onDestroy.
            ErrorLogger.logError();
        }
    }

    public static Fragment getFragmentByTag(OptionsActivity fragmentActivity, String tag) {
        return fragmentActivity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    public static ViewPager getPager(OptionsActivity activity) {
        return activity.pager;
    }

    @Override
    public void onHideKeyboard() {
        if (visibilityAnimation != null) visibilityAnimation.show();
    }

    @Override
    public void onShowKeyboard(int keyboardHeight) {
        // A reported height of 100 or less leaves the button shown.
        if (visibilityAnimation != null && keyboardHeight > 100) visibilityAnimation.hide();
    }

}
