/*
 * Template editor that supplies its preference panes. These are six fixed panes built on the
 * shared preference node, plus whatever addPanes contributes for the GENERAL category, returned as
 * an immutable copy. The repository's control file is captured at construction for the
 * control-file pane.
 */
package MelvaVo;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;
import com.syrobex.datamodels.userprofile.RoamingTemplate;
import com.syrobex.datamodels.userprofile.RoamingTemplateAttributes;
import com.syrobex.lib.controlfile.ControlFile;
import com.syrobex.lib.preferences.gui.PreferencePane;

import java.util.ArrayList;
import java.util.Map;

public class DefaultTemplateEditor extends AbstractTemplateEditor {
    
    private final ControlFile controlFile;
    
    public DefaultTemplateEditor(RoamingTemplate t, RoamingTemplateAttributes ra, Map opss, ProtocolRepository repo) {
        super(t, ra, opss, repo, true);
        // Read once here, so the pane uses the control file that the repository held at
        // construction.
        controlFile = repo.getControlFile();
    }

    public ImmutableList getApplicationPanes() {
        ArrayList alist = Lists.newArrayList(new PreferencePane[] { new GeneralPreferencePane(getPreferenceNode(), true, true),
                new SeriesLayoutPreferencesPane(getPreferenceNode()),
                new AppearancePreferencePane(getPreferenceNode(), true),
                new ControlFilePreferencePane(getPreferenceNode(), controlFile),
                new ThumbnailsPreferencePane(getPreferenceNode()),
                new ImageNavigationPanel(getPreferenceNode()) });
        
        // addPanes may change the mutable list before it is frozen by ImmutableList.copyOf.
        addPanes(alist, CategoryKeys.GENERAL);
        return ImmutableList.copyOf(alist);
    }
}
