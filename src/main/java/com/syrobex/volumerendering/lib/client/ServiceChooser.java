/*
 * Chooses between the local and a remote volume rendering service for one session, using
 * configuration flags and checks of workstation memory, CPU count and, on 32-bit Windows, volume
 * size. CPU count and the 32-bit Windows flag are static fields, probed on construction while the
 * CPU count is still zero; the static setters can override them, and physical memory is known only
 * through setPhysicalMemoryInBytes. Each construction logs the resulting configuration.
 * useLocalVrs checks the always-local flag first, then the capability checks when remote use is
 * allowed, then the always-remote flag.
 */
package com.syrobex.volumerendering.lib.client;

import com.syrobex.tools.lib.PlatformUtilities;
import com.syrobex.volumerendering.lib.logging.Logger;
import com.syrobex.volumerendering.lib.logging.Message;

import java.lang.management.ManagementFactory;

/**
 * Decides if the local or a remote volume rendering service (VRS) will be used to render the volume.
 *
 * <p>When a remote VRS may be used and the workstation hardware is not capable of local rendering,
 * the remote VRS is used.
 */
public class ServiceChooser {
    /**
     * Log messages issued by the chooser; each wraps a Message built from a type, a description
     * with numbered placeholders and parameter names.
     */
    public enum ChooserMessage implements Message.MessageEnum {
        VOLUME_TOO_LARGE_FOR_32BIT(Message.Type.INFO,
                                   " PACS session {1} requires a volume for series {2} that is too large "
                                   + "({3}MB) for 32bit Windows.",
                                   "sessionId", "seriesInstanceId"),
        CONFIGURATION(Message.Type.ALWAYS,
                      "PACS session {1} VRS choosing configuration:\n"
                      + "    - can use a remote VRS: {2}\n"
                      + "    - will always use the local VRS: {3}\n"
                      + "    - will always use the remote VRS: {4}\n"
                      + "    - The workstation hardware capability for local volume rendering:\n"
                      + "         - meets minimum amount of physical memory: {5} size={6} bytes\n"
                      + "         - meets minimum number of cpus: {7} num={8}    ",
                      "sessionId", "canUseRemoteVrs", "alwaysUseLocalVrs", "alwaysUseRemoteVrs",
                      "hasMinimumPhysicalMemory", "physicalMemory",
                      "hasMinimumCpuCores", "numCpus");

        private final Message mMessage;

        private ChooserMessage(Message.Type type, String description, String... parameterNames) {
            mMessage = new Message(type, description, parameterNames);
        }

        @Override
        public Message getMessage() {
            return mMessage;
        }
    }

    public static final int MINIMUM_CPU_CORES = 4;

    public static final long MINIMUM_PHYSICAL_MEMORY_IN_MB = 2048;
    /**
     * Physical memory in bytes, shared by all instances; 0 means unknown and lets
     * hasMinimumPhysicalMemory pass.
     */
    private static long mPhysicalMemory = 0;

    public static final long MAXIMUM_VOLUME_SIZE_FOR_32BIT_IN_MB = 250;

    /**
     * Shared by all instances; 0 is the signal for the constructor to probe the platform.
     */
    private static int mNumCpus = 0;

    private static boolean mIsWindows32 = false;

    private final int mMinimumCpus;
    private final long mMinimumPhysicalMemory;
    private final SessionIdProvider mSessionIdProvider;
    private final long mMaximumVolumeSizeFor32bit;
    private final boolean mCanUseRemoteVrs;
    private final boolean mAlwaysUseLocalVrs;
    private final boolean mAlwaysUseRemoteVrs;

    public ServiceChooser(SessionIdProvider sessionIdProvider, boolean canUseRemoteVrs,
                          int minimumCpus, long minimumPhysicalMemoryInMb, long maximumVolumeSizeFor32bitInMb,
                          boolean alwaysUseLocalVrs, boolean alwaysUseRemoteVrs) {
        // Probing happens only while the count is zero, so calling setNumberOfCpus(8) before
        // construction skips it and also keeps any value set through setIsWindows32.
        if (mNumCpus == 0) {
            mNumCpus = ManagementFactory.getOperatingSystemMXBean().getAvailableProcessors();
            mIsWindows32 = PlatformUtilities.isWindows32();
        }

        mSessionIdProvider = sessionIdProvider;
        mCanUseRemoteVrs = canUseRemoteVrs;
        mMinimumCpus = minimumCpus;
        // Both limits are held in bytes; the defaults give 2048 * 1024 * 1024 = 2,147,483,648 and
        // 250 * 1024 * 1024 = 262,144,000.
        mMinimumPhysicalMemory = minimumPhysicalMemoryInMb * 1024 * 1024;
        mMaximumVolumeSizeFor32bit = maximumVolumeSizeFor32bitInMb * 1024 * 1024;
        mAlwaysUseLocalVrs = alwaysUseLocalVrs;
        mAlwaysUseRemoteVrs = alwaysUseRemoteVrs;
        // Must follow the field assignments, because the capability checks logged here read the
        // minimums set above.
        Logger.getGlobalLogger().log("c09cddaa-24fc-4523-b00d-84f678b930c1", ChooserMessage.CONFIGURATION,
                                     mSessionIdProvider.getSessionId(),
                                     Boolean.toString(canUseRemoteVrs), Boolean.toString(alwaysUseLocalVrs),
                                     Boolean.toString(alwaysUseRemoteVrs), Boolean.toString(hasMinimumPhysicalMemory()),
                                     Long.toString(mPhysicalMemory), Boolean.toString(hasMinimumCpuCores()),
                                     Integer.toString(mNumCpus));
    }

    public ServiceChooser(SessionIdProvider sessionIdProvider, boolean canUseRemoteVrs,
                          boolean alwaysUseLocalVrs, boolean alwaysUseRemoteVrs) {
        this(sessionIdProvider, canUseRemoteVrs, MINIMUM_CPU_CORES, MINIMUM_PHYSICAL_MEMORY_IN_MB,
             MAXIMUM_VOLUME_SIZE_FOR_32BIT_IN_MB, alwaysUseLocalVrs, alwaysUseRemoteVrs);
    }

    public static void setPhysicalMemoryInBytes(long physicalMemory) {
        mPhysicalMemory = physicalMemory;
    }

    public boolean alwaysUseLocalVrs() {
        return mAlwaysUseLocalVrs;
    }

    /**
     * Always-local wins even when always-remote is also set; otherwise an allowed remote service
     * is chosen for an incapable workstation, and the remaining case returns false only if
     * always-remote is set, even when remote use is not allowed.
     */
    public boolean useLocalVrs(VolumeSourceDataset volumeSource) {
        if (mAlwaysUseLocalVrs) {
            return true;
        }

        if (mCanUseRemoteVrs && workstationIsNotCapable(volumeSource)) {
            return false;
        }

        return !mAlwaysUseRemoteVrs;
    }

    /**
     * Depends only on the flags, not on workstation capability.
     */
    public boolean useRemoteVrs() {
        return !mAlwaysUseLocalVrs && mCanUseRemoteVrs;
    }

    /**
     * The checks short-circuit, so the volume-size check and its log entry run only when memory
     * and CPU checks both pass.
     */
    public boolean workstationIsNotCapable(VolumeSourceDataset volumeSource) {
        return !hasMinimumPhysicalMemory() || !hasMinimumCpuCores()
               || !volumeSizeMeetsMemoryRequirements(volumeSource);
    }

    public boolean volumeSizeMeetsMemoryRequirements(VolumeSourceDataset volumeSource) {
        // A missing volume source counts as fitting.
        if (volumeSource == null) {
            return true;
        }

        long volumeSize = volumeSource.getVolumeSizeInBytes();
        // The limit is strict: a volume exactly at it passes, while a 300 MB volume (314,572,800 >
        // 262,144,000 bytes with the default) fails and is logged as 300.
        if (mIsWindows32 && volumeSize > mMaximumVolumeSizeFor32bit) {
            long volumeSizeMB = volumeSize / (1024 * 1024);
            Logger.getGlobalLogger().log("893866f4-8c22-401d-82db-cf6d6e04de51",
                                         ChooserMessage.VOLUME_TOO_LARGE_FOR_32BIT,
                                         mSessionIdProvider.getSessionId(), volumeSource.getInstanceUid(),
                                         Long.toString(volumeSizeMB));
            return false;
        }

        return true;
    }

    public boolean hasMinimumPhysicalMemory() {
        // Unknown memory (0) is treated as sufficient.
        return (mPhysicalMemory == 0 || mPhysicalMemory >= mMinimumPhysicalMemory);
    }

    public boolean hasMinimumCpuCores() {
        return mNumCpus >= mMinimumCpus;
    }

    /**
     * Affects every instance, since the count is static and read on each check.
     */
    public static void setNumberOfCpus(int numCpus) {
        mNumCpus = numCpus;
    }

    public static void setIsWindows32(final boolean isWindows32) {
        mIsWindows32 = isWindows32;
    }

    public interface SessionIdProvider {
        String getSessionId();
    }
}
