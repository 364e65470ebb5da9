/*
 * Calls two methods on a COM server object identified by fixed class and interface IDs, through
 * the AbstractCom32ServerObject base. ChangeStudy takes a patient id, an accession and modality
 * flags and logs them first. Ping returns a boolean reply, which is logged and then returned. Both
 * let JComException propagate.
 */
package MelvaVo;

import com.syrobex.lib.com32bridge.AbstractCom32ServerObject;
import com.syrobex.lib.logging.DebugManager;

import ezjcom.JComException;
import ezjcom.JComVariant;

public class Jx2IntegrationClient extends AbstractCom32ServerObject
{
	private static final String CLASS_ID = "{26AEE9FA-92DA-4DD8-8BA7-881EB9875FDF}";
	private static final String INTERFACE_ID = "{9C8E6AE1-ADF0-4406-A8C1-BE83FA545CA8}";

	public Jx2IntegrationClient() {
		super (CLASS_ID, INTERFACE_ID);
	}

	public void changeStudy (String mrn, String accession, String modalities) throws JComException 
	{
		DebugManager.getDefault().printTrace ("Invoking JX2 ChangeStudy with patientId: [" + mrn + "] accession: [" + accession + "] flags: [" + modalities + "]");
		invokeMethod("ChangeStudy", new JComVariant (mrn), new JComVariant (accession), new JComVariant (modalities));
	}

	public boolean ping() throws JComException {
		boolean ok = invokeMethod("Ping").getBoolean();
		DebugManager.getDefault().printDebug ("Pinged JX2 Integration, got pong?: [" + ok + "]");
		return ok;
	}
}
