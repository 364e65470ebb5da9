/*
 * Three choices for handling unsaved changes, each with a lower-case label; lookup maps a label
 * back to its constant.
 */
package MelvaVo;

import java.util.HashMap;
import java.util.Map;

public enum UnsavedChangesAction
{
    Prompt("prompt"),
    Save("save"),
    Discard("discard");

    private static final Map LOOKUP;
    private final String label;

    static
    {
        LOOKUP = new HashMap();
        for(UnsavedChangesAction type: values())
            LOOKUP.put(type.label, type);
    }

    private UnsavedChangesAction(String label)
    {
        this.label = label;
    }

    /**
     * Matching is exact and case-sensitive, and an unknown or null label gives Prompt.
     */
    public static UnsavedChangesAction lookup(String label)
    {
        UnsavedChangesAction type = (UnsavedChangesAction)LOOKUP.get(label);
        return type != null ? type : Prompt;
    }
}
