/*
 * Picks and builds the Swing panel shown for dictating an order, based on the state of the given
 * lock controller. A null controller gives a view-only warning. A controller that is not dictating
 * and whose IO is unfinished lets the order's dictation state choose between addendum, request and
 * warning panels. One that is dictating with IO unfinished gets a waiting message, and once IO is
 * finished, holding the lock gives the dictation panel, otherwise a warning. The waiting and
 * request panels are _SwapPanel instances whose content is replaced when the controller's
 * IO-finished listener fires, so the component already placed in the UI stays the same. All
 * concrete panels come from the caller's DictationComponentBuilder.
 */
package com.syrobex.rwl.dictation;

import GuiUtilities.Layouts.GridBagBuilder;

import com.syrobex.audio.ui.DictationAudioPanelListener;
import com.syrobex.audio.ui.WarningPanel;
import com.syrobex.datamodels.worklist.UniversalWorkflowItemId;
import com.syrobex.datamodels.worklist.WorklistOrder;
import com.syrobex.lib.preferences.PreferenceNodeInterface;
import com.syrobex.rwl.util.WorklistOrderUtils;

import java.awt.CardLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;

public class AsynchronousDictationSystemUtilities {

	/**
	 * Shown both after the lock button is pressed and when a lock request is already in progress.
	 */
	private static final String WAIT_FOR_LOCK_MESSAGE = "Trying to lock the order...";

	/**
	 * The branches are tested in order, and the null check comes first because the later checks
	 * call into the controller. The middle two cases split only on isDictating(), and the final
	 * branch covers every controller whose IO has already finished, dictating or not.
	 */
	public static AudioPanel buildDictationPanel(final WorklistOrder order,
			UniversalWorkflowItemId workflowId,
			OrderDictationStateAlgorithm orderDictationStateAlgorithm,
			final DictationLockController dictationLockController, DictationAudioPanelListener audioPanelListener,
			PreferenceNodeInterface preferenceNodeInterface, DictationComponentBuilder dictationComponentBuilder) {
		if (isViewOnlyMode(dictationLockController)) {
			return dictationComponentBuilder.buildWarningPanel(order, workflowId, dictationLockController);
		} else if (isPatientSearchMode(dictationLockController)) {
			OrderDictationState orderDictationState = orderDictationStateAlgorithm.computeOrderDictationStateFromOrder(
					order, workflowId);
			// Any constant without a case here, including one added to the enum later, reaches the
			// default branch and throws.
			switch (orderDictationState) {
			case ADDENDUM:
				return dictationComponentBuilder.buildAddendumPanel(order, workflowId, audioPanelListener,
						preferenceNodeInterface);

			case DICTATION:
				// The DICTATION case defers to the builder's own request panel, which may delegate
				// to the static buildDictateRequestPanel below.
				return dictationComponentBuilder.buildDictateRequestPanel(order, workflowId, dictationLockController,
						dictationComponentBuilder, audioPanelListener, preferenceNodeInterface);

			case WARNING_PANEL:
				return dictationComponentBuilder.buildWarningPanel(order, workflowId, dictationLockController);
			default:
				throw new IllegalStateException("unknown enum type: " + orderDictationState);
			}
		} else if (isStillTryingToAquireLock(dictationLockController)) {
			// A lock request is still in progress, so the panel shows the wait message until the
			// IO-finished listener swaps in the final panel.
			return buildWaitingForLockPanel(order, workflowId, dictationLockController, dictationComponentBuilder,
					audioPanelListener, preferenceNodeInterface);
		} else {
			// IO has already finished, so the lock result can be read now and no swapping panel is
			// needed.
			return buildDictationOrWarningPanel(order, workflowId, dictationLockController, dictationComponentBuilder,
					audioPanelListener, preferenceNodeInterface);
		}
	}

	/**
	 * Returns both the swapping panel and its button so the caller can reach the button directly.
	 * The flow is: request button, then a click shows the wait message and starts dictation, then
	 * IO finishing shows the dictation or warning panel.
	 */
	public static DictateRequestPanelResult buildDictateRequestPanel(final WorklistOrder order,
			final UniversalWorkflowItemId workflowId, final DictationLockController dictationLockController,
			final DictationComponentBuilder dictationComponentBuilder,
			final DictationAudioPanelListener audioPanelListener, final PreferenceNodeInterface preferenceNodeInterface) {
		final _SwapPanel swapPanel = new _SwapPanel();
		JButton lockForDictationButton = new JButton("Lock for Dictation");
		lockForDictationButton.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				// The wait message is swapped in before startDictation() runs. If the controller
				// reported IO finished from inside that call, the final panel would already be in
				// place and would not be overwritten by the message.
				swapPanel.swap(buildMessageComponent(WAIT_FOR_LOCK_MESSAGE, AudioPanelMode.WAIT_FOR_LOCK));
				dictationLockController.startDictation();
			}

		});
		swapPanel.swap(buildRequestComponent(lockForDictationButton));
		DictationLockController.DictationIoFinishListener ioFinishListener = createDictationIoFinishListener(
				swapPanel, order, workflowId, dictationLockController, dictationComponentBuilder, audioPanelListener,
				preferenceNodeInterface);
		// The listener is registered before returning, so any later IO finish replaces this
		// panel's content.
		dictationLockController.setIoFinishedListener(ioFinishListener);
		return new DictateRequestPanelResult(swapPanel, lockForDictationButton);
	}

	private static AudioPanel buildMessageComponent(final String message, final AudioPanelMode audioPanelMode) {
		return new AudioPanel() {
			@Override
			public AudioPanelMode getAudioPanelMode() {
				return audioPanelMode;
			}

			@Override
			public JComponent getComponent() {
				// A new WarningPanel is built on each call; _SwapPanel.swap calls this once per
				// swap.
				return new WarningPanel(message);
			}
		};
	}

	/**
	 * Same as the request panel without the button: the wait message is shown at once and replaced
	 * when IO finishes.
	 */
	private static AudioPanel buildWaitingForLockPanel(final WorklistOrder order,
			final UniversalWorkflowItemId workflowId, final DictationLockController dictationLockController,
			final DictationComponentBuilder dictationComponentBuilder,
			final DictationAudioPanelListener audioPanelListener, final PreferenceNodeInterface preferenceNodeInterface) {
		final _SwapPanel swapPanel = new _SwapPanel();
		swapPanel.swap(buildMessageComponent(WAIT_FOR_LOCK_MESSAGE, AudioPanelMode.WAIT_FOR_LOCK));
		DictationLockController.DictationIoFinishListener ioFinishListener = createDictationIoFinishListener(
				swapPanel, order, workflowId, dictationLockController, dictationComponentBuilder, audioPanelListener,
				preferenceNodeInterface);
		dictationLockController.setIoFinishedListener(ioFinishListener);
		return swapPanel;
	}

	public static boolean isViewOnlyMode(final DictationLockController dictationLockController) {
		return dictationLockController == null;
	}

	public static boolean isPatientSearchMode(final DictationLockController dictationLockController) {
		// True when a controller exists but has neither started dictating nor finished its IO.
		return dictationLockController != null && !dictationLockController.isDictating()
				&& !DefaultDictationLockController.isIoFinished(dictationLockController);
	}

	public static boolean isStillTryingToAquireLock(final DictationLockController dictationLockController) {
		return dictationLockController != null && dictationLockController.isDictating()
				&& !DefaultDictationLockController.isIoFinished(dictationLockController);
	}

	private static AudioPanel buildRequestComponent(final JButton lockForDictationButton) {
		return new AudioPanel() {

			@Override
			public AudioPanelMode getAudioPanelMode() {
				return AudioPanelMode.DICTATION_REQUEST;
			}

			@Override
			public JComponent getComponent() {
				// The same button instance is placed into each panel this method returns.
				JPanel panel = new JPanel();
				panel.setLayout(new GridBagLayout());
				GridBagBuilder bag = new GridBagBuilder();
				// Non-opaque so the parent's background shows around the button.
				panel.setOpaque(false);
				panel.add(lockForDictationButton, bag.setAnchor(GridBagConstraints.NORTHWEST)
						.setFill(GridBagConstraints.NONE, 1, 1).getConstraints());
				return panel;
			}
		};
	}

	/**
	 * Only the no-argument ioFinished() is overridden. Other callbacks keep the adapter's
	 * behaviour.
	 */
	private static DictationLockController.DictationIoFinishListener createDictationIoFinishListener(
			final _SwapPanel swapPanel,
			final WorklistOrder order, final UniversalWorkflowItemId universalItemId,
			final DictationLockController dictationLockController,
			final DictationComponentBuilder dictationComponentBuilder,
			final DictationAudioPanelListener audioPanelListener,
			final PreferenceNodeInterface preferenceNodeInterface) {
		return new DictationIoFinishAdapter() {
			@Override
			public void ioFinished() {
				// The lock state is read when IO finishes, not when the listener was created.
				swapPanel.swap(buildDictationOrWarningPanel(order, universalItemId, dictationLockController,
						dictationComponentBuilder, audioPanelListener, preferenceNodeInterface));
			}
		};
	}

	private static AudioPanel buildDictationOrWarningPanel(final WorklistOrder order,
			final UniversalWorkflowItemId workflowId, final DictationLockController dictationLockController,
			final DictationComponentBuilder dictationComponentBuilder,
			final DictationAudioPanelListener audioPanelListener, final PreferenceNodeInterface preferenceNodeInterface) {
		// Holding the lock gives the dictation panel. Otherwise a warning is shown.
		if (WorklistOrderUtils.hasLock(dictationLockController)) {
			return dictationComponentBuilder.buildDictationPanel(order, workflowId, dictationLockController,
					audioPanelListener, preferenceNodeInterface);
		} else {
			return dictationComponentBuilder.buildWarningPanel(order, workflowId, dictationLockController);
		}
	}

	@SuppressWarnings("serial")
	static class _SwapPanel extends JPanel implements AudioPanel {
		private AudioPanel mCurrentAudioPanel;

		public _SwapPanel() {
			setLayout(new CardLayout());
		}

		public void swap(AudioPanel audioPanel) {
			mCurrentAudioPanel = audioPanel;
			// Removing everything first keeps exactly one card, so the CardLayout always shows the
			// newest component.
			this.removeAll();
			add(audioPanel.getComponent(), "component");
			// Without revalidating, the new child would not be laid out until something else
			// triggers a layout pass.
			revalidate();
		}

		@Override
		public JComponent getComponent() {
			return this;
		}

		@Override
		public AudioPanelMode getAudioPanelMode() {
			// Follows the swaps, so the reported mode changes, for example WAIT_FOR_LOCK, then
			// DICTATION_REQUEST, then the final panel's mode.
			return mCurrentAudioPanel.getAudioPanelMode();
		}

		public AudioPanel getCurrentAudioPanel() {
			return mCurrentAudioPanel;
		}
	}

	/**
	 * The dictate request panel together with its "Lock for Dictation" button.
	 */
	public static class DictateRequestPanelResult implements AudioPanel {
		/**
		 * Holds the _SwapPanel, so the mode and component reported through this result track its
		 * swaps.
		 */
		public final AudioPanel mDictateRequestPanel;
		public final JButton mLockForDictationButton;

		DictateRequestPanelResult(AudioPanel dictateRequestPanel, JButton lockForDictationButton) {
			mDictateRequestPanel = dictateRequestPanel;
			mLockForDictationButton = lockForDictationButton;
		}

		@Override
		public JComponent getComponent() {
			return mDictateRequestPanel.getComponent();
		}

		@Override
		public AudioPanelMode getAudioPanelMode() {
			return mDictateRequestPanel.getAudioPanelMode();
		}
	}

	/**
	 * Supplies the concrete panels. This class only decides which builder method to call and when.
	 */
	public interface DictationComponentBuilder {
		AudioPanel buildWarningPanel(final WorklistOrder order, final UniversalWorkflowItemId workflowItemId,
				final DictationLockController dictationLockController);

		AudioPanel buildAddendumPanel(final WorklistOrder order, final UniversalWorkflowItemId universalItemId,
				DictationAudioPanelListener audioPanelListener, PreferenceNodeInterface preferenceNodeInterface);

		AudioPanel buildDictationPanel(final WorklistOrder order, final UniversalWorkflowItemId universalItemId,
				final DictationLockController dictationLockController,
				DictationAudioPanelListener audioPanelListener, PreferenceNodeInterface preferenceNodeInterface);

		AudioPanel buildDictateRequestPanel(final WorklistOrder order, final UniversalWorkflowItemId workflowId,
				final DictationLockController dictationLockController,
				DictationComponentBuilder dictationComponentBuilder, DictationAudioPanelListener audioPanelListener,
				PreferenceNodeInterface preferenceNodeInterface);
	}

	public interface AudioPanel {
		JComponent getComponent();

		AudioPanelMode getAudioPanelMode();
	}

}
