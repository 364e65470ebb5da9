/*
 * Deferred call that sets the patient id and then the accession number through the communicator.
 * When viewReferral is true, it also requests the VIEW_REFERRAL action. Each step is logged only
 * after it returns, and an exception stops the remaining steps.
 */
package MelvaVo;

public class ProMedicusViewReferralCall extends ProMedicusCallable {
    public final ProMedicusActions outer;

    public final String patientId;
    public final String accessionNumber;
    public final boolean viewReferral;

    public ProMedicusViewReferralCall(ProMedicusActions outer, String patientId, String accessionNumber,
                                      boolean viewReferral) {
        // Passes an enclosing instance because the superclass is an inner class of
        // ProMedicusActions.
        outer.super(null);
        this.outer = outer;
        this.patientId = patientId;
        this.accessionNumber = accessionNumber;
        this.viewReferral = viewReferral;
    }

    @Override
    public Object call() throws Exception {
        ProMedicusCommunicator.invokeSingleArg(patientId);
        Log.trace("Successfully invoked Pro Medicus setPatientId = " + patientId);
        ProMedicusCommunicator.invokeOtherSingleArg(accessionNumber);
        Log.trace("Successfully invoked Pro Medicus setAccessionNumber = " + accessionNumber);
        if(viewReferral){
            // The accession number goes first and the patient id second, the reverse of the setter
            // order above, and the third argument is null.
            ProMedicusCommunicator.invokeWithFourArgs("VIEW_REFERRAL",
                                                      accessionNumber, patientId, null);
            Log.trace("Successfully invoked Pro Medicus doRISAction: actionName = VIEW_REFERRAL"
                      + ", param1 = " + accessionNumber
                      + ", param2 = " + patientId
                      + ", param3 = null ");
        }
        return true;
    }
}
