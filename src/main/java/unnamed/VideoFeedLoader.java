/*
 * Loads posted videos from a remote store when the network is up, paging until at least the
 * requested count is gathered or no pages remain. Before a page is kept, items whose thumbnail
 * exists but is not loaded are passed to S3VciVideo.putFile, and items for which it returns false
 * are dropped.
 */
package unnamed;

import android.content.Context;

import java.util.ArrayList;
import java.util.Iterator;

import org.mitarex.avesha.vcicore.aws.s3.S3VciVideo;
import org.mitarex.avesha.vcicore.aws.sdb.ItemVideo;
import org.mitarex.avesha.vcicore.aws.sdb.QueryHelper;

public final class VideoFeedLoader {

    private final Context appContext;

    public VideoFeedLoader(Context ctx) {
        this.appContext = ctx.getApplicationContext();
    }

    private static ArrayList<ItemVideo> fetchVideoPages(String query, int pageSize) {
        // Stays null if startQuery throws; an exception on a later page returns the items gathered
        // so far, since errors are only logged.
        ArrayList<ItemVideo> result = null;
        VideoStore vs = new VideoStore();




        try {

            result = vs.startQuery(query);

            removeMissingThumbs(result);

            // Whole pages are added, so the result can exceed pageSize: with pageSize 10 and pages
            // of 6 after filtering, the result holds 12.
            while (result.size() < pageSize && vs.hasMore()) {

                ArrayList<ItemVideo> next = vs.nextPage();

                removeMissingThumbs(next);

                result.addAll(next);
            }


        } catch (Exception e) {
            LogUtils.logError(e);
        }

        return result;
    }

    private static void removeMissingThumbs(ArrayList<ItemVideo> posted) throws Exception {

        // Uses the iterator's remove so that items can be dropped while looping.
        Iterator<ItemVideo> itemVideoIterator = posted.iterator();
        while (itemVideoIterator.hasNext()) {
            ItemVideo item = itemVideoIterator.next();
            if (item.isExistsThumb() && !item.isLoadThumb()) {
                boolean success = S3VciVideo.putFile(item.getPathToThumbnail(), item.getLocalPathToThumb(), null);
                if (!success) {
                    itemVideoIterator.remove();
                }
            }
        }
    }

    public ArrayList<ItemVideo> loadPostedVideos(int pageSize) throws InterruptedException {


        // Null is returned both when no network is available and when the first query fails.
        ArrayList<ItemVideo> postedList = null;

        if (NetworkUtils.isNetworkAvailable(this.appContext)) {
            String query = QueryHelper.buildSelectQuery(QueryHelper.SelectVideosSort.Posted, pageSize);
            postedList = fetchVideoPages(query, pageSize);
        }

        return postedList;
    }


}
