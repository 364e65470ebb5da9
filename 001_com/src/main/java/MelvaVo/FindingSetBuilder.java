package MelvaVo;

import java.util.ArrayList;
import java.util.List;

/**
 * Collects stages and steps in the order they are added. Build passes the live lists, so adding
 * after build also affects the built set.
 */
public class FindingSetBuilder {

	private ActionOwner actionOwner;
	private final List stages = new ArrayList();
	private final List steps = new ArrayList();

	public FindingSetBuilder() {
		super();
	}

	public void setOwner(ActionOwner owner) {
		this.actionOwner = owner;
	}

	public void addStage(ImageStage stage) {
		this.stages.add(stage);
	}

	public void addStep(ImageStep step) {
		this.steps.add(step);
	}

	public FindingSet build() {
		return new FindingSet(actionOwner, stages, steps);
	}
}
