package com.syrobex.lib.desktoputilities.audio;

import FileUtilities.FileOperations;

import StringUtilities.StringCheck;

import java.io.File;

/**
 * undoable backed by data on disk using a restore directory.
 */
public class PersistentUndoable implements Undoable {
	public final BasicStreamerState streamerState;
	
	private final Undoable mUndo;
	private final String mRestoreDirectory;
	/**
	 * The parity of this counter picks which of the two restore directories the next buffer goes
	 * into.
	 */
	private int mRestoreSuffix;
	
	public PersistentUndoable(BasicStreamerState streamerState, Undoable undo, String restoreDirectory) {
		this.streamerState = streamerState;
		this.mRestoreSuffix = 0;
		this.mUndo = undo;
		this.mRestoreDirectory = restoreDirectory;
		computeRestoreSuffixAndCleanup();
	}

	/**
	 * @return a new AudioBuffer stored in the restore directory, alternating between two suffixes
	 * @see Undoable#push
	 */
	public AudioBuffer createAudioBuffer() {
		String rsvd = mRestoreDirectory;
		if (!StringCheck.isStringBlank(mRestoreDirectory)) {
			// A blank restore directory is passed on without a suffix.
			rsvd = mRestoreDirectory + (mRestoreSuffix % 2);
		}
		return BasicStreamerState.createDefaultAudioBuffer(rsvd);
	}

	
	/**
	 * implements Undoable.push
	 * @param audioBuffer
	 * @see Undoable#push
	 */
	public void push(AudioBuffer audioBuffer) {
		mRestoreSuffix++;
		this.mUndo.push(audioBuffer);
	}

	/**
	 * implements Undoable.pop
	 * @return the previously pushed audio buffer
	 * @see Undoable#pop
	 */
	public AudioBuffer pop() {
		mRestoreSuffix--;
		return (AudioBuffer) this.mUndo.pop();
	}

	public int getUndoCount() {
		return this.mUndo.getUndoCount();
	}

	public void clearUndo() {
		this.mUndo.clearUndo();
	}

	private void computeRestoreSuffixAndCleanup() {
		if (StringCheck.isStringBlank(mRestoreDirectory)) {
			return;
		}
		// The first entry is taken as the current stack, and any second entry is deleted.
		File[] directories = BasicStreamerState.getUndoStack(new File(mRestoreDirectory));
		if (directories.length == 0) {
			return;
		}
		//fill in suffix and delete the other version
		int suffix = getUndoSuffix(directories[0]);
		// Starts one past the suffix found on disk, so the next buffer goes into the other
		// directory.
		mRestoreSuffix = suffix + 1;
		if (directories.length > 1) {
			FileOperations.removeDirectory(directories[1]);
		}
	}
	
	private int getUndoSuffix(File directory) {
		// The text after the directory path must be a plain integer, or parseInt throws
		// NumberFormatException.
		String lastDirectoryString = directory.getAbsolutePath().substring(mRestoreDirectory.length());
		return Integer.parseInt(lastDirectoryString);
	}

	public void push(Object audioBuffer) {
		push((AudioBuffer) audioBuffer);
	}
}
