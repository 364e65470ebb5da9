/*
 * Message text stamped with its creation time, optionally attributed to a host and user, and
 * carrying acknowledged and flagged marks.
 */
package MelvaVo;

import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class TimestampedMessage {

   private static final SimpleDateFormat TIME_FORMAT = new SimpleDateFormat("HH:mm:ss:SSS zzz");

   private String message;
   private String userName;
   private String hostName;
   private Date timestamp;
   /**
    * Starts false, as the constructor does not set it.
    */
   private boolean acknowledged;
   private boolean flagged;

   public TimestampedMessage(String message) {
      this.message = message;
      this.timestamp = new Date();
      this.flagged = false;
   }

   public String format() {
      // Example: a message "done" with a user set yields something like "14:03:07:125 EST (ws1 -
      // user1): done"; the host/user part appears only when userName is non-null, whatever
      // hostName holds.
      StringBuffer result = new StringBuffer(TIME_FORMAT.format(timestamp));
      if (userName != null) {
         result.append(MessageFormat.format(" ({0} - {1})", new Object[] { hostName, userName }));
      }
      result.append(": ").append(message);
      return result.toString();
   }

   public boolean isAcknowledged() {
      return acknowledged;
   }

   public void setAcknowledged(boolean acknowledged) {
      this.acknowledged = acknowledged;
   }

   public boolean isFlagged() {
      return flagged;
   }

   public void setFlagged(boolean flagged) {
      this.flagged = flagged;
   }

   public void setHostName(String hostName) {
      this.hostName = hostName;
   }

   public void setUserName(String userName) {
      this.userName = userName;
   }
}
