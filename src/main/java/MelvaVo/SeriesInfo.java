/*
 * Reads string values from an optional ControlFile, returning the caller's default when no file
 * was given or the section lacks the key.
 */
package MelvaVo;

import com.syrobex.lib.controlfile.ControlFile;

public class SeriesInfo
{
    private final ControlFile controlFile;

    public SeriesInfo(ControlFile controlFile)
    {
        this.controlFile = controlFile;
    }

    public String getValueOrDefault(final String sectionName, final String key, final String defaultValue)
    {
        if (controlFile == null) {
            return defaultValue;
        }
        // Checked first, so a missing key yields the default without calling GetValue.
        if (!controlFile.containsKey(sectionName, key)) {
            return defaultValue;
        }
        return controlFile.GetValue(sectionName, key);
    }
}
