/*
 * Mutable builder that gathers a name, date, manufacturer, finding context, image references and
 * presentation data, then creates a CadResult from them. Fields never set stay null, and the two
 * lists grow in the order items are added.
 */
package MelvaVo;

import com.syrobex.viewer.mammocad.model.DeviceManufacturer;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class PresentationStateBuilder {
    
    private String name;
    private Date date;
    private DeviceManufacturer manufacturer;
    private FindingContext configuration;
    private final List images = new ArrayList();
    private final List annotations = new ArrayList();


    public void setName( String s ) {
        name = s;
    }

    public void setDate( Date date1 ) {
        date = date1;
    }

    public void setManufacturer( DeviceManufacturer deviceManufacturer ) {
        manufacturer = deviceManufacturer;
    }

    public void setConfiguration( FindingContext findingContext ) {
        configuration = findingContext;
    }

    public void addImage( ImageReference findingItem ) {
        images.add( findingItem );
    }

    public void addAnnotation( PresentationData presentationData ) {
        annotations.add( presentationData );
    }

    /**
     * Passes the builder's own list instances rather than copies, and may be called more than once
     * with whatever has been collected so far.
     */
    public CadResult build() {
        return new CadResult( name, date, manufacturer, images, annotations, configuration );
    }
}
