/*
 * Declares an export job that can attach a file, report its name, path, date and validity, and
 * export to an AE title through a ProtocolRepository.
 */
package MelvaVo;

import com.garberex.dicom.DicomException;

import java.io.File;
import java.io.IOException;
import java.util.Date;

public interface DicomExportJob {

    public void attachFile(File exportedFile);

    public String getName();

    public void exportTo(String aeTitle, ProtocolRepository eventBus) throws DicomException, IOException;

    public boolean isValid();

    public String getPath();

    public Date getDate();
}
