/*
 * Gives ImageOpener implementations a stateless starting point: no fields are kept, and every open
 * method ignores its arguments, including null ones, and returns the same constant.
 */
package MelvaVo;

import Viewer.Layout.Grid;

import com.syrobex.lib.imaging.series.PersistentImageId;

/**
 * Adapter whose every open variant answers UNHANDLED. Subclasses override only the variants they
 * handle, and reset and release do nothing.
 */
public abstract class UnhandledEventHandler implements ImageOpener
{
	@Override
	public InputResult open(FilmBox filmBox)
	{
		return InputResult.UNHANDLED;
	} 

	@Override
	public InputResult openWithOptions(FilmBox filmBox, NavigationKey options)
	{
		return InputResult.UNHANDLED;
	} 

	@Override
	public InputResult openWithGrid(FilmBox filmBox, Grid grid)
	{
		return InputResult.UNHANDLED;
	} 

	/**
	 * Ignores every argument, including numFrames and imageFrame, so no range check happens here;
	 * a subclass that needs them must override.
	 */
	@Override
	public InputResult openImage(SessionSeries series, int numFrames, PersistentImageId imageId, int imageFrame, SeriesViewDescription seriesViewDescription, boolean isStandalone)
	{
		return InputResult.UNHANDLED;
	} 

	@Override
	public InputResult openPair(FilmBox filmBox, FilmBox filmBox2)
	{
		return InputResult.UNHANDLED;
	} 

	/**
	 * The includePairs flag has no effect here; each flag value still yields UNHANDLED.
	 */
	@Override
	public InputResult openWithGridFlag(FilmBox filmBox, Grid grid, boolean includePairs)
	{
		return InputResult.UNHANDLED;
	} 

	@Override
	public InputResult openSource(GridElementLayout layout, boolean includePairs)
	{
		return InputResult.UNHANDLED;
	} 

	/**
	 * Unlike the other grid variants, this one takes no film box, yet answers the same way.
	 */
	@Override
	public InputResult openGrid(Grid grid)
	{
		return InputResult.UNHANDLED;
	} 

	@Override
	public void reset()
	{
		// nothing to do
	} 

	@Override
	public void release()
	{
		// nothing to do
	} 
}
