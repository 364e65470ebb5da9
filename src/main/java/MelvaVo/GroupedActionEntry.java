package MelvaVo;

/**
 * An action of a tool group: a ToolDefinition read as an ActionEntry, with the key of its group.
 */
public class GroupedActionEntry extends ActionEntry {
    private final ActionGroupKey groupKey;

    public GroupedActionEntry(ToolDefinition definition) {
        super(definition);
        // Derived once here from the definition's tool group and never recomputed.
        groupKey = ActionGroupKey.of(definition.getToolGroup());
    }

    public ActionGroupKey getGroupKey() {
        return groupKey;
    }
}
