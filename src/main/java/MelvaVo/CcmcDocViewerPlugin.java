/*
 * Registers a document viewer under one string used as both its id and its display name.
 * createCommand builds a CcmcDocViewerPreferences module for a repository.
 * createDefaultFrameExtender expects that same module type back, wraps it and the viewer in a
 * CcmcDocumentViewerLauncher, and returns a View3DMenuProvider built around both.
 */
package MelvaVo;

public class CcmcDocViewerPlugin extends ApplicationFrameExtender
{
    private static final String VIEWER_NAME = "CcmcDocViewer";
    private static final String VIEWER_ID = "CcmcDocViewer";

    public CcmcDocViewerPlugin()
    {
        super(VIEWER_ID);
    }

    @Override
    public String getDisplayName()
    {
        return VIEWER_NAME;
    }

    @Override
    public HelpView createDefaultFrameExtender(VersionedConfiguration module, Viewer viewer)
    {
        // The module must be a CcmcDocViewerPreferences, as createCommand produces; any other type
        // throws ClassCastException.
        CcmcDocViewerPreferences docModule = (CcmcDocViewerPreferences)module;
        CcmcDocumentViewerLauncher controller = new CcmcDocumentViewerLauncher(docModule, viewer);
        return new View3DMenuProvider(viewer, controller);
    }

    @Override
    public HelpController createCommand(ProtocolRepository document)
    {
        return new CcmcDocViewerPreferences(document, getLaunchPath(), getDisplayName());
    }

    public String[] getSupportedTypes()
    {
        // The supported types are the preference keys that CcmcDocViewerPreferences exposes.
        return CcmcDocViewerPreferences.PREFERENCE_KEYS;
    }
}
