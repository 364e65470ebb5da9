package MelvaVo;

import com.syrobex.lib.preferences.PreferenceNodeManager;

import java.util.Map;

public class MedViewPlugin extends ViewerToolFactory2 {
	public MedViewPlugin() {
		super(PLUGIN_NAME);
	}

	private static final String PLUGIN_NAME = "MedView";

	@Override
	public String getDisplayName() {
		return PLUGIN_NAME;
	}

	@Override
	public Model createRenderer(ViewerContext5 context, ViewerContext parent) {
		return new MedViewLauncher(context, parent);
	}

	@Override
	public ImageHandler createCommand(ProtocolRepository ix) {
		PreferenceNodeManager manager = ix.getPreferenceService().getManager(this.getName());
		return new MaxVisitsCriteria(getName(), ix, manager, getDisplayName());
	}

	@Override
	public void configure(PreferencesNode bootstrapNode, Map parameters) {
		  PreferencesNode node = bootstrapNode.node(this.getName());
		  // Parameters are read with keys of the form prefix + "-" + name.
		  putIfPresent(node, "ApplicationPath", parameters.get(getPreferenceKeyPrefix() + "-" + "ApplicationPath"));
		  Object max = parameters.get(getPreferenceKeyPrefix() + "-" + "MaxVisits");
		  // A missing MaxVisits is passed on as an empty string, while ApplicationPath is passed
		  // exactly as found.
		  if (max == null) {
			  max  = "";
		  }
		  putIfPresent(node, "MaxVisits", max);
	}
}
