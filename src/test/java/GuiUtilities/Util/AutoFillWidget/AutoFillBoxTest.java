package GuiUtilities.Util.AutoFillWidget;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/**
 * An auto-fill box offers the words that begin with the typed text, and typing keeps the text
 * typed: its new choices do not write into its editor.
 */
class AutoFillBoxTest {

    @Test
    void typingOffersTheWordsThatBeginWithTheText() throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            // Before anything is typed, every word is offered.
            AutoFillBox box = new AutoFillBox(new AlphabeticMatchListProducer(List.of("CHEST", "HEAD", "KNEE")), true);
            assertEquals(3, box.getItemCount());

            // Only HEAD begins with HE. CHEST contains it but is not offered, and the typed text
            // is not replaced by the choice.
            box.setText("HE");
            assertEquals("HE", box.getText());
            assertEquals(1, box.getItemCount());
            assertEquals("HEAD", box.getItemAt(0));
        });
    }

    @Test
    void aChoiceAfterTheSeparatorKeepsTheEarlierEntries() throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            TokenizedAutoFillBox box = new TokenizedAutoFillBox(new AlphabeticMatchListProducer(List.of("HEAD")), ",");
            // The chosen word replaces only the text after the separator, so the earlier entry
            // stays.
            assertEquals("CHEST,HEAD", box.getNewContent("CHEST,", "HEAD"));
        });
    }
}
