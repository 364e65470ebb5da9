package MelvaVo;

import com.syrobex.datamodels.worklist.UniversalWorkflowItemId;
import com.syrobex.tools.lib.PlatformGuiUtilities;

import java.awt.KeyboardFocusManager;
import java.awt.Window;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

/**
 * Raises the viewer window when the active workflow item changes to one the manager treats as an
 * extension item.
 */
public class ExtensionFrameListener extends WorkflowItemListener{
	public UniversalWorkflowItemId activeItemId = null;
	public final Viewer viewer;
	public final ExtensionFrameManager manager;
	
	public ExtensionFrameListener(ExtensionFrameManager manager, Viewer viewer){
		this.manager = manager;
		this.viewer = viewer;
	}
	
	@Override
	public void onItemAdded(OneViewEvent event){
		updateFrame(event);
	}

	@Override
	public void onItemChanged(OneViewEvent event){
		updateFrame(event);
	}
	
	private void updateFrame(OneViewEvent event){
		// The frame must outlive this listener, so a missing frame is a programming error here.
		if (ExtensionFrameManager.getViewingFrame(manager) == null){
			throw new IllegalStateException("This listener should have the same lifetime as the mExtensionViewingFrame. " +
			"mExtensionViewingFrame Should not be null.");
		}

		//bring the ExtensionViewingFrame to the front if necessary
		UniversalWorkflowItemId lastItemId = activeItemId;
		// activeItemId is replaced before the comparison, so a repeated event for the same item
		// does nothing. getWorkflowItemId() must not be null because equals is called on it.
		activeItemId = event.getWorkflowItemId();
		if (activeItemId.equals(lastItemId))//dont do anything if IsOn the same item
			return;		
		
		boolean isFovia = ExtensionFrameManager.isExtensionItem(manager, event);
		
        Window activeWindow = KeyboardFocusManager.getCurrentKeyboardFocusManager().getActiveWindow();
        boolean shouldRaise = ExtensionFrameManager.isRaiseEnabled(manager);

        // Raise only when the viewer has focus, the item is an extension item and raising is
        // enabled. Otherwise raising stays enabled only if it already was and the item is an
        // extension item.
        if ( activeWindow == viewer && isFovia && shouldRaise ){
            bringFrameToFront( isFovia, activeWindow );
        } else {
            ExtensionFrameManager.setRaiseEnabled( manager, shouldRaise && isFovia );
        }
	}
	
	private void bringFrameToFront(final boolean isFovia, final Window activeWindow ) {
		final Runnable showFrame = new Runnable() {
			@Override
			public void run() {
				// Always-on-top is set around moveToFront and then cleared. The cast requires
				// activeWindow to be a JFrame.
				activeWindow.setAlwaysOnTop(true);
				ExtensionFrameManager.setRaiseEnabled(manager, isFovia);
				PlatformGuiUtilities.moveToFront((JFrame)activeWindow);
				activeWindow.setAlwaysOnTop(false);
			}
		};
		boolean wasEmpty = ( ExtensionFrameManager.getPendingAction() == null );
		ExtensionFrameManager.setPendingAction( showFrame );
		if ( wasEmpty ) {
			//only the first pending action schedules a run; later ones replace it
			SwingUtilities.invokeLater( new Runnable() {
				@Override
				public void run() {
					if(ExtensionFrameManager.getPendingAction() != null)
						ExtensionFrameManager.getPendingAction().run();
					// The slot is cleared after running, so the next call schedules a fresh run.
					ExtensionFrameManager.setPendingAction(null);
				}
			});	
		}
		
	}

	@Override
	public void onItemStateChanged(OneViewEvent event){
		return;
	}

	@Override
	public void onItemRemoved(OneViewEvent event){
		if (ExtensionFrameManager.getViewingFrame(manager) == null)//happens if frame was closed already
			return;
		if (!ExtensionFrameManager.isExtensionItem(manager, event)) //only act if the removed item is ours
			return;

		// Every getViewingFrame call must come before setViewingFrame(null) below, or it would
		// return null.
		ExtensionFrameManager.getViewingFrame(manager).getWindowContext().getEventBus().removeListener(ExtensionFrameManager.getListener(manager));
		ExtensionFrameManager.setFrameListener(manager, null);
		
		activeItemId = null;
		
		ExtensionFrameManager.getViewingFrame(manager).refresh();

		ExtensionFrameManager.getViewingFrame(manager).getWindowContext().removeFrame(ExtensionFrameManager.getViewingFrame(manager));		
		ExtensionFrameManager.setViewingFrame(manager, null);
		ExtensionFrameManager.setExtensionActive(manager, false);
	}
}
