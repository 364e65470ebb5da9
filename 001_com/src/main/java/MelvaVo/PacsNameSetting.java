package MelvaVo;

import StringUtilities.StringCheck;

import com.syrobex.lib.preferences.PreferenceNodeManager;

/**
 * A PreferenceSetting that also carries a display name for the PACS.
 */
public class PacsNameSetting extends PreferenceSetting
{
    public static final String PACS_NAME_KEY = "PacsName";
    private String pacsName;
    private boolean modified;

    public PacsNameSetting(String pacsUrl, ProtocolRepository documentContext, String pacsName)
    {
        super(pacsUrl, documentContext, pacsName);
    }

    /**
     * Complete only when both the server URL and the PACS name are non-blank.
     */
    public boolean isComplete()
    {
        return !StringCheck.isStringBlank(getServerUrl())
            && !StringCheck.isStringBlank(getPacsName());
    }

    @Override
    public void savePreferences(PreferenceNodeManager node)
    {
        super.savePreferences(node);
        putPreference(node, PACS_NAME_KEY, pacsName);
    }

    @Override
    public void loadPreferences(PreferenceNodeManager node)
    {
        super.loadPreferences(node);
        pacsName = node.get(PACS_NAME_KEY, null);
    }

    /**
     * Writes to PacsNames only after markModified; setPacsName does not set the flag by itself.
     */
    @Override
    public void saveIfModified()
    {
        if(!modified)
        {
            return;
        } else
        {
            PacsNames.store(getServerUrl(), pacsName);
            return;
        }
    }

    public String getPacsName()
    {
        // Loads the preferences first, so the name may come from storage rather than the
        // constructor.
        ensureLoaded();
        return pacsName;
    }

    public void setPacsName(String pacsName)
    {
        this.pacsName = pacsName;
        fireChanged();
    }

    public void markModified()
    {
        modified = true;
    }
}
