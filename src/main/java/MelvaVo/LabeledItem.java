package MelvaVo;

import java.util.List;

/**
 * A row of the protocol table: a study view definition, the row's selection flag (the rule is
 * public: the Public column) and its Active flag (the Active column, the row's sort key). The
 * title, description (label) and steps are the definition's. The item of the library's action
 * panel (ProtocolLibraryController.getItemTree) takes the row's flags, labeled by the title: it is
 * checked as the row is selected (public), visible unless the definition is locked and editable
 * when its steps are supported, as the step library's are.
 */
public class LabeledItem extends SelectableItem implements SortableRows.Row
{
    private final StudyViewDefinition viewDefinition;
    private final boolean selected;

    public LabeledItem(StudyViewDefinition viewDefinition, boolean selected, boolean active)
    {
        // The third flag passed up is the negation of the definition's isActive; the row's own
        // Active flag is set from the argument just below.
        super(viewDefinition, viewDefinition.getTitle(), selected, !viewDefinition.isActive(), viewDefinition.isSupported(), false);
        this.viewDefinition = viewDefinition;
        this.selected = selected;
        // The Active flag comes from the caller, not from the definition, so the two can differ.
        setActive(active);
    }

    /** The Active flag. */
    public Comparable getSortKey()
    {
        // Boxed as a Boolean, so rows sort with false before true.
        return Boolean.valueOf(isActive());
    }

    /** The Active flag, which the classifier settings hold as the rule's flag. */
    public boolean getFlagValue()
    {
        return isActive();
    }

    public StudyViewDefinition getViewDefinition()
    {
        return viewDefinition;
    }

    public boolean isSelected()
    {
        return selected;
    }

    public String getTitle()
    {
        return viewDefinition.getTitle();
    }

    public String getLabel()
    {
        return viewDefinition.getDescription();
    }

    public List getSteps()
    {
        return viewDefinition.getSteps();
    }
}
