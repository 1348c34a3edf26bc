/*
 * Lists file content kinds, each with a MIME string and a byte signature expected at the start of
 * the data. getByMime maps a MIME string back to a constant, returning Unknown when nothing
 * matches. isVideo groups the video kinds.
 */
package org.mitarex.avesha.util;

public enum FileContentType {
    Unknown,
    ImageGIF("image/gif", new byte[]{}),
    ImagePNG("image/png", new byte[]{}),
    ImageJPEG("image/jpeg", new byte[]{}),
    Video3GPP("video/3gpp", new byte[]{}),
    Video3GPP2("video/3gpp", new byte[]{}),
    VideoMP4("video/mp4", new byte[]{}),
    VideoFLV("", new byte[]{}),
    VideoAVI("video/x-msvideo", new byte[]{}),
    VideoWMV("", new byte[]{}),
    VideoMPG("video/mpeg", new byte[]{});

    static final String MIME_TYPE_ANY_FILE = "file/*";
    static final int MAX_SIGNATURE_LENGTH = 8;

    private final String mMime;
    private final byte[] mSignature;

    FileContentType() {
        this(MIME_TYPE_ANY_FILE, new byte[]{});
    }

    FileContentType(String mime, byte[] signature) {
        mMime = mime;
        mSignature = signature;
    }

    /**
     * Returns the first match in declaration order: "video/3gpp" gives Video3GPP, never
     * Video3GPP2. A null mime gives Unknown because equals(null) is false.
     */
    public static FileContentType getByMime(String mime) {
        for (FileContentType type : values()) {
            if (type.mMime.equals(mime))
                return type;
        }
        return Unknown;
    }

    public String getMime() {
        return mMime;
    }

    public boolean haveDataTheSameMimeType(byte[] data) {
        // Data shorter than the signature cannot match; data itself must not be null.
        if (data.length < mSignature.length)
            return false;

        // Each signature byte must equal the data byte at the same offset; bytes beyond the
        // signature are not checked.
        for (int i = 0; i < mSignature.length; ++i) {
            if (mSignature[i] != data[i])
                return false;
        }

        return true;
    }

    public boolean isVideo() {
        // Only the seven Video constants return true; Unknown and the image types fall through to
        // false.
        switch (this) {
            case Video3GPP:
            case Video3GPP2:
            case VideoAVI:
            case VideoFLV:
            case VideoMP4:
            case VideoMPG:
            case VideoWMV:
                return true;
        }

        return false;
    }
}
