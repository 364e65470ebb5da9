/*
 * Communication failure caused by a timeout. As a subclass, it is also caught by any handler for
 * MultiModalCommunicationException.
 */
package com.syrobex.lib.mmodal;

public class MultiModalCommunicationTimeoutException extends MultiModalCommunicationException {

  public MultiModalCommunicationTimeoutException(String pMessage, Throwable pCause) {
    super(pMessage, pCause);
  }

  public MultiModalCommunicationTimeoutException(Throwable pCause) {
    super(pCause);
  }
}
