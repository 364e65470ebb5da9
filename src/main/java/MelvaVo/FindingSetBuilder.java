package MelvaVo;

import java.util.ArrayList;
import java.util.List;

/**
 * Collects stages and steps in the order they are added; build makes the presentation data from a
 * copy of them.
 */
public class FindingSetBuilder {

	private PresentationCode actionOwner;
	private final List stages = new ArrayList();
	private final List steps = new ArrayList();

	public FindingSetBuilder() {
		super();
	}

	public void setOwner(PresentationCode owner) {
		this.actionOwner = owner;
	}

	public void addStage(CadSingleImageFinding stage) {
		this.stages.add(stage);
	}

	public void addStep(RenderingIntentSequence step) {
		this.steps.add(step);
	}

	public PresentationData build() {
		return new PresentationData(actionOwner, stages, steps);
	}
}
