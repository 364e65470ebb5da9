/*
 * Panel for editing a layout's series grid: a black grid of toggle buttons, one per cell, each
 * labelled with the model's match name for that cell and a red prior marker when the cell is a
 * prior. Clicking a cell tells the model to select it. The Change Layout button opens
 * GridSelectionDialog, which reads the size through lookupFirst and lookupSecond and writes a new
 * one through storeSecond. onActivate creates the Swing parts, so it must run before onRefresh,
 * the label updates or selectButton.
 */
package MelvaVo;

import GuiUtilities.Util.EnhancedButtonGroup;
import GuiUtilities.Util.GuiUtilities;

import StringUtilities.StringCheck;
import StringUtilities.StringEscape;
import StringUtilities.StringSplit;

import XmlSchema.MatchExpression.NamedMatch;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JToggleButton;
import javax.swing.border.EmptyBorder;

public class SeriesLayoutChooser extends TitledPanel implements ActionListener, IntIndexMap {
    private JButton changeLayoutButton;
    private GridSize layout;  // calculated in the constructor
    private JPanel gridPanel;
    /**
     * Grid panel height as a share of its width, which is taken from the toolbar image: a
     * 200-pixel-wide image gives a 200 by 120 panel.
     */
    private static final double ASPECT_RATIO = 0.6;
    /**
     * Indexed [row][column], matching the "row,column" action command each button carries; null
     * until onActivate runs.
     */
    private JToggleButton[][] buttons;
    private EnhancedButtonGroup buttonGroup;

    public SeriesLayoutChooser(LayoutEditorWindow editorWindow, LayoutProtocol presetList) {
        super("Series Layout", editorWindow, presetList);
        this.layout = this.controller.getLayoutState().getGridSize();
    }

    @Override
    public void onActivate() {
        this.buttonGroup = new EnhancedButtonGroup();
        this.gridPanel = new JPanel();
        this.gridPanel.setBackground(Color.BLACK);
        rebuildGrid();
        this.changeLayoutButton = new JButton("Change Layout...");
        this.changeLayoutButton.setAlignmentX(0.5f);
        this.changeLayoutButton.addActionListener(this);
        JLabel toolBarLabel = new JLabel(IconLoader.getIcon("mini-toolbar.jpg"));
        toolBarLabel.setAlignmentX(0.0f);
        JLabel statusBarLabel = new JLabel(IconLoader.getIcon("mini-statusbar.jpg"));
        statusBarLabel.setAlignmentX(0.0f);
        double width = toolBarLabel.getPreferredSize().getWidth();
        double d = width * ASPECT_RATIO;
        this.gridPanel.setMinimumSize(new Dimension((int) width, (int) d));
        this.gridPanel.setPreferredSize(new Dimension((int) width, (int) d));
        GridBagLayout gridBagLayout = new GridBagLayout();
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        setLayout(gridBagLayout);
        // 3 is GridBagConstraints.VERTICAL. One constraints object is reused for all four rows, so
        // fill carries over to each. GridBagLayout keeps its own copy on every setConstraints
        // call, so later changes leave components already placed untouched.
        gridBagConstraints.fill = 3;
        gridBagConstraints.gridheight = 1;
        gridBagConstraints.gridwidth = 1;
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.weightx = 1.0d;
        gridBagConstraints.weighty = 0.0d;
        add(toolBarLabel);
        gridBagLayout.setConstraints(toolBarLabel, gridBagConstraints);
        gridBagConstraints.gridheight = 1;
        gridBagConstraints.gridwidth = 1;
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.weightx = 1.0d;
        // Only the grid row gets vertical weight, so extra height goes to the buttons and not to
        // the toolbar, status bar or button row.
        gridBagConstraints.weighty = 1.0d;
        add(this.gridPanel);
        gridBagLayout.setConstraints(this.gridPanel, gridBagConstraints);
        gridBagConstraints.gridheight = 1;
        gridBagConstraints.gridwidth = 1;
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.weightx = 1.0d;
        gridBagConstraints.weighty = 0.0d;
        add(statusBarLabel);
        gridBagLayout.setConstraints(statusBarLabel, gridBagConstraints);
        gridBagConstraints.gridheight = 1;
        gridBagConstraints.gridwidth = 1;
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.weightx = 1.0d;
        gridBagConstraints.weighty = 0.0d;
        // Insets are set last, so only the Change Layout button gets the 5-pixel top and bottom
        // margin.
        gridBagConstraints.insets = new Insets(5, 0, 5, 0);
        add(this.changeLayoutButton);
        gridBagLayout.setConstraints(this.changeLayoutButton, gridBagConstraints);
    }

    private String labelFor(int row, int column) {
        return htmlLabel(this.model.getMatchAt(row, column).getName(), this.model.isPriorAt(row, column));
    }

    /**
     * The name is HTML-escaped so characters such as < show as text. A prior cell gets a second
     * centred line reading prior in red.
     */
    private String htmlLabel(String name, boolean prior) {
        String html = "<html><center>" + StringEscape.escapeHtml(name) + "</center>";
        if (prior) {
            html = html + "<p><center><font color=red>prior</font></center>";
        }
        return html + "</html>";
    }

    /**
     * Discards the existing buttons and builds rows times columns new ones from the current
     * layout. Each new button is registered with the group and has this panel as its listener.
     */
    private void rebuildGrid() {
        int rows = this.layout.getRows();
        int columns = this.layout.getColumns();
        GridLayout gridLayout = new GridLayout(rows, columns);
        gridLayout.setHgap(0);
        gridLayout.setVgap(0);
        this.gridPanel.setLayout(gridLayout);
        this.gridPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
        this.buttonGroup.removeAll();
        this.gridPanel.removeAll();
        // Needs at least one row and one column, because the top-left button is selected below.
        this.buttons = new JToggleButton[rows][columns];
        for (int i = 0; i < rows; i++) {
            for (int i2 = 0; i2 < columns; i2++) {
                this.buttons[i][i2] = new JToggleButton();
                JToggleButton jToggleButton = this.buttons[i][i2];
                this.buttonGroup.add(jToggleButton);
                jToggleButton.setBackground(Color.BLACK);
                jToggleButton.setForeground(Color.ORANGE);
                jToggleButton.setMargin(new Insets(15, 15, 15, 15));
                jToggleButton.setText(labelFor(i, i2));
                // Encodes the cell position for actionPerformed; row 1, column 2 gives "1,2".
                jToggleButton.setActionCommand(i + "," + i2);
                jToggleButton.addActionListener(this);
                this.gridPanel.add(jToggleButton);
            }
        }
        // setSelected fires no action event, so the model is not told of this default selection.
        this.buttons[0][0].setSelected(true);
        this.gridPanel.revalidate();
        this.model.pack();
    }

    @Override
    public void onRefresh() {
        // Re-reads every label from the model; the buttons must already exist.
        for (int i = 0; i < this.buttons.length; i++) {
            for (int i2 = 0; i2 < this.buttons[i].length; i2++) {
                this.buttons[i][i2].setText(labelFor(i, i2));
            }
        }
    }

    @Override
    public void onDeactivate() {
    }

    /**
     * Puts the given name and prior flag on the selected button without reading the model; a later
     * onRefresh replaces the text with the model's values.
     */
    public void updateSelectedLabels(String str, boolean z) {
        for (int i = 0; i < this.buttons.length; i++) {
            for (int i2 = 0; i2 < this.buttons[i].length; i2++) {
                JToggleButton jToggleButton = this.buttons[i][i2];
                if (jToggleButton.isSelected()) {
                    jToggleButton.setText(htmlLabel(str, z));
                }
            }
        }
    }

    public void updateMatchLabels(NamedMatch namedMatch, String str) {
        for (int i = 0; i < this.buttons.length; i++) {
            for (int i2 = 0; i2 < this.buttons[i].length; i2++) {
                JToggleButton jToggleButton = this.buttons[i][i2];
                // Identity comparison: only cells whose match is this very object are relabelled,
                // and each keeps its own prior flag.
                if (this.model.getMatchAt(i, i2) == namedMatch) {
                    jToggleButton.setText(htmlLabel(str, this.model.isPriorAt(i, i2)));
                }
            }
        }
    }

    /**
     * Marks the button only; like the default selection, it sends no action event to the model.
     */
    public void selectButton(int row, int column) {
        this.buttons[row][column].setSelected(true);
    }

    @Override
    public void actionPerformed(ActionEvent actionEvent) {
        if (actionEvent.getSource() == this.changeLayoutButton) {
            JFrame jFrame = new JFrame();
            GuiUtilities.centerWindowOnParent(this.model, jFrame);
            // A throwaway frame centred on the model serves as the dialog's owner and is disposed
            // as soon as the dialog constructor returns. The dialog gets this chooser as its size
            // source and sink.
            new GridSelectionDialog(jFrame, 0, this);
            jFrame.dispose();
            return;
        }
        // Grid buttons carry their "row,column" position as the action command
        String actionCommand = actionEvent.getActionCommand();
        if (StringCheck.isStringEmpty(actionCommand)) {
            return;
        }
        List split = StringSplit.split(actionCommand, ",");
        // Anything but exactly two parts is ignored; the parts are parsed as row, then column.
        if (split.size() != 2) {
            return;
        }
        this.model.selectAt(Integer.parseInt((String) split.get(0)), Integer.parseInt((String) split.get(1)));
    }

    /**
     * The argument is ignored: the current row count is returned, as lookupSecond returns the
     * column count.
     */
    @Override
    public int lookupFirst(int i) {
        return this.layout.getRows();
    }

    @Override
    public int lookupSecond(int i) {
        return this.layout.getColumns();
    }

    /**
     * The new size reaches the controller and the model before rebuildGrid reads this.layout and
     * relabels from the model. The rebuild also reselects the top-left cell.
     */
    @Override
    public void storeSecond(int rows, int columns) {
        this.layout = new GridSize(rows, columns);
        this.controller.setGridSize(this.layout);
        this.model.setGridSize(this.layout);
        rebuildGrid();
    }

    /**
     * Only the two-value store is supported here, and every call throws.
     */
    @Override
    public void storeThird(int i, int i2) {
        throw new IllegalStateException("this cannot happen!");
    }
}
