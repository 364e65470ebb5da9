/*
 * Sends every call to a single Pro Medicus RIS client held in static state. connect creates the
 * client and sets the connected flag, and disconnect clears both. Each query or update is wrapped
 * in a Callable and passed to executeOnWorker, which blocks until the shared executor finishes it.
 * Nothing runs until connect has succeeded, and calls made while disconnected are skipped.
 */
package MelvaVo;

import com.syrobex.lib.logging.DebugManager;
import com.syrobex.tools.lib.concurrent.BoundedExecutor;
import com.syrobex.tools.lib.concurrent.CallableUtilities;

import ezjcom.JComException;

import java.util.concurrent.Callable;
import java.util.concurrent.Future;

public class ProMedicusCommunicator {

    private static ProMedicusRisClient promedicusApi = null; 
    private static boolean connected = false;

    /**
     * Shared by every call through executeOnWorker and created with a bound of 1.
     */
    private static final BoundedExecutor executor = new BoundedExecutor(1);
    
    public static void connect()
    {
        if(isConnected()) 
            return; // already connected
            
        DebugManager.getDefault().printTrace("Load of PromedicusCommunicator.");
        // A failed connect still leaves this new client in place with connected false, so getApi
        // returns it while isConnected reports false.
        promedicusApi = new ProMedicusRisClient();
        try {
        	promedicusApi.connectToActiveInstance();
            connected = true;
        } 
        catch (JComException e) 
        {
        	DebugManager.getDefault().printException("PromedicusCommunicator failed to connect to Com32Server.", e);
        }
    }
    
    public static void disconnect()
    {
        if(!isConnected())
            return; // already disconnected

        DebugManager.getDefault().printTrace("Unload of PromedicusCommunicator.");
        try {
            // If this throws, the client reference and the connected flag are both kept, so
            // isConnected still returns true.
            promedicusApi.disconnect();
            promedicusApi = null;
            connected = false;
        } 
        catch (JComException e) 
        {
            DebugManager.getDefault().printException("SpeechMikeController failed to disconnect from Com32Server.", e);
        }
    }
    
    public static boolean queryStatus() throws IntegrationException {
    	// executeOnWorker returns null when disconnected, so this yields false rather than
    	// failing; only a Boolean.TRUE result gives true.
    	return Boolean.TRUE.equals(executeOnWorker(new Callable() {
			public Object call() throws Exception {
				return getApi().isRisRunning();
			}
		}));
    }
    
    public static boolean isConnected()
    {
        return connected;
    }
    
    public static void setPatientId(final String value) throws IntegrationException {
    	executeOnWorker(new Callable() {
			public Object call() throws Exception {
				getApi().setPatientId(value);
				return null;
			}
		});
    }
    
    public static void setAccessionNumber(final String value) throws IntegrationException {
    	executeOnWorker(new Callable() {
			public Object call() throws Exception {
				getApi().setAccessionNumber(value);
				return null;
			}
		});
    }
    
    public static void doRisAction(final String first, final String second, final String third, final String fourth) throws IntegrationException {
    	executeOnWorker(new Callable() {
			public Object call() throws Exception {
				getApi().doRisAction(first, second, third, fourth);
				return null;
			}
		});
    }
    
    private static Object executeOnWorker(Callable callable) throws IntegrationException
    {
        if(!isConnected())
            return null;
        
        try {
            // Blocks on get until the callable finishes. A failure inside it, an interrupt or a
            // submission error all surface as the IntegrationException below.
            Future result = CallableUtilities.execute(callable, executor);
            return result.get();
        } 
        catch (Throwable t) {
            throw new IntegrationException("Cannot Communicate Pro Medicus: ", t);
        }
    }
    
    public static ProMedicusRisClient getApi()  {
        return promedicusApi;
    }
}
