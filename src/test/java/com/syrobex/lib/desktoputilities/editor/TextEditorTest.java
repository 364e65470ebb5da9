package com.syrobex.lib.desktoputilities.editor;

import static org.junit.jupiter.api.Assertions.assertEquals;

import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/**
 * A report typed in the text editor goes out as the report's XML (getReport) and comes back as typed (setContent): a
 * less-than sign that opens no complete tag, a start tag without its end tag and an ampersand are text, the tags of the
 * formatting commands stay tags.
 */
class TextEditorTest {

    /**
     * Covers a stray less-than, an unclosed <b>, a closed <b> pair, an entity-like "&mu;" and an
     * unclosed comment opener.
     */
    private static final String TYPED = "Margins: a<b and c.\nT1<T2 signal, R & L.\n<b>Normal</b> heart size."
        + "\nAddendum: T1<T2 and <b> left open & done.\n5 &mu;g, AT&T; <!--";

    @Test
    void aTypedReportComesBackAsTyped() throws Exception {
        // One-element arrays carry results out of the lambda, which may capture only effectively
        // final variables.
        final String[] report = new String[1];
        final String[] shown = new String[1];
        // Swing components are built on the event dispatch thread; invokeAndWait blocks until done
        // and passes the IllegalStateException back wrapped.
        SwingUtilities.invokeAndWait(() -> {
            try {
                final TextEditor editor = new TextEditor();
                textOf(editor).setText(TYPED);
                report[0] = editor.getReport().getContent();
                final TextEditor reopened = new TextEditor();
                reopened.setContent(new EditorContent(report[0]));
                shown[0] = textOf(reopened).getText();
            } catch (EditorException e) {
                throw new IllegalStateException(e);
            }
        });
        // Newlines become <br/>; only the closed <b> pair stays markup, and "&mu;" becomes
        // "&amp;mu;" so it is not read back as an entity.
        assertEquals("Margins: a&lt;b and c.<br/>T1&lt;T2 signal, R &amp; L.<br/><b>Normal</b> heart size."
            + "<br/>Addendum: T1&lt;T2 and &lt;b> left open &amp; done.<br/>5 &amp;mu;g, AT&amp;T; &lt;!--", report[0]);
        assertEquals(TYPED, shown[0]);
    }

    /** Content inserted at the caret is reported by the range that insertContent returns. */
    @Test
    void theInsertedRangeHoldsTheInsertedText() throws Exception {
        final String[] inserted = new String[1];
        SwingUtilities.invokeAndWait(() -> {
            try {
                final TextEditor editor = new TextEditor();
                textOf(editor).setText("Heart size.");
                // Caret at 0 puts the insertion before the existing text.
                textOf(editor).setCaretPosition(0);
                final TextRange range = editor.insertContent(new EditorContent("Normal "), false);
                inserted[0] = editor.getContent(range).getContent();
            } catch (EditorException e) {
                throw new IllegalStateException(e);
            }
        });
        assertEquals("Normal ", inserted[0]);
    }

    /**
     * The casts fail unless the component is a scroll pane viewing a JTextArea.
     */
    private static JTextArea textOf(final TextEditor editor) {
        return (JTextArea) ((JScrollPane) editor.getComponent()).getViewport().getView();
    }
}
