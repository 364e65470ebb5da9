/*
 * Builds a panel that reports the outcome of a patient search. The message object is chosen from
 * the number of matched patients and the prior flag. Its title goes in a header label and its
 * description in a wrapped, read-only text area. A note box about studies taking time to appear is
 * added only when exactly one patient matched.
 */
package MelvaVo;

import com.google.common.collect.ImmutableList;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.ScrollPaneConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.border.EtchedBorder;

public class StudyListPanel {
    private static final String NOTE_TEXT = "<html><B>Note: </B>Please allow a few minutes for the studies to become available.</html>";

    private final TitledItem content;
    private final JPanel panel;


    public StudyListPanel(final ImmutableList patients, final boolean isPrior) {
        panel = new JPanel(new BorderLayout(10, 10));
        // The content must exist before layoutComponents runs, because the header and the center
        // text both read from it.
        this.content = createContent(patients, isPrior);
        layoutComponents(patients);
    }

    public JPanel getPanel() {
        return panel;
    }

    private void layoutComponents(ImmutableList patients) {
        addHeaderLabel();
        addCenterContent();
        // Only a single match gets the note about studies taking a few minutes to become
        // available.
        if (patients.size() == 1) {
            addNoteBox();
        }
    }

    /**
     * 0 patients gives the not-found message, and exactly 1 gives the search message whatever the
     * prior flag is. More than 1 gives the multiple-patient message when the prior flag is set and
     * the match message otherwise.
     */
    private static TitledItem createContent(ImmutableList patients, boolean isPrior) {
        if (patients.size() == 0) {
            return new NoPatientFoundMessage();
        } else if (patients.size() == 1) {
            return new PatientSearchMessage(patients);
        } else if (isPrior) {
            return new MultiplePatientMessageProvider();
        }
        return new PatientMatchMessage(patients);
    }

    private void addCenterContent() {
        final JScrollPane scroll = wrapInScrollPane(createTextArea(this.content.getDescription()));
        panel.add(scroll, BorderLayout.CENTER);
    }

    private void addHeaderLabel() {
        final JLabel label = new JLabel(this.content.getTitle());
        panel.add(label, BorderLayout.NORTH);
    }

    private void addNoteBox() {
        final JPanel noteBox = new JPanel(new BorderLayout());
        
        noteBox.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEtchedBorder(EtchedBorder.RAISED), BorderFactory.createEmptyBorder(6,6,6,6)));
        // Lightens the box's own default background so the note stands out from the panel.
        noteBox.setBackground(noteBox.getBackground().brighter());

        final JLabel label = new JLabel(NOTE_TEXT);
        noteBox.add(label, BorderLayout.CENTER);

        panel.add(noteBox, BorderLayout.SOUTH);
    }

    private JTextArea createTextArea(final String text) {
        final JTextArea area = new JTextArea();
        area.setWrapStyleWord(true);
        area.setLineWrap(true);
        area.setEditable(false);
        // Copies a plain label's background so the read-only text area blends in like a label.
        area.setBackground(new JLabel().getBackground());
        area.setText(text);
        return area;
    }

    private JScrollPane wrapInScrollPane(Component component) {
        // Horizontal scrolling is disabled so line wrapping, not a scrollbar, handles long text.
        final JScrollPane scroll = new JScrollPane(component, ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
        scroll.setBorder(new EmptyBorder(0, 0, 0, 0));
        return scroll;
    }

}
