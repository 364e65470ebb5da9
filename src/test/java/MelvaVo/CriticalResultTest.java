/*
 * Works the Critical Results section of a worklist order's preview through its form. openForm
 * opens the search frame, selects the order's row, clicks Contact referring physician and returns
 * the titled section around that button. The first test fills the form, sends it and waits for the
 * Communicated by label. It then sends a second result and checks through
 * CriticalResultServiceWrapper that the order has two, and that DefaultCriticalResultProvider
 * accepts the user's results. The second test sends a result to an assistant and checks that
 * Modify refills the form with the same choices. The tree-search helpers and onEventThread touch
 * components only on the event dispatch thread.
 */
package MelvaVo;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.syrobex.rwl.criticalresult.CriticalResultServiceWrapper;
import com.syrobex.rwl.criticalresult.DefaultCriticalResultProvider;
import com.syrobex.rwl.todo.table.TodoTable;

import java.awt.Component;
import java.awt.Container;
import java.net.URL;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.JViewport;
import javax.swing.SwingUtilities;
import javax.swing.border.TitledBorder;

import org.junit.jupiter.api.Test;

/**
 * Critical results in the order preview of the radiologist's worklist, logged in to the image server's stand-in: the
 * preview of an order has its Critical Results section, whose form offers the stand-in's findings and priority levels;
 * once sent, the section lists the result again as the service answers it. A result sent to an assistant is modified
 * with the level, finding and instruction it has.
 */
class CriticalResultTest {

    @Test
    void aResultCommunicatedInThePreviewIsListedThere() throws Exception {
        // try-with-resources closes the session even when an assertion fails.
        try (StandInSession standIn = login()) {
            final JComponent section = openForm(standIn, "A1001");
            SwingUtilities.invokeAndWait(() -> {
                // The form's OK button shows without scrolling the preview sideways
                final AbstractButton ok = StandInSession.find(section, AbstractButton.class, "OK");
                final JViewport preview = (JViewport) SwingUtilities.getAncestorOfClass(JViewport.class, section);
                // Validated so the layout is current before positions are measured.
                section.getTopLevelAncestor().validate();
                // Maps the OK button's top-right corner into viewport coordinates; an x no larger
                // than the viewport's width means its right edge fits without horizontal
                // scrolling.
                assertTrue(SwingUtilities.convertPoint(ok, ok.getWidth(), 0, preview).x <= preview.getWidth());
                for (final JComboBox combo : new JComboBox[] {combo(section, "Select Diagnosis"), combo(section, "Select Level")}) {
                    // Index 1 is the first real entry, since the combo helper identifies each box
                    // by the placeholder at index 0.
                    combo.setSelectedIndex(1);
                }
                StandInSession.find(section, JTextField.class, null).setText("Dr. Welby");
                StandInSession.find(section, AbstractButton.class, "OK").doClick();
            });

            // The label only appears once the sent result is listed again, so it is polled for.
            StandInSession.waitFor(() -> onEventThread(() -> label(section, "Communicated by ") != null));
            assertEquals("Communicated by radiologist to Dr. Welby",
                onEventThread(() -> label(section, "Communicated by ").getText().replaceAll(" at .*", "")));
            assertNotNull(onEventThread(() -> label(section, "Critical (60 mins)")));

            // A second result of the order: the user's results come one an order, as the critical results tab takes them
            SwingUtilities.invokeAndWait(() -> StandInSession.find(section, AbstractButton.class, "Contact referring physician").doClick());
            SwingUtilities.invokeAndWait(() -> {
                for (final JComboBox combo : new JComboBox[] {combo(section, "Select Diagnosis"), combo(section, "Select Level")}) {
                    combo.setSelectedIndex(1);
                }
                StandInSession.find(section, JTextField.class, null).setText("Dr. Kildare");
                StandInSession.find(section, AbstractButton.class, "OK").doClick();
            });
            // A direct service client, using the session's id supplier, counts the order's results
            // apart from the UI.
            final CriticalResultServiceWrapper service = new CriticalResultServiceWrapper(new URL(standIn.baseUrl), "radiologist",
                standIn.session::getSessionId);
            // Two results for A1001: the one to Dr. Welby and the one to Dr. Kildare.
            StandInSession.waitFor(() -> service.getCriticalResults("A1001").size() == 2);
            assertDoesNotThrow(() -> new DefaultCriticalResultProvider().setResultCommunications(service.getCriticalResultsForUser("radiologist")));
        }
    }

    @Test
    void aResultSentToAnAssistantIsModifiedWithItsLevelAndFinding() throws Exception {
        try (StandInSession standIn = login()) {
            final JComponent section = openForm(standIn, "A1002");
            SwingUtilities.invokeAndWait(() -> {
                for (final JComboBox combo : new JComboBox[] {combo(section, "Select Diagnosis"), combo(section, "Select Level")}) {
                    // Index 2 of each placeholder combo, checked again after Modify.
                    combo.setSelectedIndex(2);
                }
                StandInSession.find(section, AbstractButton.class, "Send to assistant").doClick();
                // The instruction goes into the editable combo, which the helper finds with a null
                // placeholder, through its editor.
                combo(section, null).getEditor().setItem("Call Dr. Kildare");
                StandInSession.find(section, AbstractButton.class, "OK").doClick();
            });
            StandInSession.waitFor(() -> onEventThread(() -> label(section, "Referring physician has not been contacted yet") != null));
            SwingUtilities.invokeAndWait(() -> StandInSession.find(section, AbstractButton.class, "Modify").doClick());

            // Modify has to restore both indexes and the instruction; the boxed Integers compare
            // equal to getSelectedIndex's results.
            assertEquals(List.of(2, 2, "Call Dr. Kildare"), onEventThread(() -> List.of(combo(section, "Select Diagnosis").getSelectedIndex(),
                combo(section, "Select Level").getSelectedIndex(), combo(section, null).getSelectedItem())));
        }
    }

    private static StandInSession login() throws Exception {
        return new StandInSession("radiologist", "view_image reporting_worklist communicate_critical_results",
            "control/InteleWorklist.cfg", "orders.yaml", "criticalresults.yaml");
    }

    /** The Critical Results section of the order's preview, its form open. */
    private static JComponent openForm(final StandInSession standIn, final String accessionNumber) throws Exception {
        SwingUtilities.invokeAndWait(() -> standIn.menuItem("Search Frame").doClick());
        // Polled until the table exists, then fetched on the event thread.
        StandInSession.waitFor(() -> onEventThread(() -> StandInSession.find(standIn.session.getSearchFrame(), TodoTable.class, null) != null));
        final TodoTable ready = onEventThread(() -> StandInSession.find(standIn.session.getSearchFrame(), TodoTable.class, null));
        StandInSession.waitFor(() -> onEventThread(() -> rowOf(ready, accessionNumber) >= 0));
        // Selecting the order's row is what brings up its preview.
        SwingUtilities.invokeAndWait(() -> ready.setRowSelectionInterval(rowOf(ready, accessionNumber), rowOf(ready, accessionNumber)));
        StandInSession.waitFor(() -> onEventThread(() -> StandInSession.find(standIn.session.getSearchFrame(), AbstractButton.class,
            "Contact referring physician") != null));
        final AbstractButton contact = onEventThread(() -> StandInSession.find(standIn.session.getSearchFrame(), AbstractButton.class,
            "Contact referring physician"));
        // The section is taken from the button's ancestors before the click opens the form.
        final JComponent section = section(contact);
        SwingUtilities.invokeAndWait(contact::doClick);
        return section;
    }

    /**
     * Converts each view row to its model index and returns -1 when the order is not listed.
     */
    private static int rowOf(final TodoTable table, final String accessionNumber) {
        for (int row = 0; row < table.getRowCount(); row++) {
            if (accessionNumber.equals(table.getModel().getWorklistOrder(table.convertRowIndexToModel(row)).getAccessionNumber())) {
                return row;
            }
        }
        return -1;
    }

    /** The preview section that holds the component: the one titled Critical Results. */
    private static JComponent section(final Component component) {
        // Climbs the parents until one has a TitledBorder titled Critical Results, and throws
        // AssertionError when none does, so the test fails at that point.
        for (Component c = component; c != null; c = c.getParent()) {
            if (c instanceof JComponent && ((JComponent) c).getBorder() instanceof TitledBorder
                && "Critical Results".equals(((TitledBorder) ((JComponent) c).getBorder()).getTitle())) {
                return (JComponent) c;
            }
        }
        throw new AssertionError("No Critical Results section");
    }

    /** The combo box whose first item is the placeholder; without one, the editable one. */
    private static JComboBox combo(final Container container, final String placeholder) {
        // Depth-first. With a placeholder, a box matches only if it has more than one item and
        // item 0 equals the placeholder; with null, the first editable box matches.
        for (final Component child : container.getComponents()) {
            if (child instanceof JComboBox && (placeholder == null ? ((JComboBox) child).isEditable()
                : ((JComboBox) child).getItemCount() > 1 && placeholder.equals(((JComboBox) child).getItemAt(0)))) {
                return (JComboBox) child;
            }
            // Returns the first match found in the child's subtree, searching that subtree a
            // second time to return it.
            if (child instanceof Container && combo((Container) child, placeholder) != null) {
                return combo((Container) child, placeholder);
            }
        }
        return null;
    }

    /** The label whose text starts so. */
    private static JLabel label(final Container container, final String start) {
        for (final Component child : container.getComponents()) {
            // Matches by prefix; labels with null text are skipped.
            if (child instanceof JLabel && ((JLabel) child).getText() != null && ((JLabel) child).getText().startsWith(start)) {
                return (JLabel) child;
            }
            if (child instanceof Container && label((Container) child, start) != null) {
                return label((Container) child, start);
            }
        }
        return null;
    }

    private static <T> T onEventThread(final Callable<T> call) throws Exception {
        // The reference and the array carry the value and any checked exception out of the lambda,
        // and the exception is rethrown on the calling thread.
        final AtomicReference<T> result = new AtomicReference<T>();
        final Exception[] failure = new Exception[1];
        SwingUtilities.invokeAndWait(() -> {
            try {
                result.set(call.call());
            } catch (final Exception e) {
                failure[0] = e;
            }
        });
        if (failure[0] != null) {
            throw failure[0];
        }
        return result.get();
    }
}
