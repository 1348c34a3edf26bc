/*
 * A wizard screen where the user swipes through one page per InCallTheme value, and the view
 * remembers the theme on screen. onFinishInflate gives the ViewPager a ThemeAdapter, links the
 * page indicator, and listens for page changes through the indicator. Each selected page index
 * maps directly to the enum value at that index, so the enum's declaration order is the page
 * order. getSelectedTheme returns null until onFinishInflate has run, and the first theme from
 * then on until the user swipes.
 */
package org.mitarex.avesha.vcicore.ui;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.github.vivchar.viewpagerindicator.ViewPagerIndicator;

import org.mitarex.avesha.vcicore.wizard.InCallTheme;
import org.mitarex.avesha.videocallid.R;

import unnamed.InCallThemeInflater;

public class InCallThemeSelectView extends FrameLayout {
    private static final String TAG = "InCallThemeSelectView";
    private InCallTheme selectedTheme;

    private final ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.
            OnPageChangeListener() {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPx) {

        }

        @Override
        public void onPageSelected(int position) {
            // Page index equals enum ordinal: selecting page 2 stores InCallTheme.values()[2].
            selectedTheme = InCallTheme.values()[position];
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    public InCallThemeSelectView(Context context) {
        super(context);
        inflateLayout();
    }

    public InCallThemeSelectView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflateLayout();
    }

    public InCallThemeSelectView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflateLayout();
    }

    private void inflateLayout() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        inflater.inflate(R.layout.wz_incall_theme_select_ui, this, true);
    }

    public InCallTheme getSelectedTheme() {
        return selectedTheme;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        if (!isInEditMode()) {
            final ViewPager pager = (ViewPager) findViewById(R.id.pager);
            ViewPagerIndicator indicator = (ViewPagerIndicator) findViewById(R.id
                    .view_pager_indicator);
            Context ctx = getContext();

            ThemeAdapter adapter = new ThemeAdapter(ctx);
            pager.setAdapter(adapter);
            indicator.setupWithViewPager(pager);
            // The listener is registered through the indicator, which has already been linked to
            // the pager.
            indicator.addOnPageChangeListener(pageChangeListener);
            // Posted so the swipe hint is shown on a later pass of the main thread rather than
            // during inflation.
            post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(getContext(), R.string.msg_tip_swipe_to_select, Toast.
                            LENGTH_SHORT).show();
                }
            });

            // ViewPager does not report the first page as selected when the adapter is set, so the
            // default is stored here.
            selectedTheme = InCallTheme.values()[0]; // default selection
        }
    }

    /**
     * Builds a fresh view for each page on demand through InCallThemeInflater and removes it again
     * when the pager destroys it; nothing is cached.
     */
    static class ThemeAdapter extends PagerAdapter {

        private final LayoutInflater inflater;

        ThemeAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            return InCallTheme.values().length;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            InCallTheme theme = InCallTheme.values()[position];
            View view = InCallThemeInflater.inflate(inflater, theme);
            container.addView(view);
            return view;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page's key object is its view, so an identity match is enough.
            return view.equals(object);
        }
    }
}
