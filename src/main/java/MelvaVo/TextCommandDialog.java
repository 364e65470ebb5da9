package MelvaVo;

import javax.swing.JTextField;

/**
 * Dialog for setting custom command texts.
 */

public class TextCommandDialog extends ConfigPanel {
	
	private final String commandName;
	private final ApplicationPathConfiguration commandTarget;
	private final MenuToolbarHandler commandHandler;
	private JTextField inputField;
	

	/**
	 * Constructor for task commands. The command text is set on the target
	 * and the handler is executed when the changes are applied.
	 * 
	 * @param name the name to show in the window's title.
	 * @param bus the event bus 
	 * @param target the object into which the command text is set.
	 * @param handler the object executed after the command text has been set.
	 */
	public TextCommandDialog(String name, ProtocolRepository bus, ApplicationPathConfiguration target, MenuToolbarHandler handler) {
		// The pane sits on the bus's preference root, so the bus must not be null.
		super(name, bus.getPreferenceRoot());
		this.commandName = name;
		this.commandTarget = target;
		this.commandHandler = handler;
	}

	@Override
	public void buildContents() {
		// The field starts with the target's current command text and is 30 columns wide.
		inputField = new JTextField(commandTarget.getCommand(),30);
		addLabeledComponent(commandName + " Command:", inputField);
		addVerticalGlue();
	}

	@Override
	public void applyChanges() {
        // The text is stored on the target before the handler runs, so the handler sees the new
        // value. The text is taken as typed, including when it is empty.
        commandTarget.setApplicationPath(inputField.getText());
		commandHandler.execute();
	}

}
