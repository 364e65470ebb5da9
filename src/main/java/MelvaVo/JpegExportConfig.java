/*
 * Builds JPEG export settings from one section of a control file. load is the only way to get an
 * instance, since the constructor is private. It returns null when the section is absent, the
 * pixel count is 0, the export folder is blank, or any read fails.
 */
package MelvaVo;

import StringUtilities.StringCheck;

import com.syrobex.lib.controlfile.ControlFile;

import java.io.File;

public class JpegExportConfig extends FileBackedSpec {

    private static final String SECTION_NAME = "CLINICAL_VIEWER_EXPORT_CONFIGURATION";
    private static final String KEY_EXPORT_FOLDER = "exportFolder";
    private static final String KEY_CAPTURE_VIEWPORT = "captureViewport";
    private static final String KEY_NUMBER_OF_PIXELS = "numberOfPixels";
    private static final String KEY_USE_NATIVE_SIZE = "useNativeSize";

    private JpegExportConfig(boolean viewportSnapshot, int maximumPixels, boolean useNativeResolution, File directory) {
        super(viewportSnapshot, maximumPixels, useNativeResolution, directory);
    }

    public static JpegExportConfig load(ControlFile propertyFile) {
        JpegExportConfig result = null;

        try {
            if (propertyFile.GetSection(SECTION_NAME) != null) {
                // All four values are read before any is checked, so an exception from any of
                // these reads is caught below and the result stays null.
                int pixelMaximum = propertyFile.GetIntValue(SECTION_NAME, KEY_NUMBER_OF_PIXELS);
                boolean viewportSnapshot = propertyFile.GetBooleanValue(SECTION_NAME, KEY_CAPTURE_VIEWPORT);
                boolean useNativeSize = propertyFile.GetBooleanValue(SECTION_NAME, KEY_USE_NATIVE_SIZE);
                String directoryPath = propertyFile.GetStringValue(SECTION_NAME, KEY_EXPORT_FOLDER);

                // Both a nonzero pixel limit and a nonblank folder are required; numberOfPixels 0
                // gives null even with a folder set. The two boolean flags are not checked.
                if (pixelMaximum != 0 && !StringCheck.isStringBlank(directoryPath)) {
                    result = new JpegExportConfig(viewportSnapshot, pixelMaximum, useNativeSize, new File(directoryPath));
                }
            }
        } catch (Exception exception) {
            // Only the message is logged, not the stack trace, and the caller still gets null.
            Log.error("Error reading RIS Jpeg export configuration: " + exception.getMessage());
        }

        return result;
    }
}
