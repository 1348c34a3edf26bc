/*
 * Writes Comment objects to the SimpleDB domain "vciComments" and deletes them from it, using each
 * comment's id as the item name. Every call fetches the shared client from SdbClientHolder and
 * sends a single request. Client exceptions pass straight to the caller.
 */
package unnamed;

import android.text.TextUtils;

import com.amazonaws.services.simpledb.AmazonSimpleDB;
import com.amazonaws.services.simpledb.model.DeleteAttributesRequest;
import com.amazonaws.services.simpledb.model.PutAttributesRequest;
import com.amazonaws.services.simpledb.model.ReplaceableAttribute;

import java.util.ArrayList;
import java.util.List;

/**
 * Abstractions of CRUD operations with comments
 */

public class CommentStore {
    private static final String TAG = "cfr";

    /**
     * Creates the item with one attribute per field. These attributes carry no replace flag, so in
     * SimpleDB a second put for the same id adds values beside the old ones instead of overwriting
     * them. Use updateComment to change score or text.
     */
    public static void putComment(final Comment comment) throws Exception {
        List<ReplaceableAttribute> attrs = new ArrayList<>(10);

        // videoId and deviceId are stored raw. user, score, comment and the posted date go through
        // FileNameUtils encoders.
        attrs.add(new ReplaceableAttribute()
                      .withName("videoId")
                      .withValue(comment.getVideoId()));

        attrs.add(new ReplaceableAttribute()
                      .withName("deviceId")
                      .withValue(comment.getDeviceId()));
        attrs.add(new ReplaceableAttribute()
                      .withName("user")
                      .withValue(FileNameUtils.encode(comment.getUser())));
        attrs.add(new ReplaceableAttribute()
                      .withName("posted")
                      .withValue(FileNameUtils.encodeDate(comment.getPostedWhen())));
        attrs.add(new ReplaceableAttribute()
                      .withName("score")
                      .withValue(FileNameUtils.encode(comment.getScore())));
        // An empty or null comment text leaves the "comment" attribute out entirely, so the item
        // may have no comment value at all.
        if (!TextUtils.isEmpty(comment.getComment())) {
            attrs.add(new ReplaceableAttribute()
                          .withName("comment")
                          .withValue(FileNameUtils.encode(comment.getComment())));
        }

        AmazonSimpleDB client = SdbClientHolder.getInstance().getClient();
        final PutAttributesRequest request = new PutAttributesRequest("vciComments",
                                                                      comment.getCommentId(), attrs);
        client.putAttributes(request);
    }

    /**
     * The request names no attributes, and in SimpleDB that removes the whole item for this
     * comment id.
     */
    public static void deleteComment(final String commentId) throws Exception {
        AmazonSimpleDB client = SdbClientHolder.getInstance().getClient();
        final DeleteAttributesRequest request = new DeleteAttributesRequest("vciComments", commentId);
        client.deleteAttributes(request);
    }

    /**
     * Overwrites only score and comment on the existing item. The replace flag drops any earlier
     * values of those attributes.
     */
    public static void updateComment(final Comment comment) throws Exception {
        List<ReplaceableAttribute> attrs = new ArrayList<>(2);
        attrs.add(new ReplaceableAttribute()
                      .withName("score")
                      .withValue(FileNameUtils.encode(comment.getScore()))
                      .withReplace(true));
        // An empty or null text is written as the encoding of "", so a cleared comment replaces
        // the old text instead of leaving it in place.
        attrs.add(new ReplaceableAttribute()
                      .withName("comment")
                      .withValue(FileNameUtils.encode(TextUtils.isEmpty(comment.getComment()) ? "" : comment.getComment()))
                      .withReplace(true));

        AmazonSimpleDB client = SdbClientHolder.getInstance().getClient();
        final PutAttributesRequest request = new PutAttributesRequest("vciComments", comment.getCommentId(), attrs);
        client.putAttributes(request);
    }
}
