/*
 * Links a protocol server node and its message processor for one application, using factory
 * methods that the subclass supplies. createCommand loads the preference node for the launch path,
 * creates the server node and then the processor, connects the two, and registers an optional
 * event monitor. configure copies retry settings from an options map into preferences.
 */
package MelvaVo;

import com.syrobex.lib.preferences.PreferenceNodeInterface;
import com.syrobex.lib.preferences.PreferenceNodeManager;

import java.util.Map;

/**
 * Subclasses supply the server node, processor and monitor, and createCommand wires them together.
 */
public abstract class PreferencesBase extends ApplicationFrameExtender
{
   /**
    * Passed to createNode as its key map, while secondaryOptions is passed as its defaults map.
    */
   public final PairNameFormatter primaryOptions;
   public final PairNameResolver secondaryOptions;

   private OrderEventListener monitor = null;

   public PreferencesBase(String applicationName,
                          PairNameFormatter prefKeyMap, PairNameResolver prefDefaultsMap)
   {
      super(applicationName);

      this.primaryOptions = prefKeyMap;
      this.secondaryOptions = prefDefaultsMap;
   }

   public abstract AbstractMessageSender createProcessor(String app, ProtocolRepository ix, ServerConnectionConfig server);

   public abstract ServerConnectionConfig createNode(ProtocolRepository ix,
         PreferenceNodeInterface prefBackend,
         String app,
         PairNameFormatter keyMap,
         PairNameResolver defaultsMap);

   public abstract OrderEventListener createMonitor(AbstractMessageSender processor);

   public HelpController createCommand(final ProtocolRepository ix)
   {
      // Load preferences
      PreferenceNodeManager prefBackend = ix.getPreferenceNodeManager(getLaunchPath());

      // Load the server config
      String protocolApp = getApplicationName();
      ServerConnectionConfig server = createNode(ix, prefBackend, protocolApp, primaryOptions, secondaryOptions);

      // Create a command execution processor for this protocol
      AbstractMessageSender processor = createProcessor(protocolApp, ix, server);

      // Assemble the 2-way connection
      server.setCommunicator(processor);

      // Listen for some events
      monitor = createMonitor(processor);
      // A subclass can return null from createMonitor to skip listening. Otherwise the monitor
      // receives OneViewEvent notifications. Each call replaces the stored monitor.
      if (monitor != null)
         ix.addListener(OneViewEvent.class, monitor);

      return server;
   }

   public void configure(PreferencesNode backend, Map options)
   {
      PreferencesNode node = backend.node(this.getLaunchPath());

      // Options are read under the application name plus a suffix. For an application named Demo,
      // the value under Demo-Retry is stored as Retry in the launch-path node.
      putIfPresent(node, "Retry",
                   options.get(this.getApplicationName() + "-" + "Retry"));
      putIfPresent(node, "WaitRetryMillisec",
                   options.get(this.getApplicationName() + "-" + "WaitRetryMillisec"));
   }
}
