/*
 * Looks up a patient's worklist orders by patient ID. It uses the services3 interface when one was
 * supplied and the basic interface otherwise. Availability comes from the constructor flag alone,
 * apart from which interface the queries pick.
 */
package MelvaVo;

import DataModels.SearchFramework.Match;

import com.syrobex.lib.logging.DebugUtilities;
import com.syrobex.lib.serialization.exception.ServiceException;
import com.syrobex.worklistservice.lib.WorklistQueryResult;
import com.syrobex.worklistservice.lib.WorklistSearchUtilities;
import com.syrobex.worklistservice.lib.WorklistServices1;
import com.syrobex.worklistservice.lib.WorklistServices3;

import java.util.List;

public class WorklistOrderSource implements RemoteQueryService
{
    private final WorklistServices1 basicServices;
    private final WorklistServices3 services3;
    private final boolean services3Supported;

    public WorklistOrderSource(WorklistServices1 basicServices, WorklistServices3 services3, boolean services3Supported)
    {
        this.basicServices = basicServices;
        this.services3 = services3;
        this.services3Supported = services3Supported;
    }

    @Override
    public boolean isAvailable()
    {
        return services3Supported;
    }

    @Override
    public List findStudies(String patientId) throws ServiceException
    {
        Match match = WorklistSearchUtilities.buildPatientIdMatch(patientId);

        // The choice rests on services3 being non-null, not on the services3Supported flag.
        if(services3 != null)
        {
            // Asks for orders without their reports; a result that is not a WorklistQueryResult
            // makes the cast throw ClassCastException.
            return ((WorklistQueryResult) services3.queryWithoutReports(match).getResult()).getOrders();
        }
        else
        {
            DebugUtilities
                    .printWarning("IV cannot query for the WorklistOrders without getting the reports because WorklistServices3 is not supported by this server. Querying might be slow.");
            // The basic query is timed and traced because, as the warning says, it also loads the
            // reports.
            long startTimeMs = System.currentTimeMillis();

            List orders = ((WorklistQueryResult) basicServices.query(match).getResult()).getOrders();
            final long elapsedTimeMs = System.currentTimeMillis() - startTimeMs;

            DebugUtilities
                    .printTrace("WorklistServices.query( patientId : \"" + patientId + "\" ) took : " + elapsedTimeMs
                            + "ms.");
            return orders;
        }
    }

    @Override
    public List findSeries(String patientId) throws ServiceException
    {
        Match match = WorklistSearchUtilities.buildPatientIdMatch(patientId);
        // Always uses the basic interface, whatever services3 holds.
        return ((WorklistQueryResult) basicServices.query(match).getResult()).getOrders();
    }
}
