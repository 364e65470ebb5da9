package MelvaVo;

/**
 * Server URL preference for the fixed TraumaCad thin-client launch path on the given server.
 */
public class TraumaCadLauncher extends ServerUrlPreference {

   /**
    * Constructor for TraumaCadLauncher
    * 
    * @param repository
    * @param server
    */
   public TraumaCadLauncher(ProtocolRepository repository, String server) {
      super(repository, "/Launch3rdParty/TraumaCadThinClient", server);
   }

}
