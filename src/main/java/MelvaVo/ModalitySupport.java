package MelvaVo;

import com.syrobex.lib.preferences.PreferenceNodeManager;

import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * The modalities that have layout protocol configuration in a session: those whose layout node
 * ("Modality/" + LayoutProtocolStore.getModalityLabel) exists below the session's viewer
 * preferences (DisplaySettings.getLayoutPreferences).
 */
public final class ModalitySupport {

    private ModalitySupport() {
    }

    /** @return the configured modalities (NameFormatter), in the registry's order */
    public static Set getConfiguredModalities(ProtocolRepository context) {
        // Read on every call, so a newly added modality node counts at once. A missing or
        // childless node leaves the result empty.
        List labels = Arrays.asList(context.getDisplaySettings().getPreferenceNode().preferenceNodeInterface(PreferenceNodeManager.createNodePath("Modality", null, null, null)).childrenNames());
        Set modalities = new LinkedHashSet();
        // Iterates the registry, so the order is the registry's, and labels without a registered
        // modality are ignored.
        for (Iterator i = ModalityRegistry.getInstance().getAll().iterator(); i.hasNext();) {
            NameFormatter modality = (NameFormatter) i.next();
            if (labels.contains(LayoutProtocolStore.getModalityLabel(modality))) {
                modalities.add(modality);
            }
        }
        return modalities;
    }

    /** @throws IllegalArgumentException when the modality has no layout protocol configuration */
    public static void checkModality(NameFormatter modality, ProtocolRepository context) {
        // Rebuilds the whole set on each check.
        if (!getConfiguredModalities(context).contains(modality)) {
            throw new IllegalArgumentException("No layout protocols configured for modality " + modality);
        }
    }
}
