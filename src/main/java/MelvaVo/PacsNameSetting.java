/*
 * A server URL preference that also stores a PACS name under PACS_NAME_KEY, next to the parent's
 * settings. setPacsName writes at once through saveSettings, and loadVersion reads the name back.
 * getPacsName refreshes from the preferences before it returns the name. A separate modified flag,
 * set only by markModified, decides whether saveIfModified hands the URL and the name to
 * PacsNames.
 */
package MelvaVo;

import StringUtilities.StringCheck;

import com.syrobex.lib.preferences.PreferenceNodeManager;

/**
 * A server URL preference that also carries a display name for the PACS.
 */
public class PacsNameSetting extends ServerUrlPreference
{
    public static final String PACS_NAME_KEY = "PacsName";
    private String pacsName;
    private boolean modified;

    public PacsNameSetting(String pacsUrl, ProtocolRepository documentContext, String pacsName)
    {
        super(documentContext, pacsUrl, pacsName);
    }

    /**
     * The setting is complete only when both the URL and the name are non-blank. Because
     * getPacsName refreshes first, the check uses the stored name.
     */
    public boolean isComplete()
    {
        return !StringCheck.isStringBlank(getServerBaseUrl())
            && !StringCheck.isStringBlank(getPacsName());
    }

    @Override
    public void saveSettings()
    {
        super.saveSettings();
        putIfPresent(getPreferenceNode(), PACS_NAME_KEY, pacsName);
    }

    @Override
    public void loadVersion(PreferenceNodeManager node)
    {
        super.loadVersion(node);
        pacsName = node.get(PACS_NAME_KEY, null);
    }

    /**
     * This does nothing until markModified has been called, and the flag is never cleared here, so
     * each later call stores again.
     */
    public void saveIfModified()
    {
        if(!modified)
        {
            return;
        } else
        {
            PacsNames.store(getServerBaseUrl(), pacsName);
            return;
        }
    }

    public String getPacsName()
    {
        refreshFromPreferences();
        return pacsName;
    }

    public void setPacsName(String pacsName)
    {
        this.pacsName = pacsName;
        saveSettings();
    }

    public void markModified()
    {
        modified = true;
    }
}
