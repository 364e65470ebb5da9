/*
 * Roster entry holding a Jid and an optional nickname in final fields. Its display name falls back
 * to the name part of the address, and equality and hashing cover both fields.
 */
package MelvaVo;

import StringUtilities.StringCheck;

import org.jivesoftware.smack.util.StringUtils;

public class RosterUser {
   private final Jid jid;
   private final String nickname;

   public RosterUser(Jid jid, String nickname) {
      this.jid = jid;
      this.nickname = nickname;
   }

   /**
    * Wraps the raw address string in a Jid.
    */
   public RosterUser(String jid, String nickname) {
      this(new Jid(jid), nickname);
   }

   public Jid getJidObject() {
      return this.jid;
   }

   public String getJidString() {
      return this.jid.getAddress();
   }

   public String getNickname() {
      return this.nickname;
   }

   /**
    * A blank nickname falls back to Smack's parseName on the address, so "user@host/res" shows as
    * "user".
    */
   public String getDisplayName() {
      return !StringCheck.isStringBlank(this.nickname) ? this.nickname : StringUtils.parseName(this.jid.getAddress());
   }

   /**
    * Uses the same two fields as equals, so equal users hash alike. Two entries with the same jid
    * but different nicknames are unequal.
    */
   @Override
   public int hashCode() {
      int result = 1;
      result = 31 * result + (this.nickname == null ? 0 : this.nickname.hashCode());
      result = 31 * result + (this.jid == null ? 0 : this.jid.hashCode());
      return result;
   }

   @Override
   public boolean equals(Object obj) {
      if (this == obj) {
         return true;
      } else if (obj == null) {
         return false;
      } else if (this.getClass() != obj.getClass()) {
         return false;
      } else {
         RosterUser other = (RosterUser)obj;
         if (this.nickname == null) {
            if (other.nickname != null) {
               return false;
            }
         } else if (!this.nickname.equals(other.nickname)) {
            return false;
         }

         if (this.jid == null) {
            if (other.jid != null) {
               return false;
            }
         } else if (!this.jid.equals(other.jid)) {
            return false;
         }

         return true;
      }
   }

   @Override
   public String toString() {
      // Prints only the jid address, not the nickname.
      return "[RosterUser jid: " + this.getJidString() + "]";
   }
}
