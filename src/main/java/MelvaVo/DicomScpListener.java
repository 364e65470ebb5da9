package MelvaVo;

import com.syrobex.lib.hessian.io.SyrobexBurlapInput;
import com.syrobex.lib.logging.DebugManager;
import com.syrobex.tools.lib.concurrent.CallableUtilities;
import com.syrobex.viewer.dicomstorage.event.DicomStorageSignalProtocol3;

import java.io.IOException;
import java.net.ConnectException;
import java.net.Socket;
import java.net.SocketException;
import java.util.EventObject;

/**
 * Class responsible for listening to DicomScp events and forwarding them.
 **/
public class DicomScpListener implements RegistryListener {

   // port used by DicomScp signal connection, always localhost
   private static final int DICOM_SCP_PORT = 5038;
   /**
    * Wait between connection attempts. It also applies after a connected session ends, so a
    * reconnect takes at least 30 seconds.
    */
   private static final long RECONNECT_DELAY_MS = 30000L;

   // singleton pattern
   private static DicomScpListener instance;

   private Class lastErrorType = null;
   private volatile boolean connected = false;

   private DicomScpListener() {
      // make self a listener to Storage Registry events
      DicomStorageService.getInstance().addListener(this);
      // start a thread that listens to events coming from DicomScp
      Runnable task = new Runnable() {
         @Override
         public void run() {
            runListenLoop(DicomScpListener.this);
         }
      };
      // Signal setup runs before the receiver thread starts reading.
      SignalSetup.initialize();
      new Thread(task, "DicomScpEventReceiver").start();
   }

   public static void startListening() {
      // Construction runs on a pool thread, so the caller never blocks on setup.
      CallableUtilities.getUnderlyingThreadCache().execute(new Runnable() {
         @Override
         public void run() {
            DicomScpListener.getInstance();
         }
      });
   }

   /**
    * Synchronized so that only one listener, and one receiver thread, is ever created.
    */
   public static synchronized DicomScpListener getInstance() {
      if(instance == null)
         instance = new DicomScpListener();
      return instance;
   }

   @Override
   public void onEvent(DicomStorageSeriesEvent event) {
      // forward the event to other listeners on the event bus
      ExceptionDispatcher.getInstance().fireEvent(event);
   }

   public boolean isConnected() {
      return connected;
   }

   private void listenLoop() {
      while(true) {
         try {
            // A connection is attempted only while the config file exists. Otherwise the loop just
            // sleeps and checks again.
            if(DataDirConfig.configFileExists()) {
               connectAndReceive();
            }
         } catch(Exception e) {
            logError(e);
         }
         try {
            // Interrupts do not end the loop, which runs for the life of the process.
            Thread.sleep(RECONNECT_DELAY_MS);
         } catch(InterruptedException e) {
            // we'll just sleep again
         }
      }
   }

   /**
    * <p>
    *   Logs this exception if it's a different type of exception from
    *   previous exception thrown in this class
    * </p>
    * @param e
    *    the exception thrown for this trace
    */
   private void logError(Throwable e) {
      // Only a change in exception type is logged. A ConnectException repeated every 30 seconds is
      // logged once, until a different type occurs.
      if(lastErrorType == null || !e.getClass().equals(lastErrorType)) {
         lastErrorType = e.getClass();
         DebugManager.getDefault().printException("Cannot listen for DicomScp events", e);
      }
   }


   private void connectAndReceive() throws IOException {
      Socket client = null;
      try {
         // always localhost
         client = new Socket("127.0.0.1", DICOM_SCP_PORT);
         // enable SO_KEEPALIVE
         try {
            client.setKeepAlive(true);
         } catch(SocketException e) {
            Log.exception("Cannot enable SO_KEEPALIVE", e);
         }

         SyrobexBurlapInput in = new SyrobexBurlapInput(client.getInputStream(), DicomStorageSignalProtocol3.getInstance(), false);
         Log.trace("DicomScp signal connection succesfully created");
         // connected is true only while the stream is being read. The finally block resets it.
         connected = true;
         while(true) {
               // readObject blocks. The loop ends only by exception, and IOExceptions other than
               // ConnectException propagate to listenLoop to be logged.
               Object event = in.readObject();
               dispatchEvent(event);
         }
      } catch(ConnectException e) {
         logError(e);
      } finally {
         connected = false;
         try {
            if(client != null)
               client.close();
         } catch(IOException e) {
            // ignore
         }
      }
   }

   private void dispatchEvent(Object event) {
      try {
         // An event may match both checks. Each check is applied on its own.
         if(event instanceof MessageException) {
            SeriesEventBatcher.getInstance().enqueue((MessageException) event);
         }
         // forward status events to other listeners on the event bus
         if(event instanceof StatusEvent) {
            ExceptionDispatcher.getInstance().fireEvent((EventObject) event);
         }
      } catch(Throwable e) {
         // log the exception but don't rethrow - we'll continue to listen for more events
         logError(e);
      }
   }

   public static void runListenLoop(DicomScpListener listener) {
      listener.listenLoop();
   }


}
