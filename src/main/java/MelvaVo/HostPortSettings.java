/*
 * Launcher settings that add a hostname and a port, stored under their own preference node, to the
 * base launcher's data. loadVersion reads them, save writes them after the base save, and the
 * setters save at once.
 */
package MelvaVo;

import StringUtilities.StringCheck;

import com.syrobex.lib.preferences.PreferenceNodeManager;

public class HostPortSettings extends HermesBaseLauncher
{
  public static final String HOSTNAME_KEY = "hostname";
  public static final String PORT_KEY = "port";
  private final String nodeId;
  private final String label;
  private String hostname;
  private String port;
  private String argumentTemplate;
  
  public HostPortSettings(ProtocolRepository eventBus, String nodeId, String label, String name)
  {
    super(eventBus, name);
    this.nodeId = nodeId;
    this.label = label;
  }
  
  /**
   * Null values are skipped, so an unset field never overwrites what is stored. The key's current
   * stored value is passed as the third argument.
   */
  private void storeValue(PreferenceNodeManager manager, String key, String value)
  {
    if (value != null) {
      manager.put(key, value, manager.get(key, null));
    }
  }
  
  /**
   * Preferences are read from and written to the node named by nodeId in the context.
   */
  @Override
  public PreferenceNodeManager getPreferenceManager()
  {
    return getContext().getPreferenceNodeManager(nodeId);
  }
  
  @Override
  public void save()
  {
    super.save();
    PreferenceNodeManager manager = getPreferenceManager();
    storeValue(manager, "hostname", hostname);
    storeValue(manager, "port", port);
  }
  
  @Override
  public void loadVersion(PreferenceNodeManager manager)
  {
    super.loadVersion(manager);
    hostname = manager.get("hostname", null);
    // A port missing from the node defaults to 1200. Hostname and the argument template stay null
    // when absent.
    port = manager.get("port", "1200");
    argumentTemplate = manager.get("arguments", null);
  }
  
  @Override
  public String getDefaultClientPath()
  {
    return label;
  }
  
  @Override
  public boolean hasCredentials()
  {
    return super.hasCredentials() && !StringCheck.isStringBlank(hostname) && !StringCheck.isStringBlank(port);
  }
  
  public String getHostname()
  {
    ensureInitialized();
    return hostname;
  }
  
  public String getPort()
  {
    ensureInitialized();
    return port;
  }
  
  public String getArgumentTemplate()
  {
    ensureInitialized();
    return argumentTemplate;
  }
  
  public void setHostname(String hostname)
  {
    // Each setter persists immediately, which also re-runs the base save.
    this.hostname = hostname;
    save();
  }
  
  public void setPort(String port)
  {
    this.port = port;
    save();
  }
}
