/*
 * Wraps one row of a directory search result as a roster contact. The constructor copies ten named
 * columns into final fields once, and the getters return them unchanged. Fields the row does not
 * supply, such as phone numbers, job function and session data, return null. Presence is always
 * reported as offline, so the entry never reflects live roster state.
 */
package MelvaVo;

import com.google.common.collect.Lists;
import com.syrobex.viewer.im.model.RosterPresence;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.jivesoftware.smack.packet.RosterPacket.ItemType;
import org.jivesoftware.smackx.ReportedData.Row;

public class DirectoryEntry implements RosterContact
{
   private final String firstName;
   private final String lastName;
   private final String middleName;
   private final String title;
   private final String department;
   private final String email;
   private final String role;
   private final String specialties;
   private final String fullName;
   private final String bareAddress;

   public DirectoryEntry(final Row row)
   {
      // Every field goes through readValue, so a missing or empty column leaves it null.
      this.bareAddress = readValue(row, "bare-address");
      this.firstName = readValue(row, "first-name");
      this.lastName = readValue(row, "last-name");
      this.middleName = readValue(row, "middle-name");
      this.title = readValue(row, "title");
      this.department = readValue(row, "department");
      this.email = readValue(row, "email");
      this.role = readValue(row, "primary-role-name");
      this.specialties = readValue(row, "specialties");
      this.fullName = readValue(row, "full-name");
   }

   @Override
   public String getBareAddress()
   {
      return this.bareAddress;
   }

   @Override
   public String getFirstName()
   {
      return this.firstName;
   }

   @Override
   public String getLastName()
   {
      return this.lastName;
   }

   @Override
   public String getFullName()
   {
      return this.fullName;
   }

   @Override
   public String getMiddleName()
   {
      return this.middleName;
   }

   public String getTitle()
   {
      return this.title;
   }

   @Override
   public String getDepartment()
   {
      return this.department;
   }

   @Override
   public String getEmail()
   {
      return this.email;
   }

   /**
    * Group and primary role both return the primary-role-name value.
    */
   @Override
   public String getGroup()
   {
      return this.role;
   }

   @Override
   public String getPrimaryRole()
   {
      return this.role;
   }

   @Override
   public List getSpecialties()
   {
      // A missing specialties column gives a new empty list rather than null.
      if (this.specialties == null)
      {
         return Lists.newArrayList();
      }
      // Splits on single spaces into a fixed-size list, so "a  b" gives "a", "" and "b".
      return Arrays.asList(this.specialties.split(" "));
   }

   @Override
   public String getAddress()
   {
      return null;
   }

   @Override
   public List getChattableJids()
   {
      // Always returns one Jid built from the bare address, even when that address is null.
      return Lists.newArrayList(new Jid(this.bareAddress));
   }

   @Override
   public RosterPresence getComputedRosterPresence()
   {
      return RosterPresence.OFFLINE;
   }

   @Override
   public String getPhoneNumber1()
   {
      return null;
   }

   @Override
   public String getPhoneNumber2()
   {
      return null;
   }

   @Override
   public RosterPresence getRosterPresence(final Jid jid)
   {
      return null;
   }

   @Override
   public String getSessionLocation()
   {
      return null;
   }

   @Override
   public String getSessionPhoneNumber()
   {
      return null;
   }

   @Override
   public ItemType getSubscriptionType()
   {
      return null;
   }

   @Override
   public String getJobFunction()
   {
      return null;
   }

   private String readValue(final Row row, final String name)
   {
      final Iterator values = row.getValues(name);
      if (values == null)
      {
         return null;
      }
      if (!values.hasNext())
      {
         return null;
      }
      // Only the first value of a multi-valued column is kept.
      return (String)values.next();
   }
}
