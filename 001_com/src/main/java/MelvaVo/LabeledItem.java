package MelvaVo;

import java.util.List;

/**
 * A row of the protocol table: a study view definition and the row's selection flag. The title,
 * description (label) and steps are the definition's.
 */
public class LabeledItem
{
    private final StudyViewDefinition viewDefinition;
    private final boolean selected;

    public LabeledItem(StudyViewDefinition viewDefinition, boolean selected)
    {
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
