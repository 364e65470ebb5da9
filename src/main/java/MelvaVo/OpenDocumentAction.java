package MelvaVo;

import java.awt.event.ActionEvent;

/**
 * Opens one document of the help menu from the session's document base URL.
 */
public class OpenDocumentAction extends OsxAwareAction {
    private final ToolContext parent;
    private final HelpDocument document;

    public OpenDocumentAction(ToolContext parent, HelpDocument document) {
        this.parent = parent;
        this.document = document;
    }

    @Override
    public void executeAction(ActionEvent ae) {
        // The title is passed along with the file name to the handler that opens the document.
        HelpActionHandler.openDocument(parent, document.getFileName(), document.getTitle());
    }
}
