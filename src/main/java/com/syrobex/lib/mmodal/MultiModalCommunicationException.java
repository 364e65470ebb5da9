package com.syrobex.lib.mmodal;

/**
 * Thrown when a server error has occurred while communicating with M*Modal.
 * 
 */
public class MultiModalCommunicationException extends Exception {

  /**
   * Keeps the underlying cause so the original server error can still be inspected.
   */
  public MultiModalCommunicationException(String pMessage, Throwable pCause) {
    super(pMessage, pCause);
  }

  public MultiModalCommunicationException(Throwable pCause) {
    super(pCause);
  }

  public MultiModalCommunicationException(String pMessage) {
    super(pMessage);
  }
}
