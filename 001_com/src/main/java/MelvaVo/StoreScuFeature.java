package MelvaVo;

/**
 * Store SCU plugin that only provides a handler for
 * {@link StoreStudyContext}s.
 */
public class StoreScuFeature extends ToolPlugin
{
    @Override
	public String getDisplayName()
    {
        return "Store SCU Feature";
    }

    @Override
    public boolean isEnabled() {
        return false;
    }

    @Override
    public HelpView createHandler(final StudyContext context) {
        if (context instanceof StoreStudyContext)
        {
        	return new StoreScuMenuProvider(context.getStudy());
        }
        else
        {
        	return null;
        }
    }
}
