/*
 * Standalone entry point run on the event thread. It installs the dark Metal theme and opens an
 * 800 by 600 frame that shows a StepLibraryPanel with an empty title, and closing the frame ends
 * the JVM.
 */
package MelvaVo;

import GuiUtilities.LookAndFeel.Theme.MetalThemeFactoryTheme;
import GuiUtilities.LookAndFeel.Theme.ThemeUtils;

import com.syrobex.viewer.layout.protocol.mammography.AnatomicalOrientation;

import javax.swing.JFrame;

/**
 * Shows a step library panel in a standalone frame.
 * 
 */
public final class PanelLauncher implements Runnable  {
  @Override
  public void run() {
    ThemeUtils.installTheme(MetalThemeFactoryTheme.DARK);
    
    JFrame frame = new JFrame("StepLibraryBrowser");
    frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);

    // This snapshot always reports a value and always returns VENTRAL, so every thumbnail uses
    // that orientation.
    StepDetailFactory modelFactory = new StepDetailFactory(new ValueSnapshot() {
        @Override
        public boolean hasValue() {
          return true;
        }
        
        @Override
        public AnatomicalOrientation snapshot() {
          return AnatomicalOrientation.VENTRAL;
        }        
    });
    
    StepLibraryPanel panel = new StepLibraryPanel(modelFactory, "");
    frame.setContentPane(panel.getTabbedPane());
    frame.setSize(800, 600);
    frame.setVisible(true);
  }
}
