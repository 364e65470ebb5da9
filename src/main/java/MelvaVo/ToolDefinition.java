/*
 * Declares eight predefined tool descriptors built on SeriesDescriptor, each with a key, title,
 * tool group and icon file name. Seven belong to the first tool group and the synch toggle belongs
 * to the second.
 */
package MelvaVo;

public class ToolDefinition extends SeriesDescriptor {

    public static final ToolDefinition VIEW_PAST_REPORTS =
        new ToolDefinition("promedicus-view-past-reports", "View Past Reports", ToolGroup.PROMEDICUS_TOOL_GROUP_ONE, "promed-past-reports.png");

    public static final ToolDefinition VIEW_REPORT =
        new ToolDefinition("promedicus-view-report", "View Report", ToolGroup.PROMEDICUS_TOOL_GROUP_ONE, "promed-report.png");

    public static final ToolDefinition VIEW_SCANNED_REFERRAL =
        new ToolDefinition("promedicus-view-scanned-referral", "View Scanned Referral", ToolGroup.PROMEDICUS_TOOL_GROUP_ONE,
                           "promed-referral.png");

    public static final ToolDefinition VIEW_CLINICAL_DETAILS =
        new ToolDefinition("promedicus-view-clinical-details", "View Clinical Details", ToolGroup.PROMEDICUS_TOOL_GROUP_ONE,
                           "promed-clin-details.png");

    public static final ToolDefinition VIEW_INVOICE =
        new ToolDefinition("promedicus-view-invoice", "View Invoice", ToolGroup.PROMEDICUS_TOOL_GROUP_ONE, "promed-invoice.png");

    public static final ToolDefinition VIEW_REFERRER =
        new ToolDefinition("promedicus-view-referrer", "View Referrer", ToolGroup.PROMEDICUS_TOOL_GROUP_ONE, "promed-referrer.png");

    public static final ToolDefinition VIEW_WORKSHEET =
        new ToolDefinition("promedicus-view-worksheet", "View Worksheet", ToolGroup.PROMEDICUS_TOOL_GROUP_ONE, "promed-worksheet.png");

    public static final ToolDefinition TOGGLE_SYNCH =
        new ToolDefinition("promedicus-toggle-synch", "Toggle Synch with Pro Medicus", ToolGroup.PROMEDICUS_TOOL_GROUP_TWO, "promed-synch.png");


    /**
     * The group this tool belongs to, fixed at construction.
     */
    private final ToolGroup toolGroup;

    /**
     * The key fills both of the first two SeriesDescriptor arguments and the title both title
     * arguments; no hotkey is assigned and the numeric argument is 0.
     */
    public ToolDefinition(final String key, final String title, final ToolGroup toolGroup, final String iconName) {
        super(key, key, Hotkey.NONE, title, title, 0, iconName);
        this.toolGroup = toolGroup;
    }

    public ToolGroup getToolGroup() {
        return toolGroup;
    }
}
