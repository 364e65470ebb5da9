package MelvaVo;

import com.syrobex.lib.controlfile.ControlFile;
import com.syrobex.lib.preferences.PreferenceNodeInterface;

import java.util.Iterator;
import java.util.Map;

import javax.swing.JLabel;

/**
 * Shows the template's author the viewer settings that the server's control file sets (its
 * MelvaVo section), which a template cannot change. Nothing here is saved.
 */
public class ControlFilePreferencePane extends ConfigPanel {

    private static final String VIEWER_SECTION = "MelvaVo";

    private final ControlFile controlFile;

    public ControlFilePreferencePane(PreferenceNodeInterface node, ControlFile controlFile) {
        super("Server Settings", node);
        this.controlFile = controlFile;
    }

    @Override
    public void buildContents() {
        // Entries come in the control file's order; a missing section adds no rows, only the glue.
        Map section = controlFile.GetSectionOrdered(VIEWER_SECTION);
        if (section != null) {
            for (Iterator i = section.entrySet().iterator(); i.hasNext();) {
                Map.Entry entry = (Map.Entry) i.next();
                // Keys and values are cast to String, so each value shows as read-only label text
                // beside its key.
                addLabeledComponent((String) entry.getKey(), new JLabel((String) entry.getValue()));
            }
        }
        addVerticalGlue();
    }
}
