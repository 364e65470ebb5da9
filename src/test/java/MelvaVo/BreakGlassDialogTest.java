package MelvaVo;

import static org.junit.jupiter.api.Assertions.assertNull;

import com.google.common.collect.ImmutableList;

import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/**
 * The break-glass dialog shows one search answer at a time: the answer of a new search takes the
 * place of the access-denied panel of the one before.
 */
class BreakGlassDialogTest {

    @Test
    void aNewAnswerReplacesTheAccessDeniedPanel() throws Exception {
        // The array carries the dialog's listener out of the anonymous provider to the test.
        final SearchStateListener[] listener = new SearchStateListener[1];
        final SearchPanelProvider search = new SearchPanelProvider() {
            private final JPanel panel = new JPanel();

            public void search() {
            }

            public JPanel getPanel() {
                return panel;
            }

            public void addListener(SearchStateListener added) {
                listener[0] = added;
            }

            public void removeListener(SearchStateListener removed) {
            }
        };
        SwingUtilities.invokeAndWait(() -> {
            // Building the dialog registers its listener with the provider.
            final BreakGlassDialog dialog = new BreakGlassDialog(null, "Agreement", false, search);
            listener[0].onCancel();
            // The cancel put up the access-denied panel; this empty answer must take its place,
            // not sit beside it.
            listener[0].onItemsChanged(ImmutableList.of());
            assertNull(StandInSession.find(dialog, NoPatientsPanel.class, null));
            dialog.dispose();
        });
    }
}
