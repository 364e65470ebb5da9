/*
 * Builds a primary and a secondary step model from a view definition through the given factory.
 * The primary list comes from the definition's steps and the secondary from its extra steps.
 */
package MelvaVo;

import java.util.Collections;
import java.util.List;

public class ListPair {
    private final StepModel primary;
    private final StepModel secondary;

    public ListPair(ResultFactory myFactory) {
        this(null, myFactory);
    }

    public ListPair(StudyViewDefinition viewPolicy, ResultFactory myFactory) {
        // A null view policy gives empty lists, so the factory is still called twice and both
        // models exist.
        List primaryList = (viewPolicy != null) ? viewPolicy.getSteps() : Collections.EMPTY_LIST;
        List secondaryList = (viewPolicy != null) ? viewPolicy.getExtraSteps() : Collections.EMPTY_LIST;
        this.primary = myFactory.create(primaryList);
        this.secondary = myFactory.create(secondaryList);
    }

    public StepModel getPrimary() {
        return primary;
    }

    public StepModel getSecondary() {
        return secondary;
    }
}
