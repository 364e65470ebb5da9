/*
 * Drives an external GE AW program by building command lines from a configured application path
 * plus extra flags, and running them as child processes. login runs the login command in
 * background work; only if it exits with status 0 does it fetch the application list from a web
 * service, and the outcome goes to a handler that either shows an error dialog or calls the
 * callback. launchApplication, closeStudy, showStudy and hideApplication only build argument lists
 * and return them without running anything. logout runs its exit command in background work and
 * discards the result.
 */
package MelvaVo;

import GuiUtilities.Dialog.MultiMonitorOptionDialog;

import StringUtilities.SplitQuoted;

import com.syrobex.lib.logging.DebugUtilities;
import com.syrobex.lib.process.CommandLauncher;
import com.syrobex.tools.lib.concurrent.CallAdapter;
import com.syrobex.tools.lib.concurrent.CallableUtilities;
import com.syrobex.tools.lib.concurrent.Invoker;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import javax.swing.JOptionPane;

public class GeAwIntegration {

    public static final String APPLICATION_NAME = "GE AW";

    public static void login(String applicationPath, String hostServerUrl, String appServerUrl, ProtocolRepository proto, ApplicationListCallback callback) {
        // Receives what the background Callable below returns or throws; the adapter is passed to
        // CallableUtilities.execute together with Invoker.EVENT_THREAD_INVOKER.
        CallAdapter callAdapter = new CallAdapter() {
            public void handleSuccess(Object result) {
                final LoginResult theResult = (LoginResult) result;
                
                // A failed login shows an error dialog and never calls the callback, so the
                // callback is reached only after a successful login, possibly with an empty list.
                if (!theResult.isSuccess()) {
                    MultiMonitorOptionDialog.showMessageDialog(
                            null,
                            "MelvaVo failed to login to GE AW. " + "Please verify your settings." , "GE AW integration",
                            JOptionPane.ERROR_MESSAGE);
                }
                else
                {
                    callback.onApplicationsReceived(theResult.getApplications());
                }
            }

            // Reached when the background work throws, e.g. an IllegalStateException from an
            // invalid application path, or an IOException or InterruptedException from running the
            // command; fetchApplications catches its own errors, so they never arrive here.
            public void handleException(Exception exception) {
                DebugUtilities.printException("Failed to launch " + "GE AW", exception);
                
                MultiMonitorOptionDialog.showMessageDialog(
                        null,
                        "MelvaVo failed to communicate with GE AW. " + "Please verify your settings." , "GE AW integration",
                        JOptionPane.ERROR_MESSAGE);
            }
        };

        CallableUtilities.execute(new Callable() {
            public Object call() throws Exception {
                // The arguments become the single path token, then -login, -hostServerURL with its
                // URL, -appServerURL with its URL and -auth with the session id; the result is
                // true only when the process exits with status 0.
                final boolean loginSucceeded = runCommand(
                        buildCommand(applicationPath, new String[]{"-login", "-hostServerURL", hostServerUrl, "-appServerURL", appServerUrl, "-auth", proto.getSessionId()}),
                        "The GE AW login failed. The integration will not be available.");

                //login may succeed but list command may fail.
                final List applicationList = new ArrayList();
                if (loginSucceeded) {
                    // If the web service fails, listApplications shows its own dialog and returns
                    // an empty list, so the login still counts as successful.
                    applicationList.addAll(listApplications(appServerUrl, proto));
                }
                return new LoginResult(applicationList, loginSucceeded);
            }
        }, callAdapter, Invoker.EVENT_THREAD_INVOKER);
    }

    public static void logout(String applicationPath) {
        // The return value is null and no handler reacts to the outcome; a non-zero exit status is
        // only logged by executeCommand.
        CallableUtilities.execute(new Callable() {
            public Object call() throws Exception {
                runCommand(buildCommand(applicationPath, new String[]{"-exit"}), "The GE AW logout failed.");
                return null;
            }
        }, new CallAdapter(), Invoker.NULL_INVOKER);
    }

    /**
     * Builds an argument list without running it: path token, -launch, -selectedPatient with
     * patientId, -application with patientIdType, -uniqueID with appId. A null appId throws
     * NullPointerException from toString.
     */
    public static List launchApplication(Integer appId, String patientIdType, String patientId, ConfigSettings config) {
        return parseParameters(config.getApplicationPath(), 
                                  "-launch", 
                                  "-selectedPatient", patientId,
                                  "-application", patientIdType,
                                  "-uniqueID", appId.toString());
    }

    /**
     * patientIdType is not used. A null appId logs a debug line and returns null instead of a
     * list, so callers must handle null.
     */
    public static List closeStudy(Integer appId, String patientIdType, ConfigSettings config) {
        if (appId != null) {
            return parseParameters(config.getApplicationPath(), 
                                      "-close", 
                                      "-uniqueID", appId.toString());
        } else {
            DebugUtilities.printDebug("GE AW close action triggered without a study.");
            return null;
        }
    }
    
    /**
     * Same contract as closeStudy: a null appId logs and returns null.
     */
    public static List showStudy(Integer appId, ConfigSettings config) {
        if (appId != null) {
            return parseParameters(config.getApplicationPath(),
                                      "-show",
                                      "-uniqueID",
                                      appId.toString());
        } else {
            DebugUtilities.printDebug("GE AW show action triggered without a study.");
            return null;
        }
    }

    private static boolean executeCommand(List parameters, String msg) throws IOException, InterruptedException
    {
        // Every element must be a String, otherwise storing it into the String array throws
        // ArrayStoreException.
        String[] args = (String[])parameters.toArray(new String[parameters.size()]);
        CommandLauncher launcher = new CommandLauncher(APPLICATION_NAME, args, null);
        launcher.setWorkingDirectory(null);
        // waitFor blocks the calling thread until the process exits, so this belongs in background
        // work such as the Callables above.
        Process p = launcher.launch();

        int exitStatus = p.waitFor();
        DebugUtilities.printTrace("Exit status of " + APPLICATION_NAME + " = " + exitStatus + (exitStatus == 0 ? " (NORMAL)": ""));
        boolean status = true;
        // Only status 0 counts as success; any other status logs msg with the status and returns
        // false rather than throwing.
        if (exitStatus != 0)
        {
            status = false;
            DebugUtilities.printError(msg + ". Failed with exit status " + exitStatus);
        }
        return status;
    }

    private static List fetchApplications(String appServerURL, ProtocolRepository proto) {
        List applications = new ArrayList();
        // Any failure, including a malformed URL, is caught here: it is logged, an error dialog is
        // shown, and the list is returned empty.
        try {
            URL url = new URL(appServerURL);

            GeAwWebServiceClient service = new GeAwWebServiceClient(url, proto.getSessionId());
            applications.addAll(service.fetchApplications());
        } catch (Exception exception) {
            DebugUtilities.printException("Unable to invoke the " + APPLICATION_NAME + " Web service " + "to obtain the list of applications", exception);

            MultiMonitorOptionDialog.showMessageDialog(
                    null,
                    "Unable to access the " + APPLICATION_NAME + " Web service to obtain a list of applications. " +
                            "The integration will not be available. ",
                            "GE AW integration",
                            JOptionPane.ERROR_MESSAGE);
        }

        return applications;
    }

    public static List hideApplication(String applicationPath) {
        return parseParameters(applicationPath, "-hide");
    }

    private static List parseParameters(String applicationPath, String... params) 
    {
        // The configured path must split into exactly one token; zero or several tokens throw
        // IllegalStateException listing them. The returned list is extended in place below, so it
        // must be mutable.
        List parameters = new SplitQuoted('"').split(applicationPath);
        
        String err = "Invalid parameter list configured. ";
        if (parameters.size() != 1) {
            throw new IllegalStateException(err + parameters.toString());
        }

        // A null varargs array adds nothing; otherwise each extra argument is appended after the
        // path token in the given order.
        if (params != null) {
            String[] extraParams = params; 
            for (String param : extraParams) 
            { 
                parameters.add(param);
            } 
        } 
        return parameters;
    }
    
    
    public static List buildCommand(String applicationPath, String[] params)
    {
        return parseParameters(applicationPath, params);
    }
    
    public static boolean runCommand(List parameters, String msg) throws IOException, InterruptedException
    {
        return executeCommand(parameters, msg);
    }

    public static List listApplications(String appServerURL, ProtocolRepository proto)
    {
        return fetchApplications(appServerURL, proto);
    }

    /** Outcome of the login command together with the applications offered by the server. */
    private static final class LoginResult {
        private final List applications;
        private final boolean success;

        LoginResult(List applications, boolean success) {
            this.success = success;
            this.applications = applications;
        }

        public List getApplications() {
            return applications;
        }

        public boolean isSuccess() {
            return success;
        }
    }
}
