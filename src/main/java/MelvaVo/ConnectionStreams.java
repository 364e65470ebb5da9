package MelvaVo;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A connection that must be opened before use. open can fail with ProtocolCauseException as well
 * as IOException.
 */
public interface ConnectionStreams {
   /*
    * Opens the connection.
    */
   void open() throws ProtocolCauseException, IOException;
   /*
    * Closes the connection.
    */
   void close() throws IOException;
    
   /**
    * Returns the input stream of the connection.
    */
   InputStream getInputStream() throws IOException;
    
   /**
    * Returns the output stream of the connection.
    */
   OutputStream getOutputStream() throws IOException;

}
