package MelvaVo;

/**
 * An action as the menus read it: its command key, hotkey, name, description, mnemonic and icon
 * name, the slots of a SeriesDescriptor (see ToolDefinition) under their action names.
 */
public class ActionEntry {
    private final SeriesDescriptor descriptor;

    /**
     * The descriptor is held by reference, and every getter reads its current slot.
     */
    public ActionEntry(SeriesDescriptor descriptor) {
        this.descriptor = descriptor;
    }

    public String getCommandKey() {
        return descriptor.getName();
    }

    public Hotkey getCategory() {
        return descriptor.getSource();
    }

    public String getName() {
        return descriptor.getProtocol();
    }

    public String getDescription() {
        return descriptor.getModality();
    }

    public int getMnemonic() {
        // An int, so a missing mnemonic cannot be null.
        return descriptor.getCount();
    }

    public String getIconName() {
        return descriptor.getComment();
    }
}
