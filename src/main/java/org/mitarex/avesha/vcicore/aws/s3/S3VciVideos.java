/*
 * Moves video files between local paths and the "vci-video" S3 bucket, with ProgressInputStream
 * reporting byte progress to a Handler. putVideo uploads with a single putObject call, while
 * uploadWithTransfer runs a TransferManager upload and polls until it finishes. downloadVideo
 * streams an object into a file and checks the byte count. All three return a success flag, close
 * their streams in finally and let IO errors propagate.
 */
package org.mitarex.avesha.vcicore.aws.s3;

import android.os.Handler;

import com.amazonaws.services.s3.model.ObjectMetadata;
import com.amazonaws.services.s3.model.S3Object;
import com.amazonaws.services.s3.transfer.Transfer;
import com.amazonaws.services.s3.transfer.TransferManager;
import com.amazonaws.services.s3.transfer.Upload;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import unnamed.ProgressInputStream;
import unnamed.S3Manager;

public abstract class S3VciVideos {
  private static final String TAG = S3VciVideos.class.getSimpleName();

  /**
   * length is sent as the content length, so it must match the file's size; returns true only if
   * putObject returns without throwing.
   */
  static boolean putVideo(String key, String filePath, long length, Handler handler) throws IOException {
    boolean done = false;

    FileInputStream in = null;
    try {
      in = new FileInputStream(filePath);
      ProgressInputStream progressIn = new ProgressInputStream(in, handler);
      ObjectMetadata metadata = new ObjectMetadata();
      metadata.setContentLength(length);
      S3Manager.getInstance().getClient().putObject("vci-video", key, progressIn, metadata);
      done = true;
    } finally {
      if (in != null) {
        in.close();
      }
    }

    return done;
  }

  static boolean uploadWithTransfer(String key, String filePath, long length, Handler handler) throws IOException, InterruptedException {
    boolean done = false;

    FileInputStream in = null;
    TransferManager tm = null;
    try {
      in = new FileInputStream(filePath);
      ProgressInputStream progressIn = new ProgressInputStream(in, handler);
      ObjectMetadata metadata = new ObjectMetadata();
      metadata.setContentLength(length);
      tm = new TransferManager(S3Manager.getInstance().getClient());
      Upload upload = tm.upload("vci-video", key, progressIn, metadata);
      // Polls every 10 seconds on the caller's thread, so the method can return up to 10 seconds
      // after the upload has finished.
      while (!upload.isDone()) {
        Thread.sleep(10000L);
      }
      Transfer.TransferState state = upload.getState();
      // Failed or Canceled transfers give false.
      done = state == Transfer.TransferState.Completed;
    } finally {
      if (tm != null) {
        // false leaves the S3Manager client open, since other code shares it.
        tm.shutdownNow(false);
      }
      if (in != null) {
        in.close();
      }
    }

    return done;
  }

  protected static boolean downloadVideo(String key, String filePath, Handler handler) throws IOException {
    File fout = new File(filePath);
    // Any existing file at the target path is removed before the download starts.
    if (fout.exists()) {
      fout.delete();
    }

    InputStream in = null;
    InputStream progressIn = null;
    FileOutputStream out = null;
    boolean result = false;
    try {
      S3Object s3Object = S3Manager.getInstance().getClient().getObject("vci-video", key);
      long fileSize = s3Object.getObjectMetadata().getContentLength();
      in = s3Object.getObjectContent();
      progressIn = new ProgressInputStream(in, handler);
      out = new FileOutputStream(filePath);
      long bytesTotal = 0;
      byte[] buff = new byte[1024];
      // Stops on a read of 0 or -1.
      for (int bytesRead; (bytesRead = progressIn.read(buff)) > 0; ) {
        out.write(buff, 0, bytesRead);
        bytesTotal += bytesRead;
      }

      // Example: a 2048-byte object read fully gives true; a 0-byte object gives false even when
      // it was fully read.
      if (bytesTotal > 0 && bytesTotal == fileSize) {
        result = true;
      }
    } finally {
      if (progressIn != null) {
        progressIn.close();
      }
      if (in != null) {
        in.close();
      }
      if (out != null) {
        out.close();
      }
    }

    return result;
  }

  /**
   * Names the two upload routes above.
   */
  public static enum UploadMetod {
    TRANSFER,
    S3CLIENT
  }
}
