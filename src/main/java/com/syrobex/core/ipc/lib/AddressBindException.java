/*
 * A separate IpcException subtype, so callers can catch this case apart from other IPC failures;
 * each constructor just hands its message and cause to IpcException.
 */
package com.syrobex.core.ipc.lib;

public class AddressBindException extends IpcException {
  private static final long serialVersionUID = 5806313756809522348L;

  public AddressBindException() {
    super();
  }

  public AddressBindException(final String message) {
    super(message);
  }

  public AddressBindException(final Throwable cause) {
    super(cause);
  }

  public AddressBindException(final String message, final Throwable cause) {
    super(message, cause);
  }

}
