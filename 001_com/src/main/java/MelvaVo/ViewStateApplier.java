package MelvaVo;

import Viewer.Layout.Grid;

/**
 * An action that implements the StateAction interface. It is simply an adapter
 * class that lets the ViewerModel apply a view state.
 */
public class ViewStateApplier implements StateAction
{

	private final ViewerModel owner;
	private final int index;
	private final ImageViewport state;
	
	/**
	 * Creates a ViewStateApplier
	 * @param owner the owner whose film boxes we will be modifying
	 * @param index the index of my action
	 * @param state my state which captures information about the view state
	 */
	public ViewStateApplier(final ViewerModel owner, final int index, final ImageViewport state)
	{
		this.owner = owner;
		this.index = index;
		this.state = state;
	}
	
	/**
	 * Applies the specified state to the owner's film boxes
	 * @param newState the state to apply
	 */
	public void applyState(final ImageViewport newState)
	{
	    final Grid oldGrid = FilmBoxes.getGrid(owner);
        final WindowLevel oldWindowLevel = state.getWindowLevel();
        
	    int oldGridPosition = newState.getGridPosition();
	    Grid oldLayout = newState.getLayout();
	    int oldBoxOffset = newState.getBoxOffset();
	    
	    // Turns the cell index into an absolute film box offset by adding the box counts of every
	    // earlier cell in the current grid. For example, box counts 2 and 3 with cell index 2 add
	    // 5.
	    for (int i = 0; i < newState.getCellIndex(); i++)
        {
	        oldBoxOffset += GridUtil.getBoxCount(oldGrid, i);
        }
        
	    
	    // The film box is looked up before the layout may change, so the same box is updated
	    // afterwards.
	    FilmBox fb = owner.getFilmBox(oldBoxOffset);
	    
	    // When the layouts differ, the stored position and layout replace those from newState.
	    if (!newState.getLayoutId().equals(state.getLayoutId()))
        {
            oldGridPosition = state.getGridPosition();
            oldLayout       = state.getLayout();
            owner.applyLayout(oldBoxOffset, state.getLayoutId(), state.getLayoutOptions());
        }
        
        final int filmBoxIndex = FilmBoxes.indexOf(fb);
        fb.setLayout(oldLayout);
        owner.setGridPosition(filmBoxIndex, oldGridPosition);
        DisplayContext oldDC = fb.getDisplayContext(oldGridPosition);
        WindowLevels.apply(oldDC, oldWindowLevel);
        
        // Toggle the view mode when it differs from the stored one
        if (ViewModes.getViewMode(fb) != state.getViewMode())
        {
            ViewModes.toggleViewMode(fb);
        }
	}
	
	public int getIndex()
	{
		return index;
	}


    /**
     * The argument must be a ImageViewport, or the cast throws.
     */
    @Override
    public void applyState(final Object newState)
    {
        applyState((ImageViewport) newState);
    }

}
