/*
 * Creates the session, monitor and toolbar pieces configured through RisConfig. The generic
 * factory methods createProcessor and createMonitor narrow their arguments by cast and delegate to
 * the typed createRisSession and wrapItemSpec, so another session or configuration type causes a
 * ClassCastException.
 */
package MelvaVo;

public abstract class ViewerStepFactory extends RisConfig {

  public ViewerStepFactory(String cfg, PairNameFormatter pairnameFormatter, PairNameResolver nameResolver) {
    super(cfg, pairnameFormatter, nameResolver);
  }

  @Override
  public HelpView createDefaultFrameExtender(VersionedConfiguration configuration, Viewer viewer) {
    // The session's part of this extension must be a RisPreferences, otherwise this throws
    // ClassCastException.
    return new ToolbarContributor(getApplicationName(), viewer.getContext(), (RisPreferences)viewer.getContext().getHandlerFor(this));
  }

  @Override
  public SocketConnector createRisSession(String orderPath, ProtocolRepository protocolStore, RisPreferences tuning) {
    // The session gets the order path, the tuning and the inherited primaryOptions and
    // secondaryOptions; protocolStore is not passed on.
    return new SocketConnector(orderPath, tuning, primaryOptions, secondaryOptions);
  }

  public PatientAccessionOrderListener wrapItemSpec(SocketConnector risSession) {
    return new PatientAccessionOrderListener(risSession);
  }

  @Override
  public PatientAccessionOrderListener createMonitor(AbstractMessageSender risSession) {
    // Requires a SocketConnector, normally the one made by createProcessor.
    return wrapItemSpec((SocketConnector)risSession);
  }

  @Override
  public AbstractMessageSender createProcessor(String orderPath, ProtocolRepository protocolStore,
      ServerConnectionConfig tuning) {
    // Requires RisPreferences tuning so the typed createRisSession can take it.
    return createRisSession(orderPath, protocolStore, (RisPreferences)tuning);
  }

}
