package MelvaVo;

import com.google.common.base.Preconditions;

import java.util.Map;

/**
 * A base class for an extension which launches a third-party application; its settings are stored under
 * "/Launch3rdParty/" followed by the extension name.
 */
public abstract class ApplicationFrameExtender extends ToolPlugin {

	/**
	 * Key of the one parameter every extension stores; subclasses extend the list in
	 * getParameterNames.
	 */
	public static final String applicationPathKey = "ApplicationPath";
	private final String keyPrefix;

	/**
	 * Constructs an instance of ApplicationFrameExtender with the given name.  This name is used to build the launch path
	 * and as the prefix of the configuration keys read by {@link #configure}.
	 * 
	 * @param name the name of the extension point
	 */
	public ApplicationFrameExtender(String name) {
		keyPrefix = name;
	}

	public final String getLaunchPath() {
		return "/Launch3rdParty/" + getApplicationName();
	}

	/**
	 * A null value is skipped, so the stored preference keeps its old value. A non-null value must
	 * be a String or the cast throws ClassCastException.
	 */
	public final void putIfPresent(PreferencesNode preferencesNode, String key, Object value) {
		if (value != null) {
			preferencesNode.setString(key, (String)value);
		}
	}

	public boolean isAvailableFor(ProtocolRepository context) {
		return true;
	}

	/**
	 * @return an array containing the names of properties used by this extension point.  The default implementation returns
	 * ("ApplicationPath") but if your view needs additional configuration, override this method.
	 */
	public String[] getParameterNames() {
		return new String[]{applicationPathKey};
	}

	@Override
	public void configure(PreferencesNode preferences, Map clientInfo) {
		PreferencesNode node = preferences.node(getLaunchPath());
		for (String key : getParameterNames()) {
			if (clientInfo.containsKey(keyPrefix + "-" + key)) {
				putIfPresent(node, key, clientInfo.get(keyPrefix + "-" + key));
			}
		}
	}

	/**
	 * @return the name given at construction; it forms the last part of the launch path.
	 */
	public final String getApplicationName() {
		return keyPrefix;
	}

	/**
	 * Extensions report disabled unless a subclass overrides this.
	 */
	@Override
	public boolean isEnabled() {
		return false;
	}

	/**
	 * Creates the view for the given source through the module's current handler, or through
	 * {@link #createDefaultFrameExtender} when there is none.  Returns null unless the source is a {@link Viewer}.
	 */
	@Override
	public final HelpView createView(HelpSource source) {
		if (!(source instanceof Viewer)) {
			return null;
		}
		ProtocolRepository context = source.getContext();
		// Fails with IllegalStateException before the cast below if the context holds no
		// VersionedConfiguration for this extension.
		Preconditions.checkState(context.getHandlerFor(this) instanceof VersionedConfiguration);
		VersionedConfiguration module = ((VersionedConfiguration)context.getHandlerFor(this));
		ViewerFactory iHandle = module.getCurrentHandler();
		// Without a current handler, the subclass must override createDefaultFrameExtender, or the
		// default throws.
		return iHandle != null ? iHandle.createViewer(module, (Viewer)source) : createDefaultFrameExtender(module, (Viewer)source);
	}

	public HelpView createDefaultFrameExtender(VersionedConfiguration iModule, Viewer context) {
		throw new IllegalStateException(getDisplayName() + "] Must implement a createDefaultFrameExtender method when no Facades are available.");
	}

}
