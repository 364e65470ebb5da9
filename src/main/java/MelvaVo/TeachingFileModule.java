package MelvaVo;

/**
 * The session's part of the teaching file editing feature: the teaching case editor window, made
 * on first use and kept for the session (its case session registers it with the session's
 * windows), with its case controller. The window keeps its size and place under the
 * "/TeachingFile/Editor" preferences.
 */
public class TeachingFileModule extends ViewerContext {

    private CaseEditorWindow editor = null;

    /** The tool is the feature's key; the module needs nothing else from it. */
    public TeachingFileModule(final ProtocolRepository repository, final TeachingFileEditTool tool) {
        super(repository, repository.getPreferenceNodeManager("/TeachingFile/Editor"));
    }

    /**
     * Synchronized so that two callers never build two editor windows. The first call makes the
     * window, and later calls return the same one.
     */
    public synchronized CaseEditorWindow getPanel() {
        if (editor == null) {
            editor = new CaseEditorWindow(this);
        }
        return editor;
    }

    public TeachingCaseController getController() {
        // Builds the editor window if it has not been made yet.
        return getPanel().getTeachingCaseController();
    }
}
