/*
 * Supplies a tool plugin named "DICOM Dir" whose view wraps the given help source, and reports
 * itself as not enabled.
 */
package MelvaVo;

public class DicomDirProvider extends ToolPlugin {

    @Override
    public HelpView createView(final HelpSource tabSource) {
        return new DicomDirTabProvider(tabSource);
    }

    @Override
    public String getDisplayName() {
        return "DICOM Dir";
    }

    @Override
    public boolean isEnabled() {
        return false;
    }
}
