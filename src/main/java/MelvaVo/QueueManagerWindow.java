/*
 * Lists the tasks of a PendingTaskManager in a sortable table, with a Stop button that cancels the
 * selected tasks and a Clear Complete button that asks the queue to remove finished ones. A
 * TaskRefreshListener registered on the queue feeds the table model. Each refresh preserves the
 * user's selection: it records the selected task objects, replaces or updates the rows, then
 * reselects those objects at their new view positions. A TaskSelectionListener relabels and
 * enables the Stop button once the selection settles. The table's model is a TableSorter wrapping
 * the ActivityTableModel, so selected view rows are translated to model rows before tasks are
 * looked up.
 */
package MelvaVo;

import GuiUtilities.Layouts.GridBagBuilder;
import GuiUtilities.Table.SortableTable;
import GuiUtilities.Table.TableSorter;

import com.syrobex.datamodels.ModelProperty;

import java.awt.Dimension;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JToolBar;
import javax.swing.WindowConstants;
import javax.swing.table.TableColumnModel;

public class QueueManagerWindow extends JFrame {
    /**
     * Base label; updateStopButton appends the name of the selected activity.
     */
    private static final String STOP_TEXT = "Stop";
    private final PendingTaskManager taskQueue;
    private SortableTable taskTable;
    private JButton stopButton;
    /**
     * TaskRefreshListener treats changes to this property like changes to built-in properties and
     * redraws the table.
     */
    public static final TaskProperty titleProperty = new TaskProperty(new ModelProperty(String.class, "AeTitle", "AeTitle"));

    public QueueManagerWindow(PendingTaskManager taskQueue) {
        this.taskQueue = taskQueue;
        buildLayout();
        setTitle(windowTitle());
    }

    private void buildLayout() {
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        getContentPane().setLayout(new GridBagLayout());
        GridBagBuilder builder = new GridBagBuilder();
        JToolBar toolBar = createToolBar();
        getContentPane().add(toolBar, builder.setAnchor(17).setFill(0, 1.0, 0.0).getConstraints());
        JScrollPane scrollPane = createTablePane();
        // The toolbar row gets no vertical weight, so the table row takes all extra height.
        getContentPane().add(scrollPane, builder.setLocation(0, 1).setFill(1, 1.0, 1.0).getConstraints());
        // Set on the root pane, this gives the window its preferred content size of 800 by 480.
        getRootPane().setPreferredSize(new Dimension(800, 480));
    }

    private JScrollPane createTablePane() {
        ActivityTableModel taskModel = new ActivityTableModel();
        taskTable = new SortableTable(taskModel);
        // Registers the listener that keeps taskModel in step with the queue's task list.
        taskQueue.addListener(createTaskListener(taskModel));
        taskTable.getSelectionModel().addListSelectionListener(new TaskSelectionListener(this));
        // Renderers are picked by column class: RankedValue columns show progress, Date columns
        // formatted dates.
        taskTable.setDefaultRenderer(RankedValue.class, new ProgressCellRenderer());
        taskTable.setDefaultRenderer(Date.class, new DateCellRenderer(this));
        taskTable.setAutoResizeMode(2);
        TableColumnModel columnModel = taskTable.getColumnModel();
        int[] columnWidths = taskModel.getColumnWidths();
        // getColumnWidths must not list more widths than the table has columns, or getColumn
        // throws.
        for (int columnIndex = 0; columnIndex < columnWidths.length; ++columnIndex) {
            columnModel.getColumn(columnIndex).setPreferredWidth(columnWidths[columnIndex]);
        }
        JScrollPane scrollPane = new JScrollPane(taskTable);
        // The SortableTable's model is a TableSorter around taskModel; methods below cast it back
        // the same way.
        TableSorter sorter = (TableSorter)taskTable.getModel();
        // The initial sort is on the last model column.
        sorter.setSortingStatus(taskModel.getColumnCount() - 1, -1);
        return scrollPane;
    }

    private ResultListener createTaskListener(ActivityTableModel taskModel) {
        return new TaskRefreshListener(this, taskModel);
    }

    private void refreshTasks(ActivityTableModel taskModel, List newTasks) {
        // Selection is captured as task objects before the rows change, because the same row
        // indices may show other tasks afterwards.
        List selectedTasks = selectedTasks(taskTable, taskModel);
        taskModel.setRows(newTasks);
        restoreSelection(taskTable, selectedTasks, taskModel.getRows(), (TableSorter)taskTable.getModel());
    }

    private void updateStopButton() {
        TableSorter tableSorter = (TableSorter)taskTable.getModel();
        ActivityTableModel taskModel = (ActivityTableModel)tableSorter.getTableModel();
        int[] selectedRows = selectedModelRows();
        List tasks = taskModel.getRowsAt(selectedRows);
        // Stays true only when no selected task is cancellable, including an empty selection,
        // which disables Stop.
        boolean allNonCancellable = true;
        String activityName = null;
        Iterator taskIterator = tasks.iterator();
        while (taskIterator.hasNext()) {
            QueuedTransferTask task = (QueuedTransferTask)taskIterator.next();
            if (task.isCancellable()) {
                allNonCancellable = false;
            }
            if (!task.isCancellable()) {
                continue;
            }
            // E.g. two cancellable tasks whose action name is "Send" give "Stop Send"; adding one
            // named "Retrieve" gives "Stop Task"; no cancellable task gives plain "Stop".
            if (activityName == null) {
                activityName = task.getResultSink().getActionName();
                continue;
            }
            if (activityName.equals(task.getResultSink().getActionName())) {
                continue;
            }
            // Mixed activities in the selection fall back to a generic label
            activityName = "Task";
        }
        stopButton.setText(STOP_TEXT +
            (activityName != null ? " " + activityName : ""));
        stopButton.setEnabled(!allNonCancellable);
    }

    private List selectedTasks(SortableTable table, ActivityTableModel taskModel) {
        // A null model yields an empty selection.
        if (taskModel == null) {
            return new ArrayList();
        }
        // These are already model indices, so rows are looked up directly in taskModel.
        int[] indices = table.getSelectedUnderlyingModelRows();
        ArrayList selectedTasks = new ArrayList(indices.length);
        for (int i = 0; i < indices.length; ++i) {
            selectedTasks.add(taskModel.getRow(indices[i]));
        }
        return selectedTasks;
    }

    public static void restoreSelection(JTable table, List taskList, List allTasks, TableSorter tableSorter) {
        // Maps model indices back to view indices
        int[] indices = new int[allTasks.size()];
        for (int i = 0; i < indices.length; ++i) {
            // E.g. if view row 0 shows model row 2, then indices[2] = 0; the sorter must cover
            // exactly allTasks.size() rows.
            indices[tableSorter.modelIndex(i)] = i;
        }
        table.clearSelection();
        for (int i = 0; i < taskList.size(); ++i) {
            // indexOf uses equals; tasks no longer in the list are skipped, so removed tasks drop
            // out of the selection.
            int index = allTasks.indexOf(taskList.get(i));
            if (index == -1) {
                continue;
            }
            // Each task is added as its own one-row interval, so a scattered selection is restored
            // as it was.
            table.addRowSelectionInterval(indices[index], indices[index]);
        }
    }

    private JToolBar createToolBar() {
        GridBagBuilder builder = new GridBagBuilder();
        JToolBar toolBar = new JToolBar();
        toolBar.setRollover(true);
        toolBar.setFloatable(false);
        // One row of two equal cells, one per button.
        toolBar.setLayout(new GridLayout(1, 2));
        stopButton = new JButton(STOP_TEXT, IconLoader.getIcon("stop.png"));
        stopButton.setVerticalTextPosition(3);
        stopButton.setHorizontalTextPosition(0);
        stopButton.addActionListener(createStopListener());
        // Starts disabled until a selection contains a cancellable task.
        stopButton.setEnabled(false);
        toolBar.add(stopButton, builder.setLocation(0, 0).getConstraints());
        JButton clearButton = new JButton("Clear Complete", IconLoader.getIcon("eraser.png"));
        clearButton.setVerticalTextPosition(3);
        clearButton.setHorizontalTextPosition(0);
        clearButton.addActionListener(createClearCompleteListener());
        toolBar.add(clearButton, builder.setLocation(1, 0).getConstraints());
        return toolBar;
    }

    private int[] selectedModelRows() {
        // getSelectedRows returns view indices; the same array is converted to model indices in
        // place.
        int[] viewRows = taskTable.getSelectedRows();
        TableSorter tableSorter = (TableSorter)taskTable.getModel();
        for (int i = 0; i < viewRows.length; ++i) {
            viewRows[i] = tableSorter.modelIndex(viewRows[i]);
        }
        return viewRows;
    }

    private ActionListener createClearCompleteListener() {
        return new ActionListener() {
            @Override
            public void actionPerformed(
                final ActionEvent event) {
                final PendingTaskManager taskQueue = QueueManagerWindow.getTaskQueue(QueueManagerWindow.this);
                taskQueue.removeCompleted();
            }
        };
    }

    private ActionListener createStopListener() {
        return new ActionListener() {
            @Override
            public void actionPerformed(
                final ActionEvent event) {
                final ActivityTableModel taskModel = (ActivityTableModel)((TableSorter)QueueManagerWindow
                    .getTaskTable(QueueManagerWindow.this).getModel()).getTableModel();
                final int[] selectedRows = QueueManagerWindow.selectedModelRowsFor(QueueManagerWindow.this);
                // cancel() is called on every selected task; the button is enabled only when at
                // least one of them is cancellable.
                final List tasks = taskModel.getRowsAt(selectedRows);
                for (final Iterator taskIterator = tasks.iterator(); taskIterator.hasNext();) {
                    final QueuedTransferTask task = (QueuedTransferTask)taskIterator.next();
                    task.cancel();
                }
            }
        };
    }

    public String windowTitle() {
        return queueTitle();
    }

    public String queueTitle() {
        return "Queue Manager - MelvaVo";
    }

    public void onOpen() {}

    /**
     * Static accessors let the listener classes and anonymous listeners reach this window's
     * private members.
     */
    public static void updateStopButtonFor(QueueManagerWindow window) {
        window.updateStopButton();
    }

    public static SortableTable getTaskTable(QueueManagerWindow window) {
        return window.taskTable;
    }

    public static List selectedTasksFor(QueueManagerWindow window, SortableTable sortableTable, ActivityTableModel taskTableModel) {
        return window.selectedTasks(sortableTable, taskTableModel);
    }

    public static void refreshTasksFor(QueueManagerWindow window, ActivityTableModel taskTableModel, List list) {
        window.refreshTasks(taskTableModel, list);
    }

    public static PendingTaskManager getTaskQueue(QueueManagerWindow window) {
        return window.taskQueue;
    }

    public static int[] selectedModelRowsFor(QueueManagerWindow window) {
        return window.selectedModelRows();
    }
}
