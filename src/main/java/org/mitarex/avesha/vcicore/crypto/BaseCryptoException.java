/*
 * Exception type extending VCIException. Its four constructors pass the message and cause straight
 * to it, and the no-argument one uses the parent's default.
 */
package org.mitarex.avesha.vcicore.crypto;

import org.mitarex.avesha.vcicore.VCIException;

public class BaseCryptoException extends VCIException {
	private static final long serialVersionUID = 319168967195878809L;

	public BaseCryptoException() {
	}

	public BaseCryptoException(String msg) {
		super(msg);
	}

	public BaseCryptoException(String msg, Throwable throwable) {
		super(msg, throwable);
	}

	public BaseCryptoException(Throwable throwable) {
		super(throwable);
	}
}
