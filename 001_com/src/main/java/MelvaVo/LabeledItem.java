package MelvaVo;

import java.util.List;

/**
 * A row of the protocol table: a study view definition and the row's selection flag. The title,
 * description (label) and steps are the definition's. As the item of the library's action panel
 * (ProtocolLibraryController.getItemTree), it is checked as the row is selected, visible unless
 * the definition is locked and editable when its steps are supported, as the step library's are.
 */
public class LabeledItem extends SelectableItem
{
    private final StudyViewDefinition viewDefinition;
    private final boolean selected;

    public LabeledItem(StudyViewDefinition viewDefinition, boolean selected)
    {
        super(viewDefinition, viewDefinition.getTitle(), selected, !viewDefinition.isActive(), viewDefinition.isSupported(), false);
        this.viewDefinition = viewDefinition;
        this.selected = selected;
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
