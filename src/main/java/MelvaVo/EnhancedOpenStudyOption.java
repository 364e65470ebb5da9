/*
 * Tool plugin, always enabled and labelled 'Enhanced Open Study', whose view is a SeriesFilterTool
 * created from the help source.
 */
package MelvaVo;

public class EnhancedOpenStudyOption extends ToolPlugin {

	@Override
	public HelpView createView(HelpSource source) {
		return new SeriesFilterTool(source);
	}

	@Override
	public String getDisplayName() {
		return "Enhanced Open Study";
	}

	@Override
	public boolean isEnabled() {
		return true;
	}

}
