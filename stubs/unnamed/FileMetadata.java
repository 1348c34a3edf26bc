package unnamed;

/**
 * Stand-in for Firebase Storage's metadata (not served): the content type of an upload.
 */
public final class FileMetadata {
    private final String contentType;

    private FileMetadata(String contentType) {
        this.contentType = contentType;
    }

    public static final class Builder {
        private String contentType;

        public Builder setContentType(String contentType) {
            this.contentType = contentType;
            return this;
        }

        public FileMetadata build() {
            return new FileMetadata(contentType);
        }
    }
}
