package com.garberex.log;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The factory used until another is set: each logger writes to the java.util.logging logger of
 * its class, debug at FINE and warn at WARNING.
 */
public class DefaultJdtLoggerFactory implements JdtLoggerFactory {

   public JdtLogger getJdtLogger(Class c) {
      // Logger.getLogger returns the same logger for the same name, so all wrappers of one class
      // share it.
      final Logger logger = Logger.getLogger(c.getName());
      return new JdtLogger() {
         public void debug(String message) {
            // FINE lies below the default INFO level of java.util.logging, so debug shows only
            // when a logger or handler level is lowered.
            logger.log(Level.FINE, message);
         }

         public void warn(String message) {
            logger.log(Level.WARNING, message);
         }
      };
   }
}
