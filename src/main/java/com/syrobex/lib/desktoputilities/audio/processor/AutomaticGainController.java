/*
 * Adjusts a gain control from the audio passing through it. Each chunk is converted to 32-bit
 * signed samples, and each sample's magnitude is scaled to [0, 1] and binned as high, medium, low
 * or silence. Chunks that are not wholly silent add to running counters. When the counted bytes
 * fill the analysis window, the shares of each bin decide whether to lower the gain, raise it or
 * leave it, and the counters reset. After a change, the bytes then buffered are skipped, so audio
 * captured at the old gain does not count toward the next window.
 */
package com.syrobex.lib.desktoputilities.audio.processor;

import com.syrobex.lib.desktoputilities.audio.AudioUtilities;
import com.syrobex.lib.desktoputilities.audio.RecorderUtilities;
import com.syrobex.lib.desktoputilities.audio.VolumeControlException;
import com.syrobex.lib.desktoputilities.audio.gaincontrol.GainControl;
import com.syrobex.lib.logging.DebugUtilities;

import javax.sound.sampled.AudioFormat;

public class AutomaticGainController implements AudioProcessor {
	
	/**
	 * Static, so only the first failure across all instances logs a full stack trace; later
	 * failures log a short message.
	 */
	private static boolean mVolumeControlExceptionPrinted = false;
	
	private final GainControl mGainControl;
	
	private final double mHighGainFilter;
	
	private final double mLowGainFilter;
	
	private final double mSilenceFilter;
	
	private final AudioFormat mAudioFormat;
	
	private final AvailableBytesProvider mAvailableBytesProvider;
	
	public int mHighCount = 0;
	
	public int mMediumCount = 0;
	
	public int mLowCount = 0;
	
	public int mSampleCount = 0;
	
	public long mBytesReadSinceLastAnalysis = 0;
	
	/**
	 * Size of the analysis window in bytes, derived from its duration in milliseconds and the
	 * audio format.
	 */
	public long mBytesToReadForAnalysis = 0;
	
	/**
	 * Bytes still to discard after a gain change; each chunk counts it down by its size.
	 */
	public int mBytesToSkip = 0;
	
	private AutomaticGainController(final double pHighGainFilter, final double pLowGainFilter, final double pSilenceFilter, final GainControl pGainControl, final AudioFormat pAudioFormat, final int pMillisecondsToAnalyze,
			final AvailableBytesProvider pAvailableBytesProvider) {
		mHighGainFilter = pHighGainFilter;
		mLowGainFilter = pLowGainFilter;
		mSilenceFilter = pSilenceFilter;
		mGainControl = pGainControl;
		mAudioFormat = pAudioFormat;
		mBytesToReadForAnalysis = AudioUtilities.getBytesForMilliseconds(pMillisecondsToAnalyze, mAudioFormat);
		mAvailableBytesProvider = pAvailableBytesProvider;
		
		DebugUtilities.printDebug("Automatic Gain Controller created with a a high gain threshold of " + mHighGainFilter + " , a low gain threshold of " + mLowGainFilter + " , and a silence threshold of " + mSilenceFilter);
	}
	
	@Override
	public void processAudio(final byte[] pAudioBytes, final int pBytesRead) {
		if (mGainControl == GainControl.NULL_GAIN_CONTROL) {
			return;
		}
		if (pBytesRead <= 0) {
			return;
		}
		
		// Chunks are never split. With 1000 bytes to skip and 400-byte chunks, the counter goes
		// 600, 200, then 0, so all three chunks are dropped whole.
		if (mBytesToSkip > 0) {
			mBytesToSkip = Math.max(mBytesToSkip - pBytesRead, 0);
			return;
		}
		
		countAudio(pBytesRead, AudioUtilities.convertTo32BitSigned(pAudioBytes, mAudioFormat));
		
		adjustGainIfNecessary();
	}
	
	@Override
	public void close() {
		mGainControl.close();
	}
	
	private void resetCounters() {
		mBytesReadSinceLastAnalysis = 0;
		
		mSampleCount = 0;
		mHighCount = 0;
		mMediumCount = 0;
		mLowCount = 0;
	}
	
	@SuppressWarnings("boxing")
	private void countAudio(final int pBytesRead, final int[] pSamples) {
		int max = 0;
		int average = 0;
		int low = 0;
		int silence = 0;
		
		float currentGain = 0;
		
		try {
			currentGain = mGainControl.getCurrentGain();
		} catch (final VolumeControlException vce) {
			handleVolumeControlException(vce);
			// A failed gain read drops the whole chunk, so none of its samples are counted.
			return;
		}
		
		// The floor follows the gain: at gain 0.5 it is 0.125 × 0.5 = 0.0625.
		final double silenceFilter = mSilenceFilter * currentGain;
		
		for (final int sample : pSamples) {
			double sampleValue = sample;
			
			// Normalize the sample's magnitude to the range [0, 1]
			if (sampleValue > 0) {
				sampleValue /= Integer.MAX_VALUE;
			} else {
				// Dividing a negative sample by Integer.MIN_VALUE gives a positive magnitude:
				// -1073741824 gives 0.5, and a zero sample stays at zero.
				sampleValue /= Integer.MIN_VALUE;
			}
			
			// The bins use half-open ranges: high takes [high, ∞), average takes [low, high), low
			// takes [floor, low), and anything below the floor is silence.
			if (sampleValue >= mHighGainFilter) {
				max++;
			} else if (sampleValue < mHighGainFilter && sampleValue >= mLowGainFilter) {
				average++;
			} else if (sampleValue < mLowGainFilter && sampleValue >= silenceFilter) {
				low++;
			} else {
				silence++;
			}
		}
		
		// A chunk of pure silence is left out of the window, and the gain control is asked to
		// restore its last gain.
		if (silence != pSamples.length) {
			mBytesReadSinceLastAnalysis += pBytesRead;
			
			// Silent samples in a mixed chunk are not counted, so the shares are taken of
			// non-silent samples only.
			mSampleCount += pSamples.length - silence;
			mHighCount += max;
			mMediumCount += average;
			mLowCount += low;
		} else {
			DebugUtilities.printDebug("There was only silence, the last gain is being restored. The audio bytes received will not be considered in establishing a sample for gain adjustment.");
			mGainControl.restoreLastGain();
		}
	}
	
	private void handleVolumeControlException(final VolumeControlException pVce) {
		if (!AutomaticGainController.mVolumeControlExceptionPrinted) {
			DebugUtilities.printException("Could not get gain control.", pVce);
		} else {
			DebugUtilities.printDebug("Could not get gain control.");
		}
		
		AutomaticGainController.mVolumeControlExceptionPrinted = true;
	}
	
	@SuppressWarnings("boxing")
	private void adjustGainIfNecessary() {
		// Analysis runs only once the counted bytes reach the window size. Calls made before then
		// just keep accumulating.
		if (mBytesReadSinceLastAnalysis >= mBytesToReadForAnalysis) {
			final double highPercentage = (double) mHighCount / (double) mSampleCount;
			final double averagePercentage = (double) mMediumCount / (double) mSampleCount;
			final double lowPercentage = (double) mLowCount / (double) mSampleCount;
			
			DebugUtilities.printDebug("Looking to adjust the gain, based on " + RecorderUtilities.toPercentageString(highPercentage) + " of the audio being in the max range, " + RecorderUtilities.toPercentageString(averagePercentage)
					+ " in the average range, and " + RecorderUtilities.toPercentageString(lowPercentage) + " in the low range.");
			
			// The counters are cleared before the decision, so each window is judged on its own.
			resetCounters();
			
			// Decreasing comes first. More than 1% high samples lowers the gain by that share, so
			// 12.4% high gives a 12% decrease.
			if (canDecreaseGain(highPercentage)) {
				final int totalPercentage = (int) Math.round(highPercentage * 100);
				DebugUtilities.printDebug("Decided to decrease the gain by " + totalPercentage + "%.");
				mGainControl.decreaseGain(totalPercentage);
				// Bytes already queued in the line were captured at the old gain, so that many are
				// skipped before counting resumes.
				mBytesToSkip = mAvailableBytesProvider.available();
			} else if (canIncreaseGain(lowPercentage, averagePercentage, highPercentage)) {
				final int totalPercentage = Math.max((int) Math.round(lowPercentage * 5), 1);
				DebugUtilities.printDebug("Decided to increase the gain by " + totalPercentage + "%.");
				mGainControl.increaseGain(totalPercentage);
				mBytesToSkip = mAvailableBytesProvider.available();
			} else {
				DebugUtilities.printDebug("Determined that the gain does not need to be increased or decreased. ");
			}
		}
	}
	
	private boolean canDecreaseGain(final double pHighPercentage) {
		final boolean canDecrease = pHighPercentage > 0.01;
		if (!canDecrease) {
			DebugUtilities.printDebug("Not enough bytes in the high range to decrease gain.");
		}
		
		return canDecrease;
	}
	
	private boolean canIncreaseGain(final double pLowPercentage, final double pAveragePercentage, final double pHighPercentage) {
		final boolean enoughLowPercentage = pLowPercentage > pAveragePercentage;
		// This test is for exactly zero. A single high sample therefore blocks an increase, even
		// when it is too few to trigger a decrease.
		final boolean noHighPercentage = pHighPercentage == 0.0;
		
		if (enoughLowPercentage) {
			DebugUtilities.printDebug("Enough bytes in the low range to increase gain.");
			if (!noHighPercentage) {
				DebugUtilities.printDebug("There are bytes in the max range, the gain will not be increased.");
			}
		}
		
		return enoughLowPercentage && noHighPercentage;
	}
	
	public static AudioProcessor buildAutomaticGainController(final double pHighGainFilter, final double pLowGainFilter, final double pSilenceFilter, final GainControl pGainControl, final AudioFormat pAudioFormat, int pMilliSecondsToAnalyze,
			AvailableBytesProvider pAvailableBytesProvider) {
		// The thresholds must strictly descend, high > low > silence, so the bins keep that order.
		// The null gain control is also refused.
		if (pHighGainFilter <= pLowGainFilter) {
			throw new IllegalArgumentException("high gain filter needs to be greater than low gain filter");
		}
		
		if (pLowGainFilter <= pSilenceFilter) {
			throw new IllegalArgumentException("low gain filter needs to be greater than silence filter");
		}
		
		if (pGainControl == GainControl.NULL_GAIN_CONTROL) {
			throw new IllegalArgumentException("gain controller cannot be null");
		}
		
		return new AutomaticGainController(pHighGainFilter, pLowGainFilter, pSilenceFilter, pGainControl, pAudioFormat, pMilliSecondsToAnalyze, pAvailableBytesProvider);
	}
}
