package MelvaVo;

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
 * runs each as a new start of this viewer. A command line must carry this server's authentication
 * key (-authenticationKey:), which MultiInstanceManager writes into the connection file.
 */
public class InvocationServer extends Thread
{
    /** The port CommandLineForwarder.forwardCommandLine sends to. */
    private static final int FIXED_PORT = 5030;

    private final int authenticationKey = new SecureRandom().nextInt(Integer.MAX_VALUE);
    private ServerSocket serverSocket;

    public InvocationServer()
    {
        super("Invocation Server"); //$NON-NLS-1$
        setDaemon(true);
    }

    /**
     * Opens the socket on this machine's loopback address: on any free port, or on the fixed
     * port.
     */
    public void bind(boolean anyPort) throws IOException
    {
        serverSocket = new ServerSocket(anyPort ? 0 : FIXED_PORT, 0, InetAddress.getLoopbackAddress());
    }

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
        BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream()));
        List args = new ArrayList();
        for (String line = in.readLine(); line != null; line = in.readLine())
        {
            args.add(line);
        }
        PrintWriter out = new PrintWriter(client.getOutputStream(), true);

        final ServerSettings settings;
        try
        {
            settings = new ArgumentParser().parse((String[]) args.toArray(new String[args.size()]));
        }
        catch (IntegrationException2 e)
        {
            out.println(e.getMessage());
            return;
        }
        if (settings.getAuthenticationKey() != authenticationKey)
        {
            Log.warning("Invocation server: refused a command line without this viewer's authentication key");
            out.println("Wrong authentication key"); //$NON-NLS-1$
            return;
        }
        Log.trace("Invocation server: starting the forwarded command line");
        new LoginFlow(new ApplicationInitialisationPerformer(settings)).startLogin();
    }
}
