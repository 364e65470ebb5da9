package com.syrobex.lib.guiutilities.table.filterheader;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JTextField;
import javax.swing.text.PlainDocument;

/**
 * A text field for filter text. In a table header it is compact: a small font and a thin border.
 * It can show a grey hint while it is empty.
 */
public class FilterTextField extends JTextField
{
    private static final String DEFAULT_EMPTY_TEXT = "Filter";

    private final boolean mShowEmptyText;
    private final String mEmptyText;

    public FilterTextField()
    {
        // The default field sits in a header and shows no hint.
        this(true, false);
    }

    public FilterTextField(boolean inHeader, boolean showEmptyText)
    {
        this(inHeader, showEmptyText, DEFAULT_EMPTY_TEXT);
    }

    /**
     * @param inHeader whether the field sits in a table header
     * @param showEmptyText whether the hint shows while the field is empty
     * @param emptyText the hint
     */
    public FilterTextField(boolean inHeader, boolean showEmptyText, String emptyText)
    {
        // A fresh document, no initial text, and 0 columns, so the width comes from layout.
        super(new PlainDocument(), null, 0);
        mShowEmptyText = showEmptyText;
        mEmptyText = emptyText;
        if (inHeader) {
            // 10 point plain text keeps the field small enough for a header row.
            setFont(getFont().deriveFont(Font.PLAIN, 10.0f));
            // A grey line with 2 pixels of space inside on the left and right.
            setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(Color.GRAY),
                BorderFactory.createEmptyBorder(0, 2, 0, 2)));
        }
    }

    @Override
    protected void paintComponent(Graphics g)
    {
        super.paintComponent(g);
        // The hint appears only while the field is empty and unfocused. It is drawn after super,
        // so it sits over the background.
        if (mShowEmptyText && mEmptyText != null && getText().length() == 0 && !hasFocus()) {
            Insets insets = getInsets();
            g.setColor(Color.GRAY);
            g.setFont(getFont().deriveFont(Font.ITALIC));
            // The baseline is one ascent below the top inset, where the first line of text would
            // go.
            g.drawString(mEmptyText, insets.left, insets.top + g.getFontMetrics().getAscent());
        }
    }
}
