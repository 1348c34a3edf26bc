package org.mitarex.avesha.vcicore;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;
import android.widget.TextView;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.UUID;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mitarex.avesha.vcicore.aws.s3.S3VciVideo;
import org.mitarex.avesha.vcicore.aws.sdb.DbItemVideos;
import org.mitarex.avesha.vcicore.widget.ListWidgetProvider;
import org.mitarex.avesha.vcicore.widget.ListWidgetService;
import org.mitarex.avesha.vcicore.widget.StackWidgetProvider;
import org.mitarex.avesha.vcicore.widget.StackWidgetService;
import org.mitarex.avesha.vcicore.widget.UpdateWidgetService;
import org.mitarex.avesha.vcicore.widget.WidgetActionReceiver;
import org.mitarex.avesha.videocallid.R;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import unnamed.BillingUtils;
import unnamed.DateUtils;
import unnamed.VideoStore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The home-screen widgets: the system's update, the rows of the latest store videos, and their taps. */
@RunWith(VciTestRunner.class)
public class WidgetsTest {
    private App app;
    private ShadowAppWidgetManager widgets;
    private int lastId;

    @Before
    public void setUp() throws Exception {
        app = TestApp.completeSetup();
        TestApp.localAws();
        widgets = shadowOf(AppWidgetManager.getInstance(app));
        shadowOf(app).clearStartedServices();
    }

    @Test
    public void systemUpdateBuildsBothWidgets() {
        View list = widgets.getViewFor(place(ListWidgetProvider.class));
        assertTrue(list.findViewById(R.id.widget_refresh).hasOnClickListeners());
        assertNotNull(((AdapterView<?>) list.findViewById(R.id.widget_list)).getOnItemClickListener());
        View stack = widgets.getViewFor(place(StackWidgetProvider.class));
        assertNotNull(((AdapterView<?>) stack.findViewById(R.id.stack_view)).getOnItemClickListener());
        // The AddWidget event goes once per type, not on later updates.
        place(ListWidgetProvider.class);
        assertEquals(2, ShadowLog.getLogsForTag("FirebaseAnalytics").stream()
                .filter(log -> log.msg.startsWith("AddWidget")).count());
    }

    @Test
    public void rowsShowTheLatestStoreVideos() throws Exception {
        String withThumb = "Thumb " + UUID.randomUUID();
        putVideo(withThumb, thumbnail(4), true);
        String plain = "Plain " + UUID.randomUUID();
        putVideo(plain, null, true);
        AdapterView<?> list = host(place(ListWidgetProvider.class), R.id.widget_list, ListWidgetService.class);

        View row = row(list, withThumb);
        assertEquals("2.0 KB", text(row, android.R.id.text2));
        assertEquals(DateUtils.formatDate(new java.util.Date(), "dd MMM"),
                text(row, R.id.widget_timestamp));
        assertTrue(((ImageView) row.findViewById(R.id.image)).getDrawable() instanceof BitmapDrawable);
        assertEquals(R.mipmap.video_thumb, shadowOf(((ImageView) row(list, plain).findViewById(R.id.image))
                .getDrawable()).getCreatedFromResId());
        assertNotNull(row(host(place(StackWidgetProvider.class), R.id.stack_view, StackWidgetService.class), plain));
    }

    @Test
    public void tappingARowOpensTheItemInDialogActivity() throws Exception {
        String caption = "Tap " + UUID.randomUUID();
        String id = putVideo(caption, null, true);
        AdapterView<?> list = host(place(ListWidgetProvider.class), R.id.widget_list, ListWidgetService.class);
        View row = row(list, caption);
        list.performItemClick(row, list.indexOfChild(row), 0);
        ShadowLooper.idleMainLooper();

        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(id, opened.getStringExtra("video-item-id"));
        Activity dialog = Robolectric.buildActivity(DialogActivity.class, opened).setup().get();
        assertFalse(dialog.isFinishing());
        assertNotNull(dialog.findViewById(R.id.btnOk));
    }

    @Test
    public void refreshReloadsEveryPlacedWidget() throws Exception {
        int id = place(ListWidgetProvider.class);
        String caption = "New " + UUID.randomUUID();
        putVideo(caption, null, true);
        widgets.getViewFor(id).findViewById(R.id.widget_refresh).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(app.getString(R.string.msg_process_started_in_backgroud), ShadowToast.getTextOfLatestToast());
        runUpdates();
        assertNotNull(row(host(id, R.id.widget_list, ListWidgetService.class), caption));
    }

    @Test
    public void logoOpensTheApp() {
        widgets.getViewFor(place(ListWidgetProvider.class)).findViewById(R.id.logo).performClick();
        ShadowLooper.idleMainLooper();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());
        assertFalse(Robolectric.buildActivity(MainActivity.class, opened).setup().get().isFinishing());
    }

    @Test
    public void feedLeavesOutUncheckedAndThumblessItemsAndIsEmptyOffline() throws Exception {
        String unchecked = "Unchecked " + UUID.randomUUID();
        putVideo(unchecked, null, false);
        String lost = "Lost " + UUID.randomUUID();
        putVideo(lost, thumbnail(0), true);
        String shown = "Shown " + UUID.randomUUID();
        putVideo(shown, null, true);
        int id = place(ListWidgetProvider.class);
        AdapterView<?> list = host(id, R.id.widget_list, ListWidgetService.class);
        assertNotNull(row(list, shown));
        assertNull(row(list, unchecked));
        assertNull(row(list, lost));

        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertEquals(0, host(id, R.id.widget_list, ListWidgetService.class).getCount());
    }

    @Test
    public void receiverIgnoresRowsWithoutIdAndRefreshesQuietlyAfterSubscribing() {
        place(ListWidgetProvider.class);
        app.sendBroadcast(new Intent(WidgetActionReceiver.ACTION_ITEM_CLICK).setClass(app, WidgetActionReceiver.class));
        BillingUtils.sendPurchaseBroadcast(app);
        ShadowLooper.idleMainLooper();
        assertNull(shadowOf(app).getNextStartedActivity());
        assertNull(ShadowToast.getLatestToast());
        assertEquals(UpdateWidgetService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    /** A store item as ServiceUploadVideo saves it, once moderation has (or has not) checked it. */
    private static String putVideo(String caption, String thumbKey, boolean checked) throws Exception {
        DbItemVideos item = DbItemVideos.insertNewItem("device", caption, "noname", "v.mp4", 2048, 5, thumbKey, 1, "US");
        item.setChecked(checked);
        VideoStore.putVideo(item);
        return item.getId();
    }

    /** Uploads a thumbnail of size x size pixels (0: an empty file) as the upload service does; returns its S3 key. */
    private String thumbnail(int size) throws Exception {
        File file = new File(app.getCacheDir(), UUID.randomUUID() + ".jpg");
        file.createNewFile();
        if (size > 0) ImageIO.write(new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB), "jpg", file);
        return S3VciVideo.uploadFile(S3VciVideo.TypeFile.Thumb, file.getPath(), null);
    }

    /** Places a widget of the provider and sends the system's APPWIDGET_UPDATE for it. */
    private int place(Class<? extends AppWidgetProvider> provider) {
        ComponentName component = new ComponentName(app, provider);
        widgets.bindAppWidgetId(++lastId, component);
        app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setComponent(component)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[]{lastId}));
        runUpdates();
        return lastId;
    }

    private void runUpdates() {
        ShadowLooper.idleMainLooper();
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            if (intent.getComponent().getClassName().equals(UpdateWidgetService.class.getName())) {
                Robolectric.buildIntentService(UpdateWidgetService.class, intent).create().handleIntent().destroy();
            }
        }
    }

    /** As the launcher shows a collection widget after an update: binds its service, reloads, lays out the rows. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private AdapterView<?> host(int widgetId, int viewId, Class<? extends RemoteViewsService> service) {
        AdapterView view = widgets.getViewFor(widgetId).findViewById(viewId);
        RemoteViewsService.RemoteViewsFactory factory =
                Robolectric.buildService(service).create().get().onGetViewFactory(new Intent(app, service));
        factory.onCreate();
        factory.onDataSetChanged();
        view.setAdapter(new BaseAdapter() {
            public int getCount() { return factory.getCount(); }
            public Object getItem(int i) { return null; }
            public long getItemId(int i) { return factory.getItemId(i); }
            public View getView(int i, View convert, ViewGroup parent) {
                RemoteViews row = factory.getViewAt(i);
                row.addFlags(RemoteViews.FLAG_WIDGET_IS_COLLECTION_CHILD); // as RemoteViewsService hands it on
                FrameLayout frame = new FrameLayout(app);
                frame.addView(row.apply(app, frame));
                return frame;
            }
        });
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 4000);
        return view;
    }

    private static View row(AdapterView<?> list, String caption) {
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = list.getChildAt(i).findViewById(android.R.id.text1);
            if (text != null && caption.equals(text.getText().toString())) return list.getChildAt(i);
        }
        return null;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
