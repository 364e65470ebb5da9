package MelvaVo;

import com.garberex.dicom.DicomException;

/**
 * Writes a series' settings into a AdvancedVisualizationBlock header. This may throw DicomException.
 */
public interface SettingsWriter
{
    void writeSettings(AdvancedVisualizationBlock header, FilterKind series) throws DicomException;
}
