package MelvaVo;

import com.syrobex.datamodels.DataModel;
import com.syrobex.datamodels.dicom.DicomAttribute;
import com.syrobex.datamodels.dicom.DicomConnectionParameters;

/**
 * A SeriesLocation for a series on a DICOM server.
 *
 */
public class SeriesConnection extends SeriesLocation {
    private final DicomConnectionParameters connectionParameters;
    private final DataModel dataModel;

    /**
     * This class provides information to get a series (from a DICOM Server)
     *
     * @param connectionParameters The DICOM server connection parameters
     * @param dataModel The data model, describing the series
     */
	public SeriesConnection(final DicomConnectionParameters connectionParameters, final DataModel dataModel) {
		// The series UID comes from the data model's SeriesInstanceUID property. A non-String
		// value fails the cast before any field is set.
		super((String)dataModel.getProperty(DicomAttribute.SeriesInstanceUID));
        this.dataModel = dataModel;
        this.connectionParameters = connectionParameters;
    }

    /**
     * Get the DICOM server connection information
     * @return the DicomConnectionParameters
     */
	public DicomConnectionParameters getConnectionParameters() {
        return connectionParameters;
    }

    /**
     * Get the DataModel object that describes the series
     * @return the DataModel of the series
     */
	public DataModel getDataModel() {
        return dataModel;
    }
}
