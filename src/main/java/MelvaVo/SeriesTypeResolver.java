/*
 * Decides a series type from series details and adds a rule for PR series with no manufacturer.
 * For those, the IMS detail value marks them as an IMS presentation state, or otherwise as an IMS
 * key image. All other series go to DefaultSeriesTypeGenerator. Static helpers build the details
 * map from a DICOM value accessor, or from the first image of a series header, and run the same
 * classification on it.
 */
package MelvaVo;

import StringUtilities.StringCheck;

import com.garberex.dicom.Person;
import com.google.common.collect.Maps;
import com.syrobex.datamodels.dicom.CorruptedSeriesDetailMap;
import com.syrobex.datamodels.dicom.DefaultSeriesTypeGenerator;
import com.syrobex.datamodels.dicom.SeriesDetailKey;
import com.syrobex.datamodels.dicom.SeriesDetails;
import com.syrobex.datamodels.dicom.SeriesType;
import com.syrobex.lib.dicomtools.DicomValueAccessor;
import com.syrobex.lib.dicomtools.Modality;
import com.syrobex.lib.imaging.ImageId;
import com.syrobex.lib.imaging.series.SeriesHeader;
import com.syrobex.lib.logging.DebugUtilities;

import java.util.List;
import java.util.Map;

public class SeriesTypeResolver extends DefaultSeriesTypeGenerator {

    public static final String imsDetailKey = SeriesDetailKey.createFromJdtDname(97);

    @Override
    public SeriesType getSeriesType(SeriesDetails seriesDetails) {
        String modality = (String) seriesDetails.getDetails().get(MODALITY_KEY);
        String manufacturer = (String) seriesDetails.getDetails().get(MANUFACTURER_KEY);

        // The rule applies only when the manufacturer key is absent or maps to null; an empty
        // manufacturer string falls through to the default generator.
        if ("PR".equals(modality) && manufacturer == null) {
            return imsSeriesType((String) seriesDetails.getDetails().get(imsDetailKey));
        }
        return super.getSeriesType(seriesDetails);
    }

    private SeriesType imsSeriesType(String imsValue) {
       // The modality is passed as "PR" because getSeriesType has already checked it.
       if (isImsPresentationState("PR", imsValue)) {
           return SeriesType.IMS_PRESENTATION_STATE;
       }
       return SeriesType.IMS_KEY_IMAGE;
    }

    public static boolean isImsPresentationState(String modality, String imsValue) {
        if (Modality.PR == Modality.getInstance(modality) && !StringCheck.isStringBlank(imsValue)) {
            // The match ignores case: "ims presentation state" and "IMS Presentation: Left" match,
            // while "IMS PRESENTATION STATE 2" does not. Blank values and non-PR modalities return
            // false.
            return imsValue.equalsIgnoreCase("IMS PRESENTATION STATE")
                || imsValue.toUpperCase().startsWith("IMS PRESENTATION:");
        }
        return false;
    }

    public static SeriesType seriesTypeFromHeader(SeriesHeader header) {
        // Details are read from the image with id 0.
        return seriesTypeFromAccessor(header.getValueAccessor(new ImageId(0)));
    }

    public static SeriesType seriesTypeFromAccessor(DicomValueAccessor valueAccessor) {
        return new SeriesTypeResolver().getSeriesType(seriesDetailsFromAccessor(valueAccessor));
    }

    private static SeriesDetails seriesDetailsFromAccessor(DicomValueAccessor valueAccessor) {
        final String modality = valueAccessor.getElementValueString(81, "");
        final Map<String, String> details = Maps.newHashMap();

        // Only the detail keys the default generator lists for this modality are read, and
        // elements with no value are left out of the map.
        for (String seriesKey : (List<String>) new DefaultSeriesTypeGenerator().getSeriesDetailKeys(modality)) {
            final Object value = valueAccessor.getElementValue(SeriesDetailKey.getJdtDname(seriesKey));
            if (value == null) {
                continue;
            }
            
            final String stringValue;
            // Person values are stored in their DICOM string form; all other values use toString.
            if (value instanceof Person) {
                stringValue = ((Person) value).toDICOMString();
            } else {
                stringValue = value.toString();
            }

            details.put(seriesKey, stringValue);
        }

        try {
            return SeriesDetails.create(details);
        } catch (CorruptedSeriesDetailMap ignore) {
            DebugUtilities.printException("Could not create SeriesDetails map", ignore);
            return SeriesDetails.NON_EXISTENT;
        }
    }
}
