/*
 * Represents a DIMSE command set as a DicomObject whose elements are addressed by small integer
 * indices. Its typed accessors box ints into Integer on write, and on read they unbox the value or
 * throw DicomException. SOP classes are stored as UID strings but passed in and out as int
 * constants, translated both ways through UID. Static factories build each request through
 * newReqCommand and each response through newResCommand. A response copies the request's message
 * ID into its response message ID and carries the request's SOP class and instance across, so the
 * request must already hold those elements. A missing required element raises DicomException with
 * a message built by errorString from the DDict description.
 */
package com.garberex.dicom.network;

import com.garberex.dicom.DDict;
import com.garberex.dicom.DicomException;
import com.garberex.dicom.DicomObject;
import com.garberex.dicom.IllegalValueException;
import com.garberex.dicom.UID;
import com.garberex.dicom.UnknownUIDException;

public class Command extends DicomObject {

   // definition derived from elements of (0000,0100) Command Field
   public final static int N_EVENT_REPORT_REQUEST = 0x0100;

   /**
    * Each response code is its request code with bit 0x8000 set, e.g. N_EVENT_REPORT_REQUEST
    * 0x0100 pairs with N_EVENT_REPORT_RESPONSE 0x8100; C_CANCEL_REQUEST has no response code.
    */
   public final static int N_EVENT_REPORT_RESPONSE = 0x8100;

   public final static int N_GET_REQUEST = 0x0110;

   public final static int N_GET_RESPONSE = 0x8110;

   public final static int N_SET_REQUEST = 0x0120;

   public final static int N_SET_RESPONSE = 0x8120;

   public final static int N_ACTION_REQUEST = 0x0130;

   public final static int N_ACTION_RESPONSE = 0x8130;

   public final static int N_CREATE_REQUEST = 0x0140;

   public final static int N_CREATE_RESPONSE = 0x8140;

   public final static int N_DELETE_REQUEST = 0x0150;

   public final static int N_DELETE_RESPONSE = 0x8150;

   public final static int C_STORE_REQUEST = 0x0001;

   public final static int C_STORE_RESPONSE = 0x8001;

   public final static int C_GET_REQUEST = 0x0010;

   public final static int C_GET_RESPONSE = 0x8010;

   public final static int C_FIND_REQUEST = 0x0020;

   public final static int C_FIND_RESPONSE = 0x8020;

   public final static int C_MOVE_REQUEST = 0x0021;

   public final static int C_MOVE_RESPONSE = 0x8021;

   public final static int C_ECHO_REQUEST = 0x0030;

   public final static int C_ECHO_RESPONSE = 0x8030;

   public final static int C_CANCEL_REQUEST = 0x0FFF;

   // definition derived from elements of (0000,0700) Priority
   public final static int MEDIUM_PRIORITY = 0x0000;

   public final static int HIGH_PRIORITY = 0x0001;

   public final static int LOW_PRIORITY = 0x0002;

   /**
    * Package-private, so code outside this package gets commands from the create factories;
    * DimseReader builds an empty one and fills it by reading from a stream.
    */
   Command() {
   }

   // message control header elements
   public int getCommandType() throws DicomException {
      // Required element: throws DicomException when it is absent instead of returning a default.
      return parseAsInt(3);
   }

   public void setCommandType(int cmdField) throws DicomException {
      set(3, new Integer(cmdField));
   }

   public int getMessageID() throws DicomException {
      return parseAsInt(4);
   }

   public void setMessageID(int messageID) throws DicomException {
      set(4, new Integer(messageID));
   }

   public int getResponseMessageID() throws DicomException {
      return parseAsInt(5);
   }

   public void setResponseMessageID(int msgID) throws DicomException {
      set(5, new Integer(msgID));
   }

   public int getStatus() throws DicomException {
      return parseAsInt(9);
   }

   public void setStatus(int status) throws DicomException {
      set(9, new Integer(status));
   }

   /**
    * Reads the stored UID string and maps it back to its UID constant through parseAsSOPClass.
    */
   public int getAffectedSOPClass() throws DicomException {
      return parseAsSOPClass(1);
   }

   /**
    * Stores the UID string that UID.getUIDEntry finds for the int constant; an
    * IllegalValueException from that lookup is rethrown as a DicomException with the original as
    * its cause, so callers handle only DicomException.
    */
   public void setAffectedSOPClass(int sopClass) throws DicomException {
	   try
	   {
		   set(1,
				   UID.getUIDEntry(sopClass).getValue());
	   }
	   catch (IllegalValueException e)
	   {
		   DicomException de = new DicomException( e + "" );
		   de.initCause(e);
		   throw de;
	   }
   }

   /**
    * Same translation as getAffectedSOPClass but on element 2; the N-GET, N-SET, N-ACTION and
    * N-DELETE response factories read the request's class from here.
    */
   public int getRequestedSOPClass() throws DicomException {
      return parseAsSOPClass(2);
   }

   public void setRequestedSOPClass(int sopClass) throws DicomException  {
	   try
		   {
		      set(2,
		            UID.getUIDEntry(sopClass).getValue());
		   }
	   catch ( IllegalValueException e)
	   {
		   DicomException de = new DicomException( e + "" );
		   de.initCause(e);
		   throw de; 
	   }
   }

   /**
    * Requested and affected instance UIDs are separate elements (14 and 13); several response
    * factories move a request's requested instance into the response's affected instance.
    */
   public String getAffectedSOPInstance() throws DicomException {
      return parseAsString(13);
   }

   public void setRequestedSOPInstance(String uid) throws DicomException {
      set(14, uid);
   }
  
   public String getRequestedSOPInstance() throws DicomException {
	  return parseAsString(14);
   }
    
   public void setAffectedSOPInstance(String uid) throws DicomException {
      set(13, uid);
   }

   /**
    * Writes the marker the other way round from the parameter: false stores 0x0101 and true stores
    * 0x0000.
    */
   public void hasData(boolean setFag) throws DicomException {
      if (!setFag) {
         set(8, new Integer(0x0101));
      } else {
         set(8, new Integer(0x0000));
      }
   }

   /**
    * Any value other than 0x0101 counts as data present, so 0x0000 or any other number yields
    * true; an absent element throws rather than defaulting.
    */
   public boolean hasData() throws DicomException {
      Object obj = get(8);
      if (obj == null) {
         throw new DicomException(errorString(8, "tag value missing"));
      }
      return ((Integer) obj).intValue() != 0x0101;
   }

   // (0000,0700) Priority      
   public int getPriority() throws DicomException {
      return parseAsInt(7);
   }

   public void setPriority(int prio) throws DicomException {
      set(7, new Integer(prio));
   }

   // (0000,1030) Move Originator Application Entity Title
   public String getMoveOriginatorAE() throws DicomException {
      return parseAsString(23);
   }

   public void setMoveOriginatorAE(String aeTitle) throws DicomException {
      set(23, aeTitle);
   }

   // (0000,1020)..(0000,1023) remaining, completed, failed, warning suboperations
   public int getRemainingSuboperations() throws DicomException {
      // Optional element: callers get -1 rather than an exception when no count was set, and the
      // same holds for the other three sub-operation getters.
      return parseAsInt(19, false);
   }

   public void setRemainingSuboperations(int nr) throws DicomException {
      set(19, new Integer(nr));
   }

   public int getCompletedSuboperations() throws DicomException {
      return parseAsInt(20, false);
   }

   public void setCompletedSuboperations(int nr) throws DicomException {
      set(20, new Integer(nr));
   }

   public int getFailedSuboperations() throws DicomException {
      return parseAsInt(21, false);
   }

   public void setFailedSuboperations(int nr) throws DicomException {
      set(21, new Integer(nr));
   }

   public int getWarningSuboperations() throws DicomException {
      return parseAsInt(22, false);
   }

   public void setWarningSuboperations(int nr) throws DicomException {
      set(22, new Integer(nr));
   }

   // (0000,1031)
   public int getMoveOriginatorID() throws DicomException {
      // Required, unlike the sub-operation counts; the value is written by
      // setMoveOriginatorMessageID.
      return parseAsInt(24);
   }

   public void setMoveOriginatorMessageID(int nr) throws DicomException {
      set(24, new Integer(nr));
   }

   // (0000,0600)
   public void setMoveDestination(String AEtitle) throws DicomException {
      set(6, AEtitle);
   }

   //(0000,1002)
   public int getEventTypeID() throws DicomException {
      // Optional like the sub-operation counts: returns -1 when absent, as getActionTypeID does
      // too.
      return parseAsInt(15,false);
   }

   public void setEventTypeID(int eventTypeID) throws DicomException {
      set(15, new Integer(eventTypeID));
   }

   //(0000,1008)
   public int getActionTypeID() throws DicomException {
      return parseAsInt(18,false);
   }

   public void setActionTypeID(int actionTypeID) throws DicomException {
      set(18, new Integer(actionTypeID));
   }

   // high level commands
   public String getCommandName() throws DicomException {
      // Reads the command field, which must be present, and maps each of the 23 constants to its
      // hyphenated name, e.g. 0x8001 gives "C-STORE-RESPONSE"; any other value throws
      // DicomException.
      int cmdField = getCommandType();
      switch (cmdField) {
         case C_ECHO_REQUEST:
            return "C-ECHO-REQUEST";
         case C_ECHO_RESPONSE:
            return "C-ECHO-RESPONSE";
         case C_STORE_REQUEST:
            return "C-STORE-REQUEST";
         case C_STORE_RESPONSE:
            return "C-STORE-RESPONSE";
         case C_FIND_REQUEST:
            return "C-FIND-REQUEST";
         case C_FIND_RESPONSE:
            return "C-FIND-RESPONSE";
         case C_CANCEL_REQUEST:
            return "C-CANCEL-REQUEST";
         case C_GET_REQUEST:
            return "C-GET-REQUEST";
         case C_GET_RESPONSE:
            return "C-GET-RESPONSE";
         case C_MOVE_REQUEST:
            return "C-MOVE-REQUEST";
         case C_MOVE_RESPONSE:
            return "C-MOVE-RESPONSE";
         case N_ACTION_REQUEST:
            return "N-ACTION-REQUEST";
         case N_ACTION_RESPONSE:
            return "N-ACTION-RESPONSE";
         case N_CREATE_REQUEST:
            return "N-CREATE-REQUEST";
         case N_CREATE_RESPONSE:
            return "N-CREATE-RESPONSE";
         case N_DELETE_REQUEST:
            return "N-DELETE-REQUEST";
         case N_DELETE_RESPONSE:
            return "N-DELETE-RESPONSE";
         case N_EVENT_REPORT_REQUEST:
            return "N-EVENT-REPORT-REQUEST";
         case N_EVENT_REPORT_RESPONSE:
            return "N-EVENT-REPORT-RESPONSE";
         case N_GET_REQUEST:
            return "N-GET-REQUEST";
         case N_GET_RESPONSE:
            return "N-GET-RESPONSE";
         case N_SET_REQUEST:
            return "N-SET-REQUEST";
         case N_SET_RESPONSE:
            return "N-SET-RESPONSE";
         default:
            throw new DicomException("Unknown command field: "
                  + cmdField);
      }
   }

   /*
    * Factory helpers shared by the create methods below; N-GET, N-SET,
    * N-ACTION and N-DELETE requests carry a requested instead of an
    * affected SOP class.
    */
   private static Command newReqCommand(int command, int msgId, 
         boolean hasData, int affectedSOPClass) throws DicomException {
      Command tmp = new Command();
      tmp.setCommandType(command);
      tmp.hasData(hasData);
      tmp.setMessageID(msgId);
      // Example: N_GET_REQUEST (0x0110) takes the first branch and writes element 2, while
      // C_STORE_REQUEST falls to default and writes element 1.
      switch (command) {
         case N_GET_REQUEST:
         case N_SET_REQUEST:
         case N_ACTION_REQUEST:
         case N_DELETE_REQUEST:
            tmp.setRequestedSOPClass(affectedSOPClass);
            break;
         default:
            tmp.setAffectedSOPClass(affectedSOPClass);
      }
      return tmp;
   }

   private static Command newResCommand(int command, int msgId, boolean hasData,
         int affectedSOPClass) throws DicomException {
      // A response always carries the class as affected SOP class and puts the request's message
      // ID into the response message ID element, leaving its own message ID unset.
      Command tmp = new Command();
      tmp.setCommandType(command);
      tmp.hasData(hasData);
      tmp.setResponseMessageID(msgId);
      tmp.setAffectedSOPClass(affectedSOPClass);
      return tmp;
   }

   public static Command createCEchoReq(int msgId, int sopClassUID)
         throws DicomException {
      return newReqCommand(C_ECHO_REQUEST, msgId, false, sopClassUID);
   }

   public static Command createCEchoRes(Command req, int status)
         throws DicomException {
      // The request must hold a message ID and an affected class; if either is missing, its getter
      // throws before any response is returned.
      Command res = newResCommand(C_ECHO_RESPONSE, req.getMessageID(), false,
            req.getAffectedSOPClass());
      res.setStatus(status);
      return res;
   }

   public static Command createCStoreReq(int msgId, int classID, int priority,
         String instanceID) throws DicomException {
      // C-STORE requests are always flagged as carrying a dataset; instance and priority are added
      // after the shared fields.
      Command tmp = newReqCommand(C_STORE_REQUEST, msgId, true, classID);
      tmp.setAffectedSOPInstance(instanceID);
      tmp.setPriority(priority);
      return tmp;
   }

   public static Command createCStoreRes(Command xfrReq, int status)
         throws DicomException {
      // Also echoes the request's affected instance UID; the response is flagged as carrying no
      // dataset.
      Command tmp = newResCommand(C_STORE_RESPONSE, xfrReq.getMessageID(),
            false, xfrReq.getAffectedSOPClass());
      tmp.setAffectedSOPInstance(xfrReq.getAffectedSOPInstance());
      tmp.setStatus(status);
      return tmp;
   }

   public static Command createCFindReq(int msgId, int classID, int priority)
         throws DicomException {
      Command tmp = newReqCommand(C_FIND_REQUEST, msgId, true, classID);
      tmp.setPriority(priority);
      return tmp;
   }

   public static Command createCFindRes(Command findReq, int status,
         boolean hasData) throws DicomException {
      // The data flag comes from the caller here instead of being fixed, as it also does for the
      // get and move responses.
      Command tmp = newResCommand(C_FIND_RESPONSE, findReq.getMessageID(),
            hasData, findReq.getAffectedSOPClass());
      tmp.setStatus(status);
      return tmp;
   }

   public static Command createCCancel(Command callReq) throws DicomException {
      // Built directly rather than through newReqCommand, so it carries no SOP class and no
      // message ID of its own; the cancelled request's message ID goes into the response message
      // ID element.
      Command tmp = new Command();
      tmp.setCommandType(C_CANCEL_REQUEST);
      tmp.hasData(false);
      tmp.setResponseMessageID(callReq.getMessageID());
      return tmp;
   }

   public static Command createCGetReq(int msgId, int classID, int priority)
         throws DicomException {
      Command tmp = newReqCommand(C_GET_REQUEST, msgId, true, classID);
      tmp.setPriority(priority);
      return tmp;
   }

   public static Command createCGetRes(Command getReq, int status,
         boolean hasData) throws DicomException {
      Command tmp = newResCommand(C_GET_RESPONSE, getReq.getMessageID(),
            hasData, getReq.getAffectedSOPClass());
      tmp.setStatus(status);
      return tmp;
   }

   public static Command createCMoveReq(int msgId, int classID, int priority,
         String moveDest) throws DicomException {
      Command tmp = newReqCommand(C_MOVE_REQUEST, msgId, true, classID);
      tmp.setPriority(priority);
      tmp.setMoveDestination(moveDest);
      return tmp;
   }

   public static Command createCMoveRes(Command getReq, int status,
         boolean hasData) throws DicomException {
      Command tmp = newResCommand(C_MOVE_RESPONSE, getReq.getMessageID(),
            hasData, getReq.getAffectedSOPClass());
      tmp.setStatus(status);
      return tmp;
   }

   public static Command createNEventReportReq(int msgID, int classID,
         String InstanceID, int eventTypeID, boolean hasData) throws DicomException {
      // The data flag is chosen by the caller, and the instance goes into the affected element,
      // matching newReqCommand's use of the affected class for this command.
      Command tmp = newReqCommand(N_EVENT_REPORT_REQUEST, msgID, hasData, classID);
      tmp.setAffectedSOPInstance(InstanceID);
      tmp.setEventTypeID(eventTypeID);
      return tmp;
   }

   public static Command createNEventReportRes(Command EventReportReq,
         int status, boolean hasData ) throws DicomException {
      Command tmp = newResCommand(N_EVENT_REPORT_RESPONSE, EventReportReq
            .getMessageID(), hasData, EventReportReq.getAffectedSOPClass());
      tmp.setStatus(status);
      tmp.hasData( hasData );
      return tmp;
   }


   public static Command createNGetReq(int msgID, int classID,
         String InstanceID) throws DicomException {
      // newReqCommand puts the class in the requested element for N_GET_REQUEST, so the instance
      // also goes into the requested element, and no dataset is flagged.
      Command tmp = newReqCommand(N_GET_REQUEST, msgID, false, classID);
      tmp.setRequestedSOPInstance(InstanceID);
      return tmp;  
   }

   public static Command createNGetRes(Command NGetReq, int status, 
		 boolean hasData) throws DicomException {
      // Reads class and instance from the request's requested elements and writes them as affected
      // ones, matching where createNGetReq stored them; a request built without them throws for
      // the missing element.
      Command tmp = newResCommand(N_GET_RESPONSE, NGetReq
            .getMessageID(), hasData, NGetReq.getRequestedSOPClass());
      tmp.setAffectedSOPInstance(NGetReq.getRequestedSOPInstance());
      tmp.setStatus(status);
      return tmp;
   }


   public static Command createNSetReq(int msgID, int classID,
         String InstanceID) throws DicomException {
      Command tmp = newReqCommand(N_SET_REQUEST, msgID, false, classID);
      tmp.setRequestedSOPInstance(InstanceID);
      return tmp;  
   }

   public static Command createNSetRes(Command NSetReq, int status, 
		 boolean hasData) throws DicomException {
      Command tmp = newResCommand(N_SET_RESPONSE, NSetReq
            .getMessageID(), hasData, NSetReq.getRequestedSOPClass());
      tmp.setAffectedSOPInstance(NSetReq.getRequestedSOPInstance());
      tmp.setStatus(status);
      return tmp;
   }

 
   public static Command createNActionReq(int msgID, int classID,
         String InstanceID, int actionTypeID, boolean hasData ) throws DicomException {
      Command tmp = newReqCommand(N_ACTION_REQUEST, msgID, hasData, classID);
      tmp.setRequestedSOPInstance(InstanceID);
      tmp.setActionTypeID(actionTypeID);
      return tmp;  
   }

   public static Command createNActionRes(Command NActionReq,
         int status, boolean hasData) throws DicomException {
      Command tmp = newResCommand(N_ACTION_RESPONSE, NActionReq
            .getMessageID(), hasData, NActionReq.getRequestedSOPClass());
      tmp.setAffectedSOPInstance(NActionReq.getRequestedSOPInstance());
      tmp.setStatus(status);
      return tmp;
   }

   public static Command createNCreateReq(int msgID, int classID,
         String InstanceID, boolean hasData ) throws DicomException {
      Command tmp = newReqCommand(N_CREATE_REQUEST, msgID, hasData, classID);
      tmp.setAffectedSOPInstance(InstanceID);
      return tmp;  
   }

   public static Command createNCreateRes(Command NCreateReq,
         int status, boolean hasData ) throws DicomException {
      // N-CREATE requests store class and instance as affected, so this response copies the
      // affected elements instead of the requested ones.
      Command tmp = newResCommand(N_CREATE_RESPONSE, NCreateReq
            .getMessageID(), hasData, NCreateReq.getAffectedSOPClass());
      tmp.setAffectedSOPInstance(NCreateReq.getAffectedSOPInstance());
      tmp.setStatus(status);
      return tmp;
   }

   public static Command createNDeleteReq(int msgID, int classID,
         String InstanceID) throws DicomException {
      Command tmp = newReqCommand(N_DELETE_REQUEST, msgID, false, classID);
      tmp.setRequestedSOPInstance(InstanceID);
      return tmp;  
   }

   public static Command createNDeleteRes(Command NDeleteReq,
         int status) throws DicomException {
      // Always flagged as carrying no dataset, since this factory takes no data flag.
      Command tmp = newResCommand(N_DELETE_RESPONSE, NDeleteReq
            .getMessageID(), false, NDeleteReq.getRequestedSOPClass());
      tmp.setAffectedSOPInstance(NDeleteReq.getRequestedSOPInstance());
      tmp.setStatus(status);
      return tmp;
   }

   // helper methods for parsing command elements

   private int parseAsInt(int tag) throws DicomException {
      // Shorthand for a required element.
      return parseAsInt(tag, true);
   }

   /**
    * Example: with the element absent, required true throws with errorString's message, and
    * required false returns -1; a present element must hold an Integer or the cast fails.
    */
   private int parseAsInt(int tag, boolean required) throws DicomException {
      Object obj = get(tag);
      if (obj != null) {
         return ((Integer) obj).intValue();
      } else if (required)
         throw new DicomException(errorString(tag, "tag value missing"));
      else {
         return -1;
      }
   }

   private String parseAsString(int tag) throws DicomException {
      Object obj = get(tag);
      if (obj != null) {
         return (String) obj;
      }
      // Reached only when the element is absent; a present value must be a String.
      throw new DicomException(errorString(tag, "tag value missing"));
   }

   private int parseAsSOPClass(int tag) throws DicomException {
      Object obj = get(tag);
      if (obj != null) {
         try {
            // Maps the stored UID string back to its int constant, the reverse of the setters; an
            // unknown UID becomes a DicomException that quotes the string.
            return UID.getUIDEntry(((String) obj)).getConstant();
         } catch (UnknownUIDException e) {
            throw new DicomException("SOP Class/Meta SOP Class '" 
                  + obj + "' not found in dictionary");
         }
      }
      throw new DicomException(errorString(tag, "tag value missing"));
   }

   /**
    * Builds e.g. "unable to extract <description> tag value from command: tag value missing",
    * taking the description from DDict for the element index; a null suffix drops the colon part.
    */
   private String errorString(int elem, String suffix) {
      StringBuffer ret = new StringBuffer();
      ret.append("unable to extract ");
      ret.append(DDict.getDescription(elem));
      ret.append(" tag value from command");
      if (suffix != null) {
         ret.append(": ");
         ret.append(suffix);
      }
      return ret.toString();
   }
}
