/*
 * Callback that receives an identified item together with a repository event.
 */
package MelvaVo;

import com.syrobex.viewer.layout.protocol.persistence.ProtocolItemRepositoryEvent;

public interface ProtocolItemRepositoryListener {
    void onRepositoryEvent(Identified item, ProtocolItemRepositoryEvent event);
}
