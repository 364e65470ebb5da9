package GuiUtilities.Util;

import java.util.regex.Pattern;

import javax.swing.JTextField;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/**
 * A text field that drops the characters matching a pattern and holds at most a given number
 * of characters; typed or pasted text is cut at the limit.
 */
public class ConstrainedTextField extends JTextField
{
    public ConstrainedTextField(int columns, String forbiddenCharacters, int maxLength)
    {
        this("", columns, forbiddenCharacters, maxLength);
    }

    public ConstrainedTextField(String text, String forbiddenCharacters, int maxLength)
    {
        this(text, 0, forbiddenCharacters, maxLength);
    }

    /**
     * @param forbiddenCharacters A regular expression matching each character that is not allowed
     * @param maxLength The most characters the field holds
     */
    public ConstrainedTextField(String text, int columns, String forbiddenCharacters, int maxLength)
    {
        // The document is installed before setText, so the initial text is filtered and cut too.
        super(new ConstrainedDocument(Pattern.compile(forbiddenCharacters), maxLength), null, columns);
        setText(text);
    }

    private static class ConstrainedDocument extends PlainDocument
    {
        private final Pattern mForbidden;
        private final int mMaxLength;

        ConstrainedDocument(Pattern forbidden, int maxLength)
        {
            mForbidden = forbidden;
            mMaxLength = maxLength;
        }

        @Override
        public void insertString(int offset, String text, AttributeSet attributes) throws BadLocationException
        {
            // Null text is ignored, as PlainDocument does.
            if (text == null)
            {
                return;
            }
            // Every match is removed: with "[0-9]", "a1b2" becomes "ab".
            String allowed = mForbidden.matcher(text).replaceAll("");
            // Room is what is left under the limit: with a limit of 5 and "abc" present, pasting
            // "defgh" inserts "de".
            int room = mMaxLength - getLength();
            if (allowed.length() > room)
            {
                // Room is never taken below zero, so a field already at or over the limit takes
                // nothing.
                allowed = allowed.substring(0, Math.max(0, room));
            }
            if (allowed.length() > 0)
            {
                super.insertString(offset, allowed, attributes);
            }
        }
    }
}
