/*
 * URL connection that only keeps the stream handler it was created with; connect does nothing.
 */
package MelvaVo;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;

public class ResourceUrlConnection extends URLConnection {

   public final CustomUrlStreamHandler resource;

   public ResourceUrlConnection(CustomUrlStreamHandler handler, URL url) {
      super(url);
      this.resource = handler;
   }

   @Override
   public void connect() throws IOException {
   }

}
