/*
 * Permits detaching only when the session user's privilege list contains PrivilegeSet.PEER_VUE.
 * Before returning that result it writes a debug trace that fills both placeholders with "enabled"
 * or "disabled".
 */
package MelvaVo;

import com.syrobex.datamodels.user.PrivilegeSet;
import com.syrobex.lib.logging.DebugUtilities;

import java.text.MessageFormat;

public class PeerVuePrivilegeCheck extends PrivilegeCheck {
  
  @Override
  public boolean canDetach(UserSession session) {
    boolean peerVueDenied = !session.getContext().getUser().getPrivileges().getPrivilegeList().contains(PrivilegeSet.PEER_VUE);
    DebugUtilities.printTrace(MessageFormat.format("PeerVue: User-privilege is {0}. Flag: Third-Party Peer Vue privilege is {0}.", (!peerVueDenied) ? "enabled" : "disabled"));
    return (!peerVueDenied);
  }
}
