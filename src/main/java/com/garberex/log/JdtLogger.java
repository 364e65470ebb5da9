package com.garberex.log;

/**
 * The log the toolkit writes to; a JdtLoggerFactory hands one out per class.
 */
public interface JdtLogger {

   /**
    * The default factory maps debug to FINE and warn to WARNING.
    */
   void debug(String message);

   void warn(String message);
}
