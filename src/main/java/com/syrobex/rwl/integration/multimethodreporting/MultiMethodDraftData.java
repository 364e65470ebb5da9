/*
 * Holds one draft dictation as an immutable value: an optional audio file, optional report text, a
 * template identifier, and three enum tags for draft, audio and report type. Each enum maps to a
 * persistent string through toString and back through lookup. MultiMethodDraftDataUtils uses those
 * strings to write and read the draft's metadata. The three factory methods fix the audio type to
 * the editstream kind and the report type to CDA, and vary only in which of audio and text they
 * set. equals and hashCode cover all six fields, with nulls included.
 */
package com.syrobex.rwl.integration.multimethodreporting;

import com.google.common.collect.Maps;
import com.syrobex.rwl.dictation.draft.DraftData;

import java.io.File;
import java.io.Serializable;
import java.text.ParseException;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class MultiMethodDraftData implements DraftData, Serializable {
	public enum AudioType {
		WAV("wav"), MMODAL_EDITSTREAM("M*ModalEditStream");
		private final String mPersistentString;
		/**
		 * Raw map from persistent string to constant, so lookup must cast; it is filled once by
		 * the static block below, after all constants exist.
		 */
		private static final Map LOOKUP = Maps.newHashMap();
		static {
			// Keys are the toString values, so lookup accepts "wav" but not "WAV" or "WAV ".
			for (AudioType type : values()) {
				LOOKUP.put(type.toString(), type);
			}
		}
		private AudioType(String value) {
			this.mPersistentString = value;
		}
		@Override
		public String toString() {
			return this.mPersistentString;
		}
		/**
		 * Exact, case-sensitive match; null or any unknown string throws ParseException with
		 * offset 0, which is how restoreDraftData rejects a missing or bad AudioType entry.
		 */
		public static AudioType lookup(String persistentString) throws ParseException {
			if (LOOKUP.containsKey(persistentString)) {
				return (AudioType) LOOKUP.get(persistentString);
			}
			throw new ParseException("AudioType[" + persistentString + "] is unsupported", 0);
		}
	};

	public enum ReportType {
		HTML("html"), CDA("cda");
		private final String mPersistentString;
		/**
		 * Same persistent-string table as AudioType, keyed by "html" and "cda".
		 */
		private static final Map LOOKUP = Maps.newHashMap();
		static {
			for (ReportType type : values()) {
				LOOKUP.put(type.toString(), type);
			}
		}
		private ReportType(String persistentString) {
			this.mPersistentString = persistentString;
		}
		@Override
		public String toString() {
			return this.mPersistentString;
		}
		/**
		 * Unknown or null strings throw ParseException, as in AudioType.lookup.
		 */
		public static ReportType lookup(String persistentString) throws ParseException {
			if (LOOKUP.containsKey(persistentString)) {
				return (ReportType) LOOKUP.get(persistentString);
			}
			throw new ParseException("ReportType[" + persistentString + "] is unsupported", 0);
		}
	};

	public enum DraftType {
		LIVE_DRAFT("Live"), INTERACTIVE_DRAFT("Interactive"), INTERACTIVE_LIVE_BYPASS_DRAFT(
				"InteractiveLiveBypass");
		private final String mPersistentString;
		/**
		 * Keyed by "Live", "Interactive" and "InteractiveLiveBypass"; these strings are what the
		 * metadata stores, not the enum names.
		 */
		private static final Map LOOKUP = Maps.newHashMap();
		static {
			for (DraftType type : values()) {
				LOOKUP.put(type.toString(), type);
			}
		}
		private DraftType(String persistentString) {
			this.mPersistentString = persistentString;
		}
		@Override
		public String toString() {
			return this.mPersistentString;
		}
		public static DraftType lookup(String persistentString) throws ParseException {
			if (LOOKUP.containsKey(persistentString)) {
				return (DraftType) LOOKUP.get(persistentString);
			}
			throw new ParseException("DraftType[" + persistentString + "] is unsupported", 0);
		}
	};

	/**
	 * Null when the draft carries no audio; hasAudio tests only this reference.
	 */
	private final File mSoundData;
	private final String mReportText;
	private final String mTemplateIdentifier;
	private final DraftType mDraftType;
	private final AudioType mAudioType;
	private final ReportType mReportType;

	/**
	 * No argument is checked, so any field may be null; getMetadata later needs the three enum
	 * fields to be non-null.
	 */
	public MultiMethodDraftData(File soundData, AudioType audioType, String reportText,
			ReportType reportType, String templateIdentifier, DraftType draftType) {
		this.mReportText = reportText;
		this.mSoundData = soundData;
		this.mTemplateIdentifier = templateIdentifier;
		this.mDraftType = draftType;
		this.mAudioType = audioType;
		this.mReportType = reportType;
	}

	/**
	 * A live draft has no report text, so hasReportText is false and no ReportContent key is
	 * written.
	 */
	public static MultiMethodDraftData buildMMRLiveDraftData(File soundData, String templateIdentifier) {
		return new MultiMethodDraftData(soundData, AudioType.MMODAL_EDITSTREAM, null,
				ReportType.CDA, templateIdentifier, DraftType.LIVE_DRAFT);
	}

	public static MultiMethodDraftData buildMMRInteractiveDraftData(File soundData, String reportText,
			String templateIdentifier) {
		return new MultiMethodDraftData(soundData, AudioType.MMODAL_EDITSTREAM, reportText,
				ReportType.CDA, templateIdentifier, DraftType.INTERACTIVE_DRAFT);
	}

	public static MultiMethodDraftData buildMMRInteractiveLiveBypassDraftData(String reportText,
			String templateIdentifier) {
		// A bypass draft has no audio file, so hasAudio is false and no audio entry goes into the
		// archive.
		return new MultiMethodDraftData(null, AudioType.MMODAL_EDITSTREAM, reportText,
				ReportType.CDA, templateIdentifier, DraftType.INTERACTIVE_LIVE_BYPASS_DRAFT);
	}

	public String getReportText() {
		return this.mReportText;
	}

	public File getSoundData() {
		return this.mSoundData;
	}

	public String getTemplateIdentifier() {
		return this.mTemplateIdentifier;
	}

	public DraftType getDraftType() {
		return this.mDraftType;
	}

	public AudioType getAudioType() {
		return this.mAudioType;
	}

	public ReportType getReportType() {
		return this.mReportType;
	}

	/**
	 * Checks the reference only; the file may still be absent on disk.
	 */
	public boolean hasAudio() {
		return this.mSoundData != null;
	}

	/**
	 * Blank counts as absent, so a template id of "  " is treated like null and left out of the
	 * metadata.
	 */
	public boolean hasTemplateId() {
		return !StringUtils.isBlank(getTemplateIdentifier());
	}

	public boolean hasReportText() {
		return !StringUtils.isBlank(getReportText());
	}

	public String toString() {
		return MultiMethodDraftDataUtils.toString(this);
	}

	/**
	 * Uses the same six fields as equals, so equal drafts hash equally; enum hashes are
	 * identity-based within one run.
	 */
	public int hashCode() {
		int result = 1;
		result = 31 * result + (this.mAudioType == null ? 0 : this.mAudioType.hashCode());
		result = 31 * result + (this.mDraftType == null ? 0 : this.mDraftType.hashCode());
		result = 31 * result + (this.mReportText == null ? 0 : this.mReportText.hashCode());
		result = 31 * result + (this.mReportType == null ? 0 : this.mReportType.hashCode());
		result = 31 * result + (this.mSoundData == null ? 0 : this.mSoundData.hashCode());
		result = 31 * result + (this.mTemplateIdentifier == null ? 0 : this.mTemplateIdentifier.hashCode());
		return result;
	}

	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		MultiMethodDraftData other = (MultiMethodDraftData) obj;
		// Enum fields are compared by identity, which is exact for enum constants.
		if (this.mAudioType != other.mAudioType)
			return false;
		if (this.mDraftType != other.mDraftType)
			return false;
		if (this.mReportText == null) {
			if (other.mReportText != null)
				return false;
		} else if (!this.mReportText.equals(other.mReportText)) {
			return false;
		}
		if (this.mReportType != other.mReportType)
			return false;
		// File equality compares abstract paths, not the file contents.
		if (this.mSoundData == null) {
			if (other.mSoundData != null)
				return false;
		} else if (!this.mSoundData.equals(other.mSoundData)) {
			return false;
		}
		if (this.mTemplateIdentifier == null) {
			if (other.mTemplateIdentifier != null)
				return false;
		} else if (!this.mTemplateIdentifier.equals(other.mTemplateIdentifier)) {
			return false;
		}
		return true;
	}
}
