/*
 * Builds the objects used to search and move DICOM data on one server. createSession combines
 * study and series search factories with a task factory built from the same DicomServerInfo. The
 * task factory creates one DicomConnectionCallable per DataModel; it uses the server's host, port
 * and AE title, plus the workstation's PACS AE title. createSeriesMoveClient wraps a single-series
 * move request in a MoveClient.
 */
package MelvaVo;

import ZentaLia.Client.MoveClient;
import ZentaLia.Pacs.MoveRequest;

import com.syrobex.datamodels.DataModel;
import com.syrobex.datamodels.dicom.DicomConnectionParameters;
import com.syrobex.tools.lib.concurrent.CancellableCallable;

public class MoveClientFactory 
{
    public static QueryCallback createSession(DicomServerInfo serverInfo)
    {
        QueryCallback retVal = new QueryCallback(SearchFactories.studySearchFactory(serverInfo),
                SearchFactories.seriesSearchFactory(serverInfo), createCallableFactory(serverInfo));
        return retVal;
    }

    public static TaskFactory createCallableFactory(final DicomServerInfo info)
    {
        TaskFactory taskFactory = new TaskFactory()
        {
            // This field is copied from the captured parameter by the instance initializer when
            // the factory is created, and it is never reassigned afterwards.
            private DicomServerInfo serverInfo;

            {
                serverInfo = info;
            }

            @Override
            public CancellableCallable createTask(DataModel creator)
            {
                // The workstation's PACS AE title is read from WorkstationConfig on every
                // createTask call, not when the factory is created, so a later configuration
                // change affects new tasks.
                DicomConnectionParameters params = new DicomConnectionParameters(serverInfo.getHostname(), serverInfo.getPort(), serverInfo.getAeTitle(), WorkstationConfig.getInstance().getPacsAeTitle());
                CancellableCallable returnVal = new DicomConnectionCallable(params, creator);
                return returnVal;
            }
        };
        return taskFactory;
    }
    
    public static MoveClient createSeriesMoveClient(DicomConnectionParameters connection_params, String studyInstanceUID, String seriesInstanceUID)
    {
        MoveRequest request = MoveRequest.createSeriesMoveRequest(studyInstanceUID, seriesInstanceUID);
        // The calling AE title of the connection parameters is passed again as MoveClient's third
        // argument.
        MoveClient returnClient = new MoveClient(request, connection_params, connection_params.getCallingAe());
        return returnClient;
    }
}
