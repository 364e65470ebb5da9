package com.syrobex.lib.desktoputilities.audio;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.Deque;
import java.util.LinkedList;

import javax.sound.sampled.AudioFormat;

/**
 * This implementation keeps a working buffer and a stack of previous buffers.
 * The working buffer gets the audio data written to it.  When {@link #pop()} is called,
 * the working buffer is returned and the previous buffer becomes the working buffer again.
 */
public class UndoableAudioBufferImpl implements AudioBuffer, Undoable {

	/**
	 * Holds earlier working buffers, most recent first; it never holds the working buffer or null,
	 * as push enforces.
	 */
	private final Deque mUndoBuffers;
	private AudioBuffer mWorkingBuffer;


	/**
	 * Create an undoable audio buffer
	 * @param buffer the initial audio buffer.
	 * @throws IllegalArgumentException if the buffer is null.
	 */
	public UndoableAudioBufferImpl(AudioBuffer buffer) {
		if (buffer == null) {
			throw new IllegalArgumentException("Initial audio buffer can not be null");
		}
		mUndoBuffers = new LinkedList();
		mWorkingBuffer = buffer;
	}

	/**
	 * Get the buffer that is being exported to.
	 * @return the buffer that is being exported to.
	 */
	public synchronized AudioBuffer getWorkingBuffer() {
		return mWorkingBuffer;
	}

	/**
	 * Push a new buffer onto the undo stack.
	 * The new buffer becomes the current working buffer.
	 * The current working buffer is moved to the undo queue.
	 * Note that you can only add new buffers, which brings up a very interesting problem
	 * if you send in two undoable buffers, which one should be selected first?
	 * @param buffer the new buffer to have operations performed on it.
	 * @throws IllegalArgumentException if the audio buffer is null or is already set as the currentBuffer or is in the stack already.
	 */
	public synchronized void push(AudioBuffer buffer) {
		if (this == buffer) {
			throw new IllegalArgumentException("Can't push self.");
		}
		if (buffer == null) {
			throw new IllegalArgumentException("Can't push null.");
		}
		// Identity checks keep one buffer from appearing twice, which would make pop restore a
		// buffer that is still in use.
		if (mWorkingBuffer == buffer) {
			throw new IllegalArgumentException("Can't push an new buffer which is already the workingBuffer");
		}
		if (mUndoBuffers.contains(buffer)) {
			throw new IllegalArgumentException("Can't push new workingBuffer which is already in the stack of undo buffers");
		}
		// Order matters: the old working buffer is saved before being replaced, so pop can restore
		// it.
		mUndoBuffers.push(mWorkingBuffer);
		mWorkingBuffer = buffer;
	}

	/**
	 * Remove the current working buffer and restore the previous one as the working buffer.
	 * @return the removed working buffer, or null if there is nothing to undo.
	 */
	public synchronized AudioBuffer pop() {
		// With an empty stack the working buffer stays in place and is never returned, so there is
		// always a current buffer.
		if (mUndoBuffers.isEmpty()) {
			return null;
		}
		AudioBuffer temp = mWorkingBuffer;
		mWorkingBuffer = (AudioBuffer) mUndoBuffers.pop();
		return temp;
	}

	/**
	 * Return the number of elements that can be popped.
	 * @return the number of elements that can be popped.
	 */
	public synchronized int getUndoCount() {
		return mUndoBuffers.size();
	}

	/**
	 * Remove all items from the undo stack.
	 * Makes sure that all potentially, unused resources are freed etc,
	 */
	public synchronized void clearUndo() {
		// Every stacked buffer is cleared before being dropped; the working buffer is kept and
		// left untouched.
		for (AudioBuffer buf : (Deque<AudioBuffer>) mUndoBuffers) {
			buf.clear();
		}
		mUndoBuffers.clear();
	}

	//----------------------------------------------------------
	// Calls that forward through to calls on current workingBuffer
	//----------------------------------------------------------

	/**
	 * Clear the undo stack and then clear the current working buffer.
	 */
	public synchronized void clear() {
		// Undo buffers are cleared first, then the working buffer, leaving an empty stack and an
		// empty current buffer.
		clearUndo();
		mWorkingBuffer.clear();
	}

	public synchronized void copy(byte[] data, int offset, int length) {
		mWorkingBuffer.copy(data, offset, length);
	}

	public synchronized AudioFormat getAudioFormat() {
		return mWorkingBuffer.getAudioFormat();
	}

	public synchronized long getLength() {
		return mWorkingBuffer.getLength();
	}

	public synchronized long getPosition() {
		return mWorkingBuffer.getPosition();
	}

	public synchronized void setPosition(long position) {
		mWorkingBuffer.setPosition(position);
	}

	public synchronized InputStream getInputStream() {
		return mWorkingBuffer.getInputStream();
	}

	public synchronized OutputStream getOutputStream() {
		return mWorkingBuffer.getOutputStream();
	}

    /**
     * Undoable entry point; anything that is not an AudioBuffer fails with ClassCastException.
     */
    public void push(Object element) {
        push((AudioBuffer) element);
    }
}
