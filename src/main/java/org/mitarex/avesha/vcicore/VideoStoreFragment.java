/*
 * Shows a list of videos fetched by queries limited to ten rows, and lets the user re-sort or
 * filter them, run per-video menu actions and start uploads. Every load goes through loadVideos,
 * which swaps in a new VideoGridAdapter for the query. The adapter reports data changes through
 * adapterObserver and errors through onFailed. Sort choices, custom filters and context-menu
 * choices all return through onDialogResult, which picks the next query or action. Menu actions
 * run as an Rx chain gated by the ad hook, with progress shown through the subscriber field, and a
 * broadcast receiver held from onCreate to onDestroy passes downloaded videos to the current
 * adapter.
 */
package org.mitarex.avesha.vcicore;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import javax.inject.Inject;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import org.mitarex.avesha.ui.widget.AlertDialogFragment;
import org.mitarex.avesha.ui.widget.BaseAlertDialogFragment;
import org.mitarex.avesha.ui.widget.BaseDialogFragment;
import org.mitarex.avesha.ui.widget.IActionItem;
import org.mitarex.avesha.ui.widget.SimpleProgressDialogFragment;
import org.mitarex.avesha.ui.widget.UiLifecycle;
import org.mitarex.avesha.vcicore.ads.AdErrorCode;
import org.mitarex.avesha.vcicore.ads.AdException;
import org.mitarex.avesha.vcicore.ads.AdHookAppEvents;
import org.mitarex.avesha.vcicore.aws.sdb.ItemVideo;
import org.mitarex.avesha.vcicore.aws.sdb.QueryHelper;
import org.mitarex.avesha.vcicore.aws.ui.CustomFilterDlg;
import org.mitarex.avesha.vcicore.aws.ui.SortVideoOption;
import org.mitarex.avesha.vcicore.aws.ui.UploadVideoActivity;
import org.mitarex.avesha.vcicore.aws.ui.VideoItemContextMenu;
import org.mitarex.avesha.vcicore.base.BaseFragment;
import org.mitarex.avesha.vcicore.base.BaseSelectActivity;
import org.mitarex.avesha.vcicore.ui.AwsLoginInfoPanel;
import org.mitarex.avesha.vcicore.util.SelectMediaFileHelper;
import org.mitarex.avesha.videocallid.R;

import unnamed.BroadcastRegistrar;
import unnamed.AppComponentHolder;
import unnamed.LogUtils;
import unnamed.LoadStateListener;
import unnamed.UploadQuota;
import unnamed.VideoGridAdapter;
import unnamed.VideoMenuFactory;
import unnamed.VideoMenuPresenter;
import unnamed.VideoThumbnails;

public class VideoStoreFragment extends BaseFragment implements LoadStateListener, SelectMediaFileHelper.MediaSelectionCallback{
	private static final String TAG = "VideoStoreFragment";
	/**
	 * Class hash code used as the dialog ID that marks sort-dialog results in onDialogResult.
	 */
	private static final int SORT_DIALOG_ID = VideoStoreFragment.class.hashCode();

	private ListView listView;
	private VideoGridAdapter videoAdapter;
	protected BroadcastReceiver downloadReceiver;
	private SortVideoOption sortOption;
	private View emptyView;
	private AwsLoginInfoPanel loginInfoPanel;

	/**
	 * Video tapped last, and the menu entries built for it; onDialogResult maps the chosen index
	 * back through contextMenuItems.
	 */
	private ItemVideo selectedVideo;
	private List<IActionItem> contextMenuItems;

	public static VideoStoreFragment newInstance(MainActivity callback) {
		return new VideoStoreFragment();
	}

	@Inject public UploadQuota uploadQuota;
	@Inject public VideoMenuFactory contextMenuHelper;
	@Inject public AdHookAppEvents adHookAppEvents;
	private View rootView;
	/**
	 * Posts to runOnUi: hides the login panel, shows the list, and shows the empty view only when
	 * the adapter has zero items.
	 */
	private DataSetObserver adapterObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			VideoStoreFragment.this.runOnUi(() -> {
				loginInfoPanel.hide();
				listView.setVisibility(View.VISIBLE);
				emptyView.setVisibility(listView.getAdapter().getCount() > 0 ? View.GONE : View.VISIBLE);
			});
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppComponentHolder.get().inject(this);
		setHasOptionsMenu(true);
		// Registered here and unregistered in onDestroy, so downloads finishing while the view is
		// gone still reach videoAdapter if one exists.
		registerDownloadReceiver();
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.video_store_fragment, menu);
	}

	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View view = inflater.inflate(R.layout.fragment_videostore, container, false);
		initViews(view);
		// Every new view starts with the Posted sort, which overwrites any earlier sortOption.
		loadPostedVideos();
		return view;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterDownloadReceiver();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == R.id.action_sort) {
			showSortDialog();
		} else if (id == R.id.action_upload) {
			startUploadFlow();
		} else {
			return super.onOptionsItemSelected(item);
		}
		return true;
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		menu.findItem(R.id.action_sort).setVisible(true);
		// Upload is hidden once the quota reports its limit reached; sort always stays visible.
		menu.findItem(R.id.action_upload).setVisible(!uploadQuota.isLimitReached());
	}

	private void applySortOption(SortVideoOption sortOption){
		this.sortOption = sortOption;
		
		// Custom filter only opens the dialog; the query runs later from queryCustomFilter when
		// the dialog's result arrives.
		if(this.sortOption == SortVideoOption.CustomFiler){
			CustomFilterDlg.showDialog(getActivity());
		}else {
			if(this.sortOption == SortVideoOption.Liked){
				// Liked needs the account's call ID; when none is present no query runs and the
				// current list stays.
				uploadQuota.getCallId().ifPresent((String accountId) -> {
					String query = QueryHelper.buildLikedQuery(accountId, 10);
					loadVideos(query);
				});				
			}else{
				QueryHelper.SelectVideosSort sort = QueryHelper.SelectVideosSort.fromSortVideoOption(this.sortOption);
				String query = QueryHelper.buildSelectQuery(sort, 10);
				loadVideos(query);
			}
		}
	}
	
	private void runContextMenuAction(VideoItemContextMenu menu) {
		Activity activity = getActivity();
		if(activity != null) {
			// The ad hook gates the action, each state it emits becomes a presenter for this menu
			// and video, and the presenter's Single runs with subscriber reporting progress
			// labels. Results are handled on the main thread, and the subscription is bound to the
			// OnDestroy lifecycle event.
			bindLifecycle(UiLifecycle.Fragment.OnDestroy, 
					adHookAppEvents.requestVideoMenuAction(activity, getAdManager(), menu, selectedVideo)
							.map(state -> contextMenuHelper.createPresenter(menu, selectedVideo))
							.flatMapSingle(presenter -> presenter.create(activity, subscriber))
							.observeOn(AndroidSchedulers.mainThread())
							.subscribe((VideoMenuPresenter.MenuState state) -> {
								// A done state records the reward and refreshes the list;
								// otherwise the state's extra text is shown as a snackbar.
								if(state.isDone()) {
									adHookAppEvents.recordVideoMenuReward(state.getMenu(), selectedVideo);
									onContextMenuDone(state.getMenu());
								}else {
									Snackbar.make(rootView, state.getExtra(), Snackbar.LENGTH_LONG).show();
								}
							}, (Consumer<Throwable>)error -> showError(error)));
		}
	}

	private void initViews(View rootView) {
		this.rootView = rootView;
		listView = (ListView) rootView.findViewById(android.R.id.list);
		listView.setOnItemClickListener((adapterView, view, position, id) -> {
			// Kept in fields because the menu choice comes back later through onDialogResult, not
			// in this listener.
			selectedVideo = videoAdapter.getVideo(position);
			contextMenuItems = VideoItemContextMenu.getContextMenu(selectedVideo, sortOption, uploadQuota.isReady());
			VideoItemContextMenu.show(getActivity(), contextMenuItems);
		});

		emptyView = rootView.findViewById(R.id.empty_list_holder);
		loginInfoPanel = ((AwsLoginInfoPanel) rootView.findViewById(R.id.aws_login_info_panel));
		// The panel's action retries by reloading the Posted list.
		loginInfoPanel.setOnActionListener(v -> loadPostedVideos());
	}

	@Override
	public void onFailed(String error) {
		// On a load failure the list and empty view are hidden, and the login panel shows the
		// connection error in their place.
		runOnUi(() -> {
			loginInfoPanel.showError(getString(R.string.msg_err_connection));
			listView.setVisibility(View.GONE);
			emptyView.setVisibility(View.GONE);
		});
	}

	@Override
	public void onFinished() {
	}

	@Override
	public void onStarted() {
	}
	
	private void showError(Throwable error) {
		LogUtils.logError(error);
		// Only an AdException with an error code reaches the user: NetworkError shows the
		// connection message and any other code the server message; other errors are only logged.
		if(error instanceof AdException) {
			((AdException)error).getAdErrorCode()
								.ifPresent((AdErrorCode adCode) -> {
							int resId = adCode == AdErrorCode.NetworkError ? R.string.msg_err_connection : R.string.msg_err_server;
							Snackbar.make(rootView, resId, Snackbar.LENGTH_LONG).show();
						});
		}
	}
	
	private void onContextMenuDone(VideoItemContextMenu menuAction) {
		if(videoAdapter != null) {
			// The adapter is refreshed for every action, but only Like and Rate show a
			// confirmation.
			videoAdapter.notifyDataSetChanged();
			
			int resId = -1;
			View anchor = rootView;
			if(menuAction == VideoItemContextMenu.Like) {
				resId = R.string.aws_msg_as_liked_video;
			}else if(menuAction == VideoItemContextMenu.Rate) {
				resId = R.string.msg_action_rate_success;
			}else {
				return;
			}
			
			Snackbar.make(anchor, resId, Snackbar.LENGTH_SHORT).show();
		}
	}

	private void queryCustomFilter(String customFilter) {
		QueryHelper.SelectVideosSort sort = QueryHelper.SelectVideosSort.CustomFilter;

		// With sort field F, direction D and filter x the query reads select * from vciVideos
		// where F is not null AND checked = 'true' AND (x) order by F D LIMIT 10; a null or empty
		// filter drops the bracketed clause.
		StringBuilder builder = new StringBuilder("select * from vciVideos")
				.append(" where ")
				.append(sort.mSortField).append(" is not null ")
				.append(" AND checked = 'true' ")//checked flag require to be true
				;

		if(!TextUtils.isEmpty(customFilter)) {
			builder.append(" AND (").append(customFilter).append(')');
		}

		builder.append(" order by ").append(sort.mSortField).append(' ').append(sort.mSortDirect)
				.append(" LIMIT ").append(10);

		loadVideos(builder.toString());
	}

	private void loadPostedVideos() {
		emptyView.setVisibility(View.GONE);
		if(getActivity() != null) {
			applySortOption(SortVideoOption.Posted);
		}
	}

	private void showProgress(String title) {
		Activity activity = getActivity();
		if(activity != null && !activity.isFinishing()) {
			// The field keeps a single dialog, so later labels do not change the title of one
			// already showing.
			if (progressDialog == null) {
				progressDialog = SimpleProgressDialogFragment.show((FragmentActivity) activity, "progress_video_action", title);
			}
		}
	}

	private void hideProgress(){
		Activity activity = getActivity();
		if(activity != null && !activity.isFinishing()) {
			if (progressDialog != null) {
				SimpleProgressDialogFragment.hide((FragmentActivity) activity, "progress_video_action");
				// Cleared so the next progress label opens a fresh dialog.
				progressDialog = null;
			}
		}
	}

	/**
	 * Receives progress labels from the presenter; an error hides the progress just as completion
	 * does.
	 */
	private Observer<VideoMenuPresenter.MenuLabel> subscriber = new Observer<VideoMenuPresenter.MenuLabel>() {

		@Override
		public void onError(Throwable e) {
			onComplete();
		}

		@Override
		public void onNext(VideoMenuPresenter.MenuLabel state) {
			runOnUi(() -> showProgress(state.getTitle()));
		}

		@Override
		public void onComplete() {
			runOnUi(() -> hideProgress());
		}

		@Override
		public void onSubscribe(Disposable d) {
		}
	};

	private BaseDialogFragment progressDialog;

	private void startUploadFlow() {
		SelectMediaFileHelper helper = getMediaFileHelper();
		if(helper != null) {
			// The chosen file comes back through onVideoFileChosen, which opens
			// UploadVideoActivity for it.
			helper.pickVideoFromGallery("DUMMY_OWNER_ID");
		}
	}
	
	@Nullable
	public SelectMediaFileHelper getMediaFileHelper() {
		// The cast requires the host activity to be MainActivity; returns null when detached.
		MainActivity activity = (MainActivity) getActivity();
		return activity != null ? activity.getSelectMediaFileHelper() : null;
	}

	private void showSortDialog() {
		ArrayList<SortVideoOption> items = new ArrayList<>(Arrays.asList(SortVideoOption.values()));
		// Liked is offered only when the quota is ready, because applySortOption needs its call ID
		// for that sort.
		if (!uploadQuota.isReady()) {
			items.remove(SortVideoOption.Liked);
		}

		AlertDialogFragment.showsSingleChoiceItems(getActivity(), SORT_DIALOG_ID,
				getString(R.string.aws_sorted_video_dlg_title),
				items,
				sortOption.ordinal());
	}

	protected void loadVideos(String query) {
		emptyView.setVisibility(View.GONE);
		loginInfoPanel.showLoading();
		if(videoAdapter != null){
			// Stops the old adapter's pending work before the list switches to the new query.
			videoAdapter.cancelAll();
		}
		// Passing this as the LoadStateListener routes load failures to onFailed.
		videoAdapter = new VideoGridAdapter(getActivity(), query, sortOption, this);
		videoAdapter.registerDataSetObserver(adapterObserver);
		listView.setAdapter(videoAdapter);
	}

	@Override
	public void onVideoFileChosen(final String filePath, final String filesExt) {
		Activity activity = getActivity();
		if (activity != null && !activity.isFinishing()) {
			activity.startActivity(UploadVideoActivity.createIntent(getActivity(), VideoThumbnails.parseUri(filePath)));
		}
	}

	@Override
	public void onPhotoFileChosen(String filePath, String filesExt) {
	}

	@Override
	public void onVideoItemsChosen(String userEmail, HashSet<BaseSelectActivity.SelectedItem> videoList) {
	}

	@Override
	public void onPhotoItemsChosen(String userEmail, HashSet<BaseSelectActivity.SelectedItem> photoList) {
	}

	@Override
	public boolean onDialogResult(BaseDialogFragment dialogFragment, Object result) {
		// Returns true only when a sort or context-menu dialog result was handled.
		if(dialogFragment instanceof BaseAlertDialogFragment) {
			BaseAlertDialogFragment dialog = ((BaseAlertDialogFragment) dialogFragment);
			int dlgId = dialog.getDialogId();
			if (dlgId == SORT_DIALOG_ID) {
				// The result is read as an index into SortVideoOption.values().
				applySortOption(SortVideoOption.values()[(int) result]);
				dialog.dismiss();
			} else if(dlgId == VideoItemContextMenu.CHOISE_DIALOG_ID){
				// A menu choice with no stored selection, or an index past the built menu, is
				// ignored and reported as unhandled.
				if(selectedVideo == null || contextMenuItems == null){
					return false;
				}

				int resId = (int) result;
				if(resId >= contextMenuItems.size()){
					return false;
				}

				VideoItemContextMenu menuAction = (VideoItemContextMenu)contextMenuItems.get(resId);
				runContextMenuAction(menuAction);
			}else {
				return false;
			}
			return true;
		}else if(dialogFragment instanceof CustomFilterDlg){
			queryCustomFilter((String)result);
		}else {
			return false;
		}
		return false;
	}
	
	private void registerDownloadReceiver() {
		// The guard keeps a single receiver per fragment.
		if(downloadReceiver != null) {
			return;
		}
		
		downloadReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				if("org.mitarex.avesha.vcicore.aws.task.servicedownloadvideo".equals(intent.getAction())) {
					try {
						ItemVideo result = ItemVideo.fromBundle(intent.getExtras());
						if(result != null && videoAdapter != null) {
							videoAdapter.onVideoDownloaded(result);
						}
					}catch(Exception ex) {
						LogUtils.logError(ex);
					}
				}
			}
		};
		
		IntentFilter filter = new IntentFilter();
		filter.addAction("org.mitarex.avesha.vcicore.aws.task.servicedownloadvideo");
		Activity activity = getActivity();
		// Without an attached activity the receiver is built but not registered.
		if(activity != null) {
			BroadcastRegistrar.registerNotExported(activity, downloadReceiver, filter);
		}
	}
	
	private void unregisterDownloadReceiver() {
		Activity activity = getActivity();
		if(activity != null && downloadReceiver != null) {
			activity.unregisterReceiver(downloadReceiver);
			// Nulled so a later register call builds a new receiver.
			downloadReceiver = null;
		}
	}
}
