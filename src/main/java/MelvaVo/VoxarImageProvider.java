/*
 * Serves images to an external Voxar 3D viewer and receives its events, through one shared
 * instance. Commands to the viewer (stop, load, clear) are queued as tasks for a worker thread
 * started in the constructor. The calling thread waits for each task and rethrows its failure.
 * Image requests from the viewer are answered by building DICOM objects from the current session
 * ids and writing them to bytes. Warnings and capture files are shown to the user in dialogs.
 */
package MelvaVo;

import DataStructures.WorkQueue;

import GuiUtilities.Dialog.MultiMonitorOptionDialog;

import com.garberex.dicom.DicomObject;
import com.syrobex.integration.voxar.VoxarEvents;
import com.syrobex.integration.voxar.VoxarImporter;
import com.syrobex.integration.voxar.VoxarProxy;

import java.io.ByteArrayOutputStream;
import java.util.List;
import java.util.Set;

import javax.swing.JOptionPane;

public class VoxarImageProvider implements VoxarImporter, VoxarEvents
{
	private static VoxarImageProvider instance = null;
	private final WorkQueue workQueue = new WorkQueue();
	/**
	 * The worker thread shares this queue and receives this object both as the importer and as the
	 * event handler.
	 */
	private VoxarWorkerThread voxarThread = new VoxarWorkerThread(this, this, workQueue);
	
    public static VoxarImageProvider getInstance(String command)
    {
    	// Created on the first call only; later calls reuse the same instance.
    	if(instance == null)
    	{
    	    instance = new VoxarImageProvider();
    	}
    
    	// Every call, including those after the first, replaces the worker's command line.
    	instance.voxarThread.setCommandLine(command);
    	return instance;
    }
    
    private VoxarImageProvider()
    {
        // The field initializers have already built the queue and the thread, so the thread can
        // start at once.
        voxarThread.start();
    }
    
    public void stopVoxar() throws Throwable
    {
        runWork(new BlockingProxyTask() {
            public void run(VoxarProxy proxy) throws Throwable
            {
                proxy.stop();
            };
        });
    }

    public void loadImages(final List images) throws Throwable
    {
        runWork(new BlockingProxyTask() {
            public void run(VoxarProxy proxy) throws Throwable
            {
                // The list is read on the worker thread when the task runs, and every element must
                // be a String or toArray throws.
                String[] sImages = (String[])images.toArray(new String[images.size()]);
                Log.trace("Voxar3DWork.LoadImages.performWork(): calling VoxarProxy.loadImages()");
                proxy.loadImages(sImages);
            };
        });
    }
    
    public void clearContent() throws Throwable
    {
        runWork(new BlockingProxyTask() {
            public void run(VoxarProxy proxy) throws Throwable
            {
                Log.trace("Clearing contents of Voxar3D window");
                proxy.clearContent(false);
            }
        });
    }

    // Queues the task, waits for it and rethrows its failure, if any.
    private void runWork(BlockingProxyTask task) throws Throwable
    {
        workQueue.addWork(task);
        task.awaitCompletion();
        if(task.getFailure() != null)
        {
        	throw task.getFailure();
        }
    }
    
	private Set getCurrentSopUids()
	{
		WorkflowService wf = WorkflowService.getInstance();
		Set theSet = wf.collectSessionIds();
		return theSet;
	}
	
	private byte[] getDicomBytes( String selectedSopInstanceUid, int chunkHeadersPolicy )
	{
        try 
        {
    		// The builder is looked up by the selected UID among the current session ids; a null
    		// builder means the UID is not among them.
    		DicomObjectBuilder builder = DicomObjectBuilder.ofCollection(getCurrentSopUids(), selectedSopInstanceUid);
		    if ( builder == null )
		    {
		        Log.error("Requested image ("+selectedSopInstanceUid+") not found in current series set");
		        return null;
		    }
		    // Any exception from building or writing is logged and turned into a null result
		    // instead of propagating.
		    DicomObject dicomObject = builder.build(null, chunkHeadersPolicy);
		    ByteArrayOutputStream bos = new ByteArrayOutputStream();
		    dicomObject.write(bos, true);
		    byte[] result = bos.toByteArray();
            return result;
        } 
        catch (Exception e) 
        {
            Log.exception("Failed to create DicomObject for SOP instance UID " + selectedSopInstanceUid, e);
            return null;
        }
	}
	
	public byte[] getImageWithPixelData( String selectedSopInstanceUid ) throws Exception
	{
	    // Passes chunk headers policy 2, while getImageWithoutPixelData passes 1. Both return null
	    // rather than throwing when the image cannot be built.
	    byte[] result = getDicomBytes(selectedSopInstanceUid, 2);
		return result;
	}

	public byte[] getImageWithoutPixelData( String selectedSopInstanceUid ) throws Exception
	{
        byte[] result = getDicomBytes(selectedSopInstanceUid, 1);
		return result;
	}

    /**
     * This method is not expected to be called, so we note the situation in the log and return null.
     * @param selectedSopInstanceUid
     * @return null
     */
    public String getImageFileName( String selectedSopInstanceUid )
    {
        Log.error( "Voxar3D called getImageFileName() unexpectedly for SOP instance UID = " + selectedSopInstanceUid);
        return null;
    }

	/**
	 * Called when Voxar3D sends a Warning message.  
	 * @param warningCode the warning code
	 * @param warningMessage a textual warning message
	 * @return true if the user confirmed the warning dialog
	 */
	public boolean onWarning(long warningCode, String warningMessage)
	{
	    Log.error( "Voxar3D sent warning (" + warningCode + "): " + warningMessage );
        int ret = MultiMonitorOptionDialog.showConfirmDialog(null, warningMessage,
                "Voxar 3D Warning",
                JOptionPane.OK_CANCEL_OPTION);
	    // Only OK confirms the warning; Cancel or closing the dialog returns false.
	    return ( ret == JOptionPane.OK_OPTION );
	}

	public void onCapture(byte[] captureFile, boolean isSelectionStateFile )
	{
	    // captureFile must not be null, since its length is read for the message. The content is
	    // not stored: the user sees a warning and the same text is logged.
	    String isSstr = isSelectionStateFile ? "true" : "false";
	    String s = "Voxar3D sent capture file (size = " + captureFile.length + ", isSelectionStateFile = " + isSstr + ") -- ignoring.";
	    MultiMonitorOptionDialog.showMessageDialog(null, s,
				"Ignoring Capture File",
				JOptionPane.WARNING_MESSAGE);
		Log.error(s);
	}
	
	/**
	 * Called when Voxar3D is exiting.
	 * @param exitCode application exit code returned by the Voxar application
	 */
	public void onExiting(int exitCode)
	{
	    Log.trace( "Voxar3D is exiting with exit code = " + exitCode);
	}
}
