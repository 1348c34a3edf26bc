/*
 * Holds the details of one video file and moves them through an Android Bundle. Instances come
 * only from Builder, which trims the name and file path. toBundle writes the fields under fixed
 * keys, and fromBundle rebuilds them through a Builder. Optional fields are written only when set
 * and read only when present, so missing ones keep the Builder's defaults.
 */
package unnamed;

import android.os.Bundle;
import android.text.TextUtils;

import java.util.List;

public class VideoDetails {
	private final String name;
	private final String filePath;
	private final long fileSize;
	private final int duration;
	private final String[] tags;
	private final int score;
	private final String comment;
	private final String deviceId;

	VideoDetails(Builder builder) {
		this.name = builder.name;
		this.tags = builder.tags;
		this.filePath = builder.filePath;
		this.fileSize = builder.fileSize;
		this.score = builder.score;
		this.comment = builder.comment;
		this.duration = builder.duration;
		this.deviceId = builder.deviceId;

	}

    public static Bundle toBundle(VideoDetails item) {
        Bundle bundle = new Bundle();
        bundle.putString("nameVideo", item.getName());
        bundle.putString("filePath", item.getFilePath());
        bundle.putLong("fSize", item.getFileSize());
        bundle.putString("deviceId", item.getDeviceId());
        bundle.putInt("duration",item.getDuration());
        if (item.getTags() != null) {
            bundle.putStringArray("tags", item.tags);
        }
        // A score of 0 is left out, and fromBundle then keeps the Builder's default of 0, so the
        // value still comes back as 0.
        if (item.getScore() != 0) {
            bundle.putInt("score", item.getScore());
        }
        // A null or empty comment is left out and comes back from fromBundle as null.
        if (!TextUtils.isEmpty(item.getComment())) {
            bundle.putString("comment", item.getComment());
        }
        return bundle;
    }

    public static VideoDetails fromBundle(Bundle bundle) {
        Builder builder = new Builder(
                bundle.getString("nameVideo"),
                bundle.getString("filePath"),
                bundle.getLong("fSize"),
                bundle.getString("deviceId")
        );
        if (bundle.containsKey("tags")) {
            builder.setTags(bundle.getStringArray("tags"));
        }
        if (bundle.containsKey("score")) {
            builder.setScore(bundle.getInt("score"));
        }
        if (bundle.containsKey("comment")) {
            builder.setComment(bundle.getString("comment"));
        }
        // toBundle always writes duration; -1 is returned only when the key holds something other
        // than an int, and a Bundle without the key leaves the Builder's 0.
        if (bundle.containsKey("duration")) {
            builder.setDuration(bundle.getInt("duration", -1));
        }
        return builder.build();
    }


    public String getName() {
        return name;
    }

    public String[] getTags() {
        return tags;
    }

    public String getFilePath() {
        return filePath;
    }

    public long getFileSize() {
        return fileSize;
    }

    public int getDuration() {
        return duration;
    }

    public int getScore() {
        return score;
    }

    public String getComment() {
        return comment;
    }

	public String getDeviceId() {
		return deviceId;
	}

	public static class Builder {
		private String name;
		private String[] tags;
		private String filePath;
		private long fileSize;
		private int duration;
		private int score = 0;
		private String comment;
		private String deviceId;

		/**
		 * The name and file path are trimmed, so " clip.mp4 " is stored as "clip.mp4"; deviceId is
		 * kept exactly as given.
		 */
		public Builder(String name, String filePath, long fileSize, String deviceId) {
			this.name = name.trim();
			this.filePath = filePath.trim();
			this.fileSize = fileSize;
			this.deviceId = deviceId;
		}

		public Builder setScore(int score) {
            this.score = score;
            return this;
        }

		public Builder setComment(String comment) {
			// Null stays null, and any other comment is trimmed.
			this.comment = comment != null ? comment.trim() : comment;
			return this;
		}

		/**
		 * Copies the list into a new array, so later changes to the list do not reach the details;
		 * the array overload keeps the given array itself.
		 */
		public Builder setTags(List<String> tags) {
			this.tags = tags.toArray(new String[tags.size()]);
			return this;
		}

		public Builder setTags(String[] tags) {
			this.tags = tags;
			return this;
		}

		public VideoDetails build() {
			return new VideoDetails(this);
		}

		public Builder setDuration(int sec) {
			this.duration = sec;
			return this;
		}
	}
}
