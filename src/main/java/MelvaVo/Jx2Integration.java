package MelvaVo;

import com.syrobex.lib.logging.DebugManager;
import com.syrobex.tools.lib.concurrent.BoundedExecutor;
import com.syrobex.tools.lib.concurrent.CallableUtilities;
import com.syrobex.worklist.integration.OrderId;

import ezjcom.JComException;

import java.util.concurrent.Callable;

/**
 * <p>
 * Class to manage JX2 Integration to make sure we don't talk to com unless it is loaded or available.
 * </p>
 */
public class Jx2Integration {

   private static final String EMPTY_STRING = "";

   // instance
   private static Jx2IntegrationClient client = null;
   // flag to keep track of load and connection
   private static boolean loaded = false;

   /**
    * A single-permit executor, so COM calls to JX2 run one at a time.
    */
   private static final BoundedExecutor executor = new BoundedExecutor(1);

   /**
    * <p>
    * This method creates the client reference for this class and connects it.
    * </p>
    */
   public static void load() {
      // already loaded, leave.
      if(loaded)
         return;
      // load does nothing once connected. After a failed connect, loaded stays false, so the next
      // call creates a fresh client.
      DebugManager.getDefault().printTrace("Load of JX2Client.");
      client = new Jx2IntegrationClient();
      try {
         client.connect();
         // set loaded flag if successful
         loaded = true;
         DebugManager.getDefault().printTrace("Successfully connected to JX2.");
      } catch(JComException ex) {
         DebugManager.getDefault().printException("JX2Client failed to connect to Com32Server.", ex);
      }

   }

   /**
    * <p>
    * This method unloads and removes references of things previously loaded.
    * </p>
    */
   public static void unload() {
      // if not loaded leave.
      if(loaded == false)
         return;
      DebugManager.getDefault().printTrace("Unload of JX2Client.");
      // attempt to dispose the server communication.
      try {
         client.disconnect();
      } catch(JComException ex) {
         DebugManager.getDefault().printException("JX2Client failed to disconnect from Com32Server.", ex);
      } finally {
         // State is cleared even if disconnect throws, which allows a later load to connect again.
         client = null;
         loaded = false;
      }
   }

   /**
    * <p>
    * Function that carries out a ping to JX2 through it's client.
    * </p>
    * @return true if connected, false otherwise
    */
   public static boolean isAvailable() {
      if(!loaded)
         return false;
      try {
         // The ping runs on the JX2 executor. Any failure becomes a ViewerException and is
         // reported as unavailable.
         Object result = executeOnJx2(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
               return getClient().ping();
            }
         });
         return (Boolean) result;
      } catch(ViewerException e) {
         DebugManager.getDefault().printWarning("JX2 Integration is not running, either start it or remove this feature from the list of RIS integrations");
         return false;
      }

   }

   /**
    * <p>
    * Method that contains the boolean flag which indicates if the JX2 client is loaded or not.
    * </p>
    * @return
    *    boolean flag based on when the JX2 client was loaded.
    */
   public static boolean isLoaded() {
      return loaded;
   }

   /**
    * <p>
    * Method that will call the client and it will send accession number with the patient id as unique identifier
    * to change the tabs for the respective study.
    * </p>
    * @param id
    *    OrderId containing both the patient and accession number to the COM32 Client.
    */
   public static void sendOrder(OrderId id) throws ViewerException {
      // Sends the order with an empty reason.
      sendOrderWithNote(id, EMPTY_STRING);
   }

   /**
    * <p>
    * Method that will call the client and it will send accession number with the patient id as unique identifier
    * to change the tabs for the respective study as well as provide a reason for that change/integration.
    * </p>
    * @param orderId
    * 		the order id that contains the patient id and accession number
    * @param reason
    * 		the reason for calling this integration
    * @throws ViewerException
    */
   public static void sendOrderWithNote(final OrderId orderId, final String reason) throws ViewerException {
      // This does nothing when not loaded, because executeOnJx2 returns null without running the
      // callable.
      executeOnJx2(new Callable() {
         @Override
         public Object call() throws Exception {
            Jx2Integration.getClient().changeStudy(orderId.getPatientId(), orderId.getAccessionNumber(), reason);
            return null;
         }
      });
   }

   /**
    * <p>
    * Runs the given callable on the JX2 executor and waits for its result.
    * </p>
    * @param callable
    *    the work to execute.
    * @return
    *    The result of the execution, or null if the client is not loaded.
    * @throws ViewerException
    *    if the execution fails.
    */

   private static Object executeOnJx2(Callable callable) throws ViewerException {
      if(!loaded) {
         return null;
      }

      try {
         // get blocks the caller until the call finishes. Every Throwable is wrapped, including
         // interrupts and errors from inside the callable.
         return CallableUtilities.execute(callable, executor).get();
      } catch(Throwable e) {
         throw new ViewerException("Cannot Communicate JX2", e);
      }
   }

   /***
    * <p>
    * Method that will return the JX2Client.
    * </p>
    * @return
    *    Returns JX2IntegrationClient instance to talk to COM JX2.
    */
   public static Jx2IntegrationClient getClient() {
      // Returns null while not loaded.
      return client;
   }

}
