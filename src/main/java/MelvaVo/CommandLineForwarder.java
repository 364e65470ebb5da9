package MelvaVo;

import StringUtilities.StringJoin;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.ConnectException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

/**
 * Hands a command line to a viewer already listening on a local TCP port and keeps the lines it
 * replies with.
 */
public class CommandLineForwarder
{
	private List receivedLines = new ArrayList();

	public CommandLineForwarder() {}

	/**
	 * Attempts to send the supplied command line to an existing client viewer
	 * and collects the lines it replies with.
	 *
	 * @param args  The array of command line arguments as supplied when the application
	 *              was started.
	 * @param port  The TCP communications port that the viewer client listens to for
	 *              incoming commands.
	 *
	 * @return true if the supplied command line was successfully sent to the existing
	 *         viewer client application; false if this was not possible.
	 */
	public boolean sendToExistingViewer(final String[] args, final int port)
	{
		Socket socket = null;
		DataOutputStream dos = null;
		try {
			final InetSocketAddress address = new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port);

			Log.trace("Trying to connect to existing viewer client...");
			socket = new Socket(address.getHostName(), address.getPort());

			Log.trace("Connected to a viewer client @ localhost:127.0.0.1, port " + port);
			dos = new DataOutputStream(socket.getOutputStream());

			Log.trace("Sending new command line ...");
			for (int i = 0; i < args.length; i++) {
				// One argument per line. writeBytes keeps only the low byte of each char.
				dos.writeBytes(args[i]);
				dos.write('\n');
				dos.flush();
			}
			// Half-closes the socket so the peer reads end of stream and can reply on the
			// still-open input.
			socket.shutdownOutput();

			final BufferedReader br = new BufferedReader(new InputStreamReader(socket.getInputStream()));

			Log.trace("Receiving ...");
			String line;
			// Reads until the peer closes its side; no read timeout is set.
			while ((line = br.readLine()) != null) {
				Log.trace("Received: [" + line + "]");
				receivedLines.add(line);
			}
			Log.trace("Done.");
			// Returns true even when no lines came back.
			return true;
		}
		catch(final ConnectException ce) {
			Log.trace("Unable to connect: no existing viewer client running on localhost:127.0.0.1, port " + port);
			return false;
		}
		catch(final UnknownHostException uhe) {
			uhe.printStackTrace();
			return false;
		}
		catch(final IOException ioe) {
			ioe.printStackTrace();
			return false;
		}
		finally {
			try {
				if ((socket != null) && (!socket.isClosed())) {
					socket.close();
				}
				if (dos != null) {
					dos.close();
				}
			}
			catch (final IOException e) {
				e.printStackTrace();
			}
		}
	}

	public static void forwardCommandLine(final String[] args) {
		final CommandLineForwarder factory = new CommandLineForwarder();
		// Fixed port; the boolean result is ignored and the replies are only logged.
		factory.sendToExistingViewer(args, 5030);
		Log.trace("Received data:\n" + StringJoin.listJoin(factory.receivedLines, "\n"));
	}
}
