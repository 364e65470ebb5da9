package MelvaVo;

/**
 * A document listed in the help menu: its file name, resolved against the session's document base
 * URL as HelpActionHandler.openDocument does, and the title shown for it.
 */
public class HelpDocument {

    private final String fileName;
    private final String title;

    /**
     * Both values are stored as given, with no check; nothing is resolved here.
     */
    public HelpDocument(String fileName, String title) {
        this.fileName = fileName;
        this.title = title;
    }

    public String getFileName() {
        return fileName;
    }

    public String getTitle() {
        return title;
    }
}
