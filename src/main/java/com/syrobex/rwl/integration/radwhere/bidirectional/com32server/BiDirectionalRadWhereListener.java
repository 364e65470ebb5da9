package com.syrobex.rwl.integration.radwhere.bidirectional.com32server;

/**
 * Receives RadWhere events after they are translated by the COM event handler.
 */
public interface BiDirectionalRadWhereListener {

    /**
     * This event fires when a user successfully logs in to PowerScribe/RadWhere.
     * 
     * @param username
     *            The username attempting to log in.
     */
    void userLoggedIn(String username);

    /**
     * The event is fired when the user at PowerScribe/RadWhere logs out.
     * 
     * @param username
     *            The person who logged out.
     */
    void userLoggedOut(String username);

    /**
     * This event is fired when PowerScribe/RadWhere review mode has been opened for a procedure.
     * 
     * @param sessionId
     *            The session id.
     * @param rwl
     *            The dictation so the unsigned document can be attached.
     * @param nOrdSigOptionFlags
     *            RadWhere uses this to return information about the case it opens back into the application.
     * @param inContextReviewMode
     *            Whether the open is done in context review mode.
     * @param signerId
     *            This is the dictation signer Id.
     * @param signerName
     *            This is the dictation signer name.
     */
    void reportOpened(
            String sessionId, RadWhereDictation rwl, int nOrdSigOptionFlags,
            Boolean inContextReviewMode, String signerId, String signerName);

    /**
     * This event is fired when a dictation is exited.
     * 
     * @param sessionId
     *            The session id.
     * @param rwl
     *            The dictation so the unsigned document can be attached.
     * @param nOrdSigOptionFlags
     *            RadWhere supplies this to transmit the case in context information back to the application.
     * @param inContextReviewMode
     *            Whether the close is done in context review mode.
     * @param signerId
     *            This is the dictation signer Id.
     * @param signerName
     *            This is the dictation signer name.
     */
    void reportClosed(
            String sessionId, RadWhereDictation rwl, int nOrdSigOptionFlags, Boolean inContextReviewMode,
            String signerId, String signerName);

    /**
     * This event is fired when accession numbers in PowerScribe/RadWhere have changed.
     */
    void accessionNumbersChanged(RadWhereDictation rwd);
}
