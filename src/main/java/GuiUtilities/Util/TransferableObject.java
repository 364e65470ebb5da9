package GuiUtilities.Util;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;

//-----------------------------------------------------------------------------
/**
 * This is a trivial implementation of java.awt.datatransfer.Transferable that wraps
 * a single object in a DataFlavor.
 */
//-----------------------------------------------------------------------------
public class TransferableObject implements Transferable
{
    //
    // Members
    //
    /**
     * The object that is transferred.
     */
    private Object mObject;

    /**
     * Flavor of the object to be dragged.
     */
    private DataFlavor mDataFlavor;

    //
    // Constructors
    //

    //-------------------------------------------------------------------------
    /**
     * Constructor.
     * @param   object The object to transfer.
     * @param   dataFlavor The data flavor of the object.
     */
    //-------------------------------------------------------------------------
    public TransferableObject(Object object, DataFlavor dataFlavor)
    {
        mObject = object;
        mDataFlavor = dataFlavor;
    }

    //
    // Transferable interface implementation
    // -------------------------------------------------------------------------
    /**
     * @see java.awt.datatransfer.Transferable#getTransferDataFlavors()
     */
    //-------------------------------------------------------------------------
    public DataFlavor[] getTransferDataFlavors()
    {
        // Exactly one flavor is offered: the one given at construction.
        return new DataFlavor[]{mDataFlavor};
    }

    //-------------------------------------------------------------------------
    /**
     * @see java.awt.datatransfer.Transferable#isDataFlavorSupported(java.awt.datatransfer.DataFlavor)
     */
    //-------------------------------------------------------------------------
    public boolean isDataFlavorSupported(DataFlavor dataFlavor)
    {
        // A null argument throws a NullPointerException here instead of returning false.
        return dataFlavor.equals(mDataFlavor);
    }

    //-------------------------------------------------------------------------
    /**
     * @see java.awt.datatransfer.Transferable#getTransferData(java.awt.datatransfer.DataFlavor)
     */
    //-------------------------------------------------------------------------
    public Object getTransferData(DataFlavor dataFlavor) throws UnsupportedFlavorException,
        IOException
    {
        // The flavor is checked before the object is returned, so callers asking for any other
        // flavor get UnsupportedFlavorException.
        if (!dataFlavor.equals(mDataFlavor))
        {
            throw new UnsupportedFlavorException(dataFlavor);
        }

        return mObject;
    }

}
