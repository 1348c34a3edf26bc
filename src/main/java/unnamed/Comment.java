/*
 * Value object for one user comment on a video, built only through the create factory, which
 * stamps a fresh id and the current time. After creation only the score can change; the other
 * fields are read through getters.
 */
package unnamed;

/**
 * Holds user comment
 */

public final class Comment {
    private static final String TAG = "cfs";
    private String          videoId;
    private String          deviceId;
    private String          user;
    private String          commentId;
    /**
     * Milliseconds since the epoch, taken from System.currentTimeMillis() when create runs.
     */
    private long            postedWhen;
    private long            score = 0;
    private String          comment;

    private Comment() {

    }

    /**
     * Each call gets a new id from ConvertUtils.newId() and the current clock time, so two calls
     * with identical arguments still give distinct comments; the int score is widened into the
     * long field.
     */
    public static Comment create(String videoId, String deviceId, String user, int score, String description) {
        Comment result = new Comment();
        result.commentId    = ConvertUtils.newId();
        result.videoId      = videoId;
        result.deviceId     = deviceId;
        result.user         = user;
        result.score        = score;
        result.comment      = description;
        result.postedWhen   = System.currentTimeMillis();
        return result;
    }

    public String getVideoId() {
        return videoId;
    }

    /**
     * The only mutator. Callers change the score here and then persist it with
     * CommentStore.updateComment, which rewrites the score attribute.
     */
    public void setScore(int score) {
        this.score = score;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getUser() {
        return user;
    }

    public String getCommentId() {
        return commentId;
    }

    public long getPostedWhen() {
        return postedWhen;
    }

    public long getScore() {
        return score;
    }

    public String getComment() {
        return comment;
    }

    @Override
    public String toString() {
        return  "id: " + commentId              + "videoId: " + videoId         + " deviceId: " + deviceId  + " user: " +
                user    + " posted_when: " + postedWhen    + " score: "    + score                         + " comment: " +
                comment;
    }
}
