/*
 * Checked exception for the app's own errors, with the usual four constructors.
 */
package org.mitarex.avesha.vcicore;

public class VCIException extends Exception {

	private static final long serialVersionUID = 2089617547236977359L;

	public VCIException() {
	}

	public VCIException(String detailMessage) {
		super(detailMessage);
	}

	public VCIException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}

	public VCIException(Throwable throwable) {
		// Message is the cause's toString, or null without a cause.
		super(throwable == null ? null : throwable.toString(), throwable);
	}

}
