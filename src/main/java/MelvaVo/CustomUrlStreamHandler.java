/*
 * URL stream handler that opens each URL as a ResourceUrlConnection tied to this handler, and
 * keeps the factory that created it in a public field.
 */
package MelvaVo;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.net.URLStreamHandlerFactory;

public class CustomUrlStreamHandler extends URLStreamHandler {
   public CustomUrlStreamHandler(URLStreamHandlerFactory owner) {
      this.owner = owner;
   }

   @Override
   public URLConnection openConnection(URL url) throws IOException {
      return new ResourceUrlConnection(this, url);
   }

   public final URLStreamHandlerFactory owner;
}
