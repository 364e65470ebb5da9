/*
 * Table of PowerScribe error codes, each pairing a numeric code with a readable message, plus a
 * reverse lookup from code to constant. The static block fills a HashMap keyed by each constant's
 * code once all constants exist, and fromSymbol reads that map. toString prints the code in hex
 * before the message, except for the internal-error sentinel. Codes are stored as longs made by
 * casting int hex literals, so any lookup key must be produced the same way to match.
 */
package com.syrobex.lib.integrations.dictation.powerscribe;

import java.util.HashMap;
import java.util.Map;

/**
 * Lookup list for Powerscribe errors.
 */
public enum PowerscribeErrorCodes
{

	/**
	 * 0x7FFFFFFF is a positive int, so its long value is 2147483647; toString checks for exactly
	 * this value and prints the message alone.
	 */
	INTERNAL_ERROR( (long)0x7FFFFFFF, "An internal error occurred" ),
	/**
	 * Literals from 0x80000000 upward are negative ints, and the (long) cast sign-extends them:
	 * 0x80040194 becomes 0xFFFFFFFF80040194, that is -2147221100. getErrorCode and the lookup map
	 * both hold that negative value.
	 */
	INVALID_URL( (long)0x80040194, "URL points to a server with http: but no PowerScribe service/page is installed" ),
	URL_NOT_FOUND( (long)0x800C0005, "URL not found" ),
	INVALID_HOSTNAME( (long)0x800403EB, "Computer name does not appear to be valid" ),
	/**
	 * Shares its code with INVALID_ACCESSION_ARGUMENT_TYPE, so the reverse lookup cannot return
	 * this constant.
	 */
	IMPROPER_HOSTNAME( (long)0x800403EC, "Computer name does not appear to be convertible to string" ),
	EMPTY_STRING( (long)0x800403ED, "Argument contains Empty string" ),
	NOT_HTTP_URL( (long)0x800403EE, "URL does not specify an HTTP URL" ),
	TERMINATING_SLASH( (long)0x800403F2, "URL must end with '/'" ),
	NO_LICENCE(
			(long)0x800403E9,
			"PowerScribe installation to the connected web server, does not have a licence for this product." ),

	E_INVALIDARG( (long)0x80070057, "Invalid argument returned by Windows" ),
	API_NOT_INITIALIZED( (long)0x800403E8, "PACS API has not been initialized" ),
	SECURITY_ARG_INVALID( (long)0x800403EF, "Argument containing bUseNTSecurity appears to be invalid" ),
	INVALID_USERNAME_STRING( (long)0x800403F0, "Username is invalid" ),
	EMPTY_USERNAME_STRING( (long)0x800403F1, "Username is empty" ),
	NOT_POWERSCRIBE_USER( (long)0x800403F3, "Not a PowerScribe user" ),
	NO_PASSWORD_GIVEN( (long)0x800403F5, "PowerScribe user password is required by was not given" ),
	INVALID_PASSWORD( (long)0x800403F6, "Incorrect PowerScribe user password" ),
	DISABLED_USER( (long)0x800403F4, "PowerScribe user is disabled" ),
	WIN32_API_REQUIRED( (long)0x800403F7, "Windows NT / Win32 API required on client to use NT security" ),
	REJECTED_WINNT_LOGIN( (long)0x800403F9, "Windows NT security rejected login" ),
	ALREADY_LOGGED_IN( (long)0x800403F8, "A user is already logged in to this instace." ),
	USER_CANCELLED_LOGIN( (long)0x80040418,
			"User cancelled login process by declining to pick a Staff doctor (Residents only), to set microphone gain or to finish initial training" ),
	NO_AUTHOR_ROLE( (long)0x8004041C, "The current user cannot log in because he/she does not have the author role" ),
	LOGIN_BEFORE_ACTION( (long)0x800403FA, "Attempt to perform operation without logging in first" ),
	PASSWORD_CHANGE_OF_OTHER_USER( (long)0x80040429, "Attempt to change password of other user" ),
	INVALID_PROFILE_TYPE_CAST( (long)0x800403FB,
			"Attempt to get user profile value with invalid integer for profile type" ),
	NO_APPLICATION_FRAME( (long)0x800403FC, "Attempt to perform operation when no application frame exists (log in first)" ),
	INVALID_UI_COMPONENT( (long)0x800403FD, "Invalid UIComponent arguement" ),
	INVALID_PARENT_ID( (long)0x80040403, "Invalid parent report ID" ),
	INVALID_PARENT_ID_TYPE( (long)0x80040404, "Parent report ID does not appear to be convertible to long" ),
	INVALID_ADDENDUM_FLAG( (long)0x80040405, "isAddendum flag appears to be invalid" ),
	INVALID_ADDENDUM_FLAG_TYPE( (long)0x80040406, "isAddendum flag does not appear to be convertible to boolean" ),
	PS_PARAMETER_NOT_ACCESSIBLE( (long)0x800403FF, "The PS_PARAMETER 'Multiple Accession' is not accessible" ),
	INVALID_MULTIPLE_ACCESSION_ARGUMENT(
			(long)0x80040400,
			"The application attempted to provide accession numbers in a VARIANT SAFE ARRAY or in another array class but 'Multiple Accession' is disabled." ),
	INVALID_ACCESSION_ARGUMENT( (long)0x80040407, "Accession number appears to be invalid" ),
	/**
	 * Same code as IMPROPER_HOSTNAME. This constant comes later in values(), so its map entry
	 * overwrites the earlier one and fromSymbol returns this constant for that code.
	 */
	INVALID_ACCESSION_ARGUMENT_TYPE( (long)0x800403EC, "Accession number cannot be converted to a string" ),
	ACCESSION_ARGUMENT_TYPE_UNKNOWN(
			(long)0x8004040A,
			"Accession number argument has unknown type (not string, or array of string)" ),
	EMPTY_ACCESSION_ARGUMENT( (long)0x80040408, "Accession number cannot be empty" ),
	INACCESSIBLE_SESSION_PROPERTY( (long)0x80040401, "Some session property is not accessible" ),
	INVALID_STATE_TO_CREATE_REPORT(
			(long)0x80040402,
			"PowerScribe is in a state that does not allow creation of a new report (a modal dialog window may be open)" ),
	WEB_SERVICE_INACCESSIBLE(
			(long)0x8004040B,
			"PowerScribe web services inaccessible or other internal error occurred" ),
	REPORT_ALREADY_EXISTS(
			(long)0x8004041B,
			"A report already exists with accession number(s), and the isAddendum flag was not set" ),
	EMPTY_ACCESSION_ARRAY( (long)0x8004041D, "The application provided an empty array of accession numbers" ),
	SIGNED_REPORT_EXISTS(
			(long)0x8004041E,
			"A signed report with this accession number exists but the application did not set the isAddendum flag" ),
	MULTIPLE_ACCESSION_FOR_ADDENDUM(
			(long)0x8004041F,
			"The addendum flag was set, but more than one accession number was provided. Only one accession is allowed for an addendum" ),
	UNSIGNED_REPORT_EXISTS(
			(long)0x80040420,
			"Am unsigned report with this accession number exists. The application may not create an addendum until the report is signed" ),

	CANCELLED_ORDER(
			(long)0x80040421,
			"The order for the accession numbers supplied is cancelled and the user declined to dictate it" ),
	MULTIPLE_ACCESSION_DIFFERENT_PATIENT(
			(long)0x80040422,
			"Multiple accession numbers were provided and they appear to refer to orders on different patients" ),
	MULTIPLE_ORDERS_NO_PRINTSET(
			(long)0x80040423,
			"Multiple orders with accession number(s) exist but they do not all belong to a printset" ),
	MULTIPLE_ORDERS_DIFFERENT_PRINTSET(
			(long)0x80040424,
			"Multiple orders with accession number(s) exist but they do not all belong to the same printset" ),
	UNLINKED_ADDENDUM(
			(long)0x80040425,
			"PowerScribe was unable to determine a PRO_ID for an addendum because GetReportIn() on the original report failed. The addendum will be created but it will not have any linkage to an original report in the PowerScribe DB which may interfere with later output operations" ),
	AUDIO_EXISTS(
			(long)0x80040428,
			"A report with this accession number exists, and the (Audio-Only) user declined to re-dictate the report" ),
	INVALID_ACCESSION_NUMBER_LENGTH(
			(long)0x8004042E,
			"Attempt to add or remove an accession number whose length does not match the required value (when checking accession number lengths is required)" ),
	MISSING_OR_DELETED_REPORT(
			(long)0x8004042A,
			"The current report is missing or has been deleted by another application" ),
	DATABASE_FAILURE(
			(long)0x8004042F,
			"Unable to check the length of the accession numbers due to a PowerScribe database failure" ),
	INVALID_DATABASE_VALUE_FOUND(
			(long)0x80040430,
			"Accession number length checking is enabled, but an invalid length was found in the PowerScribe database" ),
	INACCESSIBLE_PREVIOUS_REPORTS(
			(long)0x80040431,
			"PowerScribe was unale to access the array of previous reports with an addendum's accession number because an operation on CComSafeArray failed. The addendum will be created but it will not have any linkage to an original report in the PowerScribe DB which may interfere with later output operations" ),
	INACCESSIBLE_PREVIOUS_REPORT_ELEMENTS(
			(long)0x80040432,
			"PowerScribe was unable to access an element of the array of previous reports with an addendum's accession number. The addendum will be created but it will not have any linkage to an original report in the PowerScribe DB which may interfere with later output operations" ),

	NO_OPENED_REPORT(
			(long)0x8004040C,
			"Attempt to finish (sign/approve/correct) or cancel report while no report is opened" ),
	SAVING_INVALID_REPORT(
			(long)0x8004040D,
			"Attempt to save or finish report before any dictation performed or text in player editor" ),
	SAVE_ERROR_MODAL_DIALOG(
			(long)0x8004040E,
			"Attempt to save, edit or finish report while modal dialog box is open" ),
	SAVE_ERROR(
			(long)0x80040414,
			"Error prevented text saving, including the possibility that the report has been deleted by another application" ),
	OTHER_ERROR( (long)0x80040415, "Other error" ),

	AUTO_SPELL_CHECK_CANCELLED(
			(long)0x8004040F,
			"User cancelled auto-spell-check so Done action cancelled" ),
	CODING_REQUIRED(
			(long)0x80040410,
			"User unable to code or cancelled coding, but coding is required" ),
	ERROR_CORRECTING_IMMEDIATELY(
			(long)0x80040411,
			"Error prevented correcting immediately after Done action" ),
	USER_CANCELLED_DISCARD(
			(long)0x80040412,
			"User cancelled idscard of voice edit audio so Done cancelled" ),

	USER_CANCELLED_SIGN_WITH_PIN( (long)0x80040413, "User cancelled signing with PIN" ),
	EDIT_OPENED_ORDER( (long)0x80040416, "Attempt to edit a report that is already being edited" ),
	DECLINED_CHANGES_IN_CURRENT_REPORT(
			(long)0x80040417,
			"Unable to edit because user declined to cancel changes in currently opened report" ),

	INSUFFICIENT_PRIVILEGE(
			(long)0x8004042B,
			"The current user does not have sufficient privileges to (proxy) edit a report authored by another user" ),
	USER_CANCELLED_DELETE( (long)0x80040419, "User cancelled delete in response to message box" ),
	CANNOT_DELETE_REPORT(
			(long)0x8004041A,
			"Report cannot be deleted - either ir is in use by another user, or it does not exist, or some other condition prevents deletion" ),
	DUPLICATE_ACCESSION( (long)0x8004042C, "Attempt to add a duplicate accession number" ),
	REMOVE_LAST_ACCESSOIN( (long)0x8004042D, "Attempt to remove the last accession number" ),
	/**
	 * The lone semicolon ends the constant list; the trailing comma before it is allowed.
	 */
	;

	/**
	 * Raw map from the boxed Long code to its constant, shared by every lookup and written only in
	 * the static block below.
	 */
	static private final Map stringToEnum = new HashMap();

	/**
	 * Enum constructors cannot touch static fields, so the map is filled here, after every
	 * constant has been built. values() returns declaration order, so when two constants share a
	 * code the later one wins.
	 */
	static
	{
		for( PowerscribeErrorCodes codes : values() )
		{
			stringToEnum.put( codes.getErrorCode(), codes );
		}
	}

	/**
	 * Holds the sign-extended long form of the literal; see INVALID_URL for a worked value.
	 */
	private final long mErrorCode;
	private final String mErrorMessage;

	/**
	 * Stores the code exactly as given, with no range or uniqueness check, which is how duplicate
	 * codes reach the map.
	 */
	private PowerscribeErrorCodes( final long uErrorCode, final String uErrorMessage )
	{
		mErrorCode = uErrorCode;
		mErrorMessage = uErrorMessage;
	}

	public long getErrorCode()
	{
		return mErrorCode;
	}

	public String getErrorMessage()
	{
		return mErrorMessage;
	}

	@Override
	public String toString()
	{
		final StringBuilder buf = new StringBuilder();

		// For example, INVALID_URL prints as "ffffffff80040194: URL points to ..." because
		// Long.toHexString shows the sign-extended bits, while INTERNAL_ERROR prints only its
		// message.
		if( getErrorCode() != (long)0x7FFFFFFF )
		{
			buf.append( Long.toHexString( getErrorCode() ) + ": " );
		}
		buf.append( getErrorMessage() );

		return buf.toString();
	}

	/**
	 * The key must carry the sign-extended value: fromSymbol((long)0x80040194) finds INVALID_URL,
	 * but the positive 0x80040194L (2147746196) finds nothing. Unknown codes and null both return
	 * null, since HashMap accepts a null key lookup.
	 */
	public static PowerscribeErrorCodes fromSymbol( final Long uErrorCode )
	{
		return (PowerscribeErrorCodes)stringToEnum.get( uErrorCode );
	}

}
