package MelvaVo;

import java.io.File;

import javax.swing.JLabel;

/**
 * Licensing assistant step downloading this workstation's license file from the E-STORE and
 * installing it.
 */
public class EStoreConnectionDescriptor extends WizardPanelModel
{
    /**
     * The label starts with a single space so it has a text height before onEnter sets the
     * message.
     */
    private final JLabel messageLabel = new JLabel(" ");

    public EStoreConnectionDescriptor()
    {
        setPanel(messageLabel);
    }

    public Object getPanelData()
    {
        return FINISH_MARKER;
    }

    public Object getExtraData()
    {
        return "InternetConnectionDescriptor";
    }

    /**
     * The download lands in a temporary file beside the installed license, which the import then
     * moves into place.
     */
    public void onEnter()
    {
        String message;
        try {
            // The temporary file is created in the application directory and is deleted at exit if
            // it still exists.
            File download = File.createTempFile("IVL", ".tmp", AppPaths.getDirectory());
            download.deleteOnExit();
            EStoreDownloader.downloadTo(LicenseFile.getLocalHardwareId(), download);
            // The downloaded file reaches importLicenseFile through the FILE_PATH property of the
            // step info.
            getOwner().getStepInfo().setProperty(PreferenceModelProperties.FILE_PATH, download.getAbsolutePath());
            message = LicenseManager.importLicenseFile(getOwner().getStepInfo());
        } catch (Exception e) {
            Log.exception("E-STORE download failed", e);
            message = "<html>" + LicenseMessages.unobtainedFileMessage + "<br>" + LicenseMessages.helpMessage + "</html>";
        }
        messageLabel.setText(message);
    }
}
