/*
 * Hosts the per-contact options screen. onCreate reads the contact id from the intent, loads the
 * contact and its options through the DB helper's DAOs, and finishes when either one is missing. A
 * three-tab ViewPager holds the option fragments, which call getContact and edit its options
 * object in place, setting its changed flags. saveChanges writes the flagged options and contact
 * rows on destroy, and before a ringer preview started from the floating button. The button fades
 * while the keyboard is up or the pager is dragged, and it gets no click handler for the self
 * contact.
 */
package org.mitarex.avesha.vcicore.options;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.google.firebase.perf.metrics.Trace;

import java.sql.SQLException;
import java.util.Map;
import java.util.WeakHashMap;

import org.mitarex.avesha.ui.SwitchSoftKeyboardObserver;
import org.mitarex.avesha.ui.widget.fab.FabView;
import org.mitarex.avesha.ui.widget.fab.FadeAnimation;
import org.mitarex.avesha.ui.widget.fab.ShowHideOnScroll;
import org.mitarex.avesha.ui.widget.fab.VisibilityAnimation;
import org.mitarex.avesha.vcicore.App;
import org.mitarex.avesha.vcicore.base.DBActivity;
import org.mitarex.avesha.vcicore.callhandler.RingerStarterService;
import org.mitarex.avesha.vcicore.db.ContactType;
import org.mitarex.avesha.vcicore.db.DBHelper;
import org.mitarex.avesha.vcicore.db.VContact;
import org.mitarex.avesha.vcicore.db.VOptions;
import org.mitarex.avesha.videocallid.R;

import unnamed.HandlerBroadcaster;
import unnamed.KeyboardUtils;
import unnamed.LogUtils;
import unnamed.PerformanceTracer;
import unnamed.VContactDao;
import unnamed.VOptionsDao;

public class OptionsActivity extends DBActivity implements SwitchSoftKeyboardObserver.SwitchSoftKeyboardListener {

    private ViewPager viewPager;
    private VContactDao contactDao;
    private VOptionsDao optionsDao;

    private FabView fabView;
    private VisibilityAnimation visibilityAnimation;
    private ShowHideOnScroll showHideOnScroll;

    private SwitchSoftKeyboardObserver keyboardObserver;

    private VContact contact;
    private VOptions options;

    /**
     * Only the id travels in the intent; loadData re-reads the contact from the database.
     */
    public static Intent createIntent(Context context, VContact contact) {
        Intent intent = new Intent(context, OptionsActivity.class);
        intent.putExtra("contact_id", contact.getId());
        return intent;
    }

    private static String getContactId(Intent intent) {
        return intent.getStringExtra("contact_id");
    }

    /**
     * For the self contact, showHideOnScroll and visibilityAnimation stay null, so their getters
     * return null to the fragments and the keyboard callbacks check for it.
     */
    private void setupViews() {
        fabView = (FabView) findViewById(R.id.fab_preview);
        if (isSelfContact()) {
            fabView.setForceShow(false);
        } else {
            fabView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onFabClick();
                }
            });
            showHideOnScroll = new ShowHideOnScroll(fabView);
            visibilityAnimation = new FadeAnimation(fabView);
        }

        viewPager = (ViewPager) findViewById(R.id.pager);
        OptionsPagerAdapter adapter = new OptionsPagerAdapter(getSupportFragmentManager(), contact.isPhotoContact());
        viewPager.setAdapter(adapter);
        // All three pages stay alive, so edits on every tab live in the same options object until
        // saveChanges, and page-change notices reach each fragment.
        viewPager.setOffscreenPageLimit(adapter.getCount());
        viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
                super.onPageScrollStateChanged(state);
                // The floating button hides while a swipe is dragged and returns when the pager
                // settles; this is skipped for the self contact, whose button has no handler.
                if (!isSelfContact()) {
                    if (state == ViewPager.SCROLL_STATE_DRAGGING) {
                        showHideOnScroll.hide();
                    } else if (state == ViewPager.SCROLL_STATE_IDLE) {
                        showHideOnScroll.show();
                    }
                }
            }

            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                OptionsPagerAdapter adapter = (OptionsPagerAdapter) viewPager.getAdapter();
                for (int i = 0; i < adapter.getCount(); i++) {
                    // getItem goes through fragmentCache, which instantiateItem fills with the
                    // instance the FragmentManager attached, so the live fragments are told the
                    // new position.
                    BaseOptionsFragment fragment = (BaseOptionsFragment) adapter.getItem(i);
                    fragment.onPageSelected(position);
                }
            }
        });
        TabLayout tabs = (TabLayout) findViewById(R.id.tabs);
        tabs.setupWithViewPager(viewPager);

        // Started in onResume and stopped in onPause, and it reports through onShowKeyboard and
        // onHideKeyboard.
        keyboardObserver = new SwitchSoftKeyboardObserver(viewPager, KeyboardUtils.getHeightThreshold(), this);
    }

    /**
     * False while contact is still null, which also keeps the self-contact branch in loadData from
     * dereferencing a missing row.
     */
    public boolean isSelfContact() {
        return contact != null && contact.getContactType() == ContactType.Self;
    }

    /**
     * Runs in onCreate before setupViews. Any SQLException propagates to onCreate, which rethrows
     * it unchecked.
     */
    private void loadData() throws SQLException {
        DBHelper dbHelper = (DBHelper) getHelper();
        contactDao = dbHelper.getDao(VContact.class);
        optionsDao = dbHelper.getDao(VOptions.class);

        String contactId = getContactId(getIntent());
        if (!TextUtils.isEmpty(contactId)) {
            contact = contactDao.queryForId(contactId);
            if (isSelfContact()) {
                // For the self contact, a server URL takes precedence: the local URL is cleared on
                // the loaded object.
                if (contact.getServerlUrl() != null) {
                    contact.setLocalUrl(null);
                }
                // A self contact keeps its options only when their id equals the constant compared
                // here; otherwise it is given optionsDao.getDefaultOptions().
                if (contact.getOptions() == null ||
                        !contact.getOptions().getId().equals("00000000-0000-0000-0000-000000000000")) {
                    contact.setOptions(optionsDao.getDefaultOptions());
                }
            }
            if (contact != null) {
                // A Default-type contact holding options with that same id drops them before
                // VContact.setOptionsIfNeed runs.
                if (contact.getContactType() == ContactType.Default
                        && contact.getOptions() != null
                        && contact.getOptions().getId().equals("00000000-0000-0000-0000-000000000000")) {
                    contact.setOptions(null);
                }
                VContact.setOptionsIfNeed(dbHelper, contact);

                options = contact.getOptions();
            }
        }
        // This covers a missing id, no row for the id, and a contact left without options;
        // onCreate then sees isFinishing and skips setupViews.
        if (contact == null || options == null) {
            finish();
        }
    }

    /**
     * Pending edits are written before the preview starts, since the service is given only the
     * contact id.
     */
    private void startRinger() {
        saveChanges();
        RingerStarterService.startPreview(this, getContact().getId());
        HandlerBroadcaster.getInstance().broadcast(1);
    }

    protected void onFabClick() {
        startRinger();
    }

    public VisibilityAnimation getVisibilityAnimation() {
        return visibilityAnimation;
    }

    public ShowHideOnScroll getShowHideOnScroll() {
        return showHideOnScroll;
    }

    public VContact getContact() {
        return contact;
    }

    /**
     * Called from onDestroy and startRinger. It does nothing without a contact or options, and SQL
     * failures are logged rather than thrown, so leaving the screen never fails on a save.
     */
    void saveChanges() {
        if (contact == null || contact.getOptions() == null) {
            return;
        }
        try {
            // A change to the options also marks the contact changed, so its row is updated after
            // the options are written. Both are marked modified for the next backup sync.
            if (contact.getOptions().isChanged()) {
                contact.setChanged(true);
                contact.getOptions().setModified(true);
                optionsDao.createOrUpdate(contact.getOptions());
            }
            if (contact.isChanged()) {
                contact.setModified(true);
                contactDao.updateVContact(contact);
            }
        } catch (SQLException e) {
            LogUtils.logError(e);
        }
    }

    @Override
    public void onBackPressed() {
        Context applicationContext = getApplicationContext();
        // While the ringer overlay is shown, back calls showOverlayIfActive instead of closing the
        // activity.
        if (RingerStarterService.isOverlayShown(applicationContext)) {
            RingerStarterService.showOverlayIfActive(applicationContext);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Context applicationContext = getApplicationContext();
        if (RingerStarterService.isOverlayShown(applicationContext)) {
            RingerStarterService.showOverlayIfActive(applicationContext);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The trace is stopped on both exits. The SQLException is rethrown as a RuntimeException
        // carrying only its message.
        Trace trace = PerformanceTracer.startTrace("onCreateOptionsActivity");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_options);
        try {
            loadData();
        } catch (SQLException e) {
            RuntimeException toThrow = new RuntimeException(e.getMessage());
            trace.stop();
            throw toThrow;
        }
        // loadData may already have called finish, and the views need a loaded contact.
        if (!isFinishing()) {
            setupViews();
        }
        trace.stop();
    }

    @Override
    protected void onDestroy() {
        // Saved before super.onDestroy, while the DAOs from the DB helper are still usable.
        saveChanges();
        super.onDestroy();
    }

    @Override
    public void onHideKeyboard() {
        if (visibilityAnimation != null) {
            visibilityAnimation.show();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        RingerStarterService.showOverlayIfActive(this);

        // Detection runs only while the activity is in the foreground, paired with startDetecting
        // in onResume.
        keyboardObserver.stopDetecting();
    }

    @Override
    protected void onResume() {
        super.onResume();
        keyboardObserver.startDetecting();
    }

    @Override
    public void onShowKeyboard(int visibleSpaceHeight) {
        // The button is hidden only when the reported height exceeds 100; null means the self
        // contact, which has no animation.
        if (visibilityAnimation != null && visibleSpaceHeight > 100) {
            visibilityAnimation.hide();
        }
    }

    /**
     * Three fixed tabs: media (photo or video, chosen by isPhotoContact), sound, and style.
     */
    static class OptionsPagerAdapter extends FragmentPagerAdapter {

        /**
         * Keys are autoboxed 0 to 2, which Integer.valueOf returns from its shared cache, so the
         * keys stay reachable and the weak map does not drop these entries on its own.
         */
        private final Map<Integer, Fragment> fragmentCache = new WeakHashMap<>(3);
        private final boolean isPhotoContact;

        public OptionsPagerAdapter(FragmentManager fm, boolean isPhotoContact) {
            super(fm);
            this.isPhotoContact = isPhotoContact;
        }

        @Override
        public int getCount() {
            return 3;
        }

        @Override
        public Fragment getItem(int position) {

            // Checking the cache first makes repeated getItem calls, such as the page-change loop,
            // return the same instance instead of building a new fragment each time.
            Fragment fragment = fragmentCache.get(position);
            if (fragment == null) {
                switch (position) {
                    case 0:
                        fragment = (isPhotoContact ? OptionsPhotoFragment.loadContact() : OptionsVideoFragment.loadContact());
                        break;
                    case 1:
                        fragment = (isPhotoContact ? BaseSoundOptionsFragment.newInstance() : OptionsSoundFragment.initPreferences());
                        break;
                    case 2:
                        fragment = (OptionsStyleFragment.newInstance());
                        break;
                    default:
                        throw new IllegalArgumentException("Not supported option tab.");
                }
                fragmentCache.put(position, fragment);
            }

            return fragment;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // FragmentPagerAdapter may hand back a fragment the FragmentManager already holds, for
            // example after a restore, rather than calling getItem; caching it keeps getItem
            // returning the attached instance.
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            fragmentCache.put(position, fragment);
            return fragment;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // The application context is enough for string lookup and does not depend on the
            // activity instance.
            Context context = App.getAppContext();
            int stringRes;
            switch (position) {
                case 0:
                    stringRes = (isPhotoContact ? R.string.enum_option_tab_photo : R.string.enum_option_tab_video);
                    break;
                case 1:
                    stringRes = R.string.enum_option_tab_sound;
                    break;
                case 2:
                    stringRes = R.string.enum_option_tab_style;
                    break;
                default:
                    throw new IllegalArgumentException("Not supported option tab.");
            }
            return context.getString(stringRes);
        }
    }
}
