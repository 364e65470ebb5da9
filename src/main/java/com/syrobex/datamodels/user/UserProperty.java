package com.syrobex.datamodels.user;

import com.syrobex.datamodels.ModelProperty;

import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Representation for  user property
 */
public class UserProperty extends ModelProperty {

    /**
     * Filled by the constructors as the static fields below initialise. It must be declared above
     * them, or it would still be null when the first put runs.
     */
    private static Map mProperties = new HashMap();

    /**
     * Maximum length for a property value
     * <p>
     * Defaults to <code>-1</code>, i.e. if property has no maximum length.
     */
    public int mMaximumLength;

    /** Internal identifier  */
    public static final UserProperty UserId          = new UserProperty( Integer.class, "UserId"        );

    /** The user name (i.e. login name) */
    public static final UserProperty Username        = new UserProperty(                   "Username",   20 );

    /** Flag to indicate if this is an Syrobex user */
    public static final UserProperty SyrobexUser   = new UserProperty( Boolean.class, "SyrobexUser");

    /** The user state */
    public static final UserProperty State           = new UserProperty( State.class, "State"  );

    /** User's session timeout */
    public static final UserProperty SessionTimeout  = new UserProperty( Integer.class, "SessionTimeout"  );

    /** The account expiry */
    public static final UserProperty AccountExpiry   = new UserProperty( Date.class, "AccountExpiry" );

    /** The number of grace logins left */
    public static final UserProperty GraceLoginsLeft = new UserProperty( Integer.class, "GraceLoginsLeft"  );

    /** The number of failed logins */
    public static final UserProperty FailedLogins    = new UserProperty( Integer.class, "FailedLogins"    );

    /** Portal User T&C acceptance */
    public static final UserProperty AcceptedTerms   = new UserProperty( Boolean.class, "AcceptedTerms"   );

    /** Flag to indicate if a User was deleted */
    public static final UserProperty Deleted         = new UserProperty( Boolean.class, "Deleted"         );

    /** First name */
    public static final UserProperty FirstName       = new UserProperty( "FirstName",        32 );

    /** Middle name */
    public static final UserProperty MiddleName      = new UserProperty( "MiddleName",       32 );

    /** Last name */
    public static final UserProperty LastName        = new UserProperty( "LastName",         32 );

    /** (Primary) e-mail address */
    public static final UserProperty Email           = new UserProperty( "Email",     255 );

    /** (Primary) telephone number */
    public static final UserProperty Telephone1      = new UserProperty( "Telephone1",        32 );

    /** Secondary telephone number */
    public static final UserProperty Telephone2      = new UserProperty( "Telephone2",        32 );

    /** Employment title */
    public static final UserProperty Title           = new UserProperty( "Title",            60 );

    /** Employment department */
    public static final UserProperty Department      = new UserProperty( "Department",       60  );

    /** Address for user */
    public static final UserProperty Address         = new UserProperty( "Address",        120  );

    /** Identification number for user specific to the RIS */
    public static final UserProperty RisId           = new UserProperty( "RisId",     30 );

    /** Identification number for user specific to the RIS */
    @Deprecated
    public static final UserProperty AutoLinkId      = new UserProperty( "AutoLinkId",    30 );

    /** User's RIS access group */
    public static final UserProperty RisAccessGroup  = new UserProperty( "RisAccessGroup",    50 );

    /** User's employee ID */
    public static final UserProperty EmployeeId      = new UserProperty( "EmployeeId",    30 );

    /** Hospital identification number */
    public static final UserProperty HospitalId      = new UserProperty( "HospitalId",    30 );

    /** Organizations this user belongs to */
    public static final UserProperty Organizations   = new UserProperty( Set.class, "Organizations" );

    /** Preferences */
    public static final UserProperty Preferences     = new UserProperty( Map.class, "Preferences"     );

    /** Privileges */
    public static final UserProperty Privileges      = new UserProperty( Set.class, "Privileges" );

    /** Roles */
    public static final UserProperty Roles           = new UserProperty( Set.class, "Roles" );

    /**
     * Get defined property instance by name
     * @param name
     * @return user property
     * @throws IllegalArgumentException if name invalid or refers to non-existent property
     */
    public static UserProperty getProperty( String name ) {
        // Lookup is by exact, case-sensitive name. A null name throws IllegalArgumentException,
        // because HashMap allows a null key and returns no property for it.
        UserProperty property = (UserProperty)mProperties.get( name );
        if (property == null) {
            throw new IllegalArgumentException( "no such user property: '" + name + "'" );
        }
        return property;
    }

    /**
     * Collection of all defined properties
     * <p>
     * The instances in the collection are neither ordered nor sorted.
     *
     * @return list of properties
     */
    public static Collection getProperties() {
        // This is a live view of the map, so removing from it removes the registered properties.
        return mProperties.values();
    }

    private UserProperty( String name, int maximumLength ) {
        // Properties built with a length are always String-typed, for example Username with a
        // limit of 20.
        this( String.class, name, maximumLength );
    }

    private UserProperty( Class type, String name ) {
        // -1 means no limit for non-String types such as Date or Set.
        this( type, name, -1 );
    }

    private UserProperty( Class type, String name, int maximumLength ) {
        // Passes null as the third argument to ModelProperty.
        super( type, name, null );
        mMaximumLength = maximumLength;
        // Registering a name twice keeps only the later instance in the lookup.
        mProperties.put( name, this );
    }

    /**
     * Get maximum length of value for property
     * <p>
     * A value of -1 indicates no maximum length applies.
     *
     * @return integer value
     */
    public int getMaximumLength() {
        return mMaximumLength;
    }
}
