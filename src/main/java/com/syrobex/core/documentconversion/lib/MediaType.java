package com.syrobex.core.documentconversion.lib;

import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.imageio.spi.IIORegistry;
import javax.imageio.spi.ImageReaderSpi;
import javax.imageio.spi.ImageWriterSpi;

/**
 *
 * Supported media types
 */
public enum MediaType
{
    /** DICOM dataset */
    dicom( Arrays.asList( "dicom", "DICOM" ),
           Arrays.asList( "application/dicom" ),
           Arrays.asList( "dcm", "dic", "dicm", "dicom" ) ),

    /** Windows/OS2 bitmap image */
    bmp( Arrays.asList( "bmp", "BMP" ),
         Arrays.asList( "image/bmp", "image/x-bmp", "image/x-windows-bmp" ),
         Arrays.asList( "bmp" ) ),

    /** Graphics interchange format */
    gif( Arrays.asList( "gif", "GIF" ),
         Arrays.asList( "image/gif" ),
         Arrays.asList( "gif" ) ),

    /** JPEG-2000 image */
    jpeg2000( Arrays.asList( "jpeg 2000", "JPEG 2000", "jpeg2000", "JPEG2000" ),
              Arrays.asList( "image/jp2", "image/jpeg2000" ),
              Arrays.asList( "jp2" ) ),

    /** JPEG-1 image */
    jpeg( Arrays.asList( "JPEG", "jpeg", "JPG", "jpg" ),
         Arrays.asList( "image/jpeg" ),
         Arrays.asList( "jpg", "jpeg" ) ),

    /** Portable network graphic */
    png( Arrays.asList( "png", "PNG" ),
         Arrays.asList( "image/png", "image/x-png" ),
         Arrays.asList( "png" ) ),

    /** Tagged image file format */
    tiff( Arrays.asList( "tif", "TIF", "tiff", "TIFF" ),
          Arrays.asList( "image/tiff" ),
          Arrays.asList( "tif", "tiff" ) ),

    /** Wireless bitmap image */
    wbmp( Arrays.asList( "wbmp", "WBMP" ),
          Arrays.asList( "image/vnd.wap.wbmp" ),
           Arrays.asList( "wbmp" ) ),

    /** Portable document format */
    pdf( Arrays.asList( "pdf", "PDF" ),
         Arrays.asList( "application/pdf" ),
         Arrays.asList( "pdf", "PDF" ) ),

    /** Netpbm portable "any map" */
    pnm( Arrays.asList( "pnm", "PNM" ),
         Arrays.asList( "image/x-portable-anymap", "image/x-portable-bitmap", "image/x-portable-graymap", "image/x-portable-pixmap" ),
         Arrays.asList( "pbm", "pgm", "ppm" ) ),

    /** raw Java image type for internal use */
    raw( Arrays.asList( "raw", "RAW" ) ),

    /** run-length encoded image type for internal use */
    rle( Arrays.asList( "rle", "RLE" ) )

    ;

    /**
     * Each list is an immutable copy made in the constructor, so the getters can hand them out
     * without a defensive copy.
     */
    private final List<String> mMimeTypes;
    private final List<String> mFormatNames;
    private final List<String> mSuffixes;

    /**
     * Constructs an instance
     *
     * @param formatNames
     *            format names for the type
     */
    private MediaType( final List<String> formatNames )
    {
        // Internal types get no MIME types or suffixes, so lookups by MIME type or suffix never
        // return them.
        this( formatNames, Collections.<String> emptyList(), Collections.<String> emptyList() );
    }

    /**
     * Constructs an instance
     *
     * @param formatNames
     *            format names for the type
     * @param mimeTypes
     *            MIME types for the format
     * @param suffixes
     *            filename suffixes for the format
     */
    private MediaType( final List<String> formatNames, List<String> mimeTypes, List<String> suffixes )
    {
        mFormatNames = ImmutableList.copyOf( formatNames );
        mMimeTypes = ImmutableList.copyOf( mimeTypes );
        mSuffixes = ImmutableList.copyOf( suffixes );

        // Each constant registers itself while it is being built; the registry is a static field
        // that starts out null, so the first constructor call creates it through registry().
        registry().register( this );
    }

    /**
     * @return list of MIME type strings for this type
     */
    public List<String> getMimeTypes()
    {
        return mMimeTypes;
    }

    /**
     * @return the first MIME type for this media type, if any
     */
    public Optional<String> getFirstMimeType()
    {
        // Empty for raw and rle, whose MIME list is empty.
        return Optional.fromNullable( Iterables.getFirst( mMimeTypes, null ) );
    }

    /**
     * @return list of format names for this type
     */
    public List<String> getFormatNames()
    {
        return mFormatNames;
    }

    /**
     * @return the first format name
     */
    public String getFirstFormatName()
    {
        // Every constant declares at least one format name, so this check only fails if a new
        // constant is added with an empty list.
        Preconditions.checkState( mFormatNames.size() > 0 );
        return mFormatNames.get( 0 );
    }

    /**
     * @return collection of suffixes for this type
     */
    public List<String> getFileSuffixes()
    {
        return mSuffixes;
    }

    /**
     * @return the first file suffix for this media type, if any
     */
    public Optional<String> getFirstFileSuffix()
    {
        // Empty for raw and rle. For jpeg this gives "jpg", because list order sets which suffix
        // comes first.
        return Optional.fromNullable( Iterables.getFirst( mSuffixes, null ) );
    }

    @Override
    public String toString()
    {
        return getClass().getSimpleName() + "[" + getFormatNames() + "]";
    }

    /**
     * Locates a media type by a MIME type
     *
     * @param mimeType
     *            the MIME type to look for
     *
     * @return optional of a media type or
     *         {@link Optional#absent()}
     */
    public static Optional<MediaType> lookupMimeType( final String mimeType )
    {
        return registry().lookupMimeType( mimeType );
    }

    /**
     * Locates a media type by a format name:
     *
     * @param formatName
     *            the format name to look for
     *
     * @return optional of a media type or
     *         {@link Optional#absent()}
     */
    public static Optional<MediaType> lookupFormatName( final String formatName )
    {
        return registry().lookupFormatName( formatName );
    }

    /**
     * @param mediaType
     *            optional media type
     * @return true if the media type is single page
     */
    public static boolean isSinglePage( final Optional<MediaType> mediaType )
    {
        // An absent type counts as multi-page. A constant not listed in the switch also falls
        // through to false.
        if( mediaType.isPresent() ) switch( mediaType.get() )
        {
            case bmp:
            case gif:
            case jpeg2000:
            case jpeg:
            case png:
            case wbmp:
            case pnm:
            case rle:
                return true;

            case dicom:
            case tiff:
            case pdf:
            case raw:
                return false;
        }

        return false;
    }

    /**
     * Locates a media type by a file name suffix
     *
     * @param fileNameOrSuffix
     *            the name or suffix of the file
     *
     * @return optional of a media type or
     *         {@link Optional#absent()}
     */
    public static Optional<MediaType> lookupFileSuffix( final String fileNameOrSuffix )
    {
        return registry().lookupFileSuffix( fileNameOrSuffix );
    }

    /**
     * Locates a media type by mIME type, file format name or a file name suffix
     *
     * @param key
     *            the mime type, format name or the file name suffix to look for
     *
     * @return optional of a media type or
     *         {@link Optional#absent()}
     */
    public static Optional<MediaType> lookup( final String key )
    {
        return registry().lookup( key );
    }

    /**
     * Looks up media types by their MIME type, name or file suffix
     *
     * @param keys
     *            a sequence of MIME types, format names or file suffixes
     * @return list of (non-null) media types for the keys that were found
     */
    public static List<MediaType> lookup( final Collection<String> keys )
    {
        List<Optional<MediaType>> types = Lists.newArrayList();

        for( String key : keys )
            types.add( lookup( key ) );

        // Keys that match nothing are dropped, so the result can be shorter than the input and
        // never holds nulls.
        return ImmutableList.copyOf( Optional.presentInstances( types ) );
    }

    /**
     * Lazily initialized media type registry.
     *
     * @return registry instance
     */
    private static MediaTypeRegistry registry()
    {
        // This is not synchronized. Enum constants are built during class initialization, which
        // the JVM serializes, so the first call happens there.
        if( mRegistry == null )
        {
            mRegistry = new MediaTypeRegistry();
        }

        return mRegistry;
    }

    /**
     * The lazily-initialized registry instance
     */
    private static MediaTypeRegistry mRegistry;

    /**
     * Facility for looking up media types
     */
    private static class MediaTypeRegistry
    {
        /**
         * Keys are stored trimmed and lower-cased by key(), so lookups ignore case and surrounding
         * whitespace.
         */
        private final Map<String, MediaType> mFormatNameMap = Maps.newHashMap();
        private final Map<String, MediaType> mMimeTypeMap = Maps.newHashMap();
        private final Map<String, MediaType> mFileSuffixMap = Maps.newHashMap();

        /**
         * Registers a media type instance
         *
         * @param mediaType
         *            the type to register
         */
        private void register( final MediaType mediaType )
        {
            for( String mimeType : mediaType.getMimeTypes() )
                put( mMimeTypeMap, mimeType, mediaType );
            for( String formatName : mediaType.getFormatNames() )
                put( mFormatNameMap, formatName, mediaType );
            for( String fileSuffix : mediaType.getFileSuffixes() )
                put( mFileSuffixMap, fileSuffix, mediaType );
        }

        /**
         * Locates a media type instance by its MIME type name
         *
         * @param mimeType
         * @return instance of the (non-null) media type or {@link Optional#absent()}
         */
        private Optional<MediaType> lookupMimeType( final String mimeType )
        {
            return lookup( mMimeTypeMap, mimeType );
        }

        /**
         * Locates a media type instance by its format name
         *
         * @param formatName
         * @return instance of the (non-null) media type or {@link Optional#absent()}
         */
        private Optional<MediaType> lookupFormatName( final String formatName )
        {
            return lookup( mFormatNameMap, formatName );
        }

        /**
         * Locates a media type from the file name
         *
         * @param fileNameOrSuffix
         *            the name (in case you know it) or suffix of the file
         * @return instance of the (non-null) media type or {@link Optional#absent()}
         */
        private Optional<MediaType> lookupFileSuffix( final String fileNameOrSuffix )
        {
            // Null or empty input gives absent here. The MIME and format-name paths call key(),
            // which throws on null.
            if( Strings.isNullOrEmpty( fileNameOrSuffix ) ) return Optional.absent();

            String normalizedName = fileNameOrSuffix.trim().toLowerCase();

            // The suffix map is a hash map, so iteration order is not fixed. A name ending in more
            // than one registered suffix may match any of them.
            for( String suffix : mFileSuffixMap.keySet() )
                if( suffix.equals( normalizedName ) || normalizedName.endsWith( "." + suffix ) ) return Optional.of( mFileSuffixMap.get( suffix ) );

            return Optional.absent();
        }

        /**
         * Locates a media type by MIME type, format name or file suffix
         *
         * @param key
         *            the MIME type, format name or file suffix to look for
         * @return instance of the (non-null) media type or {@link Optional#absent()}
         */
        private Optional<MediaType> lookup( final String key )
        {
            // Priority order is MIME type, then format name, then file suffix. The first hit wins.
            for( MediaType mediaType : lookupMimeType( key ).asSet() )
                return Optional.of( mediaType );

            for( MediaType mediaType : lookupFormatName( key ).asSet() )
                return Optional.of( mediaType );

            return lookupFileSuffix( key );
        }

        private static Optional<MediaType> lookup( final Map<String, MediaType> map, final String key )
        {
            return contains( map, key ) ? Optional.of( get( map, key ) ) : Optional.<MediaType> absent();
        }

        private static boolean contains( final Map<String, MediaType> map, final String key )
        {
            return map.containsKey( key( key ) );
        }

        private static MediaType get( final Map<String, MediaType> map, final String key )
        {
            return map.get( key( key ) );
        }

        private static void put( final Map<String, MediaType> map, String originalKey, final MediaType mediaType )
        {
            String key = key( originalKey );
            // Duplicate spellings that fold to the same key are allowed within one type, for
            // example "dicom" and "DICOM". A key claimed by two different types fails with
            // IllegalArgumentException during enum initialization.
            if( map.containsKey( key ) )
                Preconditions.checkArgument( map.get( key ) == mediaType );
            else
                map.put( key, mediaType );
        }

        private static String key( final String key )
        {
            return key.trim().toLowerCase();
        }
    }

    @SuppressWarnings( "unused" )
    public static void main( String[] args )
    {
        // This prints the array reference, not its elements.
        System.out.println( values() );

        List<String> enums = Lists.newArrayList();

        IIORegistry registry = IIORegistry.getDefaultInstance();

        // Reader SPI's
        Iterator<ImageReaderSpi> readerIter = registry.getServiceProviders( ImageReaderSpi.class, true );
        while( readerIter.hasNext() )
        {
            ImageReaderSpi spi = readerIter.next();
            // Each image I/O provider becomes the text of a candidate enum constant, printed for
            // pasting into this enum.
            enums.add( enumDeclaration( spi.getFormatNames(), spi.getMIMETypes(), spi.getFileSuffixes() ) );
        }

        // Writer SPI's
        Iterator<ImageWriterSpi> writerIter = registry.getServiceProviders( ImageWriterSpi.class, true );
        while( writerIter.hasNext() )
        {
            ImageWriterSpi spi = writerIter.next();
            enums.add( enumDeclaration( spi.getFormatNames(), spi.getMIMETypes(), spi.getFileSuffixes() ) );
        }

        Map<String, String> enumMap = Maps.newHashMap();

        // Keying by the lower-cased declaration collapses providers whose generated text differs
        // only in case. Sorting the keys then gives a stable output order.
        for( String e : enums )
            enumMap.put( e.toLowerCase(), e );

        List<String> sortedKeys = Lists.newArrayList( enumMap.keySet() );
        Collections.sort( sortedKeys );

        for( String key : sortedKeys )
            System.out.println( enumMap.get( key ) );

        System.out.println( "FIXME: Add PDF manually" );
    }

    /**
     * Generates code for enum value
     *
     * @param formatNames
     * @param mimeTypes
     * @param suffixes
     */
    private static String enumDeclaration( String[] formatNames, String[] mimeTypes, String[] suffixes )
    {
        // The Javadoc line uses the first MIME type, or the first format name if that MIME type is
        // null or empty. This throws if either array is empty.
        return String.format( "/**\n * %s\n */\n%s\n    ( %s,\n      %s,\n      %s ),\n",
                              Strings.isNullOrEmpty( mimeTypes[0] ) ? formatNames[0] : mimeTypes[0],
                              formatNames[0],
                              toList( formatNames ),
                              toList( mimeTypes ),
                              toList( suffixes ) );
    }

    /**
     * @return formatted list
     */
    private static String toList( String[] values )
    {
        if( values.length == 0 ) return "emptyList()";
        // A single empty or null entry is treated as having no values. Any other array with an
        // empty first element fails the check.
        if( Strings.isNullOrEmpty( values[0] ) ) { Preconditions.checkArgument( values.length == 1 ); return "emptyList()";}

        StringBuilder sb = new StringBuilder();

        sb.append( "asList( " );

        for( int index = 0; index < values.length; index++ )
            sb.append( '"' ).append( values[index] ).append( '"' ).append( index < values.length - 1 ? ", " : " )" );

        return sb.toString();

    }
}
