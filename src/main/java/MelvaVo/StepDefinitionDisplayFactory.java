/*
 * Builds display pieces for protocol step definitions: a list model from a step map, an overview
 * descriptor for each step, and a detail panel. Two step types are recognised,
 * CriteriaGroupWrapper and LayoutStepEntry. Other types passed to createOverlay or createPanel
 * throw IllegalArgumentException. The ClassifierSettings supplies whether the picker is enabled
 * for a criteria step.
 */
package MelvaVo;

import com.syrobex.viewer.layout.protocol.definition.StepDefinitionUtils;

import java.util.Collections;
import java.util.Map;

import javax.swing.JComponent;

public class StepDefinitionDisplayFactory implements ViewerComponentFactory {
    private final ClassifierSettings pickerFactory;

    public StepDefinitionDisplayFactory(ClassifierSettings pickerFactory) {
        this.pickerFactory = pickerFactory;
    }

    /**
     * The enabled flag is ignored, and the model depends only on the steps map.
     */
    public FilterableList createModel(Map steps, boolean enabled) {
        return StepCatalog.create(steps);
    }

    /**
     * Criteria steps get an image or placeholder renderer, and layout steps get a text label. The
     * picker setting is asked only for criteria steps.
     */
    public ProfileDescriptor createOverlay(KeyedSet stepDefinition) {
        if ((stepDefinition instanceof CriteriaGroupWrapper)) {
            return createDefinitionModel((CriteriaGroupWrapper)stepDefinition,
                                         pickerFactory.isEnabledFor(stepDefinition));
        } else if ((stepDefinition instanceof LayoutStepEntry)) {
            return createGeneralModel((LayoutStepEntry)stepDefinition);
        }
        throw new IllegalArgumentException("Unsupported step definition type: " + stepDefinition.getClass());
    }

    public boolean canHandle(KeyedSet stepDefinition) {
        // canHandle always returns false, whatever definition is passed.
        return false;
    }

    /**
     * Only criteria steps have a detail panel, and a LayoutStepEntry throws here as well.
     * Supported steps get a component built with this factory and an empty list. Unsupported ones
     * get a fixed placeholder view.
     */
    public JComponent createPanel(KeyedSet stepDefinition) {
        if ((stepDefinition instanceof CriteriaGroupWrapper)) {
            if (StepDefinitionUtils.isSupported(stepDefinition)) {
                return StepComponentFactory.createStepComponent(stepDefinition,
                                                            this,
                                                            Collections.EMPTY_LIST);
            } else {
                return StepComponentFactory.createUnsupportedStepView();
            }
        }
        throw new IllegalArgumentException("No detailed pane available for " +
                                           stepDefinition);
    }

    /**
     * The descriptor has an empty name and description. Its last flag is the definition's
     * emptiness.
     */
    private ProfileDescriptor createDefinitionModel(final CriteriaGroupWrapper definition,
                                                    final boolean pickerEnabled) {
        final ProtocolTemplate wrapped = definition.getSource();
        final boolean emptyDisplay = definition.isEmpty();
        StepRenderable renderer =
                StepDefinitionUtils.isSupported(definition) ? new StepImageRenderer(wrapped,
                                                                                    pickerEnabled) : new UnsupportedStepGlyph();
        String description = "";

        return new ProfileDescriptor("", description, renderer, emptyDisplay);
    }

    /**
     * The label fills the name, the description and the text renderer. The last flag here comes
     * from the key's isMirrored.
     */
    private ProfileDescriptor createGeneralModel(final LayoutStepEntry definition) {
        final LayoutStepKey key = definition.getKey();
        return new ProfileDescriptor(definition.getLabel(),
                                           definition.getLabel(),
                                           new TextLabel(definition.getLabel()),
                                           key.isMirrored());
    }
}
