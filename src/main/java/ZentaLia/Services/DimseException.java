package ZentaLia.Services;

/**
 * Exception that tells what went wrong when a DIMSE message was sent.
 */
public class DimseException extends Exception
{
    /// The message that caused the exception.
    private DimseMessage mRequest;

    /// The status code returned from the remote party.
    private int mStatus;

    /**
     * Create a new DimseException
     * @param request  The Dicom request
     * @param status  The status
     */
    public DimseException(DimseMessage request, Integer status)
    {
        mRequest = request;
        // A null status is stored as -1, so getStatus never throws on unboxing; toString then
        // prints it as 0xffffffff.
        mStatus = status == null ? -1 : status;
    }

    /**
     * Return the request that caused this exception.
     * @return  The Dicom request
     */
    public DimseMessage getRequest() {
        return mRequest;
    }

    /**
     * Return the status that goes with this exception.
     * @return The status
     */
    public int getStatus() {
        return mStatus;
    }

    /**
     * Get the SOP class requested by the request.
     * @return  The SOP class requested by the request
     */
    public String getRequestedSopClassUid()
    {
        // Reads header element 2 and casts it to String, so this throws if the header holds
        // another type there.
        return (String) mRequest.getHeader().get(2);
    }

    /**
     * Get the command requested by the request.
     * @return  The command requested by the request
     */
    public Object getCommand()
    {
        return mRequest.getHeader().get(3);
    }

    @Override
    public String toString() {
        // The request is dumped on its own line after the status, using DimseMessage.toString.
        return "DimseException: status code = 0x" + Integer.toHexString(mStatus)
            + " request =" + '\n' + mRequest;
    }
}
