/*
 * Registers a viewer plugin called MedView that supplies its menu and toolbar launcher, a
 * visit-limit command built from per-plugin preferences, and bootstrap configuration. configure
 * copies the application path and maximum-visit settings into the plugin's preference node.
 */
package MelvaVo;

import com.syrobex.lib.preferences.PreferenceNodeManager;

import java.util.Map;

public class MedViewPlugin extends ViewerMenuApplicationExtender {
	public MedViewPlugin() {
		super(PLUGIN_NAME);
	}

	private static final String PLUGIN_NAME = "MedView";

	@Override
	public String getDisplayName() {
		return PLUGIN_NAME;
	}

	@Override
	public MenuToolbarHandler createRenderer(ApplicationPathConfiguration context, Viewer parent) {
		return new MedViewLauncher(context, parent);
	}

	@Override
	public HelpController createCommand(ProtocolRepository ix) {
		// Preferences are looked up under the plugin's launch path, the same path configure writes
		// under.
		PreferenceNodeManager manager = ix.getPreferenceNodeManager(this.getLaunchPath());
		return new MaxVisitsCriteria(getLaunchPath(), ix, manager, getDisplayName());
	}

	@Override
	public void configure(PreferencesNode bootstrapNode, Map parameters) {
		  PreferencesNode node = bootstrapNode.node(this.getLaunchPath());
		  // Parameter keys carry the application name as a prefix, so for a name N this reads
		  // "N-ApplicationPath".
		  putIfPresent(node, "ApplicationPath", parameters.get(getApplicationName() + "-" + "ApplicationPath"));
		  Object max = parameters.get(getApplicationName() + "-" + "MaxVisits");
		  if (max == null) {
			  // A missing MaxVisits value is stored as an empty string, unlike ApplicationPath,
			  // which is passed through as whatever the map holds.
			  max  = "";
		  }
		  putIfPresent(node, "MaxVisits", max);
	}
}
