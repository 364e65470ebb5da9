package MelvaVo;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Timer;

/**
 * Grows or shrinks one table row in steps on a Swing timer; the row is found again by key on every
 * tick, so a re-sorted table still animates the right row.
 */
public class RowHeightAnimator
{
	private Object rowKey;
	private Timer timer;
	private ActionListener tickListener;
	private Runnable onFinish;
	private DataSourceTable table;
	private VisibilityState scrollType;
	private int currentHeight;
	private int stepSize;
	private int targetHeight;
	
	/**
	 * Number of steps needed to finish the animation
	 */
	private static final int ANIMATION_STEPS = 8;
	/**
	 * Amount of time to wait between animation steps
	 */
	private static final int TIMER_DELAY_MS = 10;
	
	/**
	 * Constructor for a row height animator
	 * @param scrollType Type of animation to be played. Either expanding or collapsing.
	 * @param rowKey The key representing the row for this row height animator.
	 * @param table The table to be animated
	 * @param onFinish Optional runnable to execute upon finishing the animation
	 */
	public RowHeightAnimator(VisibilityState scrollType, Object rowKey, DataSourceTable table, Runnable onFinish)
	{
		tickListener = new ActionListener() 
		{
			public void actionPerformed(ActionEvent e)
			{
				onTimerTick(RowHeightAnimator.this);
			}
		};
		this.rowKey = rowKey;
		timer = new Timer(TIMER_DELAY_MS, tickListener);
		this.table = table;
		this.onFinish = onFinish;
		this.scrollType = scrollType;
		// Full height of the row once expanded
		targetHeight = this.table.calculateRowHeight(getRow(), 0);
		// Integer division: a 100 px row gives steps of 12. A row under 8 px gives 0, so an expand
		// would only end if the row starts at its full height.
		stepSize = targetHeight / ANIMATION_STEPS;	
	}
	
	/**
	 * Starts the animation
	 */
	public synchronized void startAnimation()
	{
		if(scrollType.equals(VisibilityState.SHOW))
		{
			// Starts at 1 px, not 0.
			currentHeight = 1;
		}
		else if(scrollType.equals(VisibilityState.HIDE))
		{
			currentHeight = table.getRowHeight(getRow());
		}
		table.setRowHeight(getRow(), currentHeight);
		timer.start();
	}
	/**
	 * Gets the current row for the animator, based on the row key. If the table changes out from under the
	 * animator, it will pick up the new row.
	 * @return The row (in the form of an int) that the RowHeightAnimator is in.
	 */
	public int getRow()
	{
		return ((DataSourceTableModel)table.getModel()).indexOfRow(rowKey);
	}
	/**
	 * Stops the animation
	 */
	public synchronized void stopAnimation()
	{
		// The running check makes a second stop harmless and keeps onFinish from running twice.
		if(!timer.isRunning())
			return;

		timer.stop();
		if(onFinish != null)
		{
			onFinish.run();
		}
	}
	
	/**
	 * Sets the table row height, and track the current height
	 * Is run by the timer.
	 */
	private synchronized void advanceAnimation()
	{
		if(!timer.isRunning())
			return;

		if(scrollType.equals(VisibilityState.SHOW))
		{
			expandStep();
		}
		else if(scrollType.equals(VisibilityState.HIDE))
		{
			collapseStep();
		}
		else
		{
			throw new IllegalArgumentException("Unknown scrolling type. No table animation.");
		}
	}
	
	private void collapseStep()
	{
		currentHeight -= stepSize;
		// Stops at 1 px or less without setting that height, so the row keeps the last step's
		// height.
		if(currentHeight <= 1)
        {
            stopAnimation();
        } else
        {
        	// Height changes only while the row still holds a TableCellRendererEditor.
        	if(table.getValueAt(getRow(), 0) instanceof TableCellRendererEditor)
        	{
	            table.setRowHeight(getRow(), currentHeight);
        	}
        }
	}
	private void expandStep()
	{
		currentHeight += stepSize;
		if(currentHeight >= targetHeight)
        {
        	// The last step sets the preferred height, which can differ from the target worked out
        	// at construction.
        	table.setRowHeight(getRow(), table.calculateRowHeight(getRow(), 0));
            stopAnimation();
        } else
        {
        	if(table.getValueAt(getRow(), 0) instanceof TableCellRendererEditor)
        	{
	            table.setRowHeight(getRow(), currentHeight);
        	}
        }
	}

	public static void onTimerTick(RowHeightAnimator animator)
	{
		animator.advanceAnimation();
	}

}
