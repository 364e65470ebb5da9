/*
 * Static client for a GeOneViewComServer that passes every call through execute, which submits it
 * to a one-thread bounded executor and blocks until it finishes. Shared static flags track whether
 * the server is loaded and whether user data was sent. The intended order is load, then
 * setUserInformation, then changeOrder or changeOrderDetails, and finally unload, which logs out
 * before disconnecting. When not loaded, execute skips the call and returns null, so later calls
 * quietly do nothing.
 */
package MelvaVo;

import com.syrobex.lib.logging.DebugManager;
import com.syrobex.tools.lib.concurrent.BoundedExecutor;
import com.syrobex.tools.lib.concurrent.CallableUtilities;
import com.syrobex.worklist.integration.OrderId;

import java.util.concurrent.Callable;

public class OneViewClient {

    /**
     * Null before load and after a successful unload.
     */
    private static GeOneViewComServer invoker = null;
    private static boolean loaded = false;
    private static boolean loggedIn = false;
    // Constraints to only allow one OneView method to be executed at a time
    private static final BoundedExecutor executor = new BoundedExecutor(1);

    public static void load() {
        if (loaded) {
            return;
        }
        DebugManager.getDefault().printTrace("Loading the GE OneView Invoker.");
        invoker = new GeOneViewComServer();
        try {
            // Set before the connect call because execute refuses to run while loaded is false; it
            // is cleared again if the connect fails.
            loaded = true;
            DebugManager.getDefault().printTrace("Calling connect on GEOneViewInvoker.");
            execute(new Callable() {
                @Override
                public Object call() throws Exception {
                    getInvoker().connect();
                    return null;
                }
            });
        }
        catch (ViewerException ex) {
            loaded = false;
            DebugManager.getDefault().printException("GE OneView Invoker failed to connect to Com32Server.", ex);
        }
    }

    public static void setUserInformation(final String dsn, final String webRoot, final String userId, final String userPassword) {
        try {
            // Returns without logging or setting loggedIn when the server was never loaded.
            if (!loaded) {
                return;
            }

            DebugManager.getDefault().printTrace("GE OneView - setting user information.");
            execute(new Callable() {
                @Override
                public Object call() throws Exception {
                    getInvoker().setWebRoot(webRoot);
                    return null;
                }
            });
            execute(new Callable() {
                @Override
                public Object call() throws Exception {
                    getInvoker().setDsn(dsn);
                    return null;
                }
            });
            execute(new Callable() {
                @Override
                public Object call() throws Exception {
                    getInvoker().setUserId(userId);
                    return null;
                }
            });
            execute(new Callable() {
                @Override
                public Object call() throws Exception {
                    getInvoker().setUserPassword(userPassword);
                    return null;
                }
            });
            execute(new Callable() {
                @Override
                public Object call() throws Exception {
                    getInvoker().setImageViewer("True");
                    return null;
                }
            });
            // Reached only if all five calls finished; a failure part way leaves loggedIn
            // unchanged and the earlier settings applied.
            loggedIn = true;
        }
        catch (ViewerException ex) {
            DebugManager.getDefault().printException("GE OneView Invoker failed to connect to Com32Server.", ex);
        }
    }

    /**
     * Does not check loaded itself; when not loaded, execute skips closeAll and loggedIn is still
     * cleared.
     */
    public static void logout() {
        try {
            execute(new Callable() {
                @Override
                public Object call() throws Exception {
                    getInvoker().closeAll();
                    return null;
                }
            });
            loggedIn = false;
        }
        catch (ViewerException ex) {
            DebugManager.getDefault().printException("GE OneView Invoker failed to logout.", ex);
        }
    }

    public static void unload() {
        if (!loaded) {
            return;
        }

        DebugManager.getDefault().printTrace("Unload of GE OneView.");
        try {
            // logout catches its own exception, so disconnect is still attempted after a failed
            // logout.
            logout();
            execute(new Callable() {
                @Override
                public Object call() throws Exception {
                    getInvoker().disconnect();
                    return null;
                }
            });
            // Cleared only when disconnect succeeds; on failure loaded stays true and a later
            // unload retries.
            invoker = null;
            loaded = false;
        }
        catch (ViewerException ex) {
            DebugManager.getDefault().printException("GE OneView Invoker failed to disconnect from Com32Server.", ex);
        }
    }

    public static boolean isLoggedIn() {
        return loggedIn;
    }

    public static void changeOrder(OrderId orderId) {
        final String patientId = orderId.getPatientId();
        final String accession = orderId.getAccessionNumber();
        changeOrderDetails(patientId, accession);
    }

    /**
     * Each step runs only if the previous one succeeded, so a failed setPatientId stops the
     * accession change and openImagecast.
     */
    public static void changeOrderDetails(final String patientId, final String accession) {
        try {
            execute(new Callable() {
                @Override
                public Object call() throws Exception {
                    getInvoker().setPatientId(patientId);
                    return null;
                }
            });
            execute(new Callable() {
                @Override
                public Object call() throws Exception {
                    getInvoker().setAccession(accession);
                    return null;
                }
            });
            execute(new Callable() {
                @Override
                public Object call() throws Exception {
                    getInvoker().openImagecast();
                    return null;
                }
            });
        }
        catch (ViewerException ex) {
            DebugManager.getDefault().printException("Failed to change order in GE OneView integration.", ex);
        }
    }

    /**
     * Waits with get() on the result of the submitted call, so the caller blocks until the single
     * worker has run it. Any Throwable, including a failure inside the call, is wrapped in a
     * ViewerException.
     */
    private static Object execute(Callable callable) throws ViewerException {
        if (!loaded) {
            DebugManager.getDefault().printTrace("GE OneView is not loaded - cannot proceed with call.");
            return null;
        }

        try {
            return CallableUtilities.execute(callable, executor).get();
        }
        catch (Throwable t) {
            throw new ViewerException("Cannot Communicate with GE OneView: ", t);
        }
    }

    public static GeOneViewComServer getInvoker() {
        return invoker;
    }
}
