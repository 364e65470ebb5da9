package MelvaVo;

import com.syrobex.lib.preferences.PreferenceNodeManager;

/**
 * The patient search mode the user last chose, "Basic" or "Advanced", kept in the user's
 * preferences so that the next search panel opens in it.
 */
public class SearchModeSetting
{
    public static final String MODE_KEY = "SearchMode";
    public static final String BASIC = "Basic";
    public static final String ADVANCED = "Advanced";

    private final PreferenceNodeManager node;

    public SearchModeSetting(PreferenceNodeManager node)
    {
        this.node = node;
    }

    public String getMode()
    {
        // With nothing stored, the mode is Basic.
        return node.get(MODE_KEY, BASIC);
    }

    public void setAdvanced(boolean advanced)
    {
        // getMode is evaluated before put runs, so the third argument is the mode stored before
        // this change.
        node.put(MODE_KEY, advanced ? ADVANCED : BASIC, getMode());
    }
}
