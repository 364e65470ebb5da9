/*
 * Renders a view model's order notes as a Swing panel that rebuilds itself whenever the model
 * reports a change of loading state. The constructor registers a listener on the model whose
 * callback calls rebuildPanel. That method clears the container and fills it with one of three
 * contents chosen by the model's state: a loading label, an error banner, or a stacked list of
 * note panels with separators between them. Each note panel is a grid showing an alert strip, the
 * author, the date, audience labels, an optional alert badge and the note text. createNotePanel is
 * public and static, so a single note can be drawn without a view.
 */
package com.syrobex.rwl.note;

import GuiUtilities.Layouts.GridBagBuilder;
import GuiUtilities.LookAndFeel.Theme.ColoredMetalTheme;

import com.google.common.collect.ImmutableList;
import com.syrobex.datamodels.user.JobFunctionType;
import com.syrobex.datamodels.workflownote.WorkflowOrderNote;
import com.syrobex.lib.desktoputilities.util.ColorSchemeUtils;
import com.syrobex.lib.desktoputilities.util.DateFormatter;
import com.syrobex.lib.desktoputilities.util.ui.DesktopUtilitiesGuiCache;
import com.syrobex.lib.desktoputilities.util.ui.GradientPanel;
import com.syrobex.lib.guiutilities.BoxContainer;
import com.syrobex.lib.guiutilities.KeyValuePanelFactory;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.SwingConstants;

public class OrderNoteListView {
  private static final String LOADING_LABEL = "Loading...";
  private static final String ERROR_LOADING_LABEL = "Error loading order notes";
  private static final String TO_LABEL = "To";
  private static final String ALERT_LABEL = "Alert";

  private final JPanel mContainer;
  private final OrderNoteListViewModel mViewModel;

  /**
   * The listener is registered before the container exists, but it only calls rebuildPanel when
   * the model changes state. Until then, or until rebuildPanel is called directly, the container
   * stays empty.
   */
  public OrderNoteListView(OrderNoteListViewModel viewModel) {
    mViewModel = viewModel;
    mViewModel.setListener(createViewModelListener());
    mContainer = createPanel();
  }

  private static JPanel createPanel() {
    JPanel panel = new JPanel(new GridBagLayout());
    panel.setOpaque(false);
    return panel;
  }

  public JComponent getComponent() {
    return mContainer;
  }

  private OrderNoteListViewModel.OrderNoteListViewModelListener createViewModelListener() {
    return new OrderNoteListViewModel.OrderNoteListViewModelListener() {
      public void loadingStateChanged() {
        rebuildPanel();
      }
    };
  }

  public void rebuildPanel() {
    // Removing the old content first keeps each rebuild from stacking a new panel on top of the
    // previous one.
    mContainer.removeAll();
    GridBagBuilder gridBagBuilder = new GridBagBuilder().setFill(GridBagConstraints.BOTH, 1, 1);
    mContainer.add(buildPanelContent(), gridBagBuilder
        .setLocation(0, 0)
        .setFill(GridBagConstraints.BOTH, 1, 1)
        .getConstraints());

    // Repaint and revalidate follow removeAll and add so that Swing lays out and redraws the
    // changed children.
    mContainer.repaint();
    mContainer.revalidate();
  }

  /**
   * LOADED is the only state that falls through to the note list; LOADING and ERROR return
   * placeholders and never read the notes.
   */
  private JComponent buildPanelContent() {
    OrderNoteListViewModel.NoteLoadingState loadingState = mViewModel.getLoadingState();

    if (loadingState == OrderNoteListViewModel.NoteLoadingState.LOADING) {
      return new JLabel(LOADING_LABEL);
    } else if (loadingState == OrderNoteListViewModel.NoteLoadingState.ERROR) {
      return buildErrorPanel();
    }

    return buildTable(mViewModel.getOrderNotes());
  }

  private static JComponent buildErrorPanel() {
    JLabel label = new JLabel(ERROR_LOADING_LABEL);
    label.setBackground(ColoredMetalTheme.getStatCaseHighlightColor());
    label.setOpaque(true);
    label.setHorizontalAlignment(SwingConstants.CENTER);
    label.setIcon(DesktopUtilitiesGuiCache.loadImage("warning.png"));
    return label;
  }

  /**
   * The list arrives as a raw type and is cast to WorkflowOrderNote during iteration, so an
   * element of another type fails with ClassCastException here.
   */
  private static JComponent buildTable(List orderNotes) {
    BoxContainer boxContainer = new BoxContainer(ColorSchemeUtils.DEFAULT_BOX_SCHEME, 0, 0, 0, 0);
    boxContainer.setOpaque(false);

    int count = 0;
    for (WorkflowOrderNote note : (List<WorkflowOrderNote>) orderNotes) {
      boxContainer.addBox(createNotePanel(note));

      // A separator follows every note except the last. With three notes, separators are added
      // while count is 0 and 1; at count 2 the test 2 < 2 fails, so two separators are added. An
      // empty list adds nothing.
      if (count < orderNotes.size() - 1) {
        boxContainer.addBox(buildSeparatorPanel());
        ++count;
      }
    }

    return boxContainer;
  }

  private static JComponent buildSeparatorPanel() {
    JPanel panel = new JPanel(new BorderLayout());
    panel.setOpaque(false);
    panel.setBorder(BorderFactory.createEmptyBorder(5, 0, 5, 0));
    panel.add(new JSeparator(SwingConstants.HORIZONTAL), BorderLayout.CENTER);
    return panel;
  }

  public static JComponent createNotePanel(WorkflowOrderNote note) {
    JPanel notePanel = new JPanel(new GridBagLayout());
    notePanel.setOpaque(false);
    GridBagBuilder bagBuilder = new GridBagBuilder()
        .setSize(1, 1)
        .setAnchor(GridBagConstraints.WEST)
        .setFill(GridBagConstraints.NONE, 0, 0);

    // Column 0 holds a vertical gradient strip that spans the two header rows; it is marked opaque
    // only for alert notes.
    JComponent alertColor = new GradientPanel(
        ColoredMetalTheme.getEmergencyImpressionAlertColor().darker(),
        ColoredMetalTheme.getEmergencyImpressionAlertColor(),
        GradientPanel.GradientOrientation.VERTICAL);
    alertColor.setOpaque(note.isAlert());
    notePanel.add(alertColor, bagBuilder
        .setLocation(0, 0)
        .setSize(1, 2)
        .setInsets(0, 0, 0, 3)
        .setFill(GridBagConstraints.VERTICAL, 0, 1)
        .getConstraints());

    // Row 0 shows From, the formatted author name and, anchored east in column 3, the creation
    // date. Each label and value sits in its own key/value panel with the other half left empty.
    notePanel.add(KeyValuePanelFactory.buildKeyValuePanel("From", "", false),
        bagBuilder.setLocation(1, 0).setSize(1, 1).setAnchor(GridBagConstraints.EAST).getConstraints());
    notePanel.add(KeyValuePanelFactory.buildKeyValuePanel("",
        NameFormatUtils.formatAuthorName(note.getAuthorName()), false),
        bagBuilder.setLocation(2, 0).getConstraints());
    notePanel.add(KeyValuePanelFactory.buildKeyValuePanel("",
        getDateFormatString(note.getCreationDate()), false),
        bagBuilder.setLocation(3, 0).setAnchor(GridBagConstraints.EAST).getConstraints());

    // Row 1 repeats the pattern with the To label and the audience labels, plus an Alert badge in
    // column 3 for alert notes only.
    notePanel.add(KeyValuePanelFactory.buildKeyValuePanel(TO_LABEL, "", false),
        bagBuilder.setLocation(1, 1).setAnchor(GridBagConstraints.EAST).setInsets(2, 0, 0, 0).getConstraints());
    JPanel to = buildAudiencePanel(note.getAudienceList());
    to.setOpaque(false);
    notePanel.add(to, bagBuilder.setLocation(2, 1).setInsets(2, 0, 0, 0).getConstraints());

    if (note.isAlert()) {
      JLabel alertLabel = new JLabel(ALERT_LABEL);
      alertLabel.setBorder(BorderFactory.createEmptyBorder(0, 3, 0, 3));
      notePanel.add(alertLabel, bagBuilder.setLocation(3, 1).setAnchor(GridBagConstraints.EAST).getConstraints());
      alertLabel.setBackground(ColoredMetalTheme.getEmergencyImpressionAlertColor());
      alertLabel.setOpaque(true);
    }

    // The note text spans all four columns in row 2 and stretches horizontally. It passes true to
    // the factory, unlike the header cells, which all pass false.
    JPanel noteComponent = KeyValuePanelFactory.buildKeyValuePanel("", note.getNoteText(), true);
    noteComponent.setOpaque(false);
    notePanel.add(noteComponent, bagBuilder
        .setLocation(0, 2)
        .setSize(4, 1)
        .setFill(GridBagConstraints.HORIZONTAL, 1, 0)
        .setInsets(7, 7, 5, 7).getConstraints());
    return notePanel;
  }

  private static String getDateFormatString(Date date) {
    return DateFormatter.formatDateTime(date, false);
  }

  /**
   * Each job function in the audience is looked up in the feature's audience registry and shown as
   * its own padded label.
   */
  private static JPanel buildAudiencePanel(ImmutableList audienceList) {
    JPanel audiencePanel = new JPanel(new GridBagLayout());
    audiencePanel.setOpaque(false);
    GridBagBuilder bagBuilder = new GridBagBuilder().setAnchor(GridBagConstraints.WEST);

    // Labels start at column 1, which leaves column 0 of this grid unused. Each label goes one
    // column further right with an 8-pixel gap on its right.
    int count = 1;
    for (Iterator iterator = audienceList.iterator(); iterator.hasNext();) {
      JobFunctionType jobFunction = (JobFunctionType) iterator.next();

      String jobFunctionDba =
          NoteWorklistFeature.AUDIENCE_REGISTRY.get(jobFunction);

      JComponent audienceLabel = new JLabel(jobFunctionDba);
      audienceLabel.setOpaque(true);
      audienceLabel.setBorder(BorderFactory.createEmptyBorder(1, 3, 1, 3));
      audiencePanel.add(audienceLabel, bagBuilder.setLocation(count++, 0)
          .setInsets(0, 0, 0, 8)
          .getConstraints());
    }

    return audiencePanel;
  }
}
