/*
 * Holds the steps and supported options of a ProtocolTemplate as lists, plus a mirrored flag. The
 * RealizedStep constructor builds a template from the step's steps and a HashSet of its matched
 * sets, so duplicate sets collapse into one. That constructor always passes mirrored as false.
 */
package MelvaVo;

import DataStructures.CollectionUtilities;

import java.util.HashSet;
import java.util.List;

public class RenderModel {

    private final List items;
    private final List extras;
    private final boolean mirrored;

    public RenderModel(RealizedStep realizedStep) {
        this(new ProtocolTemplate(realizedStep.getSteps(), new HashSet(realizedStep.getMatchedSets())), false);
    }

    public RenderModel(ProtocolTemplate renderTemplate, boolean mirrored) {
        this.items = CollectionUtilities.finalList(renderTemplate.getSteps());
        this.extras = CollectionUtilities.finalList(renderTemplate.getSupportedOptions());
        this.mirrored = mirrored;
    }

    public List getItems() {
        return items;
    }

    public List getExtras() {
        return extras;
    }

    public boolean isMirrored() {
        return mirrored;
    }
}
