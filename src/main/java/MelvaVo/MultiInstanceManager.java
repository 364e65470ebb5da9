package MelvaVo;

import MelvaVo.ConnectionFileManager.ConnectionInfo;

import com.syrobex.lib.logging.DebugManager;
import com.syrobex.worklist.integration.MultiUserSessionInfo;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * This class allows to manage the various instances of worklist that were started.
 */
public class MultiInstanceManager
{

   public static final String MULTI_INSTANCE_ID = "com.syrobex.multi-instance";
   private static InvocationServer invocationServer;

   /**
    * If there already is a viewer open then the arguments will be forwarded to it.
    * 
    * @return false if we can send our arguments to the existing viewer or the server could not be started, true otherwise
    */
   public static boolean forwardToExisting(LaunchSettings loginConfig)
   {
      // If the lock cannot be taken, the method carries on without it instead of failing.
      LockHandle accessLock = ConnectionFileManager.acquireAccessLock();
      if (!accessLock.tryAcquire())
      {
         Log.error("Could not acquire the access lock.. Continuing anyway...");
         // Continue anyway. We failed to acquire the lock for some reason
      }

      ConnectionInfo connectionInfo = null;
      try
      {
         try
         {
            connectionInfo = ConnectionFileManager.readConnectionInfo();
            if (connectionInfo != null && !ConnectionFileManager.isValidConnection(connectionInfo))
            {
               DebugManager.getDefault().printError("Could not read the connection file.. Magic number is wrong: " + connectionInfo.getMagicNumber());
               // An invalid connection file makes this process launch normally (true) without
               // starting a server or forwarding.
               return true;
            }
         }
         catch (IOException e)
         {
            DebugManager.getDefault().printException("Could not read the connection file.. Breaking...", e);
            accessLock.release();
            return true;
         }
         if(connectionInfo == null)
         {
            // With no connection file, this process becomes the server. The result says whether it
            // should keep launching.
            return startServer();
         }
      }
      finally
      {
         accessLock.release();
      }
      // Forwarding happens after the access lock has been released.
      return sendArgsToExisting(loginConfig, connectionInfo);
   }
   private static boolean sendArgsToExisting(LaunchSettings loginConfig, ConnectionInfo connectionInfo)
   {
      // There is an existing viewer shared instance. Lets forward the arguments there and exit

      List argList = new ArrayList(Arrays.asList(loginConfig.getArgs()));
      // The existing instance's authentication key is appended so that instance can accept the
      // forwarded arguments.
      argList.add("-authenticationKey:" + Integer.toString(connectionInfo.getAuthToken()));
      CommandLineForwarder commandLineForwarder = new CommandLineForwarder();
      boolean success = commandLineForwarder.sendToExistingViewer(
            (String[]) argList.toArray(new String[argList.size()]), connectionInfo.getPort());

      // If send fails, we want to continue launching
      if (success)
      {
         // Returning false tells the caller the existing viewer took the arguments, so this launch
         // should stop.
         return false;
      }
      else
      {
         return true;
      }
   }

   /**
    * The multiple instance invocation server.
    *
    * @return invocation server (if any)
    *
    */
   public static InvocationServer getServer()
   {
      return invocationServer;
   }

   public static boolean startServer()
   {
      // The field is set before bind, so getServer returns this instance even if binding fails.
      invocationServer = new InvocationServer();
      // Socket is available, create the connection file
      try
      {
         invocationServer.bind(true);
         ConnectionInfo connectionInfo = ConnectionFileManager.createConnectionInfo(invocationServer.getPort(),
               invocationServer.getAuthenticationKey());
         ConnectionFileManager.writeConnectionInfo(connectionInfo);
         // The shared lock is taken only after the connection file holding the port and key has
         // been written.
         ConnectionFileManager.acquireSharedConnectionLock();
         Log.trace("Starting multiple invocation server thread");
         invocationServer.start();
      }
      catch (IOException e)
      {
         Log.warning("Unable to create socket on arbitrary port");
         // On failure the shared lock is released and false is returned.
         ConnectionFileManager.releaseSharedConnectionLock();
         return false;
      }
      return true;
   }

   public static boolean isMultiUserMode()
   {
      return MultiUserSessionInfo.isMultiUserMode();
   }
}
