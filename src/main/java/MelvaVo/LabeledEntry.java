package MelvaVo;

/**
 * A status event with a label, a tooltip and an icon path.
 */
public class LabeledEntry extends StatusEvent {
	private final String label;
	private final String tooltip;
	private final String iconPath;

	/**
	 * headline, description and rgbColor go to StatusEvent. The other three are stored as given,
	 * without checks.
	 */
	public LabeledEntry(String headline, String description, String label, String tooltip,
		String iconPath, int rgbColor) {
		super(headline, description, rgbColor);
		this.label = label;
		this.tooltip = tooltip;
		this.iconPath = iconPath;
	}

	public String getLabel() {
		return label;
	}

	public String getTooltip() {
		return tooltip;
	}

	public String getIconPath() {
		return iconPath;
	}
}
