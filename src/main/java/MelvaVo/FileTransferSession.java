/*
 * Message sender whose connection writes each outgoing message to a log file instead of a network
 * peer. Its connect, openInput and close do nothing, and receive returns null.
 */
package MelvaVo;

import com.syrobex.tools.lib.file.MessageWriter;

import java.io.File;
import java.io.IOException;
import java.net.UnknownHostException;

public class FileTransferSession extends AbstractMessageSender {

   private final File logFile;

   public FileTransferSession(
      String localName, ServerConnectionConfig config, PairNameFormatter formatter, PairNameResolver resolver, File logFile) {
      super(localName, config, formatter, resolver);
      this.logFile = logFile;
   }

   @Override
   public MagViewConnection openConnection() throws UnknownHostException, IOException {
      return new MagViewConnection() {
         @Override
         public void connect() throws UnknownHostException, IOException {
         }

         @Override
         public void openInput() throws IOException {
         }

         @Override
         public void send(String  message) throws IOException {
            try {
               // The bytes use the platform default charset. Any exception from the writer is
               // wrapped in an IOException, so callers only see the declared type.
               MessageWriter.writeMessage(logFile, message.getBytes());
            } catch (Exception e) {
               throw new IOException(e);
            }
         }

         @Override
         public String receive() throws IOException {
            return null;
         }

         @Override
         public void close() {
         }
      };
   }
}
