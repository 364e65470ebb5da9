/*
 * Holds one series' attributes in the inherited attributes map under short string keys. An entry
 * is built either by splitting a pipe-separated string against a key list or from a map checked
 * against SERIES_FIELD_TYPES. Getters cast the stored values to the type each caller expects, and
 * setters overwrite single attributes. equals and hashCode use only the series instance UID, so
 * two entries for the same series are equal whatever their other attributes or source.
 */
package MelvaVo;

import DataStructures.CollectionUtilities;

import com.google.common.collect.ImmutableMap;
import com.syrobex.patientsearch.lib.SeriesKey;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

public class SeriesEntry extends AbstractSeriesProperties
{
    /**
     * Stored as the series date when setSeriesDate gets null.
     */
    private final String blank = "";
    /**
     * Expected value type for each key; only the map constructor checks against it.
     */
    private static ImmutableMap SERIES_FIELD_TYPES =
        CollectionUtilities.immutableMap(
            "SerInsUID", String.class,
            "PName", String.class,
            "PatID", String.class,
            "SerDate", String.class,
            "Mod", String.class,
            "SerNum", String.class,
            "Image%", String.class,
            "SerDes", String.class,
            "Offline", String.class,
            "Status", ConnectionStatus.class,
            "SeriesLocation", SeriesLocation.class,
            "SeriesType", String.class );

    private StudySet source;

    public static SeriesEntry fromString( String str, StudySet source )
    {
        // Uses the unversioned key list, so the string must have exactly one field per key.
        return new SeriesEntry( SeriesKey.SERIES_KEYS_UNVERSIONED, str, source );
    }

    public SeriesEntry( List keys, String str, StudySet source )
    {
        // Only nextToken is overridden to unescape, so countTokens counts raw tokens.
        // StringTokenizer skips empty fields between adjacent separators, so a string with an
        // empty field comes up short and is rejected below.
        final StringTokenizer remoteFields = new StringTokenizer( str, "|" )
        {
            @Override
            public String nextToken()
            {
                return unescape( super.nextToken() );
            }
        };
        // Example: 12 keys against 11 tokens throws with "11 fields found, but expected 12".
        if ( keys.size() != remoteFields.countTokens() )
            throw new IllegalArgumentException( "Invalid series string: " + remoteFields.countTokens() + " fields found, but expected " + keys.size() );
        // Tokens are assigned to keys in list order.
        for ( String key : (List<String>)keys )
            attributes.put( key, remoteFields.nextToken() );

        this.source = source;
    }

    public SeriesEntry( Map attrMap, StudySet source )
    {
        validateAttributes( attrMap, SERIES_FIELD_TYPES );
        attributes.putAll( attrMap );
        this.source = source;
    }

    public void setSeriesDate( Date date )
    {
        if ( date != null )
            attributes.put( "SerDate", formatDate( date ) );
        else
            attributes.put( "SerDate", blank );
    }

    public StudySet getSource()
    {
        return source;
    }

    public void setOffline( boolean isOffline )
    {
        // Stores a Boolean even though the field table expects a String; isOffline reads both
        // forms through String.valueOf.
        attributes.put( "Offline", new Boolean( isOffline ) );
    }

    public void setSeriesLocation( SeriesLocation location )
    {
        // A null location removes the key, which makes isLocal return true.
        if ( location == null )
            attributes.remove( "SeriesLocation" );
        else
            attributes.put( "SeriesLocation", location );
    }

    public SeriesLocation getSeriesLocation()
    {
        return (SeriesLocation)attributes.get( "SeriesLocation" );
    }

    public boolean isLocal() {
        return getSeriesLocation() == null;
    }

    public void setStatus( ConnectionStatus status )
    {
        attributes.put( "Status", status );
    }

    @Override
    public String getSeriesType()
    {
        return "SerInsUID";
    }

    public String getSeriesInstanceUid()
    {
        return (String)getAttribute( "SerInsUID" );
    }

    public String getPatientName()
    {
        return (String)getAttribute( "PName" );
    }

    public String getPatientId()
    {
        return (String)getAttribute( "PatID" );
    }

    public String getModality()
    {
        return (String)getAttribute( "Mod" );
    }

    public int getImageCount()
    {
        // Throws NumberFormatException when the count is missing or not a number.
        return Integer.parseInt( (String)getAttribute( "Image%" ) );
    }

    public String getSeriesDescription()
    {
        return (String)getAttribute( "SerDes" );
    }

    public boolean isOffline()
    {
        // A missing value becomes "null", which parses as false.
        return Boolean.parseBoolean( String.valueOf( getAttribute( "Offline" ) ) );
    }

    public ConnectionStatus getStatus()
    {
        return (ConnectionStatus)getAttribute( "Status" );
    }

    @Override
    public boolean equals( Object obj )
    {
        if ( !( obj instanceof SeriesEntry ) )
            return false;
        // An entry without a series UID throws NullPointerException here and in hashCode.
        return getSeriesInstanceUid().equals( ( (SeriesEntry)obj ).getSeriesInstanceUid() );
    }

    @Override
    public int hashCode()
    {
        return getSeriesInstanceUid().hashCode();
    }

    @Override
    public String toString()
    {
        return getSeriesDescription() + ": " + getSeriesInstanceUid() + ", location: " + getSeriesLocation();
    }
}
