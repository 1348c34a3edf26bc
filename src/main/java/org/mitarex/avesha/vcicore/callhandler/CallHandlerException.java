/*
 * Signals a call-handling failure and adds nothing to VCIException.
 */
package org.mitarex.avesha.vcicore.callhandler;

import org.mitarex.avesha.vcicore.VCIException;

public class CallHandlerException extends VCIException {
  private static final long serialVersionUID = 2089617547236977359L;
}
