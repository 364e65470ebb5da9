/*
 * Starts Derby embedded with its network server on a fixed port, waits until that server answers
 * pings, and then checks whether the database holds a MELVAVO schema. initialize is the entry
 * point and runs these steps in order. It sets the network-server system properties, loads the
 * embedded driver, polls the server, then opens a connection to scan schema names. That connection
 * creates the MelvaVoDB database if it is absent. connect opens further connections with the same
 * URL, and shutdown stops the embedded engine.
 */
package MelvaVo;

import com.syrobex.lib.logging.DebugManager;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.apache.derby.drda.NetworkServerControl;

/**
 * This class encapsulates some of the unique configuration required to use the Derby DB.
 */
public class DerbyDatabaseManager
{

   /**
    * Written into derby.drda.portNumber both at class load and again in configureNetworkServer.
    */
   private static final int VIEWER_DATABASE_PORT = 5037;

   static
   {
      // Set in a static initializer so the port is in place before any Derby class in this file
      // reads it.
      System.setProperty( "derby.drda.portNumber", String.valueOf( VIEWER_DATABASE_PORT ) );
   }

   private void startDatabase() throws Exception
   {
      configureNetworkServer();
      waitForServerPing();
   }

   private void configureNetworkServer() throws Exception
   {
      // These properties must be set before the driver loads, because Derby reads them when it
      // boots.
      System.setProperty( "derby.drda.startNetworkServer", "true" );
      System.setProperty( "derby.drda.portNumber", String.valueOf( VIEWER_DATABASE_PORT ) );

      Class<?> driver = Class.forName( "org.apache.derby.jdbc.EmbeddedDriver" );
      // Instantiating the embedded driver boots the Derby engine with the properties set above.
      driver.newInstance();
   }

   private static void waitForServerPing() throws Exception
   {
      Exception pingException = null;
      NetworkServerControl control = new NetworkServerControl();
      // Allows up to ten pings, sleeping one second before each, so startup waits at least one
      // second and about ten at most. For example, a server that answers on the third ping returns
      // after roughly three seconds.
      for( int attempt = 0; attempt < 10; attempt++ )
      {
         try
         {
            Thread.sleep( 1000 );
            control.ping();
            DebugManager.getDefault().printTrace( "Derby ping ok!" );
            break;
         }
         catch( Exception e )
         {
            // Earlier failures are ignored; only the exception from the tenth attempt propagates.
            if( attempt == 9 )
               throw e;
         }
      }
   }

   /**
    * @param connParam
    *           Can be set to NULL or an additional conection parameter such as create
    */
   private Connection openConnection( String connParam ) throws Exception
   {
      // With "create=true;" the URL becomes "jdbc:derby:MelvaVoDB;create=true;".
      String url = "jdbc:derby:MelvaVoDB;";
      // The parameter is appended unchanged, so it must carry its own trailing ';'.
      if( connParam != null )
         url += connParam;
      Connection conn = DriverManager.getConnection( url );
      return conn;
   }

   private static void shutdownEmbedded()
   {
      // Derby reports a completed system shutdown by throwing SQLException, so that exception is
      // swallowed here along with any other failure.
      try
      {
         // the shutdown=true attribute shuts down Derby
         DriverManager.getConnection( "jdbc:derby:;shutdown=true" );
      }
      catch( SQLException se )
      {
      }
   }

   /**
    * Looks for an MELVAVO schema without regard to case. Any failure reports false, and the
    * connection is always closed.
    */
   private boolean hasMelvaVoSchema()
   {
      Connection conn = null;
      boolean found = false;
      String schemaName;
      try
      {
         // connect passes create=true, so a missing database is created here and then reports no
         // schema.
         conn = connect();
         ResultSet rs = conn.getMetaData().getSchemas();
         while( rs.next() )
         {
            schemaName = rs.getString( rs.findColumn( "TABLE_SCHEM" ) );
            // The match ignores case, so "MelvaVo" and "MELVAVO" both count.
            if( schemaName.equalsIgnoreCase( "melvavo" ) )
            {
               found = true;
               break;
            }
         }
         rs.close();
      }
      catch( Exception e )
      {
         found = false;
      }
      finally
      {
         if( conn != null )
         {
            try
            {
               conn.close();
            }
            catch( SQLException e )
            {
            }
         }
      }
      return found;
   }

   /**
    * Startup failures propagate to the caller, while the schema check itself only returns true or
    * false.
    */
   public boolean initialize() throws Exception
   {
      startDatabase();
      return hasMelvaVoSchema();
   }

   public void shutdown() throws Exception
   {
      shutdownEmbedded();
   }

   public boolean isServerRunning()
   {
      try
      {
         // Any exception from creating the control or pinging it is reported as false.
         NetworkServerControl control = new NetworkServerControl();
         control.ping();
         return true;
      }
      catch( Exception e )
      {
         return false;
      }
   }

   public Connection connect() throws Exception
   {
      // Every connection passes create=true, so the first call creates MelvaVoDB if it does not
      // exist.
      return openConnection( "create=true;" );
   }

}
