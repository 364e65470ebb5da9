/*
 * Opens a plain TCP socket to a DICOM service on the loopback address at a fixed port and exposes
 * its streams. open must succeed before either stream getter is called, because the socket field
 * stays null until then.
 */
package MelvaVo;

import com.syrobex.lib.logging.DebugManager;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;

public class LocalDicomConnection implements ConnectionStreams
{
    public static final int DICOM_PORT = 5036;

    private Socket socket;

    @Override
    public void open() throws ProtocolCauseException, IOException
    {
        try
        {
            InetSocketAddress socketAddress = new InetSocketAddress(InetAddress.getByName("127.0.0.1"), DICOM_PORT);
            DebugManager.getDefault().printDebug(
                    "Trying to connect to existing DICOM service @ localhost:127.0.0.1, port " + DICOM_PORT);

            // Only a refused connection is turned into a ProtocolCauseException below; any other
            // IOException passes to the caller unchanged.
            socket = new Socket(socketAddress.getHostName(), socketAddress.getPort());
            DebugManager.getDefault().printTrace(
                    "Connected to a DICOM service @ localhost:127.0.0.1, port " + DICOM_PORT);
        }
        catch(ConnectException e)
        {
            DebugManager.getDefault().printTrace(
                    "DICOM service is not running, cannot connect to DICOM service @ localhost:127.0.0.1, port "
                            + DICOM_PORT);
            throw new ProtocolCauseException("DICOM service is not running", e);
        }
    }

    @Override
    public void close() throws IOException
    {
        // Closing before open does nothing, and a repeated close is tolerated by Socket.close.
        if(socket != null)
        {
            socket.close();
        }
    }

    @Override
    public InputStream getInputStream() throws IOException
    {
        return socket.getInputStream();
    }

    @Override
    public OutputStream getOutputStream() throws IOException
    {
        return socket.getOutputStream();
    }
}
