/*
 * Value object pairing a search request with an item list and a step number, which getCount
 * returns. The list passes through CollectionUtilities.finalList when the object is constructed.
 * toString prints "null" for a missing request.
 */
package MelvaVo;

import DataStructures.CollectionUtilities;

import java.util.List;

public class StepProgress implements DisplayItemSource {
    private final ProtocolSearchRequest item;
    private final List items;
    private final int currentStep;

    public StepProgress(ProtocolSearchRequest item, List items, int currentStep) {
        this.item = item;
        this.items = CollectionUtilities.finalList(items);
        this.currentStep = currentStep;
    }

    @Override
    public ProtocolSearchRequest getSource() {
        return item;
    }

    @Override
    public List getItems() {
        return items;
    }

    @Override
    public int getCount() {
        return currentStep;
    }

    @Override
    public String toString() {
        String itemText = item == null ? "null" : item.toString();
        return itemText + ", current step: " + currentStep;
    }
}
