package MelvaVo;

import com.garberex.dicom.DicomException;

/**
 * Writes a series' settings into a DicomReader2 header. This may throw DicomException.
 */
public interface SettingsWriter
{
    void writeSettings(DicomReader2 header, FilterKind series) throws DicomException;
}
