/*
 * Holds one manifest entry: an output path, a hash stored in lower case, a type and two sizes.
 * Equality and hashing use path, hash, size and type but leave out size on disk, and
 * UpgraderManifest.removeEntries relies on this matching.
 */
package com.syrobex.upgrader.client.manifest;

public class UpgraderManifestEntry {

	/**
	 * UNKNOWN is what UpgraderManifest assigns when a TYPE value names neither FILE nor PACKAGE.
	 */
	public enum UpgraderManifestEntryType {
		FILE,
		PACKAGE,
		UNKNOWN
	}

	private final String mOutputPath;
	private final String mHash;
	private final UpgraderManifestEntryType mType;
	private final Long mSize;
	private final Long mSizeOnDisk;

	public UpgraderManifestEntry(final String outputPath, final String hash, final UpgraderManifestEntryType entryType,
	                             final Long size, final Long sizeOnDisk) {
		mOutputPath = outputPath;
		// Lower-casing makes hashes that differ only in letter case compare equal. A null hash
		// fails here, which the manifest parser prevents by requiring a hash.
		mHash = hash.toLowerCase();
		mType = entryType;
		mSize = size;
		mSizeOnDisk = sizeOnDisk;
	}

	public String getOutputPath() {
		return mOutputPath;
	}

	public String getHash() {
		return mHash;
	}

	public UpgraderManifestEntryType getType() {
		return mType;
	}

	public Long getSize() {
		return mSize;
	}

	public Long getSizeOnDisk() {
		return mSizeOnDisk;
	}

	@Override
	public String toString() {
		return mOutputPath + "[" + mHash + "] - " + mType;
	}

	@Override
	public int hashCode() {
		// Combines the same four fields that equals compares, so equal entries always share a hash
		// code.
		final int prime = 31;
		int result = 1;
		result = prime * result + ((mHash == null) ? 0 : mHash.hashCode());
		result = prime * result + ((mOutputPath == null) ? 0 : mOutputPath.hashCode());
		result = prime * result + ((mSize == null) ? 0 : mSize.hashCode());
		result = prime * result + ((mType == null) ? 0 : mType.hashCode());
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

		final UpgraderManifestEntry other = (UpgraderManifestEntry) obj;
		if (mHash == null) {
			if (other.mHash != null) {
				return false;
			}
		} else if (!mHash.equals(other.mHash)) {
			return false;
		}

		if (mOutputPath == null) {
			if (other.mOutputPath != null) {
				return false;
			}
		} else if (!mOutputPath.equals(other.mOutputPath)) {
			return false;
		}

		if (mSize == null) {
			if (other.mSize != null) {
				return false;
			}
		} else if (!mSize.equals(other.mSize)) {
			return false;
		}

		if (mType == null) {
			if (other.mType != null) {
				return false;
			}
		} else if (!mType.equals(other.mType)) {
			return false;
		}

		return true;
	}

}
