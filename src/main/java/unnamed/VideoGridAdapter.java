/*
 * Fills a list of public videos page by page from a VideoStore query and fetches missing
 * thumbnails in the background. A VideoListLoadTask loads the first page at construction. Later
 * pages load when getView reaches the last row while the store reports more. Each page is appended
 * to videos and may start one ThumbnailLoadTask for its items. Both task types share pendingCount,
 * so the listener hears onStarted when the first task begins and onFinished when the last one
 * ends. cancelAll sets a flag that both tasks check before loading and before applying results.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import org.mitarex.avesha.vcicore.aws.s3.S3VciVideo;
import org.mitarex.avesha.vcicore.aws.sdb.ItemVideo;
import org.mitarex.avesha.vcicore.aws.ui.SortVideoOption;
import org.mitarex.avesha.vcicore.aws.ui.VideoFrame;
import org.mitarex.avesha.videocallid.R;

public class VideoGridAdapter extends BaseAdapter {
	private static final String TAG = "chq";
	private final Context context;
	private final LayoutInflater inflater;
	private final LoadStateListener callback;
	/**
	 * Both flags are fixed once from the sort option: score order shows score counts, the custom
	 * filter shows tag titles, and any other option shows download counts.
	 */
	private final boolean sortByScore;
	private final boolean customFilter;
	private final String query;
	private final TagSelectionDialog tagSelection;
	private final VideoStore repository;
	private VideoListLoadTask loadTask;
	private ThumbnailLoadTask thumbnailTask;
	private boolean cancelled;
	private boolean loading;
	/**
	 * Changed only in onPreExecute and onPostExecute, which AsyncTask runs on the main thread.
	 */
	private volatile int pendingCount;
	private ArrayList<ItemVideo> videos;
	private boolean hasMore;
	private View footerView;

	public VideoGridAdapter(
            Context context,
            String query,
            SortVideoOption sortOption,
            LoadStateListener progressListener
	) {
		this.context = context;
		this.callback = progressListener;
		this.query = query;
		this.sortByScore = sortOption == SortVideoOption.Score;
		this.customFilter = sortOption == SortVideoOption.CustomFiler;
		inflater = LayoutInflater.from(context);
		repository = new VideoStore();
		tagSelection = new TagSelectionDialog(context);
		videos = new ArrayList<ItemVideo>();
		// When offline no task starts and only onFailed reaches the listener, so onStarted and
		// onFinished are never called.
		if (NetworkUtils.isOnline(context)) {
			startInitialLoad();
		} else {
			callback.onFailed(context.getString(R.string.aws_msg_NotOnline));
		}
	}

	private View createFooterView(final ViewGroup parent) {
		return inflater.inflate(R.layout.aws_pending_view, parent, false);
	}

	private ItemVideo findVideoById(String id) {
		for (ItemVideo item : videos) {
			if (id.equals(item.getId())) {
				return item;
			}
		}
		return null;
	}

	/**
	 * Only the step from 0 to 1 reports onStarted, and only the step back to 0 reports onFinished.
	 */
	private void beginLoading() {
		if (pendingCount == 0) {
			callback.onStarted();
		}
		pendingCount++;
	}

	private void endLoading() {
		pendingCount--;
		if (pendingCount == 0) {
			callback.onFinished();
		}
	}

	private void startInitialLoad() {
		// Resets the counter so that the first page's onPreExecute reports onStarted.
		pendingCount = 0;
		loadTask = new VideoListLoadTask();
		loadTask.execute(true);
	}

	private void startLoadMore() {
		loadTask = new VideoListLoadTask();
		loadTask.execute(false);
	}

	public ItemVideo getVideo(int position) {
		return videos.get(position);
	}

	public void cancelAll() {
		cancelled = true;
		if (loadTask != null) {
			loadTask.cancel(true);
		}
		if (thumbnailTask != null) {
			thumbnailTask.cancel(true);
		}
	}

	public void onVideoDownloaded(ItemVideo item) {
		// Matches by id rather than by reference, since the caller's item may be a different
		// instance of the same video.
		ItemVideo video = findVideoById(item.getId());
		if (video != null) {
			video.incrementDownloaded();
			notifyDataSetChanged();
		}
	}

	public int getCount() {
		if (videos != null) {
			return videos.size();
		}
		return 0;
	}

	public Object getItem(int position) {
		return getVideo(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int pos, View convertView, ViewGroup parent) {
		// The last row shows a pending view and requests the next page.
		if ((pos == getCount() - 1) && hasMore) {
			// One footer view is inflated and reused for every such call; while more pages remain,
			// it takes the place of the video at that last position.
			if (footerView == null) {
				footerView = createFooterView(parent);
			}
			// loading stays true from onPreExecute until the page's load ends, so repeated getView
			// calls for this row start only one request.
			if (!loading) {
				startLoadMore();
			}
			return footerView;
		}
		ItemVideo item = getVideo(pos);
		View view;
		ViewHolder holder;
		// The footer can come back as convertView; it has no ViewHolder tag, so a fresh row is
		// inflated instead of reusing it.
		if ((convertView == null) || ((footerView != null) && (convertView == footerView))) {
			view = inflater.inflate(R.layout.aws_row_public_video, parent, false);
			holder = new ViewHolder(view);
			view.setTag(holder);
		} else {
			view = convertView;
			holder = (ViewHolder) view.getTag();
		}
		// Update the views with the properties of ItemVideo.
		// Title.
		item.setThumbnail(holder.thumbnail);
		holder.title.setText(item.formatCaption());
		holder.title.setTextColor(
				context.getResources().getColor(
						item.isLoadVideo() ? R.color.aws_public_video_exists_text_color : R.color.aws_public_video_text_color
				)
		);
		// File size.
		holder.fileSizeText.setText(item.formatFileSize(context));
		// Count
		if (sortByScore) {
			holder.counter.setText(item.formatScoreCount());
			holder.counter.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_row_rate, 0);
		} else {
			holder.counter.setText(item.formatDownloaded());
			holder.counter.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_row_download, 0);
		}
		// Hidden first because a recycled row may still show another video's tags; the row shows
		// it again only under the custom filter with a non-empty title list.
		holder.tagsText.setVisibility(View.GONE);
		if (customFilter) {
			String tags = tagSelection.formatTitles(item.getTags());
			if (!TextUtils.isEmpty(tags)) {
				holder.tagsText.setText(tags);
				holder.tagsText.setVisibility(View.VISIBLE);
			}
		}
		return view;
	}

	final static class ViewHolder {
		VideoFrame thumbnail;
		TextView title;
		TextView fileSizeText;
		TextView counter;
		TextView tagsText;

		ViewHolder(View rootView) {
			thumbnail = (VideoFrame) rootView.findViewById(R.id.videoFrame);
			title = (TextView) rootView.findViewById(R.id.title);
			fileSizeText = (TextView) rootView.findViewById(R.id.file_size);
			counter = (TextView) rootView.findViewById(R.id.counter);
			tagsText = (TextView) rootView.findViewById(R.id.tags);
		}
	}

	@SuppressLint("StaticFieldLeak")
	class VideoListLoadTask extends AsyncTask<Boolean, Boolean, ArrayList<ItemVideo>> {
		VideoListLoadTask() {
			super();
		}

		/**
		 * Runs on a worker thread: true starts the query and false asks the store for its next
		 * page. A cancel or an exception returns null, which onVideosLoaded treats as no page.
		 */
		protected ArrayList<ItemVideo> loadVideos(Boolean... params) {
			boolean firstPage = params[0];
			String errorMsg = context.getString(R.string.aws_msg_errorSelectVideo);
			if (!cancelled) {
				try {
					return firstPage ? repository.startQuery(query) : repository.nextPage();
				} catch (Exception cause) {
					LogUtils.logError(cause);
					callback.onFailed(errorMsg);
				}
			}
			return null;
		}

		protected void onVideosLoaded(ArrayList<ItemVideo> records) {
			// Read before the null check, so a failed page still updates whether the footer
			// appears.
			hasMore = repository.hasMore();
			if ((records != null) && !cancelled && !isCancelled()) {
				ArrayList<ItemVideo> pendingTasks = new ArrayList<ItemVideo>(records.size());
				for (ItemVideo item : records) {
					// Only items that have a thumbnail but have not yet loaded it are queued, and
					// each is flagged as loading before the batch starts.
					if (item.isExistsThumb() && !item.isLoadThumb()) {
						item.setNowLoadingThumb(true);
						pendingTasks.add(item);
					}
					videos.add(item);
				}
				if (pendingTasks.size() > 0) {
					thumbnailTask = new ThumbnailLoadTask();
                    thumbnailTask.execute(pendingTasks);
				}
				notifyDataSetChanged();
				// Empties the list the store returned once its items have been copied into videos.
				records.clear();
			}
			// A failed page leaves the footer free to ask again.
			loading = false;
			// The thumbnail task begins inside this method before this endLoading, so the count
			// runs 1, 2, 1, 0 and the listener sees one start and one finish for the page and its
			// thumbnails.
			endLoading();
		}

		@Override
		protected ArrayList<ItemVideo> doInBackground(
				Boolean... params
		) {
			return loadVideos(params);
		}

		@Override
		protected void onPostExecute(ArrayList<ItemVideo> itemVideos) {
			onVideosLoaded(itemVideos);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			loading = true;
			beginLoading();
		}
	}

	@SuppressLint("StaticFieldLeak")
	class ThumbnailLoadTask extends AsyncTask<ArrayList<ItemVideo>, Boolean, Integer> {

		ThumbnailLoadTask() {
			super();
		}

		/**
		 * Calls S3VciVideo.putFile for each queued item with its getPathToThumbnail and
		 * getLocalPathToThumb values and counts the calls that return true; an exception is
		 * logged, and the loop moves on to the next item.
		 */
		protected Integer loadThumbnails(ArrayList<ItemVideo>... params) {
			ArrayList<ItemVideo> pendingTasks = params[0];
			int loadedCount = 0;
			for (ItemVideo item : pendingTasks) {
				// After cancelAll the remaining items are skipped, but the loop still finishes and
				// returns the count so far.
				if (!cancelled) {
					try {
						boolean loaded = S3VciVideo.putFile(item.getPathToThumbnail(), item.getLocalPathToThumb(), null);
						item.setNowLoadingThumb(false);
						if (loaded) {
							loadedCount++;
						}
					} catch (Exception cause) {
						LogUtils.logError(cause);
					}
				}
			}
			pendingTasks.clear();
			return Integer.valueOf(loadedCount);
		}

		protected void onThumbnailsLoaded(Integer count) {
			// The list is redrawn only if at least one thumbnail arrived and nothing was
			// cancelled; endLoading runs either way to balance beginLoading.
			if ((count.intValue() > 0) && !cancelled && !isCancelled()) {
				notifyDataSetChanged();
			}
			endLoading();
		}

		@Override
		protected Integer doInBackground(
				ArrayList<ItemVideo>[] params
		) {
			return loadThumbnails(params);
		}

		@Override
		protected void onPostExecute(Integer count) {
			onThumbnailsLoaded(count);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			beginLoading();
		}
	}
}
