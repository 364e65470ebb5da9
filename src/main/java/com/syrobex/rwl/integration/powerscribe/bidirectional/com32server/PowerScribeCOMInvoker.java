package com.syrobex.rwl.integration.powerscribe.bidirectional.com32server;

import com.google.common.collect.ImmutableSet;
import com.syrobex.lib.integrations.dictation.powerscribe.PowerscribeException;
import com.syrobex.lib.integrations.dictation.powerscribe.ReportText;
import com.syrobex.lib.integrations.dictation.powerscribe.UIComponentType;
import com.syrobex.lib.integrations.dictation.powerscribe.UserProfileType;
import com.syrobex.rwl.util.factory.Factory;
import com.syrobex.rwl.util.typebinding.TypeBinding;

import java.util.List;

/**
 * Java view of the PowerScribe COM operations used by the worklist.
 */
public interface PowerScribeCOMInvoker {

    /**
     * Login to Powerscribe using loginString
     * 
     * @param loginString
     * @param user
     * @param password
     * @throws PowerscribeException
     */
    public void login(final String loginString, final String user, final String password) throws PowerscribeException;

    /**
     * Logout of Powerscribe
     * 
     * @throws PowerscribeException
     */
    public void logoff() throws PowerscribeException;

    /**
     * Convert a powerscribe accession number to a powerscribe unique id
     * 
     * @param accessionNumber
     * @return a set containing the Powerscribe uid's associated to the accession
     * @throws PowerscribeException
     */
    public ImmutableSet<Integer> accessionToUniqueID(final PowerscribeAccessionNumber accessionNumber) throws PowerscribeException;

    /**
     * Close the current report
     * 
     * @throws PowerscribeException
     */
    public void closeCurrentReport() throws PowerscribeException;

    /**
     * Complete the current report
     * 
     * @throws PowerscribeException
     */
    public void completeCurrentReport() throws PowerscribeException;

    /**
     * Create a new report based on the accession numbers
     * 
     * @param addendum
     * @param accessionNumbers
     * @throws PowerscribeException
     */
    public int createNewReport(final boolean addendum, final List accessionNumbers) throws PowerscribeException;

    /**
     * Returns the mroID of the current report in powerscribe
     * 
     * @return
     */
    public int getCurrentReport() throws PowerscribeException;

    /**
     * Delete the report matching the mroId
     * 
     * @param mroId
     * @throws PowerscribeException
     */
    public void deleteReport(final int mroId) throws PowerscribeException;

    /**
     * Disable the auto next profile and the log off, new report and delete report UI elements
     * 
     * @throws PowerscribeException
     */
    public void disableUiElements() throws PowerscribeException;

    /**
     * Opens a report matching the mroId for edit in powerscribe
     * 
     * @param mroId
     * @throws PowerscribeException
     */
    public void editReport(final int mroId) throws PowerscribeException;

    /**
     * Retrieve the text and type of the specified report
     * 
     * @param mroID
     * @return {@link ReportText}
     * @throws PowerscribeException
     */
    public ReportText getReportText(final int mroID) throws PowerscribeException;

    /**
     * Get all the report Ids for the accession number
     * 
     * @param pwsAccNum
     * @return
     * @throws PowerscribeException
     */
    public ImmutableSet getReportsByAccessionNumber(final PowerscribeAccessionNumber pwsAccNum) throws PowerscribeException;

    /**
     * Sets the user profile with a value of value where value can only be set to 0 or -1
     * 
     * @param value
     * @param setOn
     * @throws PowerscribeException
     */
    public void setUserProfile(final UserProfileType value, final boolean setOn) throws PowerscribeException;

    /**
     * Gets the value for the user profile
     * 
     * @param userProfile
     * @return
     * @throws PowerscribeException
     */
    public boolean getUserProfile(final UserProfileType userProfile) throws PowerscribeException;

    /**
     * Enable or disable a GUI Component
     * 
     * @param componentType
     * @param enable
     * @throws PowerscribeException
     */
    public void setEnableUIComponent(UIComponentType componentType, boolean enable) throws PowerscribeException;

    /**
     * Get report info where binding types can bind to a specific field in the report info
     * 
     * @param mroId
     * @param typeBinding
     * @return
     * @throws PowerscribeException
     */
    public Object getReportInfo(int mroId, TypeBinding typeBinding) throws PowerscribeException;

    /**
     * Hide powerscribe frame
     * 
     * @throws PowerscribeException
     */
    public void hide() throws PowerscribeException;

    /**
     * show powerscribe
     * 
     * @throws PowerscribeException
     */
    public void show() throws PowerscribeException;

    /**
     * Save the current report
     * 
     * @throws PowerscribeException
     */
    public void saveCurrentReport() throws PowerscribeException;

    /**
     * Retrieve all accession numbers associated to the powerscribe unique id supplied
     * 
     * @param uid
     * @return
     */
    public ImmutableSet uniqueIDToAccession(int uid) throws PowerscribeException;

    /**
     * Method called to connect the client
     */
    public void load();

    /**
     * Audio length of the current report
     * 
     * @return
     * @throws PowerscribeException
     */
    public int getCurrentAudioLength() throws PowerscribeException;

    /**
     * Gets the user ID for currently logged in user
     * 
     * @return
     * @throws PowerscribeException
     */
    public int getCurrentUserId() throws PowerscribeException;

    /**
     * Find whether powerscribe is visible or not
     * 
     * @return the visibility value reported by powerscribe
     * @throws PowerscribeException
     */
    public int getIsVisible() throws PowerscribeException;

    /**
     * Constant names are passed as-is as COM property names, so renaming one changes the property
     * read.
     */
    enum PowerscribeProperty {
        AudioLength, CurrentReport, CurrentUser, IsVisible
    }

    interface PowerScribeCOMInvokerFactory extends Factory {
    }
}
