/*
 * Swipe-to-answer control built as a ViewPager of three plain colored pages: Answer, None and
 * Decline. It starts on the neutral middle page. Swiping onto the Answer page calls onAnswer,
 * swiping onto the Decline page calls onReject, and any page change gives a 20 ms vibration. The
 * adapter caches one view per page, and the offscreen limit keeps all three pages attached.
 */
package org.mitarex.avesha.vcicore.ui;

import android.content.Context;
import android.os.Vibrator;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import java.lang.ref.WeakReference;

import org.mitarex.avesha.videocallid.R;

import unnamed.CallActionListener;
import unnamed.IncomingCallSource;

public class InCallTouchView extends ViewPager implements IncomingCallSource {
    /**
     * Weak so this view does not keep the listener alive; the caller must hold it.
     */
    private WeakReference<CallActionListener> listenerRef;
    private Vibrator vibrator;

    private SimpleOnPageChangeListener pageChangeListener = new SimpleOnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            // Vibrates on every page change, including a return to None, even when no listener is
            // set.
            vibrate();

            CallActionListener li = getListener();
            if (li != null) {
                // Position is the ViewItem ordinal: 0 is Answer, 1 is None, 2 is Decline.
                ViewItem vi = ViewItem.values()[position];
                if (vi == ViewItem.Answer) {
                    li.onAnswer();
                } else if (vi == ViewItem.Decline) {
                    li.onReject();
                }
            }
        }
    };

    public InCallTouchView(Context context) {
        this(context, null);
    }

    public InCallTouchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setup();
    }

    private void setup() {
        if (!isInEditMode()) {
            vibrator = (Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE);
            PagerAdapter adapter = new TouchPagerAdapter();
            setAdapter(adapter);
            // Must stay before the listener is registered below, or selecting the neutral page
            // would vibrate at startup.
            setCurrentItem(1); // select neutral item via code to avoid
            // callbacks from ViewPager.OnPageChangeListener
            setOffscreenPageLimit(adapter.getCount());
            setOnPageChangeListener(pageChangeListener);
        }
    }

    @Override
    public void setOnIncomingCallListener(CallActionListener li) {
        listenerRef = new WeakReference<>(li);
    }

    private void vibrate() {
        if (vibrator != null) {
            vibrator.vibrate(20);
        }
    }

    private CallActionListener getListener() {
        return listenerRef != null ? listenerRef.get() : null;
    }

    static class TouchPagerAdapter extends PagerAdapter {
        private SparseArray<View> viewCache;

        private TouchPagerAdapter() {
            // Sized for one cached view per ViewItem.
            viewCache = new SparseArray<>(ViewItem.values().length);
        }

        @Override
        public int getCount() {
            return ViewItem.values().length;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view.equals(object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ViewPager vp = (ViewPager) container;
            View v = getPageView(vp, position);
            // Inserts the page at child index 0 of the pager.
            vp.addView(v, 0);
            return v;
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView((View) object);
        }

        /**
         * Returns the same View for a position every time, creating it on first use with that
         * item's background color.
         */
        private View getPageView(ViewPager vp, int position) {
            View v = viewCache.get(position);
            if (v == null) {
                Context ctx = vp.getContext();
                ViewItem vi = ViewItem.values()[position];
                v = new View(ctx);
                // Resolves the color resource, such as the transparent color for None, into the
                // page background.
                v.setBackgroundColor(ctx.getResources().getColor(vi.mResIdBackground));

                viewCache.put(position, v);
            }

            return v;
        }
    }

    /**
     * Declaration order is page order, so reordering these changes which swipe direction answers
     * and which declines.
     */
    enum ViewItem {
        Answer(R.color.incall_touch_answer_bgr),
        None(android.R.color.transparent),
        Decline(R.color.incall_touch_decline_bgr);

        int mResIdBackground;

        ViewItem(int resIdBackground) {
            mResIdBackground = resIdBackground;
        }
    }
}
