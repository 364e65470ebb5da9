package MelvaVo;

import com.syrobex.worklist.integration.OrderId;

/**
 * The session with the Softek Illuminate program for one IlluminateTool: it tells the program
 * which worklist order is selected and asks it to open a patient. The program's protocol is not
 * part of this code base, so this is a plain stand-in where the viewer talks to it: each message
 * to the program is only logged, and none is sent once the session is closed.
 */
public class IlluminateSession
{
   private final IlluminateTool tool;
   /**
    * Starts false; close sets it and nothing clears it, so a closed session stays silent.
    */
   private boolean closed;

   public IlluminateSession(IlluminateTool tool)
   {
      this.tool = tool;
   }

   public void orderSelected(OrderId orderId)
   {
      send("order selected", orderId);
   }

   public void orderDeselected(OrderId orderId)
   {
      send("order deselected", orderId);
   }

   public void openPatient(OrderId orderId)
   {
      send("open patient", orderId);
   }

   public void close()
   {
      // Only stops further messages; the tool is not told.
      closed = true;
   }

   private void send(String message, OrderId orderId)
   {
      // Messages sent after close are dropped silently rather than failing.
      if (!closed)
      {
         Log.trace("Softek Illuminate (port " + tool.getPort() + "): " + message + " " + orderId);
      }
   }
}
