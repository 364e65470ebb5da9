/*
 * Forwards tool events to a session controller, a renderer callback and a thumbnail frame cache.
 * The cache receives each result or frame before the renderer is notified.
 */
package MelvaVo;

public class ViewerEventForwarder implements ToolListener
{
	private final ConditionalAction sessionController;
	private final ProtocolCallback renderer;
	private final ThumbnailFrameCache imageLoader;

	public ViewerEventForwarder(ConditionalAction sessionController, ProtocolCallback renderer, ThumbnailFrameCache imageLoader)
	{
		this.sessionController = sessionController;
		this.renderer = renderer;
		this.imageLoader = imageLoader;
	}
	
	@Override
	public void onStart()
	{
		renderer.onDone();
	}

	@Override
	public void onStop()
	{
		// On stop the session action runs first, then the cache stops, and only after that is the
		// renderer told it is done.
		sessionController.execute();
		imageLoader.stop();
		renderer.onDone();
	}

	@Override
	public void onResult(ImageKey imageKey, FrameKey imageFrame)
	{
		imageLoader.recordResult(imageKey, imageFrame);
		renderer.onResult(imageKey);
	}

	@Override
	public void onMessage(RenderedFrame message)
	{
		imageLoader.render(message);
		renderer.onResult(message.getSeriesInfo());
	}

	@Override
	public void onError(Exception e)
	{
		renderer.onError(e);
	}
}
