/*
 * Modal dialog that lets the user pick one of several conflicting presentation states for a series
 * before saving. The constructor copies the states and builds three parts: a header naming the
 * series, a scrolling two-column grid with one bordered panel per state listing its measurements,
 * and an OK/Cancel bar. Clicking a panel goes through handlePanelClick to selectPanel, which
 * highlights that panel, enables OK and records the state in selectedState. showDialog centers and
 * shows the dialog, which blocks until it is disposed, then returns selectedState; cancel clears
 * it to null first.
 */
package MelvaVo;

import DataStructures.CollectionUtilities;

import javax.swing.plaf.metal.MetalLookAndFeel;
import GuiUtilities.Util.EnhancedDialog;
import GuiUtilities.Util.GuiUtilities;

import StringUtilities.StringCheck;

import com.syrobex.lib.imaging.ImageId;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;
import javax.swing.WindowConstants;
import javax.swing.border.LineBorder;

public class PresentationStateConflictDialog extends EnhancedDialog {

  /**
   * Fixed list copied from the constructor argument; its first element supplies the series
   * description, and its order sets the grid order.
   */
  private final List presentationStates;
  private final boolean allowCancel;
  /**
   * Every state panel, in grid order, so clearSelection can reset all backgrounds before one is
   * highlighted.
   */
  private final List panels = new ArrayList();
  private JButton okButton;
  private JButton cancelButton;
  /**
   * Stays null until a panel is clicked; cancel resets it to null, and showDialog returns it.
   */
  private FilmBox selectedState;

  public PresentationStateConflictDialog(
      Frame owner, Collection presentationStates, boolean allowCancel) {
    // The third argument makes the dialog modal, so setVisible in showDialog blocks until ok or
    // cancel disposes it.
    super(owner, "Conflict saving presentation states...", true);
    this.allowCancel = allowCancel;
    // Must run before the panels are built, since the header and grid read this list; an empty
    // collection makes describeSeries fail on get(0).
    this.presentationStates = CollectionUtilities.finalList(presentationStates);
    setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);

    setLayout(new BorderLayout(10, 10));
    add(createHeaderPanel(), BorderLayout.NORTH);
    add(new JScrollPane(createPanelGrid()), BorderLayout.CENTER);
    add(createButtonPanel(), BorderLayout.SOUTH);
    pack();
  }

  public FilmBox showDialog() {
    GuiUtilities.centerWindowOnParent(getParent(), this);
    setVisible(true);
    // Read only after setVisible returns, that is, once the modal dialog has closed.
    return selectedState;
  }

  private JPanel createHeaderPanel() {
    JPanel mainPanel = new JPanel();
    mainPanel.setLayout(new GridLayout(2, 1));
    final Font baseFont = getFont();
    // Bold font three points larger than the dialog's own, shared by both header lines.
    final Font font = new Font(baseFont.getName(), Font.BOLD, baseFont.getSize() + 3);

    JLabel seriesDescription =
        new JLabel(
            "There is more than one presentation state for series " + describeSeries(),
            SwingConstants.CENTER);
    seriesDescription.setFont(font);
    mainPanel.add(seriesDescription);
    JLabel instructions =
        new JLabel(
            "Please select the one you wish to save...",
            SwingConstants.CENTER);
    instructions.setFont(font);
    mainPanel.add(instructions);

    return mainPanel;
  }

  /**
   * Takes the series from the first state only; a blank description falls back to the series
   * number, giving text such as "number 4".
   */
  private String describeSeries() {
    FilmBox film = (FilmBox) presentationStates.get(0);
    String description = film.getSeries().getSeriesHeader().getSeriesDescription();
    if (StringCheck.isStringBlank(description)) {
      description = "number " + film.getSeries().getSeriesHeader().getSeriesNumber();
    }
    return description;
  }

  private JPanel createPanelGrid() {
    JPanel gridPanel = new JPanel();
    // Two columns, with the row count rounded: 3 states give round(1.5) = 2 rows, 4 give 2, and 1
    // gives round(0.5) = 1.
    int rows = (int) Math.round(presentationStates.size() / 2.0);
    gridPanel.setLayout(new GridLayout(rows, 2));

    for (Iterator iterator = presentationStates.iterator(); iterator.hasNext(); ) {
      final FilmBox filmBox = (FilmBox) iterator.next();
      final JPanel panel = createStatePanel(filmBox);
      // Registered here so that clearSelection can reach this panel later.
      panels.add(panel);
      panel.setBorder(
          new LineBorder(MetalLookAndFeel.getControlTextColor(), 1, true));
      gridPanel.add(panel);
    }

    return gridPanel;
  }

  private JPanel createStatePanel(final FilmBox filmBox) {
    JPanel panel = new JPanel(new GridBagLayout());

    // Only the first view of each film box is summarised.
    RenderContext displayState = filmBox.getView(0).getRenderContext().getDisplayedDataset();
    ImageIndexer indexer = displayState.getSortedStack();
    ImageItemRegistry overlays = displayState.getOverlays();
    Map<Integer, List<Measurement>> map = new TreeMap<Integer, List<Measurement>>();

    for (ImageId imageId : (List<ImageId>) overlays.getImageIdsWithItems()) {
      // Stack positions are zero-based; adding 1 makes the label one-based, so position 0 shows as
      // "Image #1".
      int imageIndex = indexer.getPosition(imageId).getPosition() + 1;
      List items = overlays.getItemsWithGlobal(imageId, false);
      // A later image id at the same position replaces the earlier entry's items.
      map.put(imageIndex, items);
    }

    // TreeMap iteration lists the sections by ascending image number, whatever order the overlays
    // return.
    for (Map.Entry<Integer, List<Measurement>> entry : map.entrySet()) {
      addImageSection(panel, "Image #" + entry.getKey(), entry.getValue());
    }

    List globalItems = overlays.getGlobalItems();
    // Items shown on all images get their own trailing section, but only when there are any.
    if (!globalItems.isEmpty()) {
      addImageSection(panel, "All Images", globalItems);
    }

    // The listener captures this panel and film box, so a click on each panel selects its own
    // state.
    panel.addMouseListener(
        new MouseAdapter() {
          @Override
          public void mouseClicked(MouseEvent e) {
            handlePanelClick(PresentationStateConflictDialog.this, panel, filmBox);
          }
        });

    return panel;
  }

  /**
   * Adds a bold section header, then for each measurement a bold "name - label" line followed by
   * one label per formatted text line; every component takes a full row through REMAINDER.
   */
  private void addImageSection(JPanel panel, String text, List<Measurement> items) {
    JLabel sectionHeader = new JLabel(text);
    sectionHeader.setFont(getFont().deriveFont(Font.BOLD));
    panel.add(sectionHeader, createHeaderConstraints());

    List<Measurement> groupedItems = items;
    for (Measurement renderResult : groupedItems) {
      List<String> lines = new MeasurementTextFormatter().formatMeasurements(renderResult, null);
      JLabel subSection = new JLabel(renderResult.getName() + " - " + renderResult.getLabel());
      subSection.setFont(getFont().deriveFont(Font.BOLD));
      panel.add(subSection, createSubHeaderConstraints());
      for (String line : lines) {
        panel.add(new JLabel(line), createItemConstraints());
      }
    }
  }

  /**
   * Section headers sit on their own row, pinned top-left, indented 10 px with a 5 px gap above.
   */
  private GridBagConstraints createHeaderConstraints() {
    GridBagConstraints constraints = new GridBagConstraints();
    constraints.gridx = 0;
    constraints.gridwidth = GridBagConstraints.REMAINDER;
    constraints.weightx = 1.0;
    constraints.insets = new Insets(5, 10, 0, 10);
    constraints.anchor = GridBagConstraints.NORTHWEST;
    return constraints;
  }

  /**
   * Measurement names are indented 20 px, with a 5 px gap above that separates one measurement
   * from the next.
   */
  private GridBagConstraints createSubHeaderConstraints() {
    GridBagConstraints constraints = new GridBagConstraints();
    constraints.gridx = 0;
    constraints.gridwidth = GridBagConstraints.REMAINDER;
    constraints.weightx = 1.0;
    constraints.insets = new Insets(5, 20, 0, 10);
    constraints.anchor = GridBagConstraints.NORTHWEST;
    return constraints;

  }

  /**
   * Text lines use the same 20 px indent as their measurement but no top gap, so they sit directly
   * under it.
   */
  private GridBagConstraints createItemConstraints() {
    GridBagConstraints constraints = new GridBagConstraints();
    constraints.gridx = 0;
    constraints.gridwidth = GridBagConstraints.REMAINDER;
    constraints.weightx = 1.0;
    constraints.insets = new Insets(0, 20, 0, 10);
    constraints.anchor = GridBagConstraints.NORTHWEST;
    return constraints;
  }

  private void clearSelection() {
    for (Iterator iterator = panels.iterator(); iterator.hasNext(); ) {
      JPanel panel = (JPanel) iterator.next();
      panel.setBackground(MetalLookAndFeel.getMenuBackground());
    }
  }

  private void selectPanel(JPanel panel, FilmBox state) {
    // OK starts disabled and the first selection enables it, so OK can only be pressed once a
    // state is chosen.
    if (!okButton.isEnabled()) {
      okButton.setEnabled(true);
    }
    // Clearing every panel first leaves exactly one panel highlighted.
    clearSelection();
    panel.setBackground(MetalLookAndFeel.getMenuSelectedBackground());
    selectedState = state;
  }

  private JPanel createButtonPanel() {
    JPanel buttonPanel = new JPanel();
    okButton = new JButton("OK");
    okButton.setEnabled(false);
    okButton.addActionListener(
        new ActionListener() {
          public void actionPerformed(ActionEvent e) {
            ok();
          }
        });
    buttonPanel.add(okButton);

    // Without cancel permission no Cancel button is created, and cancelButton stays null.
    if (allowCancel) {
      cancelButton = new JButton("Cancel");
      cancelButton.addActionListener(
          new ActionListener() {
            public void actionPerformed(ActionEvent e) {
              cancel();
            }
          });
      buttonPanel.add(cancelButton);
    }

    return buttonPanel;
  }

  @Override
  public void ok() {
    // Leaves selectedState as chosen; disposing ends the modal wait in showDialog.
    dispose();
  }

  @Override
  public void cancel() {
    // Cleared so that showDialog returns null, meaning no state was chosen.
    selectedState = null;
    dispose();
  }

  /**
   * Static entry point used by each panel's mouse listener; it forwards to selectPanel on the
   * given dialog.
   */
  public static void handlePanelClick(PresentationStateConflictDialog presentationStateConflictDialog, final JPanel panel, final FilmBox filmBox) {
      presentationStateConflictDialog.selectPanel(panel, filmBox);
  }
}
