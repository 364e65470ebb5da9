package com.garberex.log;

/**
 * Hands out the JdtLogger of a class; set with Jdt.setJdtLoggerFactory to route the toolkit's log
 * elsewhere.
 */
public interface JdtLoggerFactory {

   /**
    * The default factory names its java.util.logging logger after c.
    */
   JdtLogger getJdtLogger(Class c);
}
