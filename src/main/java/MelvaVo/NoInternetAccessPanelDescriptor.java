package MelvaVo;

import javax.swing.JLabel;

/**
 * Licensing assistant step for a workstation without internet access: where to obtain the
 * license file elsewhere, then the import step.
 */
public class NoInternetAccessPanelDescriptor extends WizardPanelModel
{
    public NoInternetAccessPanelDescriptor()
    {
        // The hardware ID is read once, when the panel is built.
        setPanel(new JLabel("<html>From a computer with internet access, log in to the E-STORE " + LicenseWords.TITLE
                + " Manager (<u>" + LicenseMessages.managerUrl + "</u>) with this hardware ID: "
                + LicenseFile.getLocalHardwareId() + "<br>Then copy the " + LicenseWords.NOUN
                + " file to this workstation and import it.</html>"));
    }

    /**
     * This step's panel data is the manual import step's identifier.
     */
    public Object getPanelData()
    {
        return ManualImportPanelDescriptor.IDENTIFIER;
    }

    /**
     * The internet connection step is named by a plain string, not by a descriptor constant.
     */
    public Object getExtraData()
    {
        return "InternetConnectionDescriptor";
    }
}
