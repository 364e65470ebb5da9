/*
 * Single-method callback that receives a ProtocolRepository, named eventBus.
 */
package MelvaVo;

public interface EventHandler {
   void handle(ProtocolRepository eventBus);
}
