/*
 * Handles print composer commands by finding the PrintComposerFrame that contains the event's
 * source component and forwarding each command to that frame or its composer panel. Each command
 * looks the frame up again from the event, so the handler keeps no state and one instance can
 * serve several frames. Settings are shown on the frame itself, and the other commands go to the
 * panel.
 */
package MelvaVo;

import GuiUtilities.Util.GuiUtilities;

import Viewer.DicomPrint.Composer.PrintComposerFrame;

import java.awt.Component;
import java.awt.event.ActionEvent;

public class PrintComposerActionHandler extends OsxAwareAction {
    
    @Override
    public void executeAction( ActionEvent e ) {
        // Commands are matched by exact string; an unknown command does nothing.
        if ("REMOVE-ALL-KEY-IMAGES".equals(e.getActionCommand())) {
            this.removeAllKeyImages(e);
        } else if("REMOVE-SELECTED-TAB".equals(e.getActionCommand())) {
            this.removeSelectedTab(e);
        } else if ("REMOVE-KEY-IMAGE".equals(e.getActionCommand())) {
            this.removeKeyImage(e);
        } else if ("PRINT-IMAGES".equals(e.getActionCommand())) {
            // Printing looks up the frame here and then goes through the public printImages.
            printImages(getComposerFrame(e));
        } else if("IMAGE-LAYOUT".equals(e.getActionCommand())) {
            showImageLayout(e);
        } else if ("SHOW-SETTINGS".equals(e.getActionCommand())) {
            showSettings(e);
        } else if ("SHOW-PRINTER-EDITOR".equals(e.getActionCommand())) {
            showPrinterEditor(e);
        }
    }
    
    /**
     * The event source is cast to Component, so a source that is not a component throws
     * ClassCastException; the ancestor lookup walks up from that component.
     */
    private PrintComposerFrame getComposerFrame( ActionEvent e ) {
        // Assumes the event's window is a PrintComposerFrame; any other window throws
        // ClassCastException.
        return (PrintComposerFrame) GuiUtilities.getAncestorOfClass((Component) e.getSource(), PrintComposerFrame.class);
    }
    
    private void removeAllKeyImages( ActionEvent e ) {
        getComposerFrame(e).getComposerPanel().removeAllKeyImages();
    }
    
    private void removeSelectedTab( ActionEvent e ) {
        getComposerFrame(e).getComposerPanel().removeSelectedTab();
    }
    
    private void removeKeyImage( ActionEvent e ) {
        getComposerFrame(e).getComposerPanel().removeKeyImage();
    }
    
    /**
     * Public so callers holding a frame can print without an ActionEvent.
     */
    public void printImages( PrintComposerFrame frame ) {
        // A null frame throws NullPointerException here.
        frame.getComposerPanel().printImages();
    }
    
    private void showImageLayout( ActionEvent e ) {
        getComposerFrame(e).getComposerPanel().showImageLayout();
    }
    
    private void showSettings( ActionEvent e ) {
        getComposerFrame(e).showSettings(true);
    }
    
    private void showPrinterEditor( ActionEvent e ) {
        getComposerFrame(e).getComposerPanel().showPrinterEditor();
    }
    
}
