/*
 * Holds one dictation system's connection and behaviour settings as a mutable value object, tagged
 * with the enum constant chosen at construction, which never changes afterwards. Settings are
 * grouped per back end: exchange folders, application paths and file names for file-based
 * exchange, host names and ports for socket-based ones, service URLs, and switches for the
 * multi-method recorder. The static factory parseDictationSystemPreferences creates an instance
 * for a given enum value and copies nearly every setting out of a DictationSystemPreferences
 * object through the public setters. Nothing is validated: every setter stores exactly what it is
 * given, and each getter hands that value back.
 */
package com.syrobex.rwl.dictation;

import java.util.Map;

public class DictationSystemPreferenceParameters {

    /**
     * Fixed at construction and the only field without a setter, so an instance describes one
     * dictation system for its whole life.
     */
    private final DictationSystemFactoryDictationSystemEnum mDictationSystem;

    /**
     * The PowerScribe exchange folder, application path, synchronization behaviour and service URL
     * are seeded with empty strings by the constructor, while the Dolbey, Winscribe, RMan,
     * Voice2Dox, Crescendo and Comdic strings stay null until their setters run.
     */
    private String mPowerScribeExchangeFolder;
    private String mPowerScribeApplicationPath;
    private String mPowerScribeSynchronizationBehavior;
    private boolean mPowerScribeShowClientOnLoad;
    private boolean mPowerScribeClosePrtOnClose;
    private boolean mPowerScribeDeleteReportOnDiscard;
    /**
     * Not seeded by the constructor, so unlike the other PowerScribe strings it is null until
     * setPowerscribePostFixIdentifiers is called.
     */
    private String mPowerScribePostFixIdentifiers;
    private String mPowerScribeServiceUrl;

    /**
     * Starts as an empty string, but its port partner below gets no explicit default.
     */
    private String mIdsHostname;
    /**
     * Ports are plain ints with no range check; an instance whose port was never set reports 0.
     */
    private int mIdsHostPort;

    private String mMedInformatixHostname;
    private int mMedInformatixHostPort;

    private String mDolbeyExchangeFolder;
    private String mDolbeyApplicationPath;
    private String mDolbeyPostFixIdentifiers;

    private String mWinscribeApplicationPath;
    private String mWinscribeServiceUrl;

    private boolean mMultiMethodBeepBeforeRecording;

    /**
     * Declared as the Boolean wrapper while its neighbours are primitives, so it reads as null
     * until setMultiMethodBeepOnRecognizedVoiceCommands is called, whereas the other multi-method
     * getters return a boxed false by default.
     */
    private Boolean mMultiMethodBeepOnRecognizedVoiceCommands;

    private boolean mMultiMethodAllowClickToRecord;

    private boolean mMultiMethodUsingProxy;

    private String mRManExchangeFolder;
    private String mRManApplicationPath;

    private String mVoice2DoxExchangeFolder;
    private int mVoice2DoxHostPort;

    /**
     * Raw Map holding the SpeechMike mapping exactly as passed in; the setter stores the reference
     * without copying, so later changes to the caller's map are visible through
     * getMultiMethodSpeechMikeMapping.
     */
    private Map mMapping;

    private String mCrescendoExchangeFolder;
    private String mCrescendoSendFileName;
    private String mCrescendoReceiveFileName;
    private String mCrescendoInterruptFileName;

    private String mComdicExchangeFolder;
    private String mComdicSendFileName;
    private String mComdicContextChangeFileName;
    private String mComdicReceiveFileName;

    private boolean mMultiMethodUserCanSendToTranscriptionist;

    /**
     * Only six text settings and four flags get explicit values here: the four PowerScribe strings
     * and both host names become empty strings, delete-on-discard and proxy use start true, and
     * the show-client and close-on-close flags start false. Every other field keeps its Java
     * default of null, 0 or false.
     */
    public DictationSystemPreferenceParameters(DictationSystemFactoryDictationSystemEnum
                                               dictationSystem) {
        super();
        this.mDictationSystem = dictationSystem;

        mPowerScribeExchangeFolder = "";
        mPowerScribeApplicationPath = "";
        mPowerScribeSynchronizationBehavior = "";
        mIdsHostname = "";
        mMedInformatixHostname = "";
        mPowerScribeServiceUrl = "";
        mPowerScribeShowClientOnLoad = false;
        mPowerScribeClosePrtOnClose = false;
        // Delete-on-discard is opt-out rather than opt-in: a fresh instance reports true until a
        // caller turns it off.
        mPowerScribeDeleteReportOnDiscard = true;
        // Proxy use defaults to true and parseDictationSystemPreferences never sets it, so
        // instances built by that factory report true unless setMultiMethodUsingProxy is called
        // afterwards.
        mMultiMethodUsingProxy = true;
    }

    public void setPowerScribeExchangeFolder(String powerScribeExchangeFolder) {
        mPowerScribeExchangeFolder = powerScribeExchangeFolder;
    }

    public void setPowerScribeApplicationPath(String powerScribeApplicationPath) {
        mPowerScribeApplicationPath = powerScribeApplicationPath;
    }

    public void setPowerScribeSynchronizationBehavior(String behavior) {
        mPowerScribeSynchronizationBehavior = behavior;
    }

    public String getPowerScribeSynchronizationBehavior() {
        return mPowerScribeSynchronizationBehavior;
    }

    public void setPowerscribePostFixIdentifiers(String postFixIdentifiers) {
        this.mPowerScribePostFixIdentifiers = postFixIdentifiers;
    }

    public String getPowerscribePostFixIdentifiers() {
        return mPowerScribePostFixIdentifiers;
    }

    public void setIdsHostname(String hostname) {
        mIdsHostname = hostname;
    }

    public void setIdsHostPort(final int port) {
        mIdsHostPort = port;
    }

    public void setMedInformatixHostname(String hostname) {
        mMedInformatixHostname = hostname;
    }

    public void setMedInformatixHostPort(final int port) {
        mMedInformatixHostPort = port;
    }

    public DictationSystemFactoryDictationSystemEnum getDictationSystem() {
        return mDictationSystem;
    }

    public String getPowerScribeExchangeFolder() {
        return mPowerScribeExchangeFolder;
    }

    public String getPowerScribeApplicationPath() {
        return mPowerScribeApplicationPath;
    }

    public String getIdsHostname() {
        return mIdsHostname;
    }

    public int getIdsHostPort() {
        return mIdsHostPort;
    }

    public String getMedInformatixHostname() {
        return mMedInformatixHostname;
    }

    public int getMedInformatixHostPort() {
        return mMedInformatixHostPort;
    }

    public void setDolbeyExchangeFolder(String dolbeyExchangeFolder) {
        mDolbeyExchangeFolder = dolbeyExchangeFolder;
    }

    public void setDolbeyApplicationPath(String dolbeyApplicationPath) {
        mDolbeyApplicationPath = dolbeyApplicationPath;
    }

    public void setDolbeyPostFixIdentifiers(String postFixIdentifiers) {
        this.mDolbeyPostFixIdentifiers = postFixIdentifiers;
    }

    public String getDolbeyApplicationPath() {
        return mDolbeyApplicationPath;
    }

    public String getDolbeyExchangeFolder() {
        return mDolbeyExchangeFolder;
    }

    public String getDolbeyPostFixIdentifiers() {
        return mDolbeyPostFixIdentifiers;
    }

    public void setWinscribeApplicationPath(String winscribeApplicationPath) {
        mWinscribeApplicationPath = winscribeApplicationPath;
    }

    public void setWinscribeServiceUrl(String winscribeServiceUrl) {
        mWinscribeServiceUrl = winscribeServiceUrl;
    }

    public String getWinscribeServiceUrl() {
        return mWinscribeServiceUrl;
    }

    public String getWinscribeApplicationPath() {
        return mWinscribeApplicationPath;
    }

    public String getPowerscribeServiceUrl() {
        return mPowerScribeServiceUrl;
    }

    public void setPowerscribeServiceUrl(String powerscribeServiceUrl) {
        this.mPowerScribeServiceUrl = powerscribeServiceUrl;
    }

    public boolean isPowerScribeShowClientOnLoad() {
        return mPowerScribeShowClientOnLoad;
    }

    public void setPowerScribeShowClientOnLoad(boolean powerScribeShowClientOnLoad) {
        this.mPowerScribeShowClientOnLoad = powerScribeShowClientOnLoad;
    }

    public boolean isPowerScribeClosePrtOnClose() {
        return mPowerScribeClosePrtOnClose;
    }

    public void setPowerScribeClosePrtOnClose(boolean powerScribeClosePrtOnClose) {
        this.mPowerScribeClosePrtOnClose = powerScribeClosePrtOnClose;
    }

    public boolean isPowerScribeDeleteReportOnDiscard() {
        return mPowerScribeDeleteReportOnDiscard;
    }

    public void setPowerScribeDeleteReportOnDiscard(boolean
                                                    powerScribeDeleteReportOnDiscard) {
        this.mPowerScribeDeleteReportOnDiscard = powerScribeDeleteReportOnDiscard;
    }

    public void setMultiMethodBeepBeforeRecording(boolean beep) {
        this.mMultiMethodBeepBeforeRecording = beep;
    }

    /**
     * Boxes the primitive field, so this never returns null, unlike
     * getMultiMethodBeepOnRecognizedVoiceCommands.
     */
    public Boolean getMultiMethodBeepBeforeRecording() {
        return mMultiMethodBeepBeforeRecording;
    }

    /**
     * The primitive argument is autoboxed into the Boolean field, so after one call the matching
     * getter can no longer return null.
     */
    public void setMultiMethodBeepOnRecognizedVoiceCommands(boolean beep) {
        this.mMultiMethodBeepOnRecognizedVoiceCommands = beep;
    }

    public Boolean getMultiMethodBeepOnRecognizedVoiceCommands() {
        return mMultiMethodBeepOnRecognizedVoiceCommands;
    }

    public void setMultiMethodAllowClickToRecord(boolean allow) {
        this.mMultiMethodAllowClickToRecord = allow;
    }

    public Boolean getMultiMethodAllowClickToRecord() {
        return mMultiMethodAllowClickToRecord;
    }

    /**
     * Returns the value stored by setRManExchangeFolder; the getter name keeps the field's m
     * prefix, so callers must use it as spelled.
     */
    public String getmRManExchangeFolder() {
        return mRManExchangeFolder;
    }

    public void setRManExchangeFolder(String rManExchangeFolder) {
        this.mRManExchangeFolder = rManExchangeFolder;
    }

    public String getRManApplicationPath() {
        return mRManApplicationPath;
    }

    public void setRManApplicationPath(String rManApplicationPath) {
        this.mRManApplicationPath = rManApplicationPath;
    }

    /**
     * Returns the folder stored by setVoice2DoxExchangeFolder, or null if that setter has not run.
     */
    public String getVoice2VoxExchangeFolder() {
        return mVoice2DoxExchangeFolder;
    }

    public void setVoice2DoxExchangeFolder(String voice2DoxExchangeFolder) {
        this.mVoice2DoxExchangeFolder = voice2DoxExchangeFolder;
    }

    public void setVoice2DoxHostPort(final int port) {
        mVoice2DoxHostPort = port;
    }

    public int getVoice2DoxHostPort() {
        return mVoice2DoxHostPort;
    }

    public String getComdicExchangeFolder() {
        return mComdicExchangeFolder;
    }

    /**
     * The parameter has the same name as the field, so the this qualifier is what makes the
     * assignment reach the field; without it the parameter would be assigned to itself and the
     * field would stay null.
     */
    public void setComdicExchangeFolder(String mComdicExchangeFolder) {
        this.mComdicExchangeFolder = mComdicExchangeFolder;
    }

    public String getComdicContextChangeFileName() {
        return mComdicContextChangeFileName;
    }

    public void setComdicContextChangeFileName(String mComdicContextChangeFileName) {
        this.mComdicContextChangeFileName = mComdicContextChangeFileName;
    }

    public String getComdicSendFileName() {
        return mComdicSendFileName;
    }

    public void setComdicSendFileName(String mComdicSendFileName) {
        this.mComdicSendFileName = mComdicSendFileName;
    }

    public String getComdicReceiveFileName() {
        return mComdicReceiveFileName;
    }

    public void setComdicReceiveFileName(String mComdicReceiveFileName) {
        this.mComdicReceiveFileName = mComdicReceiveFileName;
    }

    public String getCrescendoExchangeFolder() {
        return mCrescendoExchangeFolder;
    }

    /**
     * Same shadowing as the Comdic setters: each Crescendo setter relies on the this qualifier to
     * write the field rather than its own parameter.
     */
    public void setCrescendoExchangeFolder(String mCrescendoExchangeFolder) {
        this.mCrescendoExchangeFolder = mCrescendoExchangeFolder;
    }

    public String getCrescendoSendFileName() {
        return mCrescendoSendFileName;
    }

    public void setCrescendoSendFileName(String mCrescendoSendFileName) {
        this.mCrescendoSendFileName = mCrescendoSendFileName;
    }

    public String getCrescendoInterruptFileName() {
        return mCrescendoInterruptFileName;
    }

    public void setCrescendoInterruptFileName(String mCrescendoInterruptFileName) {
        this.mCrescendoInterruptFileName = mCrescendoInterruptFileName;
    }

    public String getCrescendoReceiveFileName() {
        return mCrescendoReceiveFileName;
    }

    public void setCrescendoReceiveFileName(String mCrescendoReceiveFileName) {
        this.mCrescendoReceiveFileName = mCrescendoReceiveFileName;
    }

    public void setMultiMethodSpeechMikeMapping(Map mapping) {
        this.mMapping = mapping;
    }

    /**
     * Returns the same map instance that was last passed in, or null if none was; modifying it
     * changes what this object reports.
     */
    public Map getMultiMethodSpeechMikeMapping() {
        return mMapping;
    }

    public boolean isMultiMethodUsingProxy() {
        return mMultiMethodUsingProxy;
    }

    public void setMultiMethodUsingProxy(boolean multiMethodUsingProxy) {
        this.mMultiMethodUsingProxy = multiMethodUsingProxy;
    }

    public void setMultiMethodUserCanSendToTranscriptionist(boolean multiMethodUserCanSendToTranscriptionist) {
        this.mMultiMethodUserCanSendToTranscriptionist = multiMethodUserCanSendToTranscriptionist;
    }

    public boolean getMultiMethodUserCanSendToTranscriptionist() {
        return mMultiMethodUserCanSendToTranscriptionist;
    }

    /**
     * Builds a parameter object for dse and fills it from dsp in one pass; dsp must not be null,
     * since the first getter call on it would throw NullPointerException. Each copied value
     * overwrites the constructor default, so an empty-string default survives only if dsp itself
     * returns an empty string.
     */
    public static DictationSystemPreferenceParameters parseDictationSystemPreferences(
            DictationSystemFactoryDictationSystemEnum dse, DictationSystemPreferences dsp) {
        // The enum comes from the argument, not from dsp, so the same preferences object can yield
        // parameters tagged with any dictation system.
        DictationSystemPreferenceParameters dspp = new DictationSystemPreferenceParameters(dse);

        // Each setting is copied by an explicit getter-to-setter line; a new field added to this
        // class keeps its constructor default here until a matching line is added.
        dspp.setPowerScribeApplicationPath(dsp.getPowerScribeAppPath());
        dspp.setPowerScribeExchangeFolder(dsp.getPowerScribeExchangePath());
        dspp.setPowerScribeSynchronizationBehavior(dsp.getPowerScribeSynchronizationBehavior());
        dspp.setPowerscribePostFixIdentifiers(dsp.getPowerScribePostFixIdentifiers());
        dspp.setIdsHostname(dsp.getIdsHostname());
        dspp.setIdsHostPort(dsp.getIdsHostPort());
        dspp.setMedInformatixHostname(dsp.getMedInformatixHostname());
        dspp.setMedInformatixHostPort(dsp.getMedInformatixHostPort());
        dspp.setDolbeyApplicationPath(dsp.getDolbeyApplicationPath());
        dspp.setDolbeyExchangeFolder(dsp.getDolbeyExchangePath());
        dspp.setDolbeyPostFixIdentifiers(dsp.getDolbeyPostFixIdentifiers());
        dspp.setWinscribeApplicationPath(dsp.getWinscribeApplicationPath());
        dspp.setWinscribeServiceUrl(dsp.getWinscribeServiceUrl());
        dspp.setPowerscribeServiceUrl(dsp.getPowerscribeServiceUrl());
        dspp.setPowerScribeClosePrtOnClose(dsp.getPowerscribeClosePrtOnClose());
        dspp.setPowerScribeDeleteReportOnDiscard(dsp.getPowerscribeDeleteReportOnDiscard());
        dspp.setPowerScribeShowClientOnLoad(dsp.getPowerscribeShowClientOnLoad());
        dspp.setMultiMethodAllowClickToRecord(dsp.getMultiMethodAllowClickToRecord());
        dspp.setMultiMethodBeepBeforeRecording(dsp.getMultiMethodBeepBeforeRecording());
        dspp.setMultiMethodBeepOnRecognizedVoiceCommands(dsp.getMultiMethodBeepOnRecognizedVoiceCommands());
        // Stores whatever map reference dsp returns, without making a copy of it.
        dspp.setMultiMethodSpeechMikeMapping(dsp.getMultiMethodSpeechMikeMapping());
        dspp.setMultiMethodUserCanSendToTranscriptionist(dsp.getMultiMethodUserCanSendToTranscriptionist());
        dspp.setRManExchangeFolder(dsp.getRManExchangePath());
        dspp.setRManApplicationPath(dsp.getRManApplicationPath());
        dspp.setVoice2DoxExchangeFolder(dsp.getVoice2DoxExchangePath());
        dspp.setVoice2DoxHostPort(dsp.getVoice2DoxHostPort());
        dspp.setCrescendoExchangeFolder(dsp.getCrescendoExchangeFolder());
        dspp.setCrescendoReceiveFileName(dsp.getCrescendoReceiveFileName());
        dspp.setCrescendoSendFileName(dsp.getCrescendoSendFileName());
        dspp.setCrescendoInterruptFileName(dsp.getCrescendoInterruptFileName());
        dspp.setComdicExchangeFolder(dsp.getComdicExchangeFolder());
        dspp.setComdicReceiveFileName(dsp.getComdicReceiveFileName());
        dspp.setComdicSendFileName(dsp.getComdicSendFileName());
        // At this point every field except the enum and the proxy flag has been overwritten from
        // dsp.
        dspp.setComdicContextChangeFileName(dsp.getComdicContextChangeFileName());

        // The returned object stays mutable, so callers can still adjust it, for example through
        // setMultiMethodUsingProxy, which this method leaves at its default of true.
        return dspp;
    }
}
