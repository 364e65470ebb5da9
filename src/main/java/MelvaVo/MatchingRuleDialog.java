/*
 * Shows a Swing dialog that edits a Match as rows of clause editors and returns the edited Match,
 * or null when cancelled. For rule types other than study description, it first polls the
 * ContactListSource on a background task while a progress bar and a lone cancel bar are shown.
 * Once the source answers, it swaps in the clause grid. Editors are built by rule type from the
 * loaded classifier data. Delete, Add and editor changes rebuild rows from the ruleEditors list or
 * re-run validation, which drives the status label and the Ok button. getResult then gathers each
 * editor's clause, drops duplicates, and sorts them for USD rules.
 */
package MelvaVo;

import DataModels.SearchFramework.Clause;
import DataModels.SearchFramework.Match;

import DataStructures.CollectionUtilities;

import GuiUtilities.Dialog.MultiMonitorOptionDialog;
import GuiUtilities.Dialog.ValidatorUtils;
import GuiUtilities.Layouts.GridBagBuilder;
import GuiUtilities.Util.EnhancedDialog;
import GuiUtilities.Util.GuiUtilities;

import com.syrobex.datamodels.studyclassifier.UniformStudyDescriptor;
import com.syrobex.lib.logging.DebugUtilities;
import com.syrobex.tools.lib.concurrent.CallAdapter;
import com.syrobex.tools.lib.concurrent.CallableUtilities;
import com.syrobex.tools.lib.concurrent.Invoker;
import com.syrobex.viewer.studyclassifiermatchingrules.MatchingRuleType;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.WindowConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.apache.commons.collections.CollectionUtils;

public class MatchingRuleDialog extends EnhancedDialog
{

    private static final int borderWidth = 10;

    private static final String deleteLabel = "Delete";
    private static final String cancelLabel = "Cancel";
    private static final String okLabel = "Ok";
    private static final String addLabel = "Add";
    /**
     * Upper bound in milliseconds (20 seconds) on how long the background task polls the source
     * before it returns the failure message.
     */
    private static final int TIMEOUT_MILLIS = 20000;
    /**
     * The info icon marks the loading message; the error icon marks a failed load or failed
     * validation.
     */
    private static final ImageIcon infoIcon = IconLoader.getIcon("information.png");
    private static final ImageIcon errorIcon = IconLoader.getIcon("error.png");

    /**
     * One listener instance is shared by the procedure-code and USD editors, so any edit in them
     * re-runs refreshValidation.
     */
    private final ChangeListener changeListener;

    /**
     * Holds SearchCriteria editors in row order; rebuildClauseRows and buildMatch both walk it, so
     * it fixes the on-screen row order and the clause order before any USD sort. showClauses
     * replaces it wholesale.
     */
    private List ruleEditors = new ArrayList();

    /**
     * Chooses the editor class, whether classifier data is loaded first, and whether result
     * clauses are sorted.
     */
    private final MatchingRuleType ruleType;
    // Qualified because the inherited Dialog.NameFormatter would otherwise shadow it
    private final MelvaVo.NameFormatter contextType;

    private JButton okButton;
    private JButton cancelButton;
    /**
     * Kept until loading finishes so showClauses can seed editors from it; may be null.
     */
    private final Match initialMatch;
    private JButton addButton;
    private JPanel clausesPanel;
    private JProgressBar progressBar;
    private JLabel statusLabel;
    /**
     * Holds the status label and progress row; it is built once and moved from the loading layout
     * into the clause layout.
     */
    private JPanel buttonPanel;
    /**
     * Set only by ok and cancel, and read by getResult.
     */
    private boolean cancelled = false;
    /**
     * These classifier fields are filled only by setClassifierData after a successful load and
     * stay null for study-description rules, whose editors never receive them.
     */
    private List bodyRegions;
    private List contrastOptions;
    private Set modalities;
    private Map procedureCodeMap;
    private Map usdMap;
    private Map studyDescriptorMap;
    /**
     * Result of the validation run when the rows were first shown; later refreshes update the
     * status and Ok button but not this field, and cancel consults it.
     */
    private boolean valid;
    /**
     * True only once the background load reports a status that passes ValidatorUtils.isValid; it
     * stays false for study-description rules and after a failed load, and then cancel closes
     * without asking.
     */
    private boolean validated = false;

    /**
     * Same as showDialogFor with a null context type.
     */
    public static Match showDialog(Frame parent,
                                   String title,
                                   boolean modal,
                                   ContactListSource contactListSource,
                                   Match initialValue,
                                   MatchingRuleType ruleType)
    {
        return showDialogFor(parent,
                             title,
                             modal,
                             contactListSource,
                             initialValue,
                             ruleType,
                             null);
    }

    /**
     * Builds the dialog, centres it on its parent, shows it and reads the result; for a modal
     * dialog setVisible blocks until the dialog closes, so getResult sees the final editor state.
     */
    public static Match showDialogFor(Frame parent,
                                      String title,
                                      boolean modal,
                                      ContactListSource contactListSource,
                                      Match initialValue,
                                      MatchingRuleType ruleType,
                                      MelvaVo.NameFormatter contextType)
    {
        MatchingRuleDialog dlg = new MatchingRuleDialog(parent,
                                                        title,
                                                        modal,
                                                        contactListSource,
                                                        initialValue,
                                                        ruleType,
                                                        contextType);
        GuiUtilities.centerWindowOnParent(dlg.getParent(), dlg);
        dlg.setVisible(true);
        return dlg.getResult();
    }

    /**
     * Order matters: the listener must exist before any editor is created, and buildLayout must
     * create the status label, progress bar and buttons before loadClassifierData uses them; for
     * study-description rules the load step replaces this layout at once.
     */
    private MatchingRuleDialog(Frame parent,
                               String title,
                               boolean modal,
                               ContactListSource contactListSource,
                               Match initialValue,
                               MatchingRuleType ruleType,
                               MelvaVo.NameFormatter contextType)
    {
        super(parent,
              title,
              modal);
        this.changeListener = createChangeListener();
        this.ruleType = ruleType;
        this.contextType = contextType;
        initialMatch = initialValue;
        buildLayout();
        loadClassifierData(contactListSource);
    }

    private ChangeListener createChangeListener()
    {
        return new ChangeListener()
        {
            public void stateChanged(ChangeEvent e)
            {
                refreshValidation();
            }
        };
    }

    /**
     * Returns null only when cancel disposed the dialog; otherwise each call builds a fresh Match
     * from the current editors.
     */
    public Match getResult()
    {
        if (cancelled)
        {
            return null;
        }

        return buildMatch();
    }

    /**
     * Keeps each editor's non-null clause unless an equivalent one was already kept, so the first
     * occurrence wins. Example: editors yielding terms [A,B], null, [B,A] and [C] give the clauses
     * [A,B] and [C]. When nothing is kept, the new Match gets no clause list set. USD clauses are
     * reordered with ClauseFormatter's comparator.
     */
    private Match buildMatch()
    {
        List clauses = new ArrayList();
        Iterator iterator = ruleEditors.iterator();
        while (iterator.hasNext())
        {
            SearchCriteria ruleEditor = (SearchCriteria) iterator.next();
            Clause clause = ruleEditor.getClause();
            if (clause != null && !containsEquivalentClause(clauses, clause))
            {
                clauses.add(clause);
            }
        }
        Match match = new Match();
        if (clauses.size() > 0)
        {
            if (ruleType == MatchingRuleType.USD)
            {
                clauses = CollectionUtilities.sort(clauses, ClauseFormatter.clauseComparator());
            }
            match.setClauseList(clauses);
        }
        return match;
    }

    /**
     * Equivalence is CollectionUtils.isEqualCollection on term lists: the same elements with the
     * same counts, order ignored, so [A,A,B] matches [A,B,A] but not [A,B].
     */
    private boolean containsEquivalentClause(final List list, final Clause clause)
    {
        Iterator iterator = list.iterator();
        while (iterator.hasNext())
        {
            Clause existing = (Clause) iterator.next();
            if (CollectionUtils.isEqualCollection(existing.getTermList(),
                                                  clause.getTermList()))
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Clears cancelled so getResult builds the Match from the editors after the dialog is
     * disposed.
     */
    public void ok()
    {
        cancelled = false;
        dispose();
    }

    /**
     * Closes at once when loading never succeeded or when valid, the state from when the rows were
     * first shown, is true; otherwise it asks first, and any answer but Yes leaves the dialog
     * open.
     */
    public void cancel()
    {
        if (!validated || valid || confirmCancel())
        {
            cancelled = true;
            dispose();
        }
    }

    /**
     * Only a return of 0, the Yes option, confirms; No is the default choice, and any other return
     * keeps the dialog open.
     */
    private boolean confirmCancel()
    {
        String[] options = {"Yes","No"};
        return (MultiMonitorOptionDialog.showOptionDialog(this,
                                                          "The matching rule contains invalid data.\n Are you sure you want to cancel?",
                                                          "Confirm Cancel",
                                                          JOptionPane.YES_NO_OPTION,
                                                          JOptionPane.WARNING_MESSAGE,
                                                          null,
                                                          options,
                                                          options[1]) == 0);
    }

    /**
     * Study-description rules need no classifier data, so their rows appear at once. Other types
     * poll the source on a task run through CallableUtilities, showing the progress bar and an
     * info message meanwhile, and the callback swaps in the editors once a status returns.
     */
    private void loadClassifierData(final ContactListSource source)
    {
        if (ruleType == MatchingRuleType.STUDY_DESCRIPTION)
        {
            showClauses(initialMatch);
        }
        else
        {
            Callable task = new Callable()
            {
                public Object call() throws Exception
                {
                    // Start of the poll window; the loop below calls isOnline repeatedly until it
                    // is true or TIMEOUT_MILLIS has passed.
                    long tic = System.currentTimeMillis();
                    // Poll until the source is online or the timeout elapses
                    while(!source.isOnline() && System.currentTimeMillis() - tic < TIMEOUT_MILLIS)
                    {
                    }
                    // Rechecked because the loop ends either when the source comes online or when
                    // time runs out.
                    if (source.isOnline())
                    {
                        return source.getStatusText();
                    }
                    else
                    {
                        DebugUtilities.printWarning("Timeout while attempting to retrieve study classifier meta-data.");
                        return "<html>Failed to connect to server. " +
                               "<br> Please contact your PACS administrator for assistance</html>";
                    }
                }

            };

            CallAdapter callback = new CallAdapter()
            {
                public void handleSuccess(final Object value)
                {
                    // The returned text is treated as an error unless it passes
                    // ValidatorUtils.isValid; a pass clears the status, a fail shows the text with
                    // the error icon.
                    validated = ValidatorUtils.isValid((String) value);
                    statusLabel.setText(validated ? "" : (String) value);
                    statusLabel.setIcon(validated ? null : errorIcon);
                    progressBar.setVisible(false);
                    // Classifier data must be copied from the source before showClauses, since
                    // createEditor hands these fields to the new editors.
                    if (validated)
                    {
                        setClassifierData(source);
                        showClauses(initialMatch);
                    }
                    else
                    {
                        // After a failed load the only button left is relabelled Ok, but it still
                        // calls cancel, which closes at once because validated is false, so the
                        // result is null.
                        cancelButton.setText(okLabel);
                    }
                }
            };

            progressBar.setVisible(true);
            statusLabel.setText("Loading Study Classifier meta-data");
            statusLabel.setIcon(infoIcon);
            CallableUtilities.execute(task, callback, Invoker.EVENT_THREAD_INVOKER);
        }
    }

    /**
     * Copies each classifier list or map from the source through TeachingFileSearchUtilities:
     * normalized body regions from getContacts, upper-cased contrast options from getGroups, and
     * three groupings of getPending by body parts, procedure and details.
     */
    private void setClassifierData(final ContactListSource csi)
    {
        modalities = csi.getOnlineIds();
        bodyRegions = TeachingFileSearchUtilities.normalizeProcedureCodes(csi.getContacts());
        contrastOptions = TeachingFileSearchUtilities.toUpperCaseAll(csi.getGroups());
        usdMap = TeachingFileSearchUtilities.groupByBodyParts(csi.getPending());
        procedureCodeMap = TeachingFileSearchUtilities.groupByProcedure(csi.getPending());
        studyDescriptorMap = TeachingFileSearchUtilities.groupByDetails(csi.getPending());
    }

    /**
     * Builds the loading layout: the status panel, then the cancel bar below, at a small fixed
     * size. createActionButtons must run before createCancelBar, which adds the cancel button.
     */
    private void buildLayout()
    {
        addButton = createAddButton();
        buttonPanel = createStatusPanel();
        createActionButtons();
        JPanel panel = new JPanel(new BorderLayout());
        panel.setBorder(new EmptyBorder(borderWidth, borderWidth, borderWidth, borderWidth));
        panel.add(buttonPanel, BorderLayout.SOUTH);
        Container container = this.getContentPane();
        container.setLayout(new BorderLayout());
        container.add(panel, BorderLayout.CENTER);
        container.add(createCancelBar(), BorderLayout.SOUTH);
        setSize(500, 150);
    }

    private JPanel createStatusPanel()
    {
        // The status label fills the centre and the progress row sits below it, 5 pixels apart.
        JPanel panel = new JPanel(new BorderLayout(0,5));
        statusLabel = new JLabel();
        panel.add(BorderLayout.CENTER, statusLabel);
        panel.add(BorderLayout.SOUTH, createProgressRow());
        return panel;
    }

    private JComponent createProgressRow()
    {
        // The bar is indeterminate and hidden until loading starts; the trailing glue keeps it at
        // the left.
        Box box = new Box(BoxLayout.X_AXIS);
        progressBar = new JProgressBar();
        progressBar.setIndeterminate(true);
        progressBar.setBorderPainted(true);
        progressBar.setStringPainted(false);
        progressBar.setAlignmentY( Component.CENTER_ALIGNMENT );
        progressBar.setVisible(false);
        box.add(progressBar);
        box.add(Box.createHorizontalGlue());
        return box;
    }

    /**
     * Replaces the content pane with the scrolling clause grid, the reused status panel and the
     * Ok/Cancel row, makes one editor per initial clause, and stores the first validation result
     * in valid.
     */
    private void showClauses(final Match initialValue)
    {
        clausesPanel = new JPanel(new GridBagLayout());
        clausesPanel.setOpaque(false);
        clausesPanel.setBorder(new EmptyBorder(borderWidth, borderWidth, borderWidth, borderWidth));
        JScrollPane pane = new JScrollPane(clausesPanel, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);

        JPanel panel = new JPanel(new BorderLayout());
        panel.setBorder(new EmptyBorder(borderWidth, borderWidth, borderWidth, borderWidth));
        panel.add(pane, BorderLayout.CENTER);
        panel.add(buttonPanel, BorderLayout.SOUTH);
        Container container = this.getContentPane();
        // removeAll drops the loading layout, including the cancel bar, before the new panels are
        // added.
        container.removeAll();
        container.setLayout(new BorderLayout());
        container.add(panel, BorderLayout.CENTER);
        container.add(createOkCancelPanel(), BorderLayout.SOUTH);
        ruleEditors = toRuleEditors(initialValue, ruleType);
        rebuildClauseRows();

        // Width comes from the preferred size that the clause panel's GridBagLayout reports for
        // the content pane; height is fixed at 500, with scrolling for extra rows.
        setSize(preferredWidth(container), 500);
        valid = refreshValidation();
    }

    private int preferredWidth(Container container)
    {
        return (int) ((GridBagLayout)clausesPanel.getLayout()).preferredLayoutSize(container).getWidth();
    }

    /**
     * Rows are rebuilt from scratch. Example: three editors fill rows 0 to 2, the Add button joins
     * row 2, and glue that takes all vertical weight sits in row 3, pushing the rows to the top.
     */
    private void rebuildClauseRows()
    {
        clausesPanel.removeAll();
        for (int i = 0; i < ruleEditors.size(); i++)
        {
            addRow((SearchCriteria) ruleEditors.get(i), i, i == ruleEditors.size() - 1);
        }
        int rowIndex = ruleEditors.size();
        clausesPanel.add(Box.createVerticalGlue(),
                         new GridBagBuilder().setAnchor(GridBagConstraints.NORTHWEST).setLocation(0,
                                                                                                  rowIndex).setFill(GridBagConstraints.VERTICAL,
                                                                                                                    0.0,1.0).getConstraints());
        // revalidate and repaint are needed because rows change while the panel is already on
        // screen.
        clausesPanel.revalidate();
        clausesPanel.repaint();
    }

    /**
     * Column 0 holds the rule type label, then one column per component the editor supplies, then
     * the row controls with a 15-pixel left inset.
     */
    private void addRow(final SearchCriteria ruleEditor, final int rowIndex, boolean lastRow)
    {
        GridBagBuilder gbc = new GridBagBuilder().setAnchor(GridBagConstraints.WEST);
        int colIndex = 0;

        clausesPanel.add(new JLabel(ruleType.getLabel()), gbc.setLocation(colIndex++,rowIndex)
                                                             .setInsets(0,0,0,5)
                                                             .setFill(GridBagConstraints.HORIZONTAL,1.0,0.0).getConstraints());
        Iterator iterator = ruleEditor.getItems().iterator();
        while (iterator.hasNext())
        {
            JComponent item = (JComponent) iterator.next();
            clausesPanel.add(item, gbc.setLocation(colIndex++,rowIndex)
                                      .setInsets(0,0,0,5)
                                      .setFill(GridBagConstraints.BOTH, 1.0, 0.0).getConstraints());
        }
        clausesPanel.add(createRowControls(ruleEditor, lastRow),
                         gbc.setLocation(colIndex++,rowIndex)
                            .setInsets(0,15,0,0)
                            .setFill(GridBagConstraints.NONE,1.0,0.0).getConstraints());
    }

    /**
     * Every row gets a Delete button bound to its own editor; the single shared Add button goes
     * only in the last row, so each rebuild moves it.
     */
    private JComponent createRowControls(final SearchCriteria ruleEditor, boolean lastRow)
    {
        JPanel panel = new JPanel();
        panel.setOpaque(false);
        panel.setLayout(new GridBagLayout());
        GridBagBuilder gbc = new GridBagBuilder().setAnchor(GridBagConstraints.WEST);
        int controlIndex = 0;
        panel.add(createDeleteButton(ruleEditor),gbc.setLocation(controlIndex++,0).setFill(GridBagConstraints.NONE,0.1,0.0).getConstraints());
        if (lastRow)
        {
            panel.add(addButton, gbc.setLocation(controlIndex++,0).
                      setFill(GridBagConstraints.NONE,0.1,0.0).setInsets(0,5,0,0).getConstraints());
        }
        return panel;
    }

    /**
     * The listener captures the editor itself rather than a row index, so Delete still removes the
     * right row after earlier rows are gone.
     */
    private JButton createDeleteButton(final SearchCriteria ruleEditor)
    {
        JButton button = new JButton(deleteLabel);
        button.addActionListener(
            new ActionListener()
            {
                public void actionPerformed(ActionEvent ae)
                {
                    removeRow(ruleEditor);
                }
            });
        return button;
    }

    /**
     * The last remaining editor is never removed: it is refreshed in place so one row always
     * stays. Otherwise the editor leaves the list and all rows are rebuilt. Validation re-runs
     * either way, but its result is not stored in valid.
     */
    private void removeRow(SearchCriteria ruleEditor)
    {
        if (ruleEditors.size() == 1)
        {
            ruleEditor.refresh();
            clausesPanel.revalidate();
            clausesPanel.repaint();
        }
        else
        {
            ruleEditors.remove(ruleEditor);
            rebuildClauseRows();
        }
        refreshValidation();
    }

    /**
     * A null Match or an empty clause list yields one blank editor, so the grid never starts
     * empty; otherwise each clause gets its own editor, in clause order.
     */
    private List toRuleEditors(final Match initialValue,
                               final MatchingRuleType ruleType)
    {
        List result = new ArrayList();
        if (initialValue == null || initialValue.getClauseList().isEmpty())
        {
            result.add(createEditor(ruleType, null));
        }
        else
        {
            Iterator iterator = initialValue.getClauseList().iterator();
            while (iterator.hasNext())
            {
                Clause clause = (Clause) iterator.next();
                result.add(createEditor(ruleType, clause));
            }
        }
        return result;
    }

    /**
     * Study-description panels get neither classifier data nor the change listener, so their edits
     * do not trigger refreshValidation. Procedure-code and USD editors read the fields set by
     * setClassifierData, which are filled before the successful callback calls showClauses. Any
     * other rule type throws.
     */
    private SearchCriteria createEditor(final MatchingRuleType ruleType, final Clause clause)
    {
        switch(ruleType)
        {
            case STUDY_DESCRIPTION:
                return new StudyDescriptionClausePanel(clause);
            case PROCEDURE_CODE:
                 return new ProcedureCodeCriterion(procedureCodeMap, clause, contextType, changeListener);
            case USD:
                return new BodyPartDetailFilter(modalities, usdMap, bodyRegions, studyDescriptorMap, contrastOptions, clause,contextType, changeListener);
            default:
                throw new IllegalStateException();
        }
    }

    /**
     * Appends a blank editor as the new last row; this method does not re-run validation itself.
     */
    private void addEditor()
    {
        SearchCriteria ruleEditor = createEditor(ruleType,null);
        ruleEditors.add(ruleEditor);
        rebuildClauseRows();
    }

    /**
     * Built once in buildLayout and placed in whichever row is last on each rebuild.
     */
    private JButton createAddButton()
    {
        JButton button = new JButton(addLabel);
        button.addActionListener(new ActionListener()
                                 {
                                     public void actionPerformed(ActionEvent ae)
                                     {
                                         addEditor();
                                     }
                                 });
        return button;
    }

    /**
     * Ok and Cancel are created once; the same Cancel button sits first in the loading cancel bar
     * and later in the Ok/Cancel row.
     */
    private void createActionButtons()
    {
        okButton = new JButton(okLabel);
        okButton.addActionListener(new ActionListener()
                                   {
                                       public void actionPerformed(ActionEvent ae)
                                       {
                                           MatchingRuleDialog.this.ok();
                                       }
                                   }
        );

        cancelButton = new JButton(cancelLabel);
        cancelButton.addActionListener(new ActionListener()
                                       {
                                           public void actionPerformed(ActionEvent ae)
                                           {
                                               MatchingRuleDialog.this.cancel();
                                           }
                                       }
        );
    }

    /**
     * The 1x2 grid gives both buttons equal width, and the flow layout keeps the pair at the
     * right.
     */
    private JPanel createOkCancelPanel()
    {
        JPanel centreJPanel = new JPanel(new GridLayout(1,2,5,0));
        centreJPanel.add(okButton);
        centreJPanel.add(cancelButton);
        JPanel borderJPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        borderJPanel.setBorder(new EmptyBorder(borderWidth, borderWidth, borderWidth, borderWidth));
        borderJPanel.add(centreJPanel);
        return borderJPanel;
    }

    /**
     * Used only in the loading layout; glue on both sides centres the cancel button.
     */
    private JComponent createCancelBar()
    {
        Box box = new Box(BoxLayout.X_AXIS);
        box.setBorder(new EmptyBorder(8, 8, 8, 8));
        box.add(Box.createGlue());
        box.add(cancelButton);
        box.add(Box.createGlue());
        return box;
    }

    /**
     * Each editor's getName result is treated as its message: messages that pass
     * ValidatorUtils.isValid are skipped, and the rest are joined with <br> into HTML for the
     * status label. The joined text goes through the same check, which sets the error icon and
     * enables or disables Ok.
     */
    private boolean refreshValidation()
    {
        StringBuilder errors = new StringBuilder();
        Iterator iterator = ruleEditors.iterator();
        while (iterator.hasNext())
        {
            SearchCriteria editor = (SearchCriteria) iterator.next();
            String message = editor.getName();
            if (ValidatorUtils.isValid(message))
            {
                continue;
            }
            errors.append(message + "<br>");
        }
        boolean valid = ValidatorUtils.isValid(errors.toString());
        statusLabel.setText("<html>" + errors.toString() + "</html>");
        statusLabel.setIcon(valid ? null : errorIcon);
        okButton.setEnabled(valid);
        return valid;
    }

    /**
     * Demo entry point: opens a parent frame and a modal study-description dialog. That rule type
     * skips loading, so the stub source is never read. After the dialog closes, its result is
     * discarded and the program exits.
     */
    public static void main(final String[] args)
    {
        JFrame parent = new JFrame("PARENT!");
        parent.setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);
        parent.setSize(400,400);
        parent.setVisible(true);
        MatchingRuleDialog.showDialogFor(parent,
                                         "",
                                         true,
                                         new ContactListSource()
                                         {
                                             // Stub classifier data for the loading rule types;
                                             // this source always reports itself online with an
                                             // empty status text.
                                             private Set modalities = CollectionUtilities.finalSet(new MelvaVo.NameFormatter[]{MelvaVo.NameFormatter.US, MelvaVo.NameFormatter.XRAY, MelvaVo.NameFormatter.CT, MelvaVo.NameFormatter.MR});
                                             private final List bodyParts = CollectionUtilities.finalList(new String[]{"CHEST","LEFT FEMUR","CHEST,ABDOMEN","ABDOMEN","HEAD","Abdomen,chest","SPINE","LEG","HEAD,LEFT  SIDE,RIGHT SIDE"});
                                             private final List contrastOptions = CollectionUtilities.finalList(new String[]{"WITH CONTRAST", "W/O CONTRAST"});
                                             private List studyDescriptors = CollectionUtilities.finalList(new UniformStudyDescriptor[]{new UniformStudyDescriptor("CT-code1", "","CT",Collections.EMPTY_LIST,""),
                                                                                                           new UniformStudyDescriptor("CT-code2", "","CT",Collections.EMPTY_LIST,""),
                                                                                                           new UniformStudyDescriptor("MR-code1", "","MR",Collections.EMPTY_LIST,""),
                                                                                                           new UniformStudyDescriptor("MR-code2", "","MR",Collections.EMPTY_LIST,""),
                                                                                                           new UniformStudyDescriptor("CT-code3", "","CT",Collections.EMPTY_LIST,""),
                                                                                                           new UniformStudyDescriptor("CT-code5", "","CT",Collections.EMPTY_LIST,""),
                                                                                                           new UniformStudyDescriptor("CT-code6", "","CT",CollectionUtilities.finalList(new String[]{"body2","body1"}),""),
                                                                                                           new UniformStudyDescriptor("CT-code7", "","CT",CollectionUtilities.finalList(new String[]{"body1","body2"}),"")});

                                             public Set getOnlineIds()
                                             {
                                                 return modalities;
                                             }

                                             public List getGroups()
                                             {
                                                 return contrastOptions;
                                             }

                                             public List getContacts()
                                             {
                                                 return bodyParts;
                                             }

                                             public List getPending()
                                             {
                                                 return studyDescriptors;
                                             }

                                             public boolean isOnline()
                                             {
                                                 return true;
                                             }

                                             public String getStatusText()
                                             {
                                                return "";
                                             }
                                         },
                                         null,
                                         MatchingRuleType.STUDY_DESCRIPTION,
                                         MelvaVo.NameFormatter.CT );

        parent.dispose();
        System.exit(0);
    }

}
