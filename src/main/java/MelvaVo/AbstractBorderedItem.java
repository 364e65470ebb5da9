package MelvaVo;

import com.google.common.base.Preconditions;

import java.awt.Color;

import javax.swing.BorderFactory;
import javax.swing.border.Border;

/**
 * AbstractBorderedItem provides an abstract class for components that display borders.
 * 
 */
public abstract class AbstractBorderedItem implements ViewerComponent {

	/**
	 * The width of all borders in this class.
	 */
	public static final int BORDER_WIDTH = 1;

	/**
	 * The default viewer component border for this class.
	 */
	public static final Border DEFAULT_BORDER = BorderFactory.createLineBorder(Color.DARK_GRAY, BORDER_WIDTH);

	private final SessionSeries item;

	/**
	 * A null item throws NullPointerException here, at construction, rather than on later use.
	 */
	public AbstractBorderedItem(SessionSeries item) {
		this.item = Preconditions.checkNotNull(item);
	}

	@Override
	public SessionSeries getViewState() {
		return item;
	}

}
