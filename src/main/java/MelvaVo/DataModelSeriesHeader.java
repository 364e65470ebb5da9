/*
 * Adapts a DataModel to the series header interface: getElementValue splits a packed tag into a
 * DicomAttribute, reads that property from the model and converts person names and dates into
 * DICOM value types. The series type also comes from the model, through the inherited
 * createSeriesType.
 */
package MelvaVo;

import DateUtilities.DateUtilities;

import com.garberex.dicom.DDate;
import com.garberex.dicom.DDict;
import com.garberex.dicom.Person;
import com.syrobex.datamodels.DataModel;
import com.syrobex.datamodels.dicom.DicomAttribute;
import com.syrobex.datamodels.dicom.SeriesType;
import com.syrobex.viewer.intelepacs.PatientSeriesDataModel;

import java.util.Date;

/**
 * Series header that reads its element values from a {@link DataModel}.
 */
public class DataModelSeriesHeader extends BaseSeriesHeader {

    /**
     * The model is the only source of element values and is set once in the constructor.
     */
    private DataModel dataModel;

    public DataModelSeriesHeader(DataModel dataModel) {
        this.dataModel = dataModel;
    }
    
    public DataModel getDataModel() {
        return dataModel;
    }

    @Override
    public Object getElementValue(int imageIndex, int tag) {
        int group;
        int element;
        // A tag that DDict cannot split is logged and yields null rather than throwing.
        try {
            group = DDict.getGroup(tag);
            element = DDict.getElement(tag);
        } catch (Exception e) {
            Log.exception("Failed to obtain (group,element) pair from tag " + tag, e);
            return null;
        }
        DicomAttribute dAttr = DicomAttribute.getInstance(group, element);
        // A tag with no matching attribute yields null.
        if (dAttr == null) {
            return null;
        }
        Object obj = this.dataModel.getProperty(dAttr);
        if (obj == null) {
            return null;
        } else if (dAttr.getVR().equals("PN")) {
            return new Person((String)obj);
        } else if ( dAttr.getValueClass() == Date.class) {
            return new DDate(DateUtilities.getDicomDateString((Date)obj));
        }
        return obj;
    }

    public int getNumberOfImages() {
        // Reads the count from tag 458, defaulting to 1 when it is absent.
        return getElementValueInt(458, 1);
    }

    public SeriesType getSeriesType() {
        // The series type property is cast to String before createSeriesType receives it.
        return createSeriesType( this,
                  (String)this.dataModel.getProperty(PatientSeriesDataModel.SeriesTypeProperty));
    }
    
}
