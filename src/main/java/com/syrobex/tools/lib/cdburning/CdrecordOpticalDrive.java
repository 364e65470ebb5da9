/*
 * Drives one optical drive by launching the external cdrecord and mkisofs programs and turning
 * their parsed output into drive capabilities and an OpticalMedia description. Every drive
 * operation takes the mIsExecuting spin lock first, so eject, load, detection and burning never
 * overlap. Each launched process is recorded in mCurrentOperation, which lets abort, from another
 * thread or from a cancelling listener, destroy whatever is running. A burn first has mkisofs
 * write "<path>.iso", checks its size against the media found by the last detection, then has
 * cdrecord write it while parsers report progress to a BurningListener. Drive features from -prcap
 * are cached after the first successful run, while media is detected again on every
 * getOpticalMediaInDrive call.
 */
package com.syrobex.tools.lib.cdburning;

import StreamUtilities.StreamGobbler;

import com.google.common.collect.ImmutableSet;
import com.syrobex.lib.logging.DebugManager;
import com.syrobex.lib.logging.DebugUtilities;
import com.syrobex.lib.process.CommandLauncher;
import com.syrobex.tools.lib.PlatformUtilities;
import com.syrobex.tools.lib.cdburning.CdrecordAtipParser.CdrIsErasable;
import com.syrobex.tools.lib.cdburning.CdrecordAtipParser.DriverFlags;
import com.syrobex.tools.lib.cdburning.CdrecordAtipParser.DvdBookType;
import com.syrobex.tools.lib.cdburning.CdrecordAtipParser.Flags;
import com.syrobex.tools.lib.cdburning.CdrecordAtipParser.NotHasDisk;
import com.syrobex.tools.lib.cdburning.CdrecordAtipParser.SupportedModes;
import com.syrobex.tools.lib.cdburning.CdrecordMediaInfoParser.DiskStatus;
import com.syrobex.tools.lib.cdburning.CdrecordMediaInfoParser.Identifikation;
import com.syrobex.tools.lib.cdburning.CdrecordMediaInfoParser.MediaInfo;
import com.syrobex.tools.lib.cdburning.CdrecordMediaInfoParser.MediaType;
import com.syrobex.tools.lib.cdburning.CdrecordMediaInfoParser.Revision;
import com.syrobex.tools.lib.cdburning.CdrecordMediaInfoParser.VendorInfo;
import com.syrobex.tools.lib.cdburning.CdrecordPrcapParser.Device;
import com.syrobex.tools.lib.cdburning.CdrecordPrcapParser.DriveProfile;
import com.syrobex.tools.lib.cdburning.CdrecordPrcapParser.MaxWriteSpeed;
import com.syrobex.tools.lib.cdburning.OpticalMedia.OpticalMediaClass;
import com.syrobex.tools.lib.cdburning.OpticalMedia.OpticalMediaType;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Iterator;
import java.util.Vector;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

public class CdrecordOpticalDrive implements AbstractOpticalDrive
{
    /**
     * Always ends with a separator, so an executable name is appended directly, e.g.
     * ".../CViewer/" + "cdrecord.exe".
     */
    private static String PATH_TO_EXES = null;
    private static String CDRECORD = "cdrecord";
    private static String MKISOFS = "mkisofs";

    static {
        // Windows looks in a CViewer directory beside the parent of java.home; other platforms use
        // the working directory. A missing executable is only logged, so the class still loads and
        // later launches fail instead.
        if (PlatformUtilities.isWindows()) {
            CDRECORD = "cdrecord.exe";
            MKISOFS = "mkisofs.exe";
            File javaHome = new File(System.getProperty("java.home"));
            File jdkHome = javaHome.getParentFile();
            File cdburning = new File(jdkHome, "CViewer");
            PATH_TO_EXES = cdburning.getAbsolutePath() + File.separatorChar;
        }
        else {
            PATH_TO_EXES = System.getProperty("user.dir") + File.separatorChar;
        }
        if (!new File(PATH_TO_EXES + CDRECORD).exists()) {
            DebugManager.getDefault().printError(
                    "Executable " + CDRECORD + " does not exist in directory " + PATH_TO_EXES +
                            ". Will not be able to perform CD/DVD burning.");
        }
        if (!new File(PATH_TO_EXES + MKISOFS).exists()) {
            DebugManager.getDefault().printError(
                    "Executable " + MKISOFS + " does not exist in directory " + PATH_TO_EXES +
                            ". Will not be able to perform CD/DVD burning.");
        }
    }

    /**
     * When true, cdrecordBurn adds -dummy (and -driver=dvd_simul on Linux), so cdrecord runs
     * without writing the disk.
     */
    private final boolean      mNoBurn;
    /**
     * Stays null on Windows until detectDriveFeatures reads it from the "Using dev=" line; while
     * null, no dev= argument is passed.
     */
    private String             mDrive; // e.g. 1,0,0
    private final String       mName;
    /**
     * Result of the last detection; eject and any failed detection reset it to EMPTY. burn reads
     * its free space, supported modes and driver flags, so media should be detected before
     * burning.
     */
    private OpticalMedia       mOpticalMedia = OpticalMedia.EMPTY;
    /**
     * Parsed -prcap features, filled once by detectDriveFeatures and set back to null on failure
     * so the next call runs -prcap again.
     */
    private Vector             mDriveFeatures = null;
    private MaxWriteSpeed      mMaxWriteSpeed;
    /**
     * The most recently launched process, cleared when it is waited for or aborted; abort destroys
     * only what is stored here.
     */
    private AtomicReference    mCurrentOperation = new AtomicReference(null);
    /**
     * Set by abort and reset on each new launch, so errors from a process that was killed on
     * purpose are not logged as failures.
     */
    private volatile boolean   mAborted = false;
    /**
     * Spin-lock flag for grabLock/releaseLock; true while a drive operation is running.
     */
    private final AtomicBoolean mIsExecuting = new AtomicBoolean(false);

    /**
     * On Windows the name is only a label and the cdrecord device id is learned later; elsewhere
     * the name is used as the dev= value.
     */
    public CdrecordOpticalDrive(String drive, boolean noBurn)
    {
        mName = drive;
        mNoBurn = noBurn;
        if (!PlatformUtilities.isWindows()) {
            mDrive = mName;
        }
    }

    @Override
    public String
    getName()
    {
        return mName;
    }

    @Override
    public boolean
    isRecorder()
            throws InterruptedException, ExecutionException
    {
        // The first call runs cdrecord -prcap; later calls reuse the cached features.
        return detectIsRecorder();
    }

    @Override
    public OpticalMedia
    getOpticalMediaInDrive()
    {
        // Failures are only logged; detectOpticalMedia sets EMPTY before it runs anything, so a
        // failed detection returns EMPTY.
        try {
            detectOpticalMedia();
        }
        catch (Exception ex) {
            DebugUtilities.printException("Failed to detect optical media in drive.", ex);
        }
        return mOpticalMedia;
    }

    /**
     * eject disk from drive
     */
    @Override
    public void
    eject()
    {
        try {
            grabLock();
            // cdrecordEject returns null when the launch fails on Linux, and then there is nothing
            // to wait for.
            Process ejectProcess = cdrecordEject(mDrive);
            if (ejectProcess != null) {
                waitForExitValue(ejectProcess);
            }
        }
        catch (IOException ex) {
            DebugManager.getDefault().printException("Problem ejecting disk.", ex);
        }
        finally {
            releaseLock();
        }
        // Set after the lock is released and whether or not the eject worked, so the next burn
        // sees no media until detection runs again.
        mOpticalMedia = OpticalMedia.EMPTY;
    }

    /**
     * load disk into drive
     */
    @Override
    public void
    load()
    {
        try {
            grabLock();
            // Unlike eject, this does not change mOpticalMedia; callers must detect the media
            // again after loading.
            Process loadProcess = cdrecordLoad(mDrive);
            if (loadProcess != null) {
                waitForExitValue(loadProcess);
            }
        }
        catch (IOException ex) {
            DebugManager.getDefault().printException("Problem loading disk.", ex);
        }
        finally {
            releaseLock();
        }
    }

    @Override
    public int
    burn(String volume,
         File fileOrDirToIso,
         BurningListener listener,
         int cdrecordGraceTime,
         int userSuppliedWriteSpeedKilo)
            throws IOException
    {
        // A null listener is replaced with one that prints to standard output and never cancels.
        if (listener == null) {
            listener = createStdOutListener();
        }
        try {
            // The lock is held from mkisofs through the end of cdrecord, so other operations spin
            // until the whole burn is finished.
            grabLock();

            // make the iso
            Process mkisofsProcess = mkisofs(volume, fileOrDirToIso, mOpticalMedia);
            // launchProcess returns null on Linux when mkisofs cannot be started.
            if (mkisofsProcess == null) {
                listener.burningFailed("Cannot create disk image.");
                return -1;
            }
            // Reads mkisofs progress from stderr; stdout is drained by the gobbler started in
            // mkisofs, so neither pipe fills and stalls the process.
            MkisofsParser.consume(new InputStreamReader(mkisofsProcess.getErrorStream()), listener, null, 0);
            if (listener.shouldBeCancelled()) {
                // abort destroys the process; the waitForExitValue below still reaps it and clears
                // mCurrentOperation.
                abort();
                // fall through and wait for kill to clean up process resources
            }
            int mkisofsExitValue = waitForExitValue(mkisofsProcess);
            if (mkisofsExitValue != 0 || listener.shouldBeCancelled()) {
                // A non-zero exit caused by an abort is expected, so it is logged only when
                // nothing was aborted.
                if (!mAborted && mkisofsExitValue != 0) {
                    DebugUtilities.printError("mkisofs operation exited with exit value=" + mkisofsExitValue);
                }
                return -1;
            }
            // check that the file is not larger than the capacity of the optical disk
            File isoFile = new File(fileOrDirToIso.getAbsolutePath() + ".iso");
            String size =
                    "File size=" + isoFile.length() + " Available space=" + mOpticalMedia.getFreeMediaSpace();
            // For example, a 800,000,000-byte image against 736,966,656 bytes of free space fails
            // here before cdrecord starts.
            if (isoFile.length() > mOpticalMedia.getFreeMediaSpace()) {
                String errorPrefix = "Data to burn exceeds available space of optical media. ";
                DebugUtilities.printWarning(errorPrefix + size);
                listener.burningFailed(errorPrefix);
                return -1;
            }
            DebugUtilities.printTrace("Starting burn. " + size);

            // burn the iso
            int writeSpeed =
                    (userSuppliedWriteSpeedKilo == 0 && mMaxWriteSpeed != null) ? mMaxWriteSpeed.getSpeed(mOpticalMedia)
                            : userSuppliedWriteSpeedKilo;
            Process cdrecordProcess = cdrecordBurn(isoFile, cdrecordGraceTime, writeSpeed);
            if (cdrecordProcess == null) {
                listener.burningFailed("Cannot burn to disk.");
                return -1;
            }
            // Progress comes from cdrecord's stdout; its stderr goes to the debug log through the
            // gobbler started in cdrecordBurn.
            CdrecordWritingParser.consume(new InputStreamReader(cdrecordProcess.getInputStream()), listener, 0);

            if (listener.shouldBeCancelled()) {
                abort();
                // fall through and wait for the cdrecord process to be stopped
                // then let it cleanup
            }
            // wait for the burn to finish
            int cdrecordExitValue = waitForExitValue(cdrecordProcess);
            // A cancel also ends here as a failure, because the listener still reports
            // cancellation after the abort.
            if (cdrecordExitValue != 0 || listener.shouldBeCancelled()) {
                DebugUtilities.printError("Burning failed, cdrecord exit value=" + cdrecordExitValue);
                listener.burningFailed("Burning failed");
            }
            else {
                listener.burningSuccess();
            }
        }
        finally {
            releaseLock();
        }
        // Reached whenever cdrecord ran; success or failure of the write itself is reported only
        // through the listener.
        return 1;
    }

    @Override
    public synchronized void
    abort()
    {
        // compareAndSet makes sure only one caller destroys a given process; if the process has
        // already finished and been cleared, abort does nothing.
        Process current = (Process)mCurrentOperation.get();
        if (current != null && mCurrentOperation.compareAndSet(current, null)) {
            mAborted = true;
            current.destroy();
        }
    }

    public Process
    mkisofs(String volume, File fileOrDirToIso, OpticalMedia opticalMedia)
            throws IOException
    {
        // Clears a flag left by an earlier abort, so this new run's errors are logged again.
        mAborted = false;
        CommandLauncher mkisofsLauncher = new CommandLauncher("mkisiofs", PATH_TO_EXES + MKISOFS);
        String outputIsoFileName = fileOrDirToIso.getAbsolutePath() + ".iso";
        // Builds "mkisofs -verbose -J -volid <volume> -output <path>.iso <path>"; the source file
        // or directory is the last argument.
        mkisofsLauncher.appendParameter("-verbose");
        mkisofsLauncher.appendParameter("-J"); // include Joliet extensions
        mkisofsLauncher.appendParameter("-volid"); // set volume name
        mkisofsLauncher.appendParameter(volume);
        mkisofsLauncher.appendParameter("-output"); // location of the output ISO file
        mkisofsLauncher.appendParameter(outputIsoFileName);
        mkisofsLauncher.appendParameter(fileOrDirToIso.getAbsolutePath());

        Process mkisoProcess = launchProcess(mkisofsLauncher);
        if (mkisoProcess != null) {
            // Only stdout is drained here; the caller must read stderr, as burn does with
            // MkisofsParser.
            StreamGobbler sg = new StreamGobbler(mkisoProcess.getInputStream(), "stdout", null, true);
            sg.start();
        }
        return mkisoProcess;
    }

    public Process
    cdrecordBurn(File isoFile, int cdrecordGraceTime, int writeSpeedKilo)
            throws IOException
    {
        CommandLauncher cdrecordLauncher = getCdrecordLauncher();
        // With a null mDrive no dev= is added, as appendDrive shows.
        appendDrive(mDrive, cdrecordLauncher);

        // dummy burn: writes to the drive's buffer but doesn't actually burn anything
        if (mNoBurn) {
            if (PlatformUtilities.isLinux()) {
                cdrecordLauncher.appendParameter("-driver=dvd_simul");
            }
            cdrecordLauncher.appendParameter("-dummy");
        }
        // use buffer underrun protection when the media supports it
        if (mOpticalMedia.getDriverFlags().contains("BURNFREE")) {
            cdrecordLauncher.appendParameter("driveropts=burnfree");
        }
        cdrecordLauncher.appendParameter("-verbose");
        cdrecordLauncher.appendParameter("-gracetime");
        cdrecordLauncher.appendParameter(Integer.toString(cdrecordGraceTime));

        ImmutableSet<String> supportedModes = mOpticalMedia.getSupportedModes();
        // Disk-at-once is requested when the media lists either SAO or DAO among its modes.
        if (supportedModes.contains("SAO") || supportedModes.contains("DAO")) {
            cdrecordLauncher.appendParameter("-dao");
        }
        cdrecordLauncher.appendParameter(isoFile.getAbsolutePath());
        Process cdrecordProcess = launchProcess(cdrecordLauncher);
        if (cdrecordProcess != null) {
            // stderr goes to the debug log; stdout is left to the caller for progress parsing.
            StreamGobbler sg = new StreamGobbler(cdrecordProcess.getErrorStream(), "stderr", DebugManager.getDefault(), true);
            sg.start();
        }
        return cdrecordProcess;
    }

    public Process
    cdrecordEject(String drive)
            throws IOException
    {
        DebugUtilities.printTrace("Ejecting optical media");
        CommandLauncher cdrecordLauncher = getCdrecordLauncher();
        cdrecordLauncher.appendParameter("-eject");
        appendDrive(drive, cdrecordLauncher);
        // Like cdrecordBurn, this returns null when the launch fails on Linux.
        Process cdrecordProcess = launchProcess(cdrecordLauncher);
        // Both streams are drained because nothing else reads this process's output.
        if (cdrecordProcess != null) {
            StreamGobbler sg = new StreamGobbler(cdrecordProcess.getInputStream(), "stdout", null, true);
            sg.start();
            sg = new StreamGobbler(cdrecordProcess.getErrorStream(), "stderr", null, true);
            sg.start();
        }
        return cdrecordProcess;
    }

    public Process 
    cdrecordLoad(String drive)
            throws IOException
    {
        DebugUtilities.printTrace("Loading optical media");
        CommandLauncher cdrecordLauncher = getCdrecordLauncher();
        cdrecordLauncher.appendParameter("-load");
        appendDrive(drive, cdrecordLauncher);
        Process cdrecordProcess = launchProcess(cdrecordLauncher);
        if (cdrecordProcess != null) {
            StreamGobbler sg = new StreamGobbler(cdrecordProcess.getInputStream(), "stdout", null, true);
            sg.start();
            sg = new StreamGobbler(cdrecordProcess.getErrorStream(), "stderr", null, true);
            sg.start();
        }
        return cdrecordProcess;
    }

    private Process
    cdrecordMediaInfo(String drive)
            throws IOException
    {
        // stderr goes to the debug log; stdout is left for the -media-info parser in
        // detectOpticalMedia.
        CommandLauncher cdrecordLauncher = getCdrecordLauncher();
        cdrecordLauncher.appendParameter("-media-info");
        appendDrive(drive, cdrecordLauncher);
        Process cdrecordProcess = launchProcess(cdrecordLauncher);
        StreamGobbler sg = new StreamGobbler(cdrecordProcess.getErrorStream(), "stderr", DebugManager.getDefault(), true);
        sg.start();
        return cdrecordProcess;
    }

    private Process
    cdrecordAtip(String drive)
            throws IOException
    {
        // Both streams are left open for CdrecordAtipParser, which reads stdout and stderr.
        CommandLauncher cdrecordLauncher = getCdrecordLauncher();
        cdrecordLauncher.appendParameter("-atip");
        appendDrive(drive, cdrecordLauncher);
        Process cdrecordProcess = launchProcess(cdrecordLauncher);
        return cdrecordProcess;
    }

    private Process
    cdrecordPrcap(String drive)
            throws IOException
    {
        // Both streams are left open for CdrecordPrcapParser.getDriveProfiles, which reads stdout
        // and stderr concurrently.
        CommandLauncher cdrecordLauncher = getCdrecordLauncher();
        cdrecordLauncher.appendParameter("-prcap");
        appendDrive(drive, cdrecordLauncher);
        Process cdrecordProcess = launchProcess(cdrecordLauncher);
        return cdrecordProcess;
    }

    private Process
    launchProcess(CommandLauncher launcher)
            throws IOException
    {
        try {
            Process process = launcher.launchProcess(false);
            // Each successful launch resets mAborted and becomes the process abort would destroy,
            // replacing any earlier one.
            mAborted = false;
            mCurrentOperation.set(process);
            return process;
        }
        catch (java.io.IOException ex) {
            // On Linux a failed launch becomes a logged warning and a null return, so every caller
            // must handle null; other platforms rethrow.
            if (PlatformUtilities.isLinux()) {
                DebugUtilities.printWarning(ex.getMessage());
                return null;
            }
            throw ex;
        }
    }

    private static void appendDrive(String drive, CommandLauncher cmdLauncher) {
        // A null drive adds nothing, so cdrecord is run without a dev= argument.
        if (drive != null) {
            cmdLauncher.appendParameter("dev=" + drive);
        }
    }

    private boolean detectIsRecorder()
            throws InterruptedException, ExecutionException {
        boolean detectedDriveIsARecorder = false;
        // When detection fails with an IOException this returns false without looking at any
        // profile.
        if (detectDriveFeatures()) {
            Vector driveFeatures = mDriveFeatures;
            // Walks the cached features with ValueExtractor.getFeature on the iterator and stops
            // at the first recordable DriveProfile.
            for (Iterator iter = driveFeatures.iterator(); iter.hasNext();) {
                DriveProfile supportedProfile =
                        (DriveProfile)ValueExtractor.getFeature(iter, DriveProfile.class);
                if (supportedProfile.isRecordable()) {
                    detectedDriveIsARecorder = true;
                    break;
                }
            }
        }
        return detectedDriveIsARecorder;
    }

    private boolean
    detectDriveFeatures()
            throws InterruptedException, ExecutionException
    {
        try {
            grabLock();
            // Runs -prcap only while nothing is cached; once features are stored the method just
            // returns true.
            if (mDriveFeatures == null) {
                Process prcapProcess = cdrecordPrcap(mDrive);
                // The parser reads stdout and stderr concurrently, and this must finish before
                // waitForExitValue so the process is not blocked on a full pipe.
                mDriveFeatures = CdrecordPrcapParser.getDriveProfiles(new InputStreamReader(prcapProcess.getInputStream()),
                                                                      new InputStreamReader(prcapProcess.getErrorStream()));
                // A failed -prcap is reported as InterruptedException after clearing the cache, so
                // a later call retries.
                if (waitForExitValue(prcapProcess) != 0) {
                    mDriveFeatures = null;
                    throw new InterruptedException("Cannot detect drive features.");
                }
                else {
                    // Only fills a missing id, e.g. "Using dev=1,0,0." gives "1,0,0"; an id passed
                    // to the constructor is kept.
                    if (mDrive == null) {
                        Device device = (Device)ValueExtractor.getFeature(mDriveFeatures, Device.class);
                        if (device != null) {
                            mDrive = device.getDevice();
                            DebugManager.getDefault().printTrace("Optical drive detected=" + mDrive);
                        }
                    }
                    // Without a parsed maximum, mMaxWriteSpeed keeps its old value (null at
                    // first), and burn then uses the user's speed as is.
                    MaxWriteSpeed maxWriteSpeed = (MaxWriteSpeed)ValueExtractor.getFeature(mDriveFeatures, MaxWriteSpeed.class);
                    if (maxWriteSpeed != null) {
                        mMaxWriteSpeed = maxWriteSpeed;
                        DebugManager.getDefault().printTrace(
                                "Optical drive maximum write speed: CD " + mMaxWriteSpeed.getCDSpeed() + "x DVD " +
                                        mMaxWriteSpeed.getDVDSpeed() + "x BD " + mMaxWriteSpeed.getBDSpeed() + "x");
                    }
                }
            }
        }
        catch (IOException ex) {
            DebugManager.getDefault().printException("Cannot detect drive.", ex);
            mDriveFeatures = null; // so that we try to detect it again
            return false;
        }
        finally {
            releaseLock();
        }
        return true;
    }

    public int
    waitForExitValue(Process process)
    {
        try {
            // An interrupt is ignored here, and the exit value is read straight after.
            process.waitFor();
        }
        catch (InterruptedException ex) {
        }
        // Clears the slot only if it still holds this process, so a newer launch stays abortable.
        mCurrentOperation.compareAndSet(process, null);
        return process.exitValue();
    }

    private void
    detectOpticalMedia()
            throws InterruptedException, ExecutionException
    {
        try {
            grabLock();
            // Reset first, so every early return or exception below leaves EMPTY.
            mOpticalMedia = OpticalMedia.EMPTY;
            Process atipProcess = cdrecordAtip(mDrive);
            Vector atipFeatures = CdrecordAtipParser.parse(new InputStreamReader(atipProcess.getInputStream()),
                                                           new InputStreamReader(atipProcess.getErrorStream()));
            if (waitForExitValue(atipProcess) != 0) {
                // A non-zero -atip exit with a NotHasDisk reporting no disk is traced as an empty
                // or wrong disk; other failures are logged as errors, and neither is logged after
                // an abort.
                NotHasDisk notHasDisk = (NotHasDisk)ValueExtractor.getFeature(atipFeatures, NotHasDisk.class);
                if (!mAborted && (notHasDisk == null || !notHasDisk.noDisk())) {
                    DebugUtilities.printError("cdrecord -atip exited with an error!");
                }
                else if (!mAborted) {
                    DebugUtilities.printTrace("Detected that there is no disk / wrong disk");
                }
                return;
            }
            Process mediaInfoProcess = cdrecordMediaInfo(mDrive);
            // Only stdout is parsed here; stderr is drained by the gobbler started in
            // cdrecordMediaInfo.
            Vector mediaFeatures =
                    ValueExtractor
                            .parse(new InputStreamReader(mediaInfoProcess.getInputStream()),
                                   CdrecordMediaInfoParser.MEDIA_FEATURES);
            if (waitForExitValue(mediaInfoProcess) != 0) {
                DebugUtilities.printError("cdrecord -media-info exited with an error!");
                return;
            }
            // Reached only when both cdrecord runs exited with 0.
            mOpticalMedia = getOpticalMedia(atipFeatures, mediaFeatures);
        }
        catch (IOException ex) {
            DebugManager.getDefault().printException("Cannot detect optical media", ex);
        }
        finally {
            releaseLock();
        }
    }

    public static OpticalMedia
    getOpticalMedia(Vector atipFeatures, Vector mediaFeatures)
    {
        // Logs the drive's vendor, identification and revision from -media-info before deciding on
        // the media.
        displayRecorderInfo(mediaFeatures);

        NotHasDisk notHasDisk = (NotHasDisk)ValueExtractor.getFeature(atipFeatures, NotHasDisk.class);
        // Whenever getFeature yields a NotHasDisk, the media is EMPTY and nothing else is read.
        if (notHasDisk != null) {
            return OpticalMedia.EMPTY;
        }
        DvdBookType dvdBookType = (DvdBookType)ValueExtractor.getFeature(atipFeatures, DvdBookType.class);
        // A DVD book type from ATIP decides the type; otherwise the CD rules in
        // getCdrOpticalMediaType apply.
        if (dvdBookType != null) {
            return createOpticalMedia(atipFeatures, mediaFeatures, OpticalMediaType.get(dvdBookType.getMediaType()));
        }
        else {
            return createOpticalMedia(atipFeatures, mediaFeatures, getCdrOpticalMediaType(atipFeatures, mediaFeatures));
        }
    }

    private static OpticalMediaType
    getCdrOpticalMediaType(Vector atipFeatures, Vector mediaFeatures)
    {
        String mediaType = null;
        // The -media-info type wins; ATIP's erasable flag is used only when -media-info gives no
        // type.
        MediaType cdrecordDiskType = (MediaType)ValueExtractor.getFeature(mediaFeatures, MediaType.class);
        if (cdrecordDiskType == null) {
            CdrIsErasable cdrIsErasable = (CdrIsErasable)ValueExtractor.getFeature(atipFeatures, CdrIsErasable.class);
            if (cdrIsErasable != null && cdrIsErasable.isErasable()) {
                mediaType = OpticalMediaType.CD_RW.getType();
            }
            else {
                // not erasable so it must be a CD-R
                mediaType = OpticalMediaType.CD_R.getType();
            }
        }
        else {
            mediaType = cdrecordDiskType.getMediaType();
        }
        return OpticalMediaType.get(mediaType);
    }

    private static OpticalMedia
    createOpticalMedia(Vector atipFeatures, Vector mediaFeatures, OpticalMediaType type)
    {
        long numberOfBlocks = 0;
        // Defaults used when -media-info has no MediaInfo line.
        int blockSize = 2048;
        boolean isBlank = true;
        boolean mediaIsFormatted = false;

        if (type.getOpticalMediaClass() == OpticalMediaClass.CD) {
            // At 2048-byte blocks this is 736,966,656 bytes; the DVD default below is
            // 4,700,372,992 bytes.
            numberOfBlocks = 359847L; // default to 80 minute cd
        }
        else {
            numberOfBlocks = 2295104L; // default to single layer dvd
        }

        // Block count, formatted state and block size from -media-info replace the defaults.
        MediaInfo mediaInfo = (MediaInfo)ValueExtractor.getFeature(mediaFeatures, MediaInfo.class);
        if (mediaInfo != null) {
            numberOfBlocks = mediaInfo.getNumberOfBlocks();
            mediaIsFormatted = mediaInfo.isFormatted();
            blockSize = mediaInfo.getBlockSize();
        }
        DiskStatus diskStatus = (DiskStatus)ValueExtractor.getFeature(mediaFeatures, DiskStatus.class);
        if (diskStatus != null) {
            // Media is taken as blank unless -media-info reports a disk status.
            isBlank = diskStatus.isBlank();
        }
        CdrecordAtipParser.MediaInfo ati3MediaInfo =
                (CdrecordAtipParser.MediaInfo)ValueExtractor.getFeature(atipFeatures, CdrecordAtipParser.MediaInfo.class);
        // A block size from ATIP overrides the one from -media-info, since it is applied
        // afterwards.
        if (ati3MediaInfo != null) {
            blockSize = ati3MediaInfo.getBlockSize();
        }

        // These supply the mode and flag sets that cdrecordBurn later checks for SAO/DAO and
        // BURNFREE.
        Flags supportedMode = (SupportedModes)ValueExtractor.getFeature(atipFeatures, SupportedModes.class);
        Flags driverFlags = (DriverFlags)ValueExtractor.getFeature(atipFeatures, DriverFlags.class);
        return new OpticalMedia(type,
                                numberOfBlocks,
                                blockSize,
                                isBlank,
                                mediaIsFormatted,
                                supportedMode.get(),
                                driverFlags.get());
    }

    private static void
    displayRecorderInfo(Vector mediaProfile)
    {
        // Fallback text for any field that -media-info did not report; the values are only logged.
        String vendorInfo = "Unknown";
        String identifikation = "Unkown";
        String revision = "Unkown";
        VendorInfo vendor = (VendorInfo)ValueExtractor.getFeature(mediaProfile, VendorInfo.class);
        if (vendor != null) {
            vendorInfo = vendor.getVendorInfo();
        }
        Identifikation ident = (Identifikation)ValueExtractor.getFeature(mediaProfile, Identifikation.class);
        if (ident != null) {
            identifikation = ident.getIdentifikation();
        }
        Revision rev = (Revision)ValueExtractor.getFeature(mediaProfile, Revision.class);
        if (rev != null) {
            revision = rev.getRevision();
        }
        DebugUtilities.printTrace("Optical Drive Info: " + vendorInfo + ", " + identifikation + ", " + revision);
    }

    // busy-waits until no other drive operation is running
    private void
    grabLock()
    {
        // Not reentrant: a thread that already holds the flag and calls another locking method
        // spins forever. Interrupts are ignored and polling continues every 500 ms.
        while(!mIsExecuting.compareAndSet(false, true)) {
            try {
                Thread.currentThread().sleep(500);
            }
            catch (InterruptedException ex) {}
        }
    }

    private void
    releaseLock()
    {
        mIsExecuting.set(false);
    }

    private static CommandLauncher
    getCdrecordLauncher()
    {
        // A fresh launcher per command, so parameters from one run never carry over to the next.
        return new CommandLauncher(CDRECORD, PATH_TO_EXES + CDRECORD);
    }

    public static BurningListener
    createStdOutListener()
    {
        // Console listener used by burn when the caller passes none.
        return new BurningListener()
            {
                @Override
                public void startingToBurn()
                {
                    System.out.println("starting to burn ...");
                }
        
                @Override
                public void progress(String burningLine, double percent)
                {
                    // Prints the percentage first, e.g. "42.0] " followed by the parsed cdrecord
                    // line.
                    System.out.println(percent + "] " + burningLine);
                }
        
                @Override
                public void burningSuccess()
                {
                    System.out.println("burning complete.");
                }
        
                @Override
                public void burningFailed(String error)
                {
                    System.out.println("burning failed: " + error);
                }
        
                @Override
                public boolean shouldBeCancelled()
                {
                    // Never asks for cancellation, so a burn with this listener runs to completion
                    // unless abort is called elsewhere.
                    return false;
                }
            };
    }

}
