/*
 * Describes one scanned file without its bytes: an identifier, a MIME type, a name, a size and
 * some descriptive strings. Only the identifier and MIME type are required; the rest may be null,
 * and equals and hashCode treat null as a value that matches only another null. Equality on the
 * identifier is delegated to the ScannedFileId implementation's own equals, for example
 * PacsScannedFileId comparing its two strings.
 */
package com.syrobex.datamodels.scanneddocument;

import com.google.common.base.Preconditions;

public class ScannedFileInfo {

	private final ScannedFileId mFileId;
	private final String mMimeType;
	private final String mFileName;
	private final long mFileSizeBytes;
	private final String mFileDescription;
	private final String mFileSource;
	private final String mFileType;

	public ScannedFileInfo(final ScannedFileId fileId, final String mimeType, final String fileName, final long fileSizeBytes, final String fileDescription,
			final String fileSource, final String fileType) {
		// Only fileId and mimeType are rejected when null. The size is stored as given, with no
		// check for negative values.
		Preconditions.checkNotNull(fileId);
		Preconditions.checkNotNull(mimeType);
		mFileId = fileId;
		mMimeType = mimeType;
		mFileName = fileName;
		mFileSizeBytes = fileSizeBytes;
		mFileDescription = fileDescription;
		mFileSource = fileSource;
		mFileType = fileType;
	}

	public ScannedFileId getFileId() {
		return mFileId;
	}

	public String getMimeType() {
		return mMimeType;
	}

	public String getFileDescription() {
		return mFileDescription;
	}

	public String getFileSource() {
		return mFileSource;
	}

	public String getFileType() {
		return mFileType;
	}

	public long getFileSizeBytes() {
		return mFileSizeBytes;
	}

	public String getFileName() {
		return mFileName;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((mFileDescription == null) ? 0 : mFileDescription.hashCode());
		result = prime * result + ((mFileSource == null) ? 0 : mFileSource.hashCode());
		result = prime * result + ((mFileType == null) ? 0 : mFileType.hashCode());
		result = prime * result + ((mFileId == null) ? 0 : mFileId.hashCode());
		// Folds the 64-bit size into an int by XORing its high and low halves, the same mixing
		// Long.hashCode uses. For example, 4294967297 (high 1, low 1) gives 0.
		result = prime * result + (int) (mFileSizeBytes ^ (mFileSizeBytes >>> 32));
		result = prime * result + ((mFileName == null) ? 0 : mFileName.hashCode());
		result = prime * result + ((mMimeType == null) ? 0 : mMimeType.hashCode());
		return result;
	}

	@Override
	public boolean equals(final Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
		ScannedFileInfo other = (ScannedFileInfo) obj;
		if (mFileDescription == null) {
			if (other.mFileDescription != null) {
				return false;
			}
		} else if (!mFileDescription.equals(other.mFileDescription)) {
			return false;
		}
		if (mFileSource == null) {
			if (other.mFileSource != null) {
				return false;
			}
		} else if (!mFileSource.equals(other.mFileSource)) {
			return false;
		}
		if (mFileType == null) {
			if (other.mFileType != null) {
				return false;
			}
		} else if (!mFileType.equals(other.mFileType)) {
			return false;
		}
		// mFileId can't be null after the constructor check, so this branch always goes on to call
		// mFileId.equals.
		if (mFileId == null) {
			if (other.mFileId != null) {
				return false;
			}
		} else if (!mFileId.equals(other.mFileId)) {
			return false;
		}
		if (mFileSizeBytes != other.mFileSizeBytes) {
			return false;
		}
		if (mFileName == null) {
			if (other.mFileName != null) {
				return false;
			}
		} else if (!mFileName.equals(other.mFileName)) {
			return false;
		}
		if (mMimeType == null) {
			if (other.mMimeType != null) {
				return false;
			}
		} else if (!mMimeType.equals(other.mMimeType)) {
			return false;
		}
		return true;
	}

	@Override
	public String toString() {
		return new StringBuilder()
			.append(ScannedFileInfo.class.getSimpleName()).append(": {")
			.append("filename:[").append(getFileName()).append("]")
			.append(", mimeType:[").append(getMimeType()).append("]")
			.append(", size:[").append(getFileSizeBytes()/1024).append(" kB").append("]")
			.append(", ").append(getFileId())				
			.append("}").toString();
	}
}
