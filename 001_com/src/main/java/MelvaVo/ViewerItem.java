package MelvaVo;

import java.util.List;

public class ViewerItem implements ViewerHost2 
{
	private final ViewState owner;
	private final ImageDisplayOptions panelSource;
	/**
	 * Stays -1 until setIndex assigns a position.
	 */
	private int index = -1;
	private GraphicLayer placement;

	public ViewerItem (ImageDisplayOptions panelSource, ViewState owner) 
	{
		this.panelSource = panelSource;
		this.owner = owner;
	}

	public int getIndex() {
		return index;
	}

	public void setIndex (int index) {
		this.index = index;
	}

	public ViewState getSelection() {
		return owner;
	}

	public GraphicLayer getPresenter() {
		return placement;
	}

	public void setPresenter (GraphicLayer presenter) {
		this.placement = presenter;
	}

	public ImageDisplayOptions getModel() {
		return panelSource;
	}

	public List listByType (Class type) {
		// Requires setPresenter to have been called first. Otherwise getPresenter returns null and
		// this throws NullPointerException.
		return getPresenter().getGraphicsOfType (type);
	}
}
