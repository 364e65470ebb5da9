/*
 * Tool plugin that always reports itself disabled, labels itself for DICOM export and disc
 * burning, and supplies a StudyExportMenu view and an OpticalDriveDetector command.
 */
package MelvaVo;

public class DicomExportPlugin extends ToolPlugin
{
    /**
     * Always reports disabled, whatever the configuration or session.
     */
    @Override
    public boolean isEnabled()
    {
        return false;
    }

    @Override
    public String getDisplayName()
    {
        return "Export DICOM / Burn CD/DVDs";
    }

    @Override
    public HelpView createView(HelpSource dl)
    {
        return new StudyExportMenu(dl);
    }

    @Override
    public HelpController createCommand(ProtocolRepository ix) throws ProtocolRepositoryException
    {
        // Only this constructor can raise the declared ProtocolRepositoryException, since nothing
        // else in the method throws.
        return new OpticalDriveDetector(ix);
    }

}
