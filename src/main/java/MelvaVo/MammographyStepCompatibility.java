/*
 * Decides which step options a mammography step definition can take, and builds new definitions
 * with added options while refusing incompatible ones. Two definition kinds are handled. View sets
 * always accept CAD and quarter magnification, and accept chest wall only when they have repeated
 * views. Single-view steps accept chest wall only for one layout. The with-methods check
 * compatibility first, then create a new definition from the original's data plus the option set.
 */
package MelvaVo;

import DataStructures.CollectionUtilities;

import com.syrobex.datamodels.dicom.mammography.MammographyView;
import com.syrobex.datamodels.dicom.mammography.MammographyViewUtils;
import com.syrobex.lib.logging.DebugManager;
import com.syrobex.viewer.layout.protocol.StepOption;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class MammographyStepCompatibility {

    public static AbstractViewSet withOption(
            final AbstractViewSet mammographyViewSet, final StepOption option) {
        // The new option is checked alone before merging, so an incompatible option fails here
        // even though withOptions would check again.
        checkCompatible(mammographyViewSet, CollectionUtilities.finalSet(new StepOption[] { option }));
        // Keeps the options already present and adds the new one; a duplicate option leaves the
        // set unchanged.
        Set<StepOption> options = new HashSet<StepOption>(mammographyViewSet.getKeys());
        options.add(option);
        return withOptions(mammographyViewSet, options);
    }

    public static AbstractViewSet withOptions(
            final AbstractViewSet mammographyViewSet, final Set<StepOption> options) {
        // Only these two definition types are supported; any other type throws.
        if (mammographyViewSet instanceof MammographyViewSet) {
            return withOptionsForView((MammographyViewSet) mammographyViewSet, options);
        } else if (mammographyViewSet instanceof ProtocolStepDefinition) {
            return withOptionsForSingleView((ProtocolStepDefinition) mammographyViewSet, options);
        }
        throw new IllegalArgumentException(
                "Unknown MammographyStepDefinition type: " + mammographyViewSet.getClass());
    }

    private static AbstractViewSet withOptionsForView(
            final MammographyViewSet mammographyViewSet, final Set<StepOption> options) {
        checkCompatible(mammographyViewSet, options);
        // The result keeps the original criteria and view keys and takes the given options in
        // place of the old ones.
        return MammographyViewSet.create(
                mammographyViewSet.getCriteria(), mammographyViewSet.getViewKeys(), options);
    }

    private static AbstractViewSet withOptionsForSingleView(
            final ProtocolStepDefinition singleView, final Set<StepOption> options) {
        checkCompatible(singleView, options);
        return ProtocolStepDefinition.forDefinitionWith(singleView.getDefinition(), options);
    }

    public static boolean isCompatible(final KeyedSet mammographyViewSet, final StepOption option) {
        if (mammographyViewSet instanceof MammographyViewSet) {
            return isCompatibleWithViewStep((MammographyViewSet) mammographyViewSet, option);
        } else if (mammographyViewSet instanceof ProtocolStepDefinition) {
            return isCompatibleWithSingleViewStep((ProtocolStepDefinition) mammographyViewSet, option);
        }
        // Unlike withOptions, an unknown type is reported as incompatible rather than throwing.
        return false;
    }

    private static boolean isCompatibleWithViewStep(
            final MammographyViewSet mammographyViewSet, final StepOption option) {
        // Options outside these three cases log a warning and count as incompatible.
        switch (option) {
            case MAMMOGRAPHY_CAD:
                return true;
            case QUARTER_MAGNIFICATION:
                return true;
            case CHEST_WALL:
                return hasDuplicateViews(mammographyViewSet);
            default:
                DebugManager.getDefault().printWarning("Cannot determine compatibility of unknown step option: " + option);
                return false;
        }
    }

    private static boolean isCompatibleWithSingleViewStep(
            final ProtocolStepDefinition singleView, final StepOption option) {
        // A single-view step accepts only chest wall, and only the combined layout (document and
        // the 2x2 standard views), whose grid the mammography layout builder lays out.
        switch (option) {
            case MAMMOGRAPHY_CAD:
                return false;
            case QUARTER_MAGNIFICATION:
                return false;
            case CHEST_WALL:
                return singleView.getDefinition() == LayoutType.SCAN_DOC_VIEW;
            default:
                DebugManager.getDefault().printWarning("Cannot determine compatibility of unknown step option: " + option);
                return false;
        }
    }

    /**
     * Compares only neighbouring view keys, ignoring view modifiers: views A, A give true, while
     * A, B, A give false.
     */
    private static boolean hasDuplicateViews(final MammographyViewSet mammographyViewSet) {
        MammographyView lastView = null;
        for (MammographyViewChronologyKey key : (List<MammographyViewChronologyKey>) mammographyViewSet.getViewKeys()) {
            if (lastView != null
                    && MammographyViewUtils.equalsIgnoreModifiers(lastView, key.getView())) {
                return true;
            }
            lastView = key.getView();
        }
        return false;
    }

    /**
     * Throws on the first incompatible option, while an empty set always passes; the definition
     * must also be a KeyedSet for the cast to succeed.
     */
    public static void checkCompatible(final AbstractViewSet mammographyViewSet,
            final Set<StepOption> options) {
        for (StepOption option : options) {
            if (!isCompatible((KeyedSet) mammographyViewSet, option)) {
                throw new IllegalArgumentException("StepOption " + option
                        + " is not compatible with step definition " + mammographyViewSet);
            }
        }
    }
}
