package com.garberex.dicom.iioplugin;

import javax.imageio.ImageReadParam;

/**
 * Read parameters for DICOM images; adds nothing to <code>ImageReadParam</code>.
 *
 * @see javax.imageio.ImageReadParam
 */
public class DicomImageReadParam extends ImageReadParam {

}
