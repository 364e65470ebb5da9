/*
 * Computes item state by rebuilding the selected ProtocolStepDefinition's definition with the
 * current selections, and reports itself as always active.
 */
package MelvaVo;

import java.util.Set;

public class ValueFilter extends StatefulItem {

	public ValueFilter(ProtocolStepDefinition definition) {
		super(definition);
	}

	@Override
	public KeyedSet computeState(KeyedSet selected, Set selections) {
		// The cast fails with ClassCastException unless selected is a ProtocolStepDefinition.
		return filterItems((ProtocolStepDefinition) selected, selections);
	}

	public ProtocolStepDefinition filterItems(ProtocolStepDefinition itemSet, Set selections) {
        return ProtocolStepDefinition.forDefinitionWith(itemSet.getDefinition(), selections);
	}

	@Override
	public boolean isActive() {
		return true;
	}
}
