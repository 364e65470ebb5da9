package MelvaVo;

/**
 * Plugin that makes a document viewer module, its controller and its pane; name and ID are the
 * same string.
 */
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
        // The module must be a DocViewerModule, as createDocumentModel produces; any other type
        // throws ClassCastException.
        DocViewerModule docModule = (DocViewerModule)module;
        DocViewerController controller = new DocViewerController(docModule, viewer);
        return new DocViewerPane(viewer, controller);
    }

    @Override
    public HelpController createCommand(ProtocolRepository document)
    {
        return new DocViewerModule(document, getApplicationName(), getDisplayName());
    }

    public String[] getSupportedTypes()
    {
        return DocViewerModule.SUPPORTED_TYPES;
    }
}
