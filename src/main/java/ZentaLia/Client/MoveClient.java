package ZentaLia.Client;

import ZentaLia.Pacs.MoveRequest;
import ZentaLia.Services.MoveScu;

import com.syrobex.datamodels.dicom.DicomConnectionParameters;
import com.syrobex.tools.lib.concurrent.CancellableCallable;

/**
 * Asks a remote node to send the images of a move request to a destination AE, as a task that
 * can be cancelled.
 */
public class MoveClient implements CancellableCallable
{
    private final MoveRequest mRequest;
    private final String mMoveDestination;
    private final MoveScu mMoveScu;

    public MoveClient(MoveRequest request, DicomConnectionParameters connection, String moveDestination)
    {
        mRequest = request;
        mMoveDestination = moveDestination;
        mMoveScu = new MoveScu(connection);
    }

    /**
     * @return Boolean.TRUE once the remote node has sent the images
     * @throws DicomClientException if the move failed
     */
    public Object call() throws Exception
    {
        // A false result is turned into an exception carrying getErrorDetails, so a failed move
        // never returns a value.
        if (!mMoveScu.moveStudies(mRequest.getDicomObject(), mMoveDestination))
        {
            throw new DicomClientException("Move of " + mRequest + " failed: " + mMoveScu.getErrorDetails());
        }
        return Boolean.TRUE;
    }

    /**
     * Passes the cancel to the move SCU that call is using.
     */
    public void cancel()
    {
        mMoveScu.cancel();
    }
}
