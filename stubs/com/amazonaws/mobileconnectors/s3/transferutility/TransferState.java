package com.amazonaws.mobileconnectors.s3.transferutility;

/**
 * Stand-in for the AWS Mobile SDK's TransferState (not served with the AWS Java SDK): the states a
 * {@link TransferUtility} transfer goes through.
 */
public enum TransferState {
    WAITING,
    IN_PROGRESS,
    COMPLETED,
    CANCELED,
    FAILED
}
