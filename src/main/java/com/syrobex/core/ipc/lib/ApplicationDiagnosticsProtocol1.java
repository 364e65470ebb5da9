/*
 * A service API for the application diagnostics protocol, with one request method that returns a
 * queue timings report and a job result type whose value is Void and whose errors are
 * ApplicationDiagnosticsException.
 */
package com.syrobex.core.ipc.lib;

import com.syrobex.common.utilities.lib.Protocol;
import com.syrobex.common.utilities.lib.ProtocolName;
import com.syrobex.core.scheduling.lib.JobResultProvider;
import com.syrobex.core.scheduling.lib.JobTimeoutException;

import java.util.concurrent.TimeUnit;

@Protocol(ProtocolName.ApplicationDiagnostics)
public interface ApplicationDiagnosticsProtocol1 extends ServiceApi {

  public static final int MINOR_VERSION = 0;

  //
  // JobResult API.
  //

  public interface Select1JobResultProvider extends JobResultProvider<Void, ApplicationDiagnosticsException> {

    @Override
    Void get()
        throws ApplicationDiagnosticsException;

    /**
     * Waits no longer than duration in units and reports running out of time as
     * JobTimeoutException.
     */
    @Override
    Void poll(
        long duration,
        TimeUnit units)
            throws ApplicationDiagnosticsException,
                JobTimeoutException;

  } // end Select1JobResultProvider

  //
  // Methods for selecting results
  //

  @Request(IpcStructures.ApplicationDiagnosticsRequest.class)
  IpcStructures.ApplicationDiagnosticsResponse getQueueTimingsReport()
      throws IpcException;

}
