/*
 * Builds the list model, the descriptor and the detail panel for protocol steps. createOverlay and
 * createPanel first ask canHandle, which defers to StepUtilities.isSmartOrSimple, and send view
 * sets it accepts to the unsupported step view. Otherwise a MammographyViewSet and a
 * ProtocolStepDefinition each take their own branch, and any other type throws. The anatomical
 * orientation comes from the shared ValueSnapshot, read again at each call rather than once at
 * construction, and step images are built for that orientation by createStepImage.
 */
package MelvaVo;

import DataStructures.CollectionUtilities;

import com.syrobex.viewer.layout.protocol.mammography.AnatomicalOrientation;

import java.util.Map;

import javax.swing.JComponent;

public class StepDetailFactory implements ViewerComponentFactory {

    /**
     * Holds the orientation source; every descriptor and icon panel branch casts its snapshot() to
     * AnatomicalOrientation.
     */
    private final ValueSnapshot valueSnapshot;

    public StepDetailFactory(ValueSnapshot valueSnapshot) {
        this.valueSnapshot = valueSnapshot;
    }

    /**
     * The map argument is not used; the catalog depends only on the secondary-capture flag.
     */
    @Override
    public FilterableList createModel(Map map, boolean isPreferSecondaryCaptures) {
        return MammographyProtocolCatalog.create(isPreferSecondaryCaptures);
    }

    @Override
    public ServerStatusInfo createOverlay(KeyedSet viewSet) {
        // View sets accepted by canHandle get the unsupported descriptor; only the rest reach the
        // type checks below.
        if (canHandle(viewSet)) {
            return createUnsupportedDescriptor();
        }

        if (viewSet instanceof MammographyViewSet) {
            // The snapshot must be an AnatomicalOrientation, or the cast throws
            // ClassCastException.
            return createMammographyDescriptor((MammographyViewSet) viewSet,
                    (AnatomicalOrientation) valueSnapshot.snapshot());
        } else if (viewSet instanceof ProtocolStepDefinition) {
            return createSmartDescriptor((ProtocolStepDefinition) viewSet,
                    (AnatomicalOrientation) valueSnapshot.snapshot());
        }

        // Any other view set type is rejected.
        throw new IllegalArgumentException("No metadata found for " + viewSet);
    }

    @Override
    public boolean canHandle(KeyedSet viewSet) {
        return StepUtilities.isSmartOrSimple(viewSet);
    }

    @Override
    public JComponent createPanel(KeyedSet viewSet) {
        // Follows the same canHandle branch as createOverlay, so the panel and the descriptor
        // agree.
        if (canHandle(viewSet)) {
            return StepComponentFactory.createUnsupportedStepView();
        }

        if (viewSet instanceof MammographyViewSet) {
            // A mammography panel gets a one-element list holding a fresh MammographyLabelPainter,
            // and this factory is passed along with the view set.
            return StepComponentFactory.createStepComponent(viewSet, this,
                CollectionUtilities.finalList(new MammographyLabelPainter[] {new MammographyLabelPainter()}));
        } else if (viewSet instanceof ProtocolStepDefinition) {
            // As in createOverlay, this branch casts the snapshot, so it needs an
            // AnatomicalOrientation there too.
            return IconPanelFactory.createIconComponent((ProtocolStepDefinition) viewSet, 
                    (AnatomicalOrientation) valueSnapshot.snapshot(), this);
        }

        throw new IllegalArgumentException("No detailed pane available for " + viewSet);
    }

    /**
     * A fixed descriptor, with a glyph instead of a step image and its last flag set to false.
     */
    private static ServerStatusInfo createUnsupportedDescriptor() {
        return new ProfileDescriptor("Unsupported Step",
                "This step is not supported by this version of MelvaVo.",
                new UnsupportedStepGlyph(), false);
    }

    private static ServerStatusInfo createMammographyDescriptor(MammographyViewSet viewSet,
            AnatomicalOrientation orientation) {
        // The last flag comes from whether the view set has prior images.
        return new ProfileDescriptor(viewSet.getDisplayName(), subtitleOf(viewSet),
            createStepImage(viewSet, orientation), MammographyLabelBuilder.hasPriorImages(viewSet));
    }

    private static String subtitleOf(MammographyViewSet viewSet) {
        return "";
    }

    private static StepImageRenderer createStepImage(KeyedSet metadata,
            AnatomicalOrientation orientation) {
        // The builder is made for the given orientation, and the step is created at index 0 and
        // cast to ProtocolTemplate, which throws if the builder returns another type.
        ProtocolStepBuilder builder = ProtocolStepBuilder.create(orientation);
        ProtocolTemplate template = (ProtocolTemplate) builder
                .createStep(metadata, 0);
        return new StepImageRenderer(template, true);
    }

    private static ServerStatusInfo createSmartDescriptor(ProtocolStepDefinition step, 
            AnatomicalOrientation orientation) {
        StepNameInfo match = StepNameResolver.resolve(step.getDefinition());
        // An unresolved definition still gets a descriptor, named after the definition with a
        // plain text label instead of an image.
        if (null != match) {
            // The resolved view set is combined with this step's keys, so the image reflects the
            // step's own options.
            KeyedSet viewSet = MammographyStepCompatibility.withOptions(match.getViewSet(), 
                    step.getKeys());
            StepImageRenderer renderer = createStepImage(viewSet, orientation);
            // Name, description and the default flag all come from the resolved match, not from
            // the step.
            return new ProfileDescriptor(match.getName(), match.getDescription(), renderer, match.isDefault());
        } else {
            return new ProfileDescriptor("Unknown: " + step.getDefinition().getName(), "Unknown Smart Step", new TextLabel("Unknown Smart Step"),
                true);
        }
    }
}
