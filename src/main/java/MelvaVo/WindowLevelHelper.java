/*
 * Static helpers for study contexts: a check that every context is default, a Guava predicate with
 * the same test, and applyWindowLevel. applyWindowLevel builds a SeriesViewDescription from the
 * repository's display settings and the context's grid size and window level.
 */
package MelvaVo;

import com.google.common.base.Predicate;
import com.syrobex.lib.logging.DebugManager;
import com.syrobex.viewer.layout.protocol.ViewWindowLevel;

import java.util.Collection;

public class WindowLevelHelper {
    /**
     * Used as the preset name when a view's window level has no label; the later reference
     * comparison relies on this exact instance.
     */
    private static String customPresetName = "CUSTOM_WINDOW_LEVEL_PRESET_NAME";

    /**
     * Returns true for an empty collection; every element must be a StudyContext.
     */
    public static boolean allValid(Collection studyContexts) {
        for (Object studyContext1 : studyContexts) {
            StudyContext studyContext = (StudyContext) studyContext1;
            if (!studyContext.isDefault()) {
                return false;
            }
        }
        return true;
    }

    public static SeriesViewDescription applyWindowLevel(StudyContext studyContext, ProtocolRepository protocolRepository, NameFormatter nameFormatter) {
        SeriesViewDescription seriesViewDescription = new SeriesViewDescription(OverlayFactory.getDisplayOptions(protocolRepository.getDisplaySettings(), nameFormatter));
        seriesViewDescription.setGridSize(studyContext.getGrid().getSize());
        ViewWindowLevel viewWindowLevel = studyContext.getWindowLevel();
        if (viewWindowLevel != null) {
            // Marked dirty only when the view supplies a window level; otherwise the description
            // is returned without this call.
            seriesViewDescription.setDirty(true);
            String label = viewWindowLevel.getLabel();
            String presetName = label == null ? customPresetName : label;
            // A preset of that name in the description's own list is applied by name. Otherwise a
            // new preset is built from the view's window level under that name.
            WindowLevelPreset windowLevelPreset = SeriesViewDescription.findWindowLevelPreset(seriesViewDescription.getWindowLevelPresets(), presetName);
            if (windowLevelPreset == null) {
                // Identity check: the view carried no preset label of its own
                String message = presetName == customPresetName ? "Custom window level " + viewWindowLevel.getWindowLevel()
                        + " requested by view[" + studyContext + "]"
                        : "Window level " + viewWindowLevel.getWindowLevel() + " " + presetName
                        + " preset requested by view[" + studyContext + "]";
                DebugManager.getDefault().printDebug(message);
                seriesViewDescription.setWindowLevel(new WindowLevelPreset(presetName, viewWindowLevel.getWindowLevel()));
            } else {
                DebugManager.getDefault().printDebug(
                        "Modality " + nameFormatter.getName() + " user preference has window level " + presetName
                        + " preset requested by view[" + studyContext + "]"
                );
                seriesViewDescription.applyWindowLevelPreset(presetName);
            }
        }
        return seriesViewDescription;
    }

    public static Predicate enabledPredicate() {
        return new Predicate() {
            // The cast in apply means any element that is not a StudyContext throws
            // ClassCastException.
            public boolean isEnabled(StudyContext studyContext) {
                return studyContext.isDefault();
            }

            @Override
            public boolean apply(Object object) {
                return isEnabled((StudyContext) object);
            }
        };
    }
}
