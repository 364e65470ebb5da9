package MelvaVo;

import com.syrobex.lib.com32bridge.AbstractCom32ServerObject;
import com.syrobex.lib.logging.DebugManager;

import ezjcom.JComException;
import ezjcom.JComVariant;

/**
 * Wraps a COM server through the bridge base class. Every call logs a trace first and turns
 * JComException into IntegrationException, so callers only handle one checked type.
 */
public class ProMedicusRisClient extends AbstractCom32ServerObject
{
	/** The program id. */
	public static final String SERVER_CLASS_ID = "{B088AEB5-F8B8-47C1-9D0C-321DEE997ECF}";
	public static final String EVENT_CLASS_ID = "{D1D6A1F7-D2EE-42C3-9171-4F0FEEF46347}";

	/**
	 * Instantiates a new pro medicus ris client.
	 */
	public ProMedicusRisClient()
	{
		// The server and event class ids go to the base class, which binds the COM object and its
		// event interface.
		super(SERVER_CLASS_ID, EVENT_CLASS_ID);
	}

	/**
	 * Sets the accession number in RIS.
	 * @param accessionNumber Accession number.
	 * @throws IntegrationException
	 */
	public void setAccessionNumber(String accessionNumber) throws IntegrationException
	{
		try 
		{
			DebugManager.getDefault().printTrace("Invoking Pro Medicus 'AccessionNumber' " + "with the " + accessionNumber + " parameter.");
			// This sets a COM property rather than invoking a method. The value is wrapped as a
			// JComVariant.
			putProperty("AccessionNumber", new JComVariant(accessionNumber));
		} 
		catch (JComException jcom) 
		{
			throw new IntegrationException("Error invoking 'AccessionNumber' ", jcom);
		}
	}
	
	/**
	 * Sets the patient ID.
	 * @param id
	 * @throws IntegrationException
	 */
	public void setPatientId(String id) throws IntegrationException
	{
		try 
		{
			DebugManager.getDefault().printTrace("Invoking Pro Medicus 'PatientID' " + "with the " + id + " parameter.");
			putProperty("PatientID", new JComVariant(id));
		} 
		catch (JComException jcom) 
		{
			throw new IntegrationException("Error invoking 'PatientID' ", jcom);
		}
	}
	
	/**
	 * Invokes the RIS action.
	 * @param action
	 * @param param1
	 * @param param2
	 * @param param3
	 * @throws IntegrationException
	 */
	public void doRisAction(String action, String param1, String param2, String param3) throws IntegrationException
	{
		try 
		{
			DebugManager.getDefault().printTrace("Invoking Pro Medicus 'doRISAction' " + "with the following parameters " + " action = " + action
					+ ", param1 = " + param1 + ", param2 = " + param2 + ", param3 = " + param3);
			invokeMethod("doRISAction", new JComVariant(action), new JComVariant(param1), new JComVariant(param2), new JComVariant(param3));
		} 
		catch (JComException jcom) 
		{
			throw new IntegrationException("Error invoking 'doRISAction' ", jcom);
		} 
	}
	
	/**
	 * Returns whether the RIS program is running or not.
	 * @return Boolean
	 * @throws IntegrationException
	 */
	public boolean isRisRunning() throws IntegrationException
	{
		try 
		{
			DebugManager.getDefault().printTrace("Invoking Pro Medicus 'risRunning' ");
			// Any COM failure becomes IntegrationException, so false means the server itself
			// reported that the RIS is not running.
			return getProperty("risRunning").getBoolean();
		} 
		catch (JComException jcom) 
		{
			throw new IntegrationException("Error invoking 'risRunning' ", jcom);
		}
	}
}
