/*
 * Exception type for the AWS-backed code, a VCIException subtype whose four constructors pass the
 * message and cause straight to the parent.
 */
package org.mitarex.avesha.vcicore.aws;

import org.mitarex.avesha.vcicore.VCIException;

public class BaseAwsException extends VCIException {
    private static final long serialVersionUID = -5677962371916069190L;

    public BaseAwsException() {
    }

    public BaseAwsException(String detailMessage) {
        super(detailMessage);
    }

    public BaseAwsException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

    public BaseAwsException(Throwable throwable) {
        super(throwable);
    }
}
