package MelvaVo;

import Viewer.Handler.GUIExitHandler;

import com.syrobex.lib.desktoputilities.workflow.ClosingMetadata;

import java.awt.EventQueue;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;

/**
 * The multiple instance invocation server: it listens on a local port for the command lines that
 * later starts of the viewer forward to this one (CommandLineForwarder, one argument a line), and
 * does what it asks: -shutdown ends this viewer, -closeAll and -close close the studies of the
 * matching sessions' frames, -hide and -show hide and show its windows (after -closeOption:, the
 * unsaved work is saved, discarded or asked about); any other command line runs as a new start of
 * this viewer. A command line must carry this server's authentication key (-authenticationKey:),
 * which MultiInstanceManager writes into the connection file.
 */
public class InvocationServer extends Thread
{
    /** The port CommandLineForwarder.forwardCommandLine sends to. */
    private static final int FIXED_PORT = 5030;

    /**
     * Between 0 and Integer.MAX_VALUE - 1, and new on each start, so only a command line that
     * holds this viewer's key is acted on.
     */
    private final int authenticationKey = new SecureRandom().nextInt(Integer.MAX_VALUE);
    private ServerSocket serverSocket;

    public InvocationServer()
    {
        super("Invocation Server"); //$NON-NLS-1$
        // A daemon, so this accept loop never keeps the JVM running after the viewer exits.
        setDaemon(true);
    }

    /**
     * Opens the socket on this machine's loopback address: on any free port, or on the fixed
     * port.
     */
    public void bind(boolean anyPort) throws IOException
    {
        // Loopback only, so other machines cannot connect; port 0 lets the system choose and
        // getPort reports it. A backlog of 0 leaves the default queue length.
        serverSocket = new ServerSocket(anyPort ? 0 : FIXED_PORT, 0, InetAddress.getLoopbackAddress());
    }

    /**
     * Valid only after bind; before it serverSocket is null.
     */
    public int getPort()
    {
        return serverSocket.getLocalPort();
    }

    public int getAuthenticationKey()
    {
        return authenticationKey;
    }

    @Override
    public void run()
    {
        // Clients are served one at a time on this thread, so a slow sender delays the next. Once
        // the socket closes, accept throws, that is logged, and the loop ends.
        while (!serverSocket.isClosed())
        {
            try
            {
                Socket client = serverSocket.accept();
                try
                {
                    handle(client);
                }
                finally
                {
                    // Closed even when handling throws, which ends the sender's wait for an
                    // answer.
                    client.close();
                }
            }
            catch (IOException e)
            {
                Log.exception("Invocation server: could not take a forwarded command line", e);
            }
        }
    }

    /**
     * Reads the command line to its end, and answers a refused one with the reason.
     */
    private void handle(Socket client) throws IOException
    {
        // Uses the platform's default charset. Reading to end of stream means the sender must shut
        // down its output before it waits for an answer.
        BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream()));
        List args = new ArrayList();
        for (String line = in.readLine(); line != null; line = in.readLine())
        {
            args.add(line);
        }
        // Auto-flush on println, so a refusal is sent before the socket closes.
        PrintWriter out = new PrintWriter(client.getOutputStream(), true);

        final ServerSettings settings;
        try
        {
            settings = new ArgumentParser().parse((String[]) args.toArray(new String[args.size()]));
        }
        catch (CommandLineArgumentException e)
        {
            out.println(e.getMessage());
            return;
        }
        // Compared after parsing, so the key may come anywhere among the arguments.
        if (settings.getAuthenticationKey() != authenticationKey)
        {
            Log.warning("Invocation server: refused a command line without this viewer's authentication key");
            out.println("Wrong authentication key"); //$NON-NLS-1$
            return;
        }
        // The getters carry the parser's names for the options: -shutdown, -closeAll and -close.
        if (settings.isForceFullScreen())
        {
            Log.trace("Invocation server: shutting down");
            // Swing work goes to the event dispatch thread; this thread returns at once and sends
            // no answer.
            EventQueue.invokeLater(new Runnable()
            {
                public void run()
                {
                    // getAuthMode yields the -closeOption: choice as an UnsavedChangesAction.
                    shutdown(settings.getAuthMode());
                }
            });
            return;
        }
        // Checked after shutdown and before hide or show, so a command line carrying several of
        // them does only the first.
        if (settings.isSkipAuthentication() || settings.isReadOnly())
        {
            Log.trace("Invocation server: closing the studies of the command line's sessions");
            EventQueue.invokeLater(new Runnable()
            {
                public void run()
                {
                    close(settings);
                }
            });
            return;
        }
        if (settings.getHideViewer() || settings.getShowViewer())
        {
            // With both -hide and -show, the viewer is hidden.
            final boolean show = settings.getShowViewer() && !settings.getHideViewer();
            EventQueue.invokeLater(new Runnable()
            {
                public void run()
                {
                    if (show)
                    {
                        WorkflowService.getInstance().resume();
                    }
                    else
                    {
                        WorkflowService.getInstance().pause();
                    }
                }
            });
            // A -show that names a server goes on to log in and load there.
            if (!show || settings.getBaseUrl() == null)
            {
                return;
            }
        }
        // Runs on this thread, so the next command line waits until startLogin returns.
        Log.trace("Invocation server: starting the forwarded command line");
        new LoginFlow(new ApplicationInitialisationPerformer(settings)).startLogin();
    }

    /** Ends this viewer; a prompt asks first only when there is unsaved work. */
    static void shutdown(UnsavedChangesAction closeOption)
    {
        // With Prompt, the exit confirmation deals with the unsaved work. Otherwise every
        // session's work is saved or discarded first, then the viewer exits without asking.
        if (closeOption == UnsavedChangesAction.Prompt)
        {
            GUIExitHandler.confirmExit(false);
        }
        else
        {
            resolveUnsaved(WorkflowService.getInstance().getSessions(), closeOption);
            GUIExitHandler.exitNow();
        }
    }

    /**
     * Closes the studies of the frames of the sessions on the command line's server and user:
     * every frame (-closeAll), or those that show its patient or order (-close).
     */
    static void close(ServerSettings settings)
    {
        // The host is passed only when the command line named a server (base URL).
        List sessions = WorkflowService.getInstance().findSessions(settings.getBaseUrl() == null ? null : settings.getServerHost(),
            settings.getUserName());
        // A cancelled prompt leaves every frame as it was.
        if (!resolveUnsaved(sessions, settings.getAuthMode()))
        {
            return;
        }
        for (ProtocolRepository session : (List<ProtocolRepository>) sessions)
        {
            // Iterates a copy, so the loop is not disturbed if the session's viewer list changes
            // while frames are cleared.
            for (Viewer viewer : new ArrayList<Viewer>(session.getViewers()))
            {
                // -closeAll clears every frame; -close clears only the frames that match.
                if (settings.isSkipAuthentication() || shows(viewer, settings.getPatientId(), settings.getAccessionNumber()))
                {
                    viewer.getModel().clearSeries();
                }
            }
        }
    }

    /** True when the frame shows the patient and the order, each when given. */
    private static boolean shows(Viewer viewer, String patientId, String accessionNumber)
    {
        // A null id matches any frame, even one with no patients, and the || never reaches equals,
        // so null is never dereferenced.
        boolean patient = patientId == null;
        for (SeriesSetPatient shown : (List<SeriesSetPatient>) viewer.getModel().getPatients())
        {
            patient = patient || patientId.equals(shown.getPatientId());
        }
        // The same for the order: with both null every frame matches, as with -closeAll.
        boolean order = accessionNumber == null;
        for (SessionStudy shown : (List<SessionStudy>) viewer.getModel().getStudies())
        {
            order = order || accessionNumber.equals(shown.getAccessionNumber());
        }
        return patient && order;
    }

    /**
     * Prompt asks the user about the sessions' unsaved work (only when there is any); save and
     * discard do so without asking. False when the user cancels.
     */
    private static boolean resolveUnsaved(List sessions, UnsavedChangesAction closeOption)
    {
        // Prompt returns the dialog's answer; nothing is saved or discarded here.
        if (closeOption == UnsavedChangesAction.Prompt)
        {
            return ConfirmationDialogs.confirmClosing(sessions, null, Messages.localize("SessionCloser.Close.Dialog.Message"),
                Messages.localize("SessionCloser.Close.Dialog.Title"), Messages.localize("SessionCloser.Close.Dialog.ActionVerb"), false);
        }
        for (ProtocolRepository session : (List<ProtocolRepository>) sessions)
        {
            for (ClosingMetadata metadata : (List<ClosingMetadata>) session.getClosingMetadata())
            {
                // Metadata without a close command has nothing to save or discard.
                if (metadata.getCloseCommand() == null)
                {
                    continue;
                }
                // Any option other than Save and Prompt discards.
                if (closeOption == UnsavedChangesAction.Save)
                {
                    metadata.getCloseCommand().save();
                }
                else
                {
                    metadata.getCloseCommand().discard();
                }
            }
        }
        // Without Prompt the close always goes ahead.
        return true;
    }
}
