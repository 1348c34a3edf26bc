/*
 * Reads and writes video items in the SimpleDB domain "vciVideos". Static methods each fetch the
 * shared client from SdbClientHolder and issue one select or put. An instance pages through select
 * results: startQuery stores the query and fetches the first page, then nextPage and hasMore
 * follow the nextToken saved by fetchPage. All selects ask for consistent reads.
 */
package unnamed;

import android.text.TextUtils;

import com.amazonaws.services.simpledb.AmazonSimpleDB;
import com.amazonaws.services.simpledb.model.Attribute;
import com.amazonaws.services.simpledb.model.Item;
import com.amazonaws.services.simpledb.model.PutAttributesRequest;
import com.amazonaws.services.simpledb.model.ReplaceableAttribute;
import com.amazonaws.services.simpledb.model.SelectRequest;
import com.amazonaws.services.simpledb.model.SelectResult;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.mitarex.avesha.vcicore.aws.sdb.DbItemVideos;
import org.mitarex.avesha.vcicore.aws.sdb.ItemVideo;
import org.mitarex.avesha.vcicore.aws.sdb.QueryHelper;

/**
 * Provides CRUD operations with videos
 */
public class VideoStore {

    private static final String TAG = "cfu";

    /**
     * Query text and paging token are per-instance state, so concurrent listings need separate
     * VideoStore objects.
     */
    private String query;
    private String nextToken;

    /**
     * Returns the first matching item, or null when there is none.
     */
    public static ItemVideo getVideoByName(String videoId) {
        ItemVideo res = null;
        StringBuilder builder = new StringBuilder();

        // single quotes are doubled to keep the id inside the string literal
        builder.append("select * from ").append("vciVideos").append(
            " where itemName() = '").append(videoId != null ? videoId.replace("'", "''") : null).append("'");
        // A null id is appended as the text "null" and compared as that literal item name.
        final SelectRequest selectRequest = new SelectRequest(builder.toString()).withConsistentRead(true);
        SelectResult result = SdbClientHolder.getInstance().getClient().select(selectRequest);
        ArrayList<Item> items = (ArrayList<Item>)result.getItems();

        if (items.size() > 0) {
            res = new ItemVideo(items.get(0));
        }

        return res;
    }

    /**
     * Creates the item from a DbItemVideos. The attributes carry no replace flag, so putting an
     * existing id again adds values beside the old ones.
     */
    public static void putVideo(final DbItemVideos videoDbItem) throws Exception {
        List<ReplaceableAttribute> attrs = new ArrayList<>(15);
        attrs.add(new ReplaceableAttribute()
                      .withName("deviceId")
                      .withValue(videoDbItem.getDeviceId()));
        attrs.add(new ReplaceableAttribute()
                      .withName("caption")
                      .withValue(FileNameUtils.encode(videoDbItem.getCaption())));
        // getCaption must be non-null here. A lower-cased copy in the default locale is stored
        // next to the original caption.
        attrs.add(new ReplaceableAttribute()
                      .withName("caption_lowcase")
                      .withValue(FileNameUtils.encode(videoDbItem.getCaption().toLowerCase(Locale.getDefault()))));
        attrs.add(new ReplaceableAttribute()
                      .withName("user")
                      .withValue(FileNameUtils.encode(videoDbItem.getUser())));
        attrs.add(new ReplaceableAttribute()
                      .withName("url")
                      .withValue(videoDbItem.getPathToVideo()));
        attrs.add(new ReplaceableAttribute()
                      .withName("size")
                      .withValue(FileNameUtils.encode(videoDbItem.getSize())));
        attrs.add(new ReplaceableAttribute()
                      .withName("duration")
                      .withValue(FileNameUtils.encode(videoDbItem.getDuration())));
        // The thumbnail URL is omitted when it is empty or null. url and deviceId are stored
        // unencoded.
        if(!TextUtils.isEmpty(videoDbItem.getPathToThumbnail())) {
            attrs.add(new ReplaceableAttribute()
                      .withName("url_thumbnail")
                      .withValue(videoDbItem.getPathToThumbnail()));
        }
        attrs.add(new ReplaceableAttribute()
                      .withName("posted")
                      .withValue(FileNameUtils.encodeDate(videoDbItem.getPostedData())));
        attrs.add(new ReplaceableAttribute()
                      .withName("score_sum")
                      .withValue(FileNameUtils.encode(videoDbItem.getScoreSum())));
        attrs.add(new ReplaceableAttribute()
                      .withName("score_count")
                      .withValue(FileNameUtils.encode(videoDbItem.getScoreCount())));
        attrs.add(new ReplaceableAttribute()
                      .withName("downloaded")
                      .withValue(FileNameUtils.encode(videoDbItem.getDownloaded())));
        attrs.add(new ReplaceableAttribute()
                      .withName("checked")
                      .withValue(FileNameUtils.encodeBoolean(videoDbItem.isChecked())));

        String[] tags = videoDbItem.getTags();

        // Each tag becomes another value of the multi-valued "tag" attribute. A null array adds
        // none.
        if (tags != null) {
            for (String tag : tags) {
                attrs.add(new ReplaceableAttribute()
                              .withName("tag")
                              .withValue(FileNameUtils.encode(tag)));
            }
        }

        attrs.add(new ReplaceableAttribute()
                      .withName("check_sum")
                      .withValue(FileNameUtils.encode(videoDbItem.getCheckSum())));
        attrs.add(new ReplaceableAttribute()
                      .withName("app_version")
                      .withValue(FileNameUtils.encode(videoDbItem.getAppVersion())));
        attrs.add(new ReplaceableAttribute()
                      .withName("country")
                      .withValue(FileNameUtils.encode(videoDbItem.getCountryCode())));

        AmazonSimpleDB client = SdbClientHolder.getInstance().getClient();
        final PutAttributesRequest request = new PutAttributesRequest("vciVideos",
                                                                      videoDbItem.getId(), attrs);
        client.putAttributes(request);
    }

    /**
     * With replace set to false, each call adds likeStatus as one more value of "liked" instead of
     * overwriting earlier ones.
     */
    public static void likeVideo(final DbItemVideos item, String likeStatus) throws Exception {
        List<ReplaceableAttribute> attrs = new ArrayList<>(1);
        attrs.add(new ReplaceableAttribute()
                      .withName("liked")
                      .withValue(FileNameUtils.encode(likeStatus))
                      .withReplace(false));

        AmazonSimpleDB client = SdbClientHolder.getInstance().getClient();
        final PutAttributesRequest request = new PutAttributesRequest("vciVideos", item.getId(), attrs);
        client.putAttributes(request);
    }

    /**
     * True when the checksum query returns any item, false only when it returns none.
     */
    public static boolean hasVideoWithCheckSum(final long checkSum) throws Exception {
        boolean res = true;
        final String query = QueryHelper.buildCheckSumQuery(checkSum);
        final SelectRequest selectRequest = new SelectRequest(query).withConsistentRead(true);
        SelectResult result = SdbClientHolder.getInstance().getClient().select(selectRequest);
        ArrayList<Item> items = (ArrayList<Item>)result.getItems();

        if (items.size() == 0) {
            res = false;
        }

        return res;
    }

    /**
     * Replaces both score attributes in one request, so sum and count are written together.
     */
    public static void updateScores(final DbItemVideos item) throws Exception {
        List<ReplaceableAttribute> attrs = new ArrayList<>(2);
        attrs.add(new ReplaceableAttribute()
                      .withName("score_sum")
                      .withValue(FileNameUtils.encode(item.getScoreSum()))
                      .withReplace(true));
        attrs.add(new ReplaceableAttribute()
                      .withName("score_count")
                      .withValue(FileNameUtils.encode(item.getScoreCount()))
                      .withReplace(true));

        AmazonSimpleDB client = SdbClientHolder.getInstance().getClient();
        final PutAttributesRequest request = new PutAttributesRequest("vciVideos", item.getId(), attrs);
        client.putAttributes(request);
    }

    /**
     * The query string is built from the app version and the country. The method returns 0 when no
     * item carries a "Count" attribute.
     */
    public static long countVideos(final String country) throws Exception {
        long result = 0;
        List<Item> items;
        final String verName = FirstRunTracker.getVersionName();

        final String query = QueryHelper.buildCountQuery(verName, country);
        final SelectRequest selectRequest = new SelectRequest(query).withConsistentRead(true);
        SelectResult queryResult = SdbClientHolder.getInstance().getClient().select(selectRequest);
        items = (ArrayList<Item>) queryResult.getItems();

        // Each item's first "Count" attribute overwrites result, so if several items return one,
        // the last item's value wins.
        for (int idx = 0; idx < items.size(); idx++) {
            Item item = items.get(idx);
            List<Attribute> attrs = (ArrayList<Attribute>) item.getAttributes();

            for (int i = 0; i < attrs.size(); i++) {
                Attribute attribute = attrs.get(i);
                String name = attribute.getName();

                if ("Count".equals(name)) {
                    String value = attribute.getValue();
                    result = ConvertUtils.parseLong(value);
                    break;
                }
            }
        }

        return result;
    }

    /**
     * The query field must already be set by startQuery. The returned token is stored even when it
     * is null, and a null token marks the last page.
     */
    private ArrayList<ItemVideo> fetchPage() {
        final ArrayList<ItemVideo> res = new ArrayList<>();
        final SelectRequest selectRequest = new SelectRequest(query).withConsistentRead(true);

        // The token is sent only after the first page, so the first call starts from the beginning
        // of the results.
        if (nextToken != null) {
            selectRequest.setNextToken(nextToken);
        }

        final SelectResult queryResult = SdbClientHolder.getInstance().getClient().select(selectRequest);

        nextToken = queryResult.getNextToken();

        final ArrayList<Item> items = (ArrayList<Item>)queryResult.getItems();

        for (int idx = 0; idx < items.size(); idx++) {
            final Item item = items.get(idx);
            res.add(new ItemVideo(item));
        }

        return res;
    }

    /**
     * Overwrites only the "downloaded" attribute with the item's current value.
     */
    public static void markDownloaded(final DbItemVideos videoDbItem) throws Exception {
        List<ReplaceableAttribute> attrs = new ArrayList<>(2);
        attrs.add(new ReplaceableAttribute()
                      .withName("downloaded")
                      .withValue(FileNameUtils.encode(videoDbItem.getDownloaded()))
                      .withReplace(true));

        AmazonSimpleDB client = SdbClientHolder.getInstance().getClient();
        final PutAttributesRequest request = new PutAttributesRequest("vciVideos", videoDbItem.getId(), attrs);
        client.putAttributes(request);
    }

    /**
     * Returns null, not an empty list, when no further page exists. Callers should check hasMore
     * or test for null.
     */
    public ArrayList<ItemVideo> nextPage() throws Exception {
        ArrayList<ItemVideo> res = null;

        if (!TextUtils.isEmpty(nextToken)) {
            res = fetchPage();
        }

        return res;
    }

    /**
     * Resets the token so a new query never continues the paging of the previous one.
     */
    public ArrayList<ItemVideo> startQuery(final String query) throws Exception {
        this.query = query;
        nextToken = null;
        return fetchPage();
    }

    /**
     * Valid only after startQuery. An empty or null token means there are no more pages.
     */
    public boolean hasMore() {
        return !TextUtils.isEmpty(nextToken);
    }
}
