package MelvaVo;

import Viewer.Layout.Grid;

import com.syrobex.lib.imaging.WindowLevel;

/**
 * A layout state that restores a film box's state. It is simply an adapter
 * class that lets the viewing area apply a view state.
 */
public class ViewStateApplier implements LayoutState
{

	private final ViewingArea owner;
	private final int index;
	private final MonitorSeriesState state;
	
	/**
	 * Creates a ViewStateApplier
	 * @param owner the owner whose film boxes we will be modifying
	 * @param index the index of my action
	 * @param state my state which captures information about the view state
	 */
	public ViewStateApplier(final ViewingArea owner, final int index, final MonitorSeriesState state)
	{
		this.owner = owner;
		this.index = index;
		this.state = state;
	}
	
	/**
	 * Applies the specified state to the owner's film boxes
	 * @param newState the state to apply
	 */
	public void applyState(final MonitorSeriesState newState)
	{
	    final Grid oldGrid = LayoutUtils.getMonitorGrid(owner);
        final WindowLevel oldWindowLevel = state.getWindowLevel();
        
	    int oldGridPosition = newState.getSelectedImageViewIndex();
	    Grid oldLayout = newState.getImageViewGrid();
	    int oldBoxOffset = newState.getSeriesViewIndexRelativeToMonitor();
	    
	    // Turns the monitor index into an absolute film box offset by adding the cell counts of every
	    // earlier monitor in the current grid. For example, cell counts 2 and 3 with monitor index 2 add
	    // 5.
	    for (int i = 0; i < newState.getMonitorIndex(); i++)
        {
	        oldBoxOffset += GridIconFactory.cellCountAt(oldGrid, i);
        }
        
	    // When the series differ, the stored series, position and layout replace those from newState.
	    if (!newState.getSeriesInfo().equals(state.getSeriesInfo()))
        {
            oldGridPosition = state.getSelectedImageViewIndex();
            oldLayout       = state.getImageViewGrid();
            owner.setSeriesKey(oldBoxOffset, state.getSeriesInfo(), state.copyLayoutState());
        }
        
        final FilmBox fb = owner.getSeriesView(oldBoxOffset);
        fb.setGrid(oldLayout);
        fb.selectImage(true, oldGridPosition);
        ImageViewport oldDC = fb.getView(oldGridPosition).getRenderContext();
        oldDC.getDisplayParameters().setWindowLevel(oldWindowLevel);
        
        // Toggle the super series when it differs from the stored one
        if (owner.isSuperSeriesAt(oldBoxOffset) != state.isSuperSeries())
        {
            owner.toggleSuperSeriesAt(oldBoxOffset);
        }
	}
	
	@Override
	public int getCount()
	{
		return index;
	}


    /**
     * The argument must be a MonitorSeriesState, or the cast throws.
     */
    @Override
    public void accept(final Object newState)
    {
        applyState((MonitorSeriesState) newState);
    }

}
