/*
 * Connection lifecycle: connect, open input, send and receive strings, then close.
 */
package MelvaVo;

import java.io.IOException;
import java.net.UnknownHostException;

public interface MagViewConnection {
   void connect() throws UnknownHostException, IOException;

   void openInput() throws IOException;

   void send(String message) throws IOException;

   String receive() throws IOException;

   void close();
}
