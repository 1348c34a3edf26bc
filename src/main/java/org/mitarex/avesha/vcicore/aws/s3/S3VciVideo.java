/*
 * Moves video and thumbnail files to and from S3 storage through S3TransferBase. Each upload gets
 * a key built from a random UUID and the file name, and thumbnails are placed under a thumbnails
 * prefix.
 */
package org.mitarex.avesha.vcicore.aws.s3;

import android.os.Handler;
import android.text.TextUtils;

import java.io.File;
import java.util.UUID;

import unnamed.S3TransferBase;

public class S3VciVideo extends S3TransferBase {
    private final static String TAG = S3VciVideo.class.getSimpleName();

    public enum TypeFile{
        Video, Thumb
    }

    /**
     * Example: clip.jpg with dir thumbnails gives thumbnails/<uuid>-clip.jpg, while a null or
     * empty dir gives <uuid>-clip.jpg.
     */
    private static String buildUniqueName(String fileName, String dir){
        StringBuilder builder = new StringBuilder();
        if (!TextUtils.isEmpty(dir)){
            builder.append(dir).append('/');
        }
        builder.append(UUID.randomUUID().toString()).append('-').append(fileName);
        return builder.toString();
    }

    /**
     * Returns the new key, or null when the file is missing or unreadable or the base upload
     * returns false; exceptions from the upload propagate.
     */
    public static String uploadFile(TypeFile type, String pathToFile, Handler morp) throws Exception {
        File file = new File(pathToFile);
        boolean exists = file.exists();
        boolean canRead = file.canRead();
        if (!exists || !canRead){
            return null;
        }

        long fileSize = file.length();

        String dir = type == TypeFile.Video ? null : "thumbnails";
        String key = buildUniqueName(file.getName(), dir);
        if (S3TransferBase.uploadFile(key, pathToFile, fileSize, morp)) {
            return key;
        }

        return null;
    }

    public static void deleteFile(String key) throws Exception {
        deleteVideo(key);
    }

    /**
     * Fetches the object stored under key into pathToDir through the base class download.
     */
    public static boolean putFile(String key, String pathToDir, Handler morp) throws Exception {
        return S3TransferBase.downloadFile(key, pathToDir, morp);
    }
}
