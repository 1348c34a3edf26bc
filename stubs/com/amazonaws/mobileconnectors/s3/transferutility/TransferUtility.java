package com.amazonaws.mobileconnectors.s3.transferutility;

import android.content.Context;

import com.amazonaws.event.ProgressEvent;
import com.amazonaws.event.ProgressEventType;
import com.amazonaws.event.ProgressListener;
import com.amazonaws.services.s3.AmazonS3;
import com.amazonaws.services.s3.model.PutObjectRequest;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in for the AWS Mobile SDK's TransferUtility (not served with the AWS Java SDK): each
 * upload hands on to the given AWS Java SDK S3 client's putObject on a background thread, and its
 * {@link TransferObserver} reports progress and state there.
 */
public class TransferUtility {
    private static final AtomicInteger ids = new AtomicInteger();

    private final AmazonS3 s3;
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    public TransferUtility(AmazonS3 s3, Context context) {
        this.s3 = s3;
    }

    public TransferObserver upload(final String bucket, final String key, final File file) {
        final TransferObserver observer = new TransferObserver(ids.incrementAndGet(), file.length());
        executor.execute(new Runnable() {
            private long bytesCurrent;

            @Override
            public void run() {
                observer.start();
                try {
                    PutObjectRequest request = new PutObjectRequest(bucket, key, file);
                    request.setGeneralProgressListener(new ProgressListener() {
                        @Override
                        public void progressChanged(ProgressEvent event) {
                            if (event.getEventType() == ProgressEventType.REQUEST_BYTE_TRANSFER_EVENT) {
                                bytesCurrent += event.getBytesTransferred();
                                observer.progress(bytesCurrent);
                            }
                        }
                    });
                    s3.putObject(request);
                    observer.finish(TransferState.COMPLETED, null);
                } catch (RuntimeException e) {
                    observer.finish(TransferState.FAILED, e);
                }
            }
        });
        return observer;
    }
}
