/*
 * Writes one image's window level into a DICOM object. It reads the level for the image chosen by
 * setImageId and converts the centre and width to DICOM form. It stores them under keys 487 and
 * 488 and deletes item 492.
 */
package MelvaVo;

import com.garberex.dicom.DicomException;
import com.garberex.dicom.DicomObject;
import com.syrobex.lib.dicomtools.DicomObjectUpdater;
import com.syrobex.lib.imaging.ImageId;
import com.syrobex.lib.imaging.WindowLevel;

public class WindowLevelUpdater implements DicomObjectUpdater {

    private final ImageDisplayParameters source;
    private ImageId imageId = null;

    public WindowLevelUpdater(ImageDisplayParameters source) {
        this.source = source;
    }

    public void setImageId(ImageId id) {
        imageId = id;
    }

    @Override
    public void update(DicomObject dobj) throws DicomException {
        // imageId starts as null and is passed on unchanged, so setImageId must come before
        // update.
        WindowLevel wl = source.getDisplayParameters(imageId).getWindowLevel();
        double wc = WindowLevel.convertToDicomWindowCentre(wl.getCentre());
        double ww = WindowLevel.convertToDicomWindowWidth(wl.getWidth());
        dobj.set(487, new Double(wc));
        dobj.set(488, new Double(ww));
        dobj.deleteItem(492);
    }

}
