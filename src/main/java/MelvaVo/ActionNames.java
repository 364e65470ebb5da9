/*
 * Holds private string constants naming list actions: up, down, add, copy, edit, remove, import
 * and export. The private constructor prevents instances.
 */
package MelvaVo;

@SuppressWarnings("hiding")
public final class ActionNames {

    private ActionNames() {
        super();
    }

    private static final String UP = "up";
    private static final String DOWN = "down";
    private static final String ADD = "add";
    private static final String COPY = "copy";
    private static final String EDIT = "edit";
    private static final String REMOVE = "remove";
    private static final String IMPORT = "import";
    private static final String EXPORT = "export";
}
