/*
 * Turns a study view definition into a SequenceProtocol, converting its main and extra step lists
 * separately. Each step comes from a factory looked up by the definition's exact class, and only
 * if that factory accepts the definition. Each converted list then gets a mammography catch-all
 * step appended. create registers factories for three definition classes.
 */
package MelvaVo;

import DataStructures.CollectionUtilities;

import com.syrobex.lib.logging.DebugManager;
import com.syrobex.viewer.layout.protocol.DynamicStepId;
import com.syrobex.viewer.layout.protocol.definition.StepDefinitionUtils;
import com.syrobex.viewer.layout.protocol.mammography.AnatomicalOrientation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ProtocolStepBuilder
{
	private final AnatomicalOrientation orientation;
	/**
	 * Lookup uses the exact runtime class, so a subclass of a registered definition type finds no
	 * factory and is skipped.
	 */
	private final Map<Class, StepFactory> stepDefinitions = new HashMap();

	public ProtocolStepBuilder(Map defaults, AnatomicalOrientation orientation)
	{
		this.stepDefinitions.putAll(defaults);
		this.orientation = orientation;
	}

	public LayoutProtocol2 buildProtocol(StudyViewDefinition studyViewDefinition)
	{
		List finalSteps = studyViewDefinition.getSteps();
		List extrasteps = studyViewDefinition.getExtraSteps();

		// The catch-all's ordinal is the definition count before dropping, e.g. 4 definitions with
		// 1 unsupported give 3 steps plus a catch-all with ordinal 4.
		List steps = withCatchAll(convertSteps(finalSteps), finalSteps.size());

		List extraSteps = withCatchAll(convertSteps(extrasteps), extrasteps.size());

		return new SequenceProtocol(studyViewDefinition, steps, extraSteps);
	}

	private List withCatchAll(List finalSteps, int finalStepCount)
	{
		List steps = new ArrayList(finalSteps);
		steps.add(new LayoutStepKey(DynamicStepId.MAMMOGRAPHY_CATCH_ALL, this.orientation, finalStepCount, false, StepDefinitionUtils.defaultCount));
		return steps;
	}

	public IntPoint createStep(KeyedSet definition, int index)
	{
		StepFactory registry = findFactory(definition.getClass());
		if ((registry != null) && (registry.isApplicable(definition)))
			return registry.createStep(definition, this.orientation, index);
		DebugManager.getDefault().printWarning("Skipping unsupported step definition: " + definition.getClass());

		return null;
	}

	// Unsupported definitions yield null and are dropped from the result
	private List convertSteps(List<? extends KeyedSet> steps)
	{
		List layout = new ArrayList();
		int ordinalCounter = 0;
		// Ordinals follow input position even for dropped definitions, e.g. ordinals 0 and 2
		// remain when the middle one is unsupported.
		for (KeyedSet definition : steps)
			layout.add(createStep(definition, ordinalCounter++));
		return CollectionUtilities.filterOut(layout, null);
	}

	private StepFactory findFactory(Class stepType)
	{
		return this.stepDefinitions.get(stepType);
	}

	public static ProtocolStepBuilder create(AnatomicalOrientation orientation)
	{
		Map registry = CollectionUtilities.finalMap(ProtocolStepDefinition.class, new StepBuilderRegistry(), MammographyViewSet.class, new MammographyLayoutProvider(), ViewRule.class, new MammographyLayoutBuilder());

		return new ProtocolStepBuilder(registry, orientation);
	}
}
