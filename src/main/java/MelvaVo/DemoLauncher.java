/*
 * Runs a standalone demo of the break-glass dialog. It installs a dark Metal theme, makes an
 * unshown parent frame and a patient search panel backed by a demo data source, and opens the
 * dialog with repeated placeholder agreement text. The same search panel object is passed as the
 * dialog's search controller. The process exits once setVisible returns, and the selected patient
 * is never read.
 */
package MelvaVo;

import GuiUtilities.LookAndFeel.Theme.MetalThemeEditor;
import GuiUtilities.LookAndFeel.Theme.MetalThemeFactoryTheme;
import GuiUtilities.LookAndFeel.Theme.ThemeUtils;

import javax.swing.JFrame;
import javax.swing.WindowConstants;

public final class DemoLauncher implements Runnable {
	@Override
    public void run() {
		// The theme is installed before any component is built, so every widget created afterwards
		// picks it up.
		ThemeUtils.installTheme(MetalThemeFactoryTheme.DARK);
		MetalThemeEditor.getInstance().setEnabled(true);
		// The frame only acts as the dialog's owner and is never shown itself.
		JFrame parent = new JFrame("empty frame");
		parent.setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);
		ItemListListener searcher = createDemoDataSource();
		// The first argument and the shown TextPair configure the demo search panel. The
		// same panel object serves as the dialog's search controller.
		PatientIdentitySearchPanel searchPanel = new PatientIdentitySearchPanel(true, searcher, new TextPair() {
            @Override
            public String getSecond() {
                return "";
            }

            @Override
            public String getFirst() {
                return "";
            }
        });
		BreakGlassDialog view = new BreakGlassDialog(parent, "Agreement Text legal info is provided here to be read by the user and examined carefully before aknowledgement by checking the checkbox below this text field." +
              "Agreement Text legal info is provided here to be read by the user and examined carefully before aknowledgement by checking the checkbox below this text field." +
              "Agreement Text legal info is provided here to be read by the user and examined carefully before aknowledgement by checking the checkbox below this text field." +
              "Agreement Text legal info is provided here to be read by the user and examined carefully before aknowledgement by checking the checkbox below this text field." +
              "Agreement Text legal info is provided here to be read by the user and examined carefully before aknowledgement by checking the checkbox below this text field." +
              "Agreement Text legal info is provided here to be read by the user and examined carefully before aknowledgement by checking the checkbox below this text field." +
              "Agreement Text legal info is provided here to be read by the user and examined carefully before aknowledgement by checking the checkbox below this text field."
		,true, searchPanel);
		view.setVisible(true);
		// The whole program ends here no matter how the dialog was closed, so the demo runs once
		// per launch.
		System.exit(0);;
	}

	private ItemListListener createDemoDataSource() {
	    // The callback is handed the launcher itself as its constructor argument.
	    return new PatientQueryCallback(this);
    }
}
