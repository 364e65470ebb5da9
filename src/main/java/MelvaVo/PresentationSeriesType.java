package MelvaVo;

/**
 * The private constructor limits instances to the constants below, so instances can be compared by
 * identity.
 */
public final class PresentationSeriesType
{
    // The metadata associated with a Presentation State DICOM object.
    // We create objects of this type exclusively via the series
    // type static variables which are defined below.
    public static final PresentationSeriesType IMS_KEY_IMAGES = new PresentationSeriesType( "IMS KEY IMAGES" );
    public static final PresentationSeriesType IMS_TF_IMAGES  = new PresentationSeriesType( "IMS TF IMAGES" );

    private String name;

    private PresentationSeriesType( String name )
    {
        this.name = name;
        // Names are limited to 16 characters. This is checked only when assertions are enabled.
        assert( this.name.length() <= 16 );
    }

    public String getName()
    {
        return name;
    }

    public String toString()
    {
        return getName();
    }

}
