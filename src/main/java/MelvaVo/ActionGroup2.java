package MelvaVo;

/**
 * An action of a tool group: a ToolDefinition read as an ActionEntry, with the key of its group.
 */
public class ActionGroup2 extends ActionEntry {
    private final ActionGroupKey groupKey;

    public ActionGroup2(ToolDefinition definition) {
        super(definition);
        groupKey = ActionGroupKey.of(definition.getToolGroup());
    }

    public ActionGroupKey getGroupKey() {
        return groupKey;
    }
}
