/*
 * A panel with a protocol toolbar at the top and a content area below it that shows either a
 * scrolled layout preview or a centred text message. showMessage and showItem must run on the
 * event dispatch thread. Each clears the content area and the toolbar before adding its own view.
 * updateItems and updateHeader later push new item lists and controller state into the same
 * toolbar.
 */
package MelvaVo;

import GuiUtilities.Event.EventQueueUtilities;

import com.syrobex.lib.guiutilities.resolutionmanager.ScaleFactor;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.Action;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

/**
 * shows a hanging protocol preview or a message below a toolbar
 */
public class ContentPanel extends JPanel
{
	private final ProtocolPreviewCallbacks context;
	private final ComboBoxFactory toolbar;
	private final JPanel contentPanel;
	private final JLabel messageLabel;
	private final ScaleFactor scaleFactor;

	/**
	 * The toolbar is built from the same context and scale factor that showItem later passes to
	 * each preview, so the header and preview share one scaling.
	 */
	public ContentPanel(final ProtocolPreviewCallbacks sessionContext, final Action applyAction, final OrderStatusProvider orderStatusProvider, final ScaleFactor dimensionScaleUI)
	{
		super();
		messageLabel = new JLabel();
		contentPanel = new JPanel(new BorderLayout());
		context = sessionContext;
		scaleFactor = dimensionScaleUI;
		messageLabel.setHorizontalAlignment(SwingConstants.CENTER);
		toolbar = new ComboBoxFactory(context, applyAction, orderStatusProvider, scaleFactor);
		setLayout(new BorderLayout());
		add(toolbar.getPanel(), BorderLayout.NORTH);
		add(contentPanel, BorderLayout.CENTER);
	}

	public void showMessage(final String message)
	{
		EventQueueUtilities.ensureEventDispatcherThread();

		clearContent();
		messageLabel.setText(message);
		contentPanel.add(messageLabel, BorderLayout.CENTER);
		contentPanel.revalidate();
		repaint();
	}

	public void clearContent()
	{
		contentPanel.removeAll();
		// The toolbar is cleared along with the content, so showItem has to set the toolbar items
		// again after calling this.
		toolbar.clear();
	}

	public void showItem(final HangingProtocolController controller, final ProtocolPreviewModel protocolModel)
	{
		EventQueueUtilities.ensureEventDispatcherThread();

		final LayoutCreateView temp;

		temp = new LayoutCreateView(protocolModel, context, scaleFactor);

		clearContent();
		contentPanel.add(temp.getScrollPane(), BorderLayout.CENTER);
		updateHeader(controller);
		// The toolbar gets a one-element list that holds only the shown protocol, and that
		// protocol is also the selection.
		toolbar.setItems(Collections.singletonList(protocolModel.getProtocol()), protocolModel.getProtocol());
		contentPanel.invalidate();
		contentPanel.validate();
		// The viewport extent is set only after validate, so that getSize reports the laid-out
		// size of the content area and not a stale one.
		temp.getScrollPane().getViewport().setExtentSize(contentPanel.getSize());
		repaint();
		// The refresh is queued behind the pending layout and repaint events, so the preview
		// redraws against its final size.
		SwingUtilities.invokeLater(new Runnable()
		{
			@Override
			public void run()
			{
				temp.refresh();
			}
		});
	}

	public void setToolbarEnabled(final boolean time)
	{
		toolbar.setEnabled(time);
	}

	public void updateItems(final List items)
	{
		// The current selection is kept while the item list is replaced by the filtered one.
		toolbar.setItems(filterReports(items), toolbar.getSelectedItem());
	}

	public void updateHeader(final HangingProtocolController controller)
	{
		toolbar.update(controller.getLayoutProtocol().isSupported(), controller.isUseDefaultProtocol(), controller.getAppliedTimeline(), controller.getOriginalTimeline(),
		               controller.getPriorStudies());
	}

	/**
	 * Keeps only the entries whose load is complete, in their original order; an empty list, or
	 * one with no completed entries, gives an empty result.
	 */
	private static List filterReports(final List items)
	{
		final List result;

		result = new ArrayList();
		for(ProtocolSearchRequest current : (List<ProtocolSearchRequest>) items)
		{
			if(ProtocolPreviewController.isLoadComplete(current))
			{
				result.add((LayoutProtocol2) current);
			}
		}

		return result;
	}
}
