/*
 * Stores layout protocols in a preference node for one modality, placed under "Modality" using the
 * label that LayoutProtocolStore derives from the formatter. Protocols are saved one by one in a
 * protocols node, with a separate saved order that getProtocols uses to rebuild the list. Each
 * change loads the current list, edits it, writes or removes the entry and then rewrites the
 * order. The default protocol is saved apart from that list, and its window-level presets are
 * rewritten into a presets node through a callback.
 */
package MelvaVo;

import com.syrobex.lib.preferences.PreferenceNodeInterface;
import com.syrobex.lib.preferences.PreferenceNodeManager;

import java.util.Iterator;
import java.util.List;

public class ModalityProtocolPreferences extends AbstractViewerSettings {
    
    /**
     * Node for saved protocols and their order.
     */
    private final PreferenceNodeInterface nodePreferences;
    /**
     * Node holding the default protocol's window-level presets; loaded by getDefaultProtocol and
     * rewritten by saveDefaultProtocol.
     */
    private final PreferenceNodeInterface defaultNode;

    public ModalityProtocolPreferences(PreferenceNodeInterface preferences, NameFormatter formatter) {
        super(createModalityNode(preferences, formatter), formatter);
        nodePreferences = LayoutProtocolStore.layoutProtocolsNode(getPreferences());
        defaultNode = LayoutProtocolStore.windowLevelPresetsNode(getPreferences());        
    }
    private static PreferenceNodeInterface createModalityNode(PreferenceNodeInterface prefs, NameFormatter formatter) {
        String modalityLabel = LayoutProtocolStore.getModalityLabel(formatter);
        return prefs.preferenceNodeInterface(PreferenceNodeManager.createNodePath("Modality", modalityLabel, null, null));
    }
    
    @Override
    public void addProtocol(LayoutProtocol layout) {
        // Replaces any protocol with the same title and appends the new one at the end. For
        // example, order [A, B, C] plus a new B gives [A, C, B], and that order is saved after the
        // entry.
        List theList = getProtocols();
        removeByName(theList, layout.getTitle());
        theList.add(layout);
        
        LayoutProtocolStore.saveLayoutProtocol(nodePreferences, layout);
        LayoutProtocolStore.saveLayoutProtocolOrder(nodePreferences, theList);
    }

    /**
     * Removes every protocol with a matching title. Each stored protocol must have a non-null
     * title, because equals is called on it.
     */
    private void removeByName(List list, String name) {
        for (Iterator it = list.iterator(); it.hasNext();) {
            LayoutProtocol curProtocol = (LayoutProtocol)it.next();
            if (curProtocol.getTitle().equals(name)) {
                it.remove();
            }
        }
    }

    @Override
    public List getProtocols() {
        return LayoutProtocolStore.loadLayoutProtocols(nodePreferences,
            LayoutProtocolStore.loadLayoutProtocolOrder(nodePreferences));
    }

    @Override
    public LayoutProtocol getDefaultProtocol() {
        return LayoutProtocolStore.createDefaultProtocol(getPreferences(), getDisplayOptions(), 
            LayoutProtocolStore.loadPresets(defaultNode));
    }

    @Override
    public void removeProtocol(String name) {
        // When the name is absent the list is unchanged, but the removal and the order rewrite
        // still run.
        List list = getProtocols();
        removeByName(list, name);

        LayoutProtocolStore.removeLayoutProtocol(nodePreferences, name);
        LayoutProtocolStore.saveLayoutProtocolOrder(nodePreferences, list);

    }

    @Override
    public void clear() {
        // Clears only the protocols node; the default protocol and its presets stay.
        nodePreferences.clear();
    }

    @Override
    public void setProtocols(List layouts) {
        // Existing entries are wiped first, so the node ends up holding exactly the given layouts
        // in the given order.
        nodePreferences.clear();

        for (Iterator it = layouts.iterator(); it.hasNext();) {
            LayoutProtocol curProtocol = (LayoutProtocol)it.next();
            LayoutProtocolStore.saveLayoutProtocol(nodePreferences, curProtocol);
        }
        LayoutProtocolStore.saveLayoutProtocolOrder(nodePreferences, layouts);
    }

    @Override
    public void reset() {
        LayoutProtocolStore.removeDefaultProtocol(getPreferences());
    }
    
    @Override
    public void saveDefaultProtocol(LayoutProtocol layout) {
        // The callback clears the presets node and writes each preset with its list index, so the
        // stored order follows getWindowLevelPresets. For example, three presets are written as
        // indexes 0, 1 and 2.
        LayoutProtocolCallback callback = new LayoutProtocolCallback() {

            @Override
            public void handle(LayoutProtocol loaded) {
                List presets = loaded.getWindowLevelPresets();
                getDefaultNode(ModalityProtocolPreferences.this).clear();
                for (int i = 0; i < presets.size(); i++) {
                    LayoutProtocolStore.savePreset(getDefaultNode(ModalityProtocolPreferences.this), 
                        (WindowLevelPreset)presets.get(i), i);
                }
            }
        };
        LayoutProtocol newProtocol = new LayoutProtocol(layout);
        // A new LayoutProtocol built from the layout gets the fixed name, so the caller's layout
        // object is not renamed.
        newProtocol.setName("Default Protocol");
        LayoutProtocolStore.saveDefaultLayoutProtocol(getPreferences(), newProtocol, callback);
    }

    public static PreferenceNodeInterface getDefaultNode(ModalityProtocolPreferences preferences) {
        return preferences.defaultNode;
    }
}
