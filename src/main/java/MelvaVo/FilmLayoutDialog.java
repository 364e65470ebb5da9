/*
 * Dialog that lets the user pick a film image layout from a grid of row-by-column buttons tied to
 * the print protocol's image display format. show records the protocol's current format and the
 * list of allowed formats, then rebuilds the grid. The grid's size comes from the largest row and
 * column counts among those formats, and only listed combinations are enabled. Ok just closes the
 * dialog, while Cancel writes the format recorded by show back to the protocol before closing.
 */
package MelvaVo;

import GuiUtilities.DataModels.DataModelComponentFactory;
import GuiUtilities.Util.EnhancedDialog;
import GuiUtilities.Util.GuiUtilities;

import com.syrobex.datamodels.dicom.DicomAttribute;
import com.syrobex.datamodels.dicom.print.DicomPrintConstants;
import com.syrobex.datamodels.dicom.print.PrintProtocol;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.util.Iterator;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;

public class FilmLayoutDialog extends EnhancedDialog {
    private final PrintProtocol protocol;
    private List formats;
    /**
     * Set only in show; the grid buttons never change this field.
     */
    private Object selectedFormat;

    private JPanel gridPanel;

    public FilmLayoutDialog(ToolContext parent, PrintProtocol protocol) {
        super(parent, "Layout", false);
        this.protocol = protocol;
        buildContent();
    }
    public void ok() {
        dispose();
    }
    public void cancel() {
        applyFormat();
        dispose();
    }
    public void show(List available) {
        selectedFormat = protocol.getProperty(DicomAttribute.ImageDisplayFormat);
        // The grid code reads this list and casts each entry to String, so it must be set before
        // refreshGrid; an empty list gives a 0 by 0 grid, which the GridLayout constructor rejects
        // with IllegalArgumentException.
        formats = available;

        refreshGrid();

        // pack sizes the window to the rebuilt grid, which also lays out the panel after the
        // removeAll and add in refreshGrid.
        pack();

        // Centres only on the first showing, so a dialog that is still open keeps its position
        // when show is called again.
        if (!isVisible()) {
            GuiUtilities.centerWindowOnParent(getParent(), this);
        }
        setVisible(true);
    }

    private void refreshGrid() {
        gridPanel.removeAll();
        gridPanel.add(createLayoutGrid(), BorderLayout.CENTER);
    }

    private void buildContent() {
        getContentPane().add(buildPanel());
    }

    private void applyFormat() {
        protocol.setProperty(DicomAttribute.ImageDisplayFormat, selectedFormat);
    }

    private JComponent buildPanel() {
        gridPanel = new JPanel(new BorderLayout());

        JPanel panel = new JPanel(new BorderLayout(0, 25));
        panel.setBorder(new javax.swing.border.EmptyBorder(20, 20, 20, 20));
        panel.add(new javax.swing.JLabel("Choose the Film Image Layout"), BorderLayout.NORTH);
        panel.add(gridPanel, BorderLayout.CENTER);
        panel.add(createButtonBar(), BorderLayout.SOUTH);

        return panel;
    }

    private JPanel createLayoutGrid() {
        int rows = maxRows();
        int cols = maxColumns();

        DataModelComponentFactory componentFactory = new DataModelComponentFactory();

        JPanel grid = new JPanel(new GridLayout(rows, cols, 5, 5));

        // Every cell from 1 x 1 up to rows x cols gets a button; for example, available formats 1
        // x 2 and 3 x 1 give a 3 by 2 grid of six buttons with just those two enabled.
        for (int i = 1; i <= rows; i++) {
            for (int j = 1; j <= cols; j++) {
                Object format = DicomPrintConstants.createStandardImageDisplayFormat(i, j);
                // The factory receives the protocol, the image display format attribute and this
                // cell's format, and builds the button from them.
                JButton button = componentFactory.createButton(protocol, DicomAttribute.ImageDisplayFormat, format);
                button.setText("" + i + " x " + j);
                grid.add(button);

                if (!isAllowed(i, j)) {
                    button.setEnabled(false);
                }
            }
        }

        return grid;
    }

    private JComponent createButtonBar() {
        Box box = new Box(BoxLayout.X_AXIS);
        box.add(Box.createGlue());
        box.add(new JButton(new AbstractAction("Ok") {
            public void actionPerformed(ActionEvent e) {
                ok();
            }
        }));
        box.add(Box.createGlue());
        box.add(new JButton(new AbstractAction("Cancel") {
            public void actionPerformed(ActionEvent e) {
                cancel();
            }
        }));
        box.add(Box.createGlue());
        return box;
    }

    private int maxRows() {
        int ret = 0;
        for (Iterator it = formats.iterator(); it.hasNext();) {
            String format = (String) it.next();
            // The dimension's height is the row count and its width the column count, matching the
            // i x j order used when the grid is built.
            int rows = DicomPrintConstants.getImageDisplayFormatDimension(format).height;
            if (rows > ret) {
                ret = rows;
            }
        }
        return ret;
    }

    private int maxColumns() {
        int ret = 0;
        for (Iterator it = formats.iterator(); it.hasNext();) {
            String format = (String) it.next();
            int columns = DicomPrintConstants.getImageDisplayFormatDimension(format).width;
            if (columns > ret) {
                ret = columns;
            }
        }

        return ret;
    }

    private boolean isAllowed(int rows, int columns) {
        return formats.contains(DicomPrintConstants.createStandardImageDisplayFormat(rows, columns));
    }
}
