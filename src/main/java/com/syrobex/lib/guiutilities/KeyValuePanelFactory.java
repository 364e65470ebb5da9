/*
 * Builds transparent panels that show a label and a value side by side in one GridBag row.
 * Overloads fill in the default colour schemes and no wrapping. Title panels put the title in the
 * value slot with an empty label, so it is drawn in a bold, larger font. The label is a JLabel
 * with ": " appended, and the value is a read-only, non-opaque JTextArea so long text can wrap.
 * Both reapply their colour and font in updateUI so a look-and-feel change keeps them.
 */
package com.syrobex.lib.guiutilities;

import GuiUtilities.Layouts.GridBagBuilder;
import GuiUtilities.LookAndFeel.Theme.ColoredMetalTheme;

import StringUtilities.StringCheck;

import com.syrobex.lib.guiutilities.color.UiColorScheme;

import java.awt.Color;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.Box;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.text.DefaultCaret;

/*
 * Factory to create JPanels that display key-value
 * pairs.
 *
 */
public class KeyValuePanelFactory {

    /**
     * Only getForegroundColor is read by buildPanel; it comes from the theme's preview-pane label
     * colour.
     */
    public static final UiColorScheme DEFAULT_METADATA_LABEL_SCHEME = new UiColorScheme() {

        public Color getForegroundColor() {
            return ColoredMetalTheme.getPreviewPaneLabelTextColor();
        }

        public Color getBackgroundColor() {
            return null;
        }

        public Color getBorderColor() {
            return null;
        }
    };

    public static final UiColorScheme DEFAULT_METADATA_VALUE_SCHEME = new UiColorScheme() {

        public Color getForegroundColor() {
            return ColoredMetalTheme.getPreviewPaneValueTextColor();
        }

        public Color getBackgroundColor() {
            return null;
        }

        public Color getBorderColor() {
            return null;
        }
    };

    public static JPanel buildTitlePanel(final String title) {
        return buildTitlePanel(title, DEFAULT_METADATA_LABEL_SCHEME, DEFAULT_METADATA_VALUE_SCHEME, false);
    }

    public static JPanel buildTitlePanel(final String title, final UiColorScheme labelColors, final UiColorScheme valueColors) {
        return buildTitlePanel(title, labelColors, valueColors, false);
    }

    public static JPanel buildTitlePanel(final String title, final boolean valueWrapping) {
        return buildTitlePanel(title, DEFAULT_METADATA_LABEL_SCHEME, DEFAULT_METADATA_VALUE_SCHEME, valueWrapping);
    }

    public static JPanel buildTitlePanel(final String title, final UiColorScheme labelColors, final UiColorScheme valueColors,
                                         final boolean isValueWrapping) {
        // The title goes into the value slot with an empty label text, so a TITLE panel shows only
        // the value column in the title font.
        return buildPanel(new KeyValueMetadata("", title, isValueWrapping, FieldType.TITLE), labelColors, valueColors);
    }

    public static JPanel buildKeyValuePanel(final String label, final String value, final boolean isValueWrapping) {
        return buildKeyValuePanel(label, value, DEFAULT_METADATA_LABEL_SCHEME, DEFAULT_METADATA_VALUE_SCHEME, isValueWrapping);
    }

    public static JPanel buildKeyValuePanel(final String label, final String value, final UiColorScheme labelColors,
                                            final UiColorScheme valueColors, final boolean isValueWrapping) {
        return buildPanel(new KeyValueMetadata(label, value, isValueWrapping, FieldType.KEY_VALUE), labelColors, valueColors);
    }

    public static JPanel buildPanel(final KeyValueMetadata metadata) {
        return buildPanel(metadata, DEFAULT_METADATA_LABEL_SCHEME, DEFAULT_METADATA_VALUE_SCHEME);
    }

    public static JPanel buildPanel(final KeyValueMetadata metadata, final UiColorScheme labelColors, final UiColorScheme valueColors) {

        final JPanel metadataPanel = new JPanel();
        metadataPanel.setOpaque(false);
        metadataPanel.setLayout(new GridBagLayout());

        // One builder is reused for each cell, and every cell is anchored to the top-left.
        final GridBagBuilder gridBagBuilder = new GridBagBuilder().setAnchor(GridBagConstraints.NORTHWEST);

        // Counts the columns used so far: the value lands in column 1 after a label, or in column
        // 0 without one.
        int columnCount = 0;
        if (metadata.hasLabel()) {
            final JLabel label = new JLabel() {

                // JLabel's constructor calls updateUI before these fields are assigned, which is
                // why installFont and updateUI check them for null.
                private final UiColorScheme mColorScheme = labelColors;
                private final KeyValueMetadata mMetadata = metadata;
                {
                    setOpaque(false);
                    installFont();
                    setForeground(mColorScheme.getForegroundColor());
                    // A label "Size" is shown as "Size: ".
                    setText(metadata.getLabelText() + ": ");
                }

                private void installFont() {
                    if (mMetadata != null) {
                        setFont(getAssociatedFont(mMetadata.getFieldType()));
                    }
                }

                // A look-and-feel change resets foreground and font to the defaults; this puts the
                // scheme colour and field-type font back.
                @Override
                public void updateUI() {
                    super.updateUI();

                    if (mColorScheme != null) {
                        setForeground(mColorScheme.getForegroundColor());
                    }
                    installFont();
                }
            };
            metadataPanel.add(label, gridBagBuilder.setLocation(columnCount++, 0).getConstraints());
        }

        if (metadata.hasValue()) {
            final JTextArea valueLabel = new JTextArea() {

                private final UiColorScheme mColorScheme = valueColors;
                private final KeyValueMetadata mMetadata = metadata;
                {
                    installFont();
                    setEditable(false);
                    setOpaque(false);
                    ((DefaultCaret) getCaret()).setUpdatePolicy(DefaultCaret.NEVER_UPDATE);
                    setForeground(mColorScheme.getForegroundColor());
                    setText(metadata.getValueText());
                    if (metadata.isValueWrapping()) {
                        // Wraps long values at word boundaries instead of mid-word.
                        setLineWrap(true);
                        setWrapStyleWord(true);
                    }
                }

                private void installFont() {
                    if (mMetadata != null) {
                        setFont(getAssociatedFont(mMetadata.getFieldType()));
                    }
                }

                @Override
                public void updateUI() {
                    super.updateUI();

                    if (mColorScheme != null) {
                        setForeground(mColorScheme.getForegroundColor());
                    }
                    installFont();
                }

            };
            // A wrapping value fills the remaining width with weight 1.0, so its width is bounded
            // by the panel and lines can wrap; a non-wrapping value keeps its preferred size.
            if (metadata.isValueWrapping()) {
                metadataPanel.add(valueLabel, gridBagBuilder.setLocation(columnCount++, 0).setFill(GridBagConstraints.HORIZONTAL, 1.0, 0.0).getConstraints());
            }
            else {
                metadataPanel.add(valueLabel, gridBagBuilder.setLocation(columnCount++, 0).getConstraints());
            }
        }
        else {
            // With no value, glue takes the rest of the row so the label stays left; the column
            // count is not advanced because nothing follows.
            metadataPanel.add(Box.createHorizontalGlue(),
                              gridBagBuilder.setLocation(columnCount, 0).setFill(GridBagConstraints.HORIZONTAL, 1.0, 1.0).getConstraints());
        }
        return metadataPanel;
    }

    /**
     * TITLE gets the large font in bold; KEY_VALUE and any other type get the medium font.
     */
    private static Font getAssociatedFont(final FieldType fieldType) {

        switch (fieldType) {
            case TITLE:
                return FontConstants.LARGE_FONT.deriveFont(Font.BOLD);
            case KEY_VALUE:
                return FontConstants.MEDIUM_FONT;
            default:
                return FontConstants.MEDIUM_FONT;
        }
    }

    public enum FieldType {
        TITLE, KEY_VALUE;
    }

    /*
     * Value object holding the key-value pair associated with the displayed metadata.
     *
     */
    public static class KeyValueMetadata {

        private final String mLabelText;
        private final String mValueText;
        private final FieldType mFieldType;
        private final boolean mValueWrapping;

        /**
         * The wrapping flag is stored as mValueWrapping, which decides both line wrap and
         * horizontal fill in buildPanel.
         */
        public KeyValueMetadata(final String labelText, final String valueText, final boolean isValueWhitespaceWrapped, final FieldType valueFieldType) {
            mLabelText = labelText;
            mValueText = valueText;
            mValueWrapping = isValueWhitespaceWrapped;
            mFieldType = valueFieldType;
        }

        public FieldType getFieldType() {
            return mFieldType;
        }

        public boolean isValueWrapping() {
            return mValueWrapping;
        }

        /**
         * These blank checks decide which components buildPanel adds to the row.
         */
        public boolean hasLabel() {
            return !StringCheck.isStringBlank(mLabelText);
        }

        public boolean hasValue() {
            return !StringCheck.isStringBlank(mValueText);
        }

        public String getLabelText() {
            return mLabelText;
        }

        public String getValueText() {
            return mValueText;
        }

        @Override
        public String toString() {
            // Formats as "[Size : 10]" for label "Size" and value "10".
            return "[" + getLabelText() + " : " + getValueText() + "]";
        }
    }
}
