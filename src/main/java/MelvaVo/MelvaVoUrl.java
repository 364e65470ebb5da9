package MelvaVo;

import HttpUtilities.UriBuilder;

import StringUtilities.StringCheck;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLStreamHandler;
import java.net.URLStreamHandlerFactory;
import java.util.LinkedHashMap;
import java.util.Map;

public class MelvaVoUrl
{

    public static final String PROTOCOL = "melvavo";
    public static final String ORDER_HOST = "order";

    private final static String OPEN_PATH = "open";

    public static void install()
    {
        // The JDK allows setURLStreamHandlerFactory only once per JVM and throws an Error on a
        // second call, so install must run only once.
        URL.setURLStreamHandlerFactory( new URLStreamHandlerFactory()
        {
            @Override
            public URLStreamHandler createURLStreamHandler( String protocol )
            {
                // Returning null for other protocols leaves them to the JDK's default handlers.
                if ( !protocol.equals( PROTOCOL ) )
                {
                    return null;
                }
                return new CustomUrlStreamHandler( this );
            }
        } );

    }

    public static boolean isOrderUrl( URL url )
    {
        if ( url == null )
        {
            return false;
        }
        return url.getProtocol().equals( PROTOCOL ) && url.getHost().equals( ORDER_HOST );
    }

    public static boolean isOpenUrl( URL url )
    {
        if ( !isOrderUrl( url ) )
        {
            return false;
        }
        // The path must be exactly "/open"; a trailing slash or any other path fails.
        return url.getPath().equals( "/" + OPEN_PATH );
    }

    public static URL buildUrl( ViewOrder viewOrder ) throws MalformedURLException
    {
        // Parameters are filled from these getters: order ID goes to pacsIdentifier, order type to
        // patientId, account number to accessionNumber and facility to patientName.
        String patientName = viewOrder.getFacility();

        UriBuilder uriBuilder = new UriBuilder( PROTOCOL + "://" + ORDER_HOST, "/" + OPEN_PATH );

        uriBuilder.addParameter( "pacsIdentifier", viewOrder.getOrderId() );
        uriBuilder.addParameter( "patientId", viewOrder.getOrderType() );
        uriBuilder.addParameter( "accessionNumber", viewOrder.getAccountNumber() );
        // patientName is left out when it is blank, and parsing then reads it back as an empty
        // string.
        if ( !StringCheck.isStringBlank( patientName ) )
        {
            uriBuilder.addParameter( "patientName", patientName );
        }

        try
        {
            return uriBuilder.getUrl();
        }
        catch ( Throwable t )
        {
            throw new MalformedURLException( t.getCause().getMessage() + ": is the MelvaVo protocol handler installed ? " );
        }
    }

    /**
     * Parses the <code>url</code> and returns the appropriate {@link ViewOrder}
     * object.
     *
     * @param url the url that must point to an order
     * @return the parsed {@link ViewOrder}
     * @throws IllegalArgumentException if the url does not point to an order
     * @throws MalformedURLException if the url is mal formed
     */
    public static ViewOrder parseOrderUrl( URL url )
            throws MalformedURLException
    {
        if ( !isOrderUrl( url ) )
        {
            throw new IllegalArgumentException( "The url must be in the format " + MelvaVoUrl.PROTOCOL + "://" + MelvaVoUrl.ORDER_HOST + "/" );
        }

        try
        {
            // The map is raw, and every value in it is a decoded String.
            Map params = parseQuery( url );

            String accessionNumber = (String) params.get( "accessionNumber" );
            String pacsHospitalId = (String) params.get( "patientId" );
            String patientName = getPatientName( params );
            String pacsOrderId = (String) params.get( "pacsIdentifier" );

            return new ViewOrder( accessionNumber, pacsHospitalId, patientName, pacsOrderId );
        }
        catch ( MalformedURLException e )
        {
            throw e;
        }
        catch ( UnsupportedEncodingException e )
        {
            throw new MalformedURLException( e.getMessage() );
        }
    }

    private static String getPatientName( Map params )
    {
        String patientName = (String) params.get( "patientName" );
        if ( patientName == null )
            patientName = "";
        return patientName;
    }

    private static Map parseQuery( URL url ) throws MalformedURLException, UnsupportedEncodingException
    {
        Map result = new LinkedHashMap();
        String query = url.getQuery();

        // A URL with no query part is rejected here rather than turned into an empty order.
        if ( query == null )
        {
            throw new MalformedURLException( "Cannot find order query parameters in " + url + "." + " The url must be in the format "
                    + MelvaVoUrl.PROTOCOL + "://" + MelvaVoUrl.ORDER_HOST + "/" + OPEN_PATH + "?param=value" );
        }

        // Example: "a=1&b=&c" gives "a=1", "b=" and "c". Because split drops trailing empty
        // strings, "b=" and "c" each yield one element and get an empty value. In "x=1=2" only "1"
        // is kept. A repeated key keeps its last value.
        String[] queryElems = query.split( "\\&" );
        for ( int i = 0; i < queryElems.length; i++ )
        {
            String[] keyValue = queryElems[i].split( "\\=" );
            // a parameter without a value ("name=") is read as an empty value
            String value = keyValue.length > 1 ? keyValue[1] : "";
            // Keys and values are URL-decoded as UTF-8, so "+" becomes a space and %XX escapes are
            // expanded.
            result.put( URLDecoder.decode( keyValue[0], "UTF-8" ), URLDecoder.decode( value, "UTF-8" ) );
        }

        return result;
    }

}
