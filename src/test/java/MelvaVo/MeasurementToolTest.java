/*
 * Builds a viewer in-process from a repository at a local URL, an empty control file and a user
 * granted only the annotations privilege, then drives its main toolbar as a user would. One test
 * checks the orthogonal tool's reference-line geometry directly. The other clicks the markup
 * buttons and the measurement drop-down. It then reads which tool sits on the model target's left
 * button and which tool the preferences keep.
 */
package MelvaVo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.syrobex.datamodels.user.PrivilegeSet;
import com.syrobex.lib.controlfile.ControlFile;
import com.syrobex.lib.imaging.transform.Coordinate4D;
import com.syrobex.lib.preferences.PreferenceNodeInterface;

import java.awt.Component;
import java.io.StringReader;
import java.net.URL;
import java.util.Arrays;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/**
 * A session's viewer with the annotations privilege: its toolbar's markup buttons hand the chosen
 * measurement or annotation tool to the session, whose mouse binding then draws with it.
 */
class MeasurementToolTest {

    /**
     * Set by openViewer on the event thread and disposed in the test's finally block.
     */
    private Viewer viewer;
    private JToolBar toolBar;

    /**
     * Must run on the event thread; the controller is given the frame only after the Viewer is
     * built, because the Viewer takes the controller in its constructor.
     */
    private void openViewer() throws Exception {
        ProtocolRepository session = new ProtocolRepository(new URL("http://localhost:1/"), false);
        session.setControlFile(new ControlFile(new StringReader(""), "MelvaVo.cfg"));
        session.setUser(UserLoader.createFullUser("measurer"));
        session.initialise(false, false, false, false, (List) Arrays.asList(PrivilegeSet.ANNOTATIONS), false);
        CloseAllStudiesAction controller = new CloseAllStudiesAction(session.getWorkflowRecord(), session.getPriorService());
        viewer = new Viewer(session, controller, FrameType.VIEWER);
        controller.setFrame(viewer);
        viewer.initializeViews();
        // The toolbar is created apart from the frame; markupButton searches only this toolbar's
        // direct children.
        toolBar = new ViewingToolbar(viewer).createMainToolbar(JToolBar.HORIZONTAL, 1);
    }

    /**
     * Returns the first ToolbarButton whose action command is one of the given tool names, or
     * null; the command follows the tool the button currently shows, so any name of the group
     * matches.
     */
    private AbstractButton markupButton(List names) {
        for (Component component : toolBar.getComponents()) {
            if (component instanceof ToolbarButton
                    && names.contains(((AbstractButton) component).getAction().getValue(Action.ACTION_COMMAND_KEY))) {
                return (AbstractButton) component;
            }
        }
        return null;
    }

    /**
     * Reads the name of the tool bound to the left button; the cast requires that tool to be a
     * ToolCursorAdapter.
     */
    private String leftToolName() {
        return ((ToolCursorAdapter) viewer.getModel().getTarget().getLeftTool()).getToolName();
    }

    @Test
    void theOrthogonalToolsFirstDragPullsTheReferenceLinesEnd() {
        OrthogonalMeasurementTool tool = new OrthogonalMeasurementTool(null, null, new Coordinate4D(), Coordinate4D.Z_VECTOR, 2.0);
        tool.moveTo(new Coordinate4D());
        tool.setPosition(new Coordinate4D(10.0, 0.0, 0.0));
        assertEquals(10.0, tool.getRefHalfVector().spatialLength() * 2, 1e-9);
    }

    @Test
    void theToolbarsMarkupToolsDrawOnTheLeftButton() throws Exception {
        // Effectively final holders, so the anonymous Runnable can assign values that its finally
        // block reads.
        final PreferenceNodeInterface[] preferences = new PreferenceNodeInterface[1];
        final String[] saved = new String[1];
        // Builds and clicks everything on the event thread; invokeAndWait blocks until run ends
        // and passes a thrown exception back to the test.
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                try {
                    openViewer();
                    preferences[0] = viewer.initCloseWindowAction().getPreferenceNode();
                    // The stored last measurement tool is read first, so the finally block can
                    // restore it after the drop-down click overwrites it.
                    saved[0] = AppearancePreferenceStore.getLastMeasurementTool(preferences[0]);
                    MeasurementTool measurements = (MeasurementTool) viewer.getMenuManager().getHandler(MeasurementTool.class);
                    List names = measurements.getMenuConfig().getItemNames();
                    // The measurement menu configuration holds exactly five tool names.
                    assertEquals(5, names.size());

                    // The markup button starts the tool it shows
                    AbstractButton button = markupButton(names);
                    assertNotNull(button);
                    button.doClick();
                    // After the click the model's target is the measurement binding, and its left
                    // tool is the one named by the button's command.
                    assertSame(viewer.getModel().measurementBinding, viewer.getModel().getTarget());
                    assertEquals(button.getAction().getValue(Action.ACTION_COMMAND_KEY), leftToolName());

                    // Its drop-down's ellipse becomes the tool, the button's and the one kept
                    JPopupMenu menu = new JPopupMenu();
                    for (Object item : measurements.getToolMenuItems()) {
                        menu.add((JMenuItem) item);
                    }
                    ((JMenuItem) menu.getComponent(1)).doClick();
                    assertEquals(ProductInfo.ELLIPSE_MEASUREMENT_TOOL_NAME, leftToolName());
                    assertEquals(ProductInfo.ELLIPSE_MEASUREMENT_TOOL_NAME, button.getAction().getValue(Action.ACTION_COMMAND_KEY));
                    assertEquals(ProductInfo.ELLIPSE_MEASUREMENT_TOOL_NAME, AppearancePreferenceStore.getLastMeasurementTool(preferences[0]));
                    ViewerTool ellipse = measurements.getMenuConfig().findItem(ProductInfo.ELLIPSE_MEASUREMENT_TOOL_NAME);
                    assertTrue(ellipse.getResolver() instanceof DefaultRenderingStrategy);
                    // The ellipse's resolver is a DefaultRenderingStrategy that gives index 3 even
                    // for a null argument.
                    assertEquals(3, ellipse.getResolver().resolveIndex(null));

                    // The annotation button's text annotation is one the binding finishes on a press
                    AnnotationsView annotations = (AnnotationsView) viewer.getMenuManager().getHandler(AnnotationsView.class);
                    // The annotation button is found by the annotation handler's names; its tool
                    // is bound through the same measurement binding.
                    markupButton(annotations.getMenuConfig().getItemNames()).doClick();
                    assertTrue(annotations.getMenuConfig().getItemNames().contains(leftToolName()));
                    assertSame(viewer.getModel().measurementBinding, viewer.getModel().getTarget());
                } catch (Exception e) {
                    // Checked exceptions are wrapped because run cannot declare them.
                    throw new RuntimeException(e);
                } finally {
                    // Restores only when a value was read, so a failure before the read leaves the
                    // preferences as they were.
                    if (saved[0] != null) {
                        AppearancePreferenceStore.setLastMeasurementTool(preferences[0], saved[0]);
                    }
                    // Disposed even when an assertion failed; the field stays null if openViewer
                    // failed before the Viewer was built.
                    if (viewer != null) {
                        viewer.dispose();
                    }
                }
            }
        });
    }
}
