/*
 * A ViewerContext whose preferences come from the manager's "/StructuredReports/Viewer" node.
 */
package MelvaVo;

public class StructuredReportViewer
        extends ViewerContext {
    public StructuredReportViewer(ProtocolRepository manager) {
        super(manager, manager.getPreferenceNodeManager("/StructuredReports/Viewer"));
    }
}
