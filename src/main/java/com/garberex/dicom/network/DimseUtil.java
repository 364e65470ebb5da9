/*
 * Builds and reads DIMSE command sets held in a DicomObject, using small integer keys. Each create
 * method makes a new DicomObject and stores the command code from the constants below under key 3.
 * It also stores the message ID (requests, key 4) or the ID being answered (responses, key 5), a
 * data-set flag under key 8, and the fields that command needs. The get methods read the same keys
 * back, so a builder and its getter must agree on each key. The only shared state is the static
 * command-name table, which the class initializer fills once and which is only read afterwards.
 */
package com.garberex.dicom.network;

import com.garberex.dicom.DicomException;
import com.garberex.dicom.DicomObject;
import com.garberex.dicom.IllegalValueException;
import com.garberex.dicom.UID;
import com.garberex.dicom.UnknownUIDException;

import java.util.Hashtable;

/**
 * All members are static and no instance state is kept; the only mutable field is the name table
 * below.
 */
public class DimseUtil {

    /**
     * Command codes stored under key 3 by the builders and returned by getCommandType. For every
     * request/response pair below, the response value is the request value plus 32768:
     * N-EVENT-REPORT 256 + 32768 = 33024, C-STORE 1 + 32768 = 32769.
     */
    public static final int N_EVENT_REPORT_REQUEST = 256;
    public static final int N_EVENT_REPORT_RESPONSE = 33024;
    public static final int N_GET_REQUEST = 272;
    public static final int N_GET_RESPONSE = 33040;
    public static final int N_SET_REQUEST = 288;
    public static final int N_SET_RESPONSE = 33056;
    public static final int N_ACTION_REQUEST = 304;
    public static final int N_ACTION_RESPONSE = 33072;
    public static final int N_CREATE_REQUEST = 320;
    public static final int N_CREATE_RESPONSE = 33088;
    public static final int N_DELETE_REQUEST = 336;
    public static final int N_DELETE_RESPONSE = 33104;
    public static final int C_STORE_REQUEST = 1;
    public static final int C_STORE_RESPONSE = 32769;
    public static final int C_GET_REQUEST = 16;
    public static final int C_GET_RESPONSE = 32784;
    public static final int C_FIND_REQUEST = 32;
    public static final int C_FIND_RESPONSE = 32800;
    public static final int C_MOVE_REQUEST = 33;
    public static final int C_MOVE_RESPONSE = 32801;
    public static final int C_ECHO_REQUEST = 48;
    public static final int C_ECHO_RESPONSE = 32816;
    /**
     * This code has no matching response constant, and createCancelRequest is the only builder
     * that uses it.
     */
    public static final int C_CANCEL_FIND_REQUEST = 4095;

    // Priority
    public static final int MEDIUM_PRIORITY = 0;

    /**
     * None of the priority values is checked in this class. Builders store the caller's priority
     * under key 7 as given, and getPriority returns whatever integer is there.
     */
    public static final int HIGH_PRIORITY = 1;
    public static final int LOW_PRIORITY = 2;
    /**
     * Shared values for key 8: every builder that sets key 8 stores one of these two instances.
     * dataPresent treats only 257 as no data, so any other stored value reads as data present, not
     * just 0.
     */
    private static final Integer DATA = new Integer( 0 );
    private static final Integer NO_DATA = new Integer( 257 );

    /**
     * Maps an Integer command code to its display name. It must stay declared above the static
     * block, because static initializers run in text order; moved below it, putName would find a
     * null table.
     */
    private static Hashtable commandNames = new Hashtable();

    static {
        // N-
        putName( N_EVENT_REPORT_REQUEST, "N-EVENT-REPORT-REQUEST" );
        putName( N_EVENT_REPORT_RESPONSE, "N-EVENT-REPORT-RESPONSE" );
        putName( N_GET_REQUEST, "N-GET-REQUEST" );
        putName( N_GET_RESPONSE, "N-GET-RESPONSE" );
        putName( N_SET_REQUEST, "N-SET-REQUEST" );
        putName( N_SET_RESPONSE, "N-SET-RESPONSE" );
        putName( N_ACTION_REQUEST, "N-ACTION-REQUEST" );
        putName( N_ACTION_RESPONSE, "N-ACTION-RESPONSE" );
        putName( N_CREATE_REQUEST, "N-CREATE-REQUEST" );
        putName( N_CREATE_RESPONSE, "N-CREATE-RESPONSE" );
        putName( N_DELETE_REQUEST, "N-DELETE-REQUEST" );
        putName( N_DELETE_RESPONSE, "N-DELETE-RESPONSE" );
        // C-
        putName( C_STORE_REQUEST, "C-STORE-REQUEST" );
        putName( C_STORE_RESPONSE, "C-STORE-RESPONSE" );
        putName( C_GET_REQUEST, "C-GET-REQUEST" );
        putName( C_GET_RESPONSE, "C-GET-RESPONSE" );
        putName( C_FIND_REQUEST, "C-FIND-REQUEST" );
        putName( C_FIND_RESPONSE, "C-FIND-RESPONSE" );
        putName( C_MOVE_REQUEST, "C-MOVE-REQUEST" );
        putName( C_MOVE_RESPONSE, "C-MOVE-RESPONSE" );
        putName( C_ECHO_REQUEST, "C-ECHO-REQUEST" );
        putName( C_ECHO_RESPONSE, "C-ECHO-RESPONSE" );
        // Every public command constant is registered here, so getCommandName returns null only
        // for codes outside this set.
        putName( C_CANCEL_FIND_REQUEST, "C-CANCEL-FIND-REQUEST" );
    }

    /**
     * Integer equality and hashing go by value, so the new Integer built in getCommandName finds
     * the entry stored here. Registering a code twice replaces the earlier name.
     */
    private static final void putName( int command, String name ) {
        commandNames.put( new Integer( command ), name );
    }

    /**
     * Returns null for an unregistered code: getCommandName(2) is null, while
     * getCommandName(33024) gives N-EVENT-REPORT-RESPONSE.
     */
    public static String getCommandName( int c ) {
        return (String)commandNames.get( new Integer( c ) );
    }

    // ------ General ------

    public static int getCommandType( DicomObject dcm )
            throws IllegalValueException {
        // Key 3 is where every builder stores the command code, so an object from
        // createFindRequest yields 32. A non-Integer value under key 3 ends in ClassCastException
        // rather than IllegalValueException.
        Integer result = (Integer)dcm.get( 3 );
        if ( result == null )
            throw new IllegalValueException(
                    "dicomset is not a DIMSE command" );
        return result.intValue();
    }

    public static int getMessageID( DicomObject dcm )
            throws IllegalValueException {
        // Only request builders set key 4, so this throws on any response built here. Use
        // getMessageIDBeingRespondedTo for responses.
        Integer result = (Integer)dcm.get( 4 );
        if ( result == null )
            throw new IllegalValueException(
                    "dicomset does not contain MessageID tag" );
        return result.intValue();
    }

    public static int getMessageIDBeingRespondedTo( DicomObject dcm )
            throws IllegalValueException {
        // Key 5 is set by every response builder and also by createCancelRequest. It throws on the
        // other requests built here.
        Integer result = (Integer)dcm.get( 5 );
        if ( result == null )
            throw new IllegalValueException(
                    "dicomset does not contain MessageIDBeingRespondedTo tag" );
        return result.intValue();
    }

    public static int getPriority( DicomObject dcm )
            throws IllegalValueException {
        // Key 7 is set only by createMoveRequest, createCGetRequest, createStoreRequest and
        // createFindRequest. The other builders never write key 7, so on their objects this
        // throws.
        Integer result = (Integer)dcm.get( 7 );
        if ( result == null )
            throw new IllegalValueException(
                    "dicomset does not contain Priority tag" );
        return result.intValue();
    }

    public static int getAffectedSOPClass( DicomObject dcm )
            throws IllegalValueException, UnknownUIDException {
        // Does the reverse of the builders' class conversion: the UID string under key 1 is looked
        // up and its int constant is returned. Unlike the Integer getters, there is no presence
        // check. The N-GET, N-SET, N-ACTION and N-DELETE requests keep their class under key 2, so
        // for those objects the call reaches UID.getUIDEntry with whatever key 1 holds.
        return UID.getUIDEntry( (String)dcm.get( 1 ) ).getConstant();
    }

    public static String getAffectedSOPInstance( DicomObject dcm )
            throws IllegalValueException {
        // Returns key 13 as stored, with no presence check. Response builders write key 13 only
        // when an instance was passed.
        return (String)dcm.get( 13 );
    }

    public static int getRequestedSOPClass( DicomObject dcm )
            throws IllegalValueException, UnknownUIDException {
        // Reads key 2, which only the N-GET, N-SET, N-ACTION and N-DELETE request builders set. On
        // any other object the lookup gets no value from this class.
        return UID.getUIDEntry( (String)dcm.get( 2 ) ).getConstant();
    }

    public static String getRequestedSOPInstance( DicomObject dcm )
            throws IllegalValueException, UnknownUIDException {
        // Reads key 14, written only by the same four request builders, and returns it without a
        // presence check.
        return (String)dcm.get( 14 );
    }

    public static boolean dataPresent( DicomObject dcm )
            throws IllegalValueException {
        // Every builder sets key 8 except createCancelRequest, so this throws on a cancel request.
        // An object from createSetRequest holds DATA (0) and yields true; one from
        // createDeleteRequest holds NO_DATA (257) and yields false.
        Integer result = (Integer)dcm.get( 8 );
        if ( result == null )
            throw new IllegalValueException( "no DataSetType tag in dicomobject" );
        return ( result.intValue() == 257 ) ? false : true;
    }

    // ------ Create ------

    public static DicomObject createEventReportRequest( Integer messageID,
            Integer affectedSOPClass, String affectedSOPInstance,
            boolean dataPresent, Integer eventTypeId ) throws DicomException,
            IllegalValueException {
        // Request builders convert the class without a null check, so a null class argument fails
        // with NullPointerException at intValue(). Response builders instead skip key 1 when the
        // class is null.
        DicomObject dcm = new DicomObject();
        dcm.set( 3, new Integer( N_EVENT_REPORT_REQUEST ) );
        dcm.set( 1, UID.getUIDEntry( affectedSOPClass.intValue() )
                .getValue() );
        dcm.set( 4, messageID );
        // Only the flag is stored under key 8; the object built here holds command fields and no
        // data set.
        if ( dataPresent ) {
            dcm.set( 8, DATA );
        } else {
            dcm.set( 8, NO_DATA );
        }
        dcm.set( 13, affectedSOPInstance );
        dcm.set( 15, eventTypeId );
        return dcm;
    }

    public static DicomObject createEventReportResponse(
            Integer messageIDBeingRespondedTo, Integer affectedSOPClass,
            String affectedSOPInstance, boolean dataPresent, Integer status,
            Integer eventTypeId ) throws DicomException, IllegalValueException {
        DicomObject dcm = new DicomObject();
        // Response builders skip the class, the instance and the type id when they are null. Keys
        // 3, 5, 8 and the status under key 9 are always written.
        if ( affectedSOPClass != null ) {
            dcm.set( 1, UID.getUIDEntry( affectedSOPClass.intValue() )
                    .getValue() );
        }
        dcm.set( 3, new Integer( N_EVENT_REPORT_RESPONSE ) );
        dcm.set( 5, messageIDBeingRespondedTo );
        if ( dataPresent ) {
            dcm.set( 8, DATA );
        } else {
            dcm.set( 8, NO_DATA );
        }
        if ( affectedSOPInstance != null ) {
            dcm.set( 13, affectedSOPInstance );
        }
        if ( eventTypeId != null ) {
            dcm.set( 15, eventTypeId );
        }
        dcm.set( 9, status );
        return dcm;
    }

    public static DicomObject createNGetRequest( Integer messageID,
            Integer requestedSOPClass, String requestedSOPInstance,
            int[] tags ) throws DicomException, IllegalValueException {
        DicomObject dcm = new DicomObject();
        // N-GET, N-SET, N-ACTION and N-DELETE requests store the class under key 2 and the
        // instance under key 14, the keys getRequestedSOPClass and getRequestedSOPInstance read.
        // N-EVENT-REPORT and N-CREATE requests use keys 1 and 13 instead.
        dcm.set( 2, UID.getUIDEntry( requestedSOPClass.intValue() )
                .getValue() );
        dcm.set( 3, new Integer( N_GET_REQUEST ) );
        dcm.set( 4, messageID );
        // N-GET requests are always flagged as having no data set.
        dcm.set( 8, NO_DATA );
        dcm.set( 14, requestedSOPInstance );
        return dcm;
    }

    public static DicomObject createNGetResponse( Integer messageIDBeingRespondedTo,
            Integer affectedSOPClass, String affectedSOPInstance,
            boolean dataPresent, Integer status ) throws DicomException,
            IllegalValueException {
        DicomObject dcm = new DicomObject();
        if ( affectedSOPClass != null ) {
            // The N-GET response names its class and instance under the affected keys 1 and 13,
            // not the requested keys 2 and 14 that the request used.
            dcm.set( 1, UID.getUIDEntry( affectedSOPClass.intValue() )
                    .getValue() );
        }
        dcm.set( 3, new Integer( N_GET_RESPONSE ) );
        dcm.set( 5, messageIDBeingRespondedTo );
        if ( dataPresent ) {
            dcm.set( 8, DATA );
        } else {
            dcm.set( 8, NO_DATA );
        }
        if ( affectedSOPInstance != null ) {
            dcm.set( 13, affectedSOPInstance );
        }
        dcm.set( 9, status );
        return dcm;
    }

    public static DicomObject createSetRequest( Integer messageID,
            Integer requestedSOPClass, String requestedSOPInstance )
            throws DicomException, IllegalValueException {
        DicomObject dcm = new DicomObject();
        dcm.set( 2, UID.getUIDEntry( requestedSOPClass.intValue() )
                .getValue() );
        dcm.set( 3, new Integer( N_SET_REQUEST ) );
        dcm.set( 4, messageID );
        // N-SET requests are always flagged as carrying a data set, unlike N-GET and N-DELETE
        // requests, which are always flagged as having none.
        dcm.set( 8, DATA );
        dcm.set( 14, requestedSOPInstance );
        return dcm;
    }

    public static DicomObject createSetResponse( Integer messageIDBeingRespondedTo,
            Integer affectedSOPClass, String affectedSOPInstance,
            boolean dataPresent, Integer status ) throws DicomException,
            IllegalValueException {
        DicomObject dcm = new DicomObject();
        if ( affectedSOPClass != null ) {
            dcm.set( 1, UID.getUIDEntry( affectedSOPClass.intValue() )
                    .getValue() );
        }
        dcm.set( 3, new Integer( N_SET_RESPONSE ) );
        dcm.set( 5, messageIDBeingRespondedTo );
        if ( dataPresent ) {
            dcm.set( 8, DATA );
        } else {
            dcm.set( 8, NO_DATA );
        }
        if ( affectedSOPInstance != null ) {
            dcm.set( 13, affectedSOPInstance );
        }
        dcm.set( 9, status );
        return dcm;
    }

    public static DicomObject createActionRequest( Integer messageID,
            Integer requestedSOPClass, String requestedSOPInstance,
            boolean dataPresent, Integer actionTypeId ) throws DicomException,
            IllegalValueException {
        DicomObject dcm = new DicomObject();
        dcm.set( 2, UID.getUIDEntry( requestedSOPClass.intValue() )
                .getValue() );
        dcm.set( 3, new Integer( N_ACTION_REQUEST ) );
        dcm.set( 4, messageID );
        if ( dataPresent ) {
            dcm.set( 8, DATA );
        } else {
            dcm.set( 8, NO_DATA );
        }
        dcm.set( 14, requestedSOPInstance );
        // Key 18 holds the action type. createActionResponse writes it only when non-null, while
        // here it is always written.
        dcm.set( 18, actionTypeId );
        return dcm;
    }

    public static DicomObject createActionResponse( Integer messageIDBeingRespondedTo,
            Integer affectedSOPClass, String affectedSOPInstance,
            boolean dataPresent, Integer status, Integer actionTypeId )
            throws DicomException, IllegalValueException {
        DicomObject dcm = new DicomObject();
        if ( affectedSOPClass != null ) {
            dcm.set( 1, UID.getUIDEntry( affectedSOPClass.intValue() )
                    .getValue() );
        }
        dcm.set( 3, new Integer( N_ACTION_RESPONSE ) );
        dcm.set( 5, messageIDBeingRespondedTo );
        if ( dataPresent ) {
            dcm.set( 8, DATA );
        } else {
            dcm.set( 8, NO_DATA );
        }
        if ( affectedSOPInstance != null ) {
            dcm.set( 13, affectedSOPInstance );
        }
        if ( actionTypeId != null ) {
            dcm.set( 18, actionTypeId );
        }
        dcm.set( 9, status );
        return dcm;
    }

    public static DicomObject createCreateRequest( Integer messageID,
            Integer affectedSOPClass, String affectedSOPInstance,
            boolean dataPresent ) throws DicomException, IllegalValueException {
        DicomObject dcm = new DicomObject();
        // The instance under key 13 is optional here. Every other request builder writes its
        // instance key unconditionally.
        dcm.set( 1, UID.getUIDEntry( affectedSOPClass.intValue() )
                .getValue() );
        dcm.set( 3, new Integer( N_CREATE_REQUEST ) );
        dcm.set( 4, messageID );
        if ( dataPresent ) {
            dcm.set( 8, DATA );
        } else {
            dcm.set( 8, NO_DATA );
        }
        if ( affectedSOPInstance != null ) {
            dcm.set( 13, affectedSOPInstance );
        }
        return dcm;
    }

    public static DicomObject createCreateResponse( Integer messageIDBeingRespondedTo,
            Integer affectedSOPClass, String affectedSOPInstance,
            boolean dataPresent, Integer status ) throws DicomException,
            IllegalValueException {
        DicomObject dcm = new DicomObject();
        if ( affectedSOPClass != null ) {
            dcm.set( 1, UID.getUIDEntry( affectedSOPClass.intValue() )
                    .getValue() );
        }
        dcm.set( 3, new Integer( N_CREATE_RESPONSE ) );
        dcm.set( 5, messageIDBeingRespondedTo );
        if ( dataPresent ) {
            dcm.set( 8, DATA );
        } else {
            dcm.set( 8, NO_DATA );
        }
        if ( affectedSOPInstance != null ) {
            dcm.set( 13, affectedSOPInstance );
        }
        dcm.set( 9, status );
        return dcm;
    }

    public static DicomObject createDeleteRequest( Integer messageID,
            Integer requestedSOPClass, String requestedSOPInstance )
            throws DicomException, IllegalValueException {
        DicomObject dcm = new DicomObject();
        dcm.set( 2, UID.getUIDEntry( requestedSOPClass.intValue() )
                .getValue() );
        dcm.set( 3, new Integer( N_DELETE_REQUEST ) );
        dcm.set( 4, messageID );
        dcm.set( 8, NO_DATA );
        dcm.set( 14, requestedSOPInstance );
        return dcm;
    }

    public static DicomObject createDeleteResponse( Integer messageIDBeingRespondedTo,
            Integer affectedSOPClass, String affectedSOPInstance,
            Integer status ) throws DicomException, IllegalValueException {
        DicomObject dcm = new DicomObject();
        if ( affectedSOPClass != null ) {
            dcm.set( 1, UID.getUIDEntry( affectedSOPClass.intValue() )
                    .getValue() );
        }
        dcm.set( 3, new Integer( N_DELETE_RESPONSE ) );
        dcm.set( 5, messageIDBeingRespondedTo );
        // Like the echo and store responses, N-DELETE responses take no dataPresent argument and
        // are always flagged as having no data set.
        dcm.set( 8, NO_DATA );
        if ( affectedSOPInstance != null ) {
            dcm.set( 13, affectedSOPInstance );
        }
        dcm.set( 9, status );
        return dcm;
    }

    public static DicomObject createEchoRequest( Integer messageID,
            Integer affectedSOPClass ) throws DicomException,
            IllegalValueException {
        DicomObject dcm = new DicomObject();
        // An echo request carries only the class, command code, message ID and the no-data flag:
        // no instance and no priority.
        dcm.set( 1, UID.getUIDEntry( affectedSOPClass.intValue() )
                .getValue() );
        dcm.set( 3, new Integer( C_ECHO_REQUEST ) );
        dcm.set( 4, messageID );
        dcm.set( 8, NO_DATA );
        return dcm;
    }

    public static DicomObject createEchoResponse( Integer messageIDBeingRespondedTo,
            Integer affectedSOPClass, Integer status ) throws DicomException,
            IllegalValueException {
        DicomObject dcm = new DicomObject();
        if ( affectedSOPClass != null ) {
            dcm.set( 1, UID.getUIDEntry( affectedSOPClass.intValue() )
                    .getValue() );
        }
        dcm.set( 3, new Integer( C_ECHO_RESPONSE ) );
        dcm.set( 5, messageIDBeingRespondedTo );
        dcm.set( 8, NO_DATA );
        dcm.set( 9, status );
        return dcm;
    }

    public static DicomObject createMoveRequest( Integer messageID,
            Integer affectedSOPClass, Integer priority, String moveDestination )
            throws DicomException, IllegalValueException {
        DicomObject dcm = new DicomObject();
        dcm.set( 1, UID.getUIDEntry( affectedSOPClass.intValue() )
                .getValue() );
        dcm.set( 3, new Integer( C_MOVE_REQUEST ) );
        dcm.set( 4, messageID );
        dcm.set( 7, priority );
        dcm.set( 8, DATA );
        // Key 6 holds the move destination, and no other builder in this class sets that key.
        dcm.set( 6, moveDestination );
        return dcm;
    }

    public static DicomObject createMoveResponse( Integer messageIDBeingRespondedTo,
            Integer affectedSOPClass, boolean dataPresent, Integer status,
            Integer remaining, Integer completed, Integer failed,
            Integer warnings ) throws DicomException, IllegalValueException {
        DicomObject dcm = new DicomObject();
        if ( affectedSOPClass != null ) {
            dcm.set( 1, UID.getUIDEntry( affectedSOPClass.intValue() )
                    .getValue() );
        }
        dcm.set( 3, new Integer( C_MOVE_RESPONSE ) );
        dcm.set( 5, messageIDBeingRespondedTo );
        if ( dataPresent ) {
            dcm.set( 8, DATA );
        } else {
            dcm.set( 8, NO_DATA );
        }
        dcm.set( 9, status );
        // The four counters go under keys 19 to 22, and each is left out when null, so a caller
        // can report only some of them. For example, remaining 3 and completed 5 with failed and
        // warnings null gives an object with keys 19 and 20 only.
        if ( remaining != null ) {
            dcm.set( 19, remaining );
        }
        if ( completed != null ) {
            dcm.set( 20, completed );
        }
        if ( failed != null ) {
            dcm.set( 21, failed );
        }
        if ( warnings != null ) {
            dcm.set( 22, warnings );
        }
        return dcm;
    }

    public static DicomObject createCGetRequest( Integer messageID,
            Integer affectedSOPClass, Integer priority ) throws DicomException,
            IllegalValueException {
        DicomObject dcm = new DicomObject();
        dcm.set( 1, UID.getUIDEntry( affectedSOPClass.intValue() )
                .getValue() );
        dcm.set( 3, new Integer( C_GET_REQUEST ) );
        dcm.set( 4, messageID );
        dcm.set( 7, priority );
        dcm.set( 8, DATA );
        return dcm;
    }

    /**
     * Uses the same layout as createMoveResponse, with C_GET_RESPONSE under key 3 as the only
     * difference.
     */
    public static DicomObject createCGetResponse( Integer messageIDBeingRespondedTo,
            Integer affectedSOPClass, boolean dataPresent, Integer status,
            Integer remaining, Integer completed, Integer failed,
            Integer warnings ) throws DicomException, IllegalValueException {
        DicomObject dcm = new DicomObject();
        if ( affectedSOPClass != null ) {
            dcm.set( 1, UID.getUIDEntry( affectedSOPClass.intValue() )
                    .getValue() );
        }
        dcm.set( 3, new Integer( C_GET_RESPONSE ) );
        dcm.set( 5, messageIDBeingRespondedTo );
        if ( dataPresent ) {
            dcm.set( 8, DATA );
        } else {
            dcm.set( 8, NO_DATA );
        }
        dcm.set( 9, status );
        if ( remaining != null ) {
            dcm.set( 19, remaining );
        }
        if ( completed != null ) {
            dcm.set( 20, completed );
        }
        if ( failed != null ) {
            dcm.set( 21, failed );
        }
        if ( warnings != null ) {
            dcm.set( 22, warnings );
        }
        return dcm;
    }

    public static DicomObject createStoreRequest( Integer messageID,
            Integer affectedSOPClass, Integer priority,
            String affectedSOPInstance, String moveOriginatorApplicationEntityTitle,
            String moveOriginatorMessageID ) throws DicomException,
            IllegalValueException {
        DicomObject dcm = new DicomObject();
        dcm.set( 1, UID.getUIDEntry( affectedSOPClass.intValue() )
                .getValue() );
        dcm.set( 3, new Integer( C_STORE_REQUEST ) );
        dcm.set( 4, messageID ); // message id
        dcm.set( 7, priority );
        dcm.set( 8, DATA );
        dcm.set( 13, affectedSOPInstance );
        // Keys 23 and 24 are written only when the matching argument is non-null.
        if ( moveOriginatorApplicationEntityTitle != null )
            dcm.set( 23, moveOriginatorApplicationEntityTitle );
        if ( moveOriginatorMessageID != null )
            dcm.set( 24, new Integer( moveOriginatorMessageID ) );
        return dcm;
    }

    public static DicomObject createStoreResponse( Integer messageIDBeingRespondedTo,
            Integer affectedSOPClass, String affectedSOPInstance, Integer status )
            throws DicomException, IllegalValueException {
        DicomObject dcm = new DicomObject();
        if ( affectedSOPClass != null ) {
            dcm.set( 1, UID.getUIDEntry( affectedSOPClass.intValue() )
                    .getValue() );
        }
        dcm.set( 3, new Integer( C_STORE_RESPONSE ) );
        dcm.set( 5, messageIDBeingRespondedTo );
        // C-STORE responses are always flagged as having no data set, whatever the request
        // carried.
        dcm.set( 8, NO_DATA );
        dcm.set( 9, status );
        if ( affectedSOPInstance != null ) {
            dcm.set( 13, affectedSOPInstance );
        }
        return dcm;
    }

    public static DicomObject createFindRequest( Integer messageID,
            Integer affectedSOPClass, Integer priority ) throws DicomException,
            IllegalValueException {
        DicomObject dcm = new DicomObject();
        dcm.set( 1, UID.getUIDEntry( affectedSOPClass.intValue() )
                .getValue() );
        dcm.set( 3, new Integer( C_FIND_REQUEST ) );
        dcm.set( 4, messageID );
        // Find requests always flag a data set present, as do the move, C-GET and store requests.
        dcm.set( 8, DATA );
        dcm.set( 7, priority );
        return dcm;
    }

    public static DicomObject createFindResponse( Integer messageIDBeingRespondedTo,
            Integer affectedSOPClass, boolean dataPresent, Integer status )
            throws DicomException, IllegalValueException {
        DicomObject dcm = new DicomObject();
        if ( affectedSOPClass != null ) {
            dcm.set( 1, UID.getUIDEntry( affectedSOPClass.intValue() )
                    .getValue() );
        }
        dcm.set( 3, new Integer( C_FIND_RESPONSE ) );
        dcm.set( 5, messageIDBeingRespondedTo );
        // Key 8 follows the caller's flag separately for each response built.
        if ( dataPresent ) {
            dcm.set( 8, DATA );
        } else {
            dcm.set( 8, NO_DATA );
        }
        dcm.set( 9, status );
        return dcm;
    }

    public static DicomObject createCancelRequest( Integer messageIDBeingRespondedTo )
            throws DicomException, IllegalValueException {
        DicomObject dcm = new DicomObject();
        // Only keys 3 and 5 are set: no class and no key 8. getCommandType and
        // getMessageIDBeingRespondedTo work on the result, but dataPresent and getMessageID throw
        // IllegalValueException.
        dcm.set( 3, new Integer( C_CANCEL_FIND_REQUEST ) );
        dcm.set( 5, messageIDBeingRespondedTo );
        return dcm;
    }
}
