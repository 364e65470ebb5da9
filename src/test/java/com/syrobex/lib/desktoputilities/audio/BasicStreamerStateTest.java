/*
 * Exercises the audio streamer state on an undoable in-memory buffer. Audio written to the
 * buffer's output stream is seen through the state. push sets the take aside and pop restores it.
 * getUndoStack lists the numbered restore directories newest first.
 */
package com.syrobex.lib.desktoputilities.audio;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.syrobex.lib.desktoputilities.audio.gainprovider.GainProviderUtilities;

import java.io.File;
import java.io.OutputStream;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class BasicStreamerStateTest {

    /** The dictation panel's discard and restore: push puts the take aside, pop brings it back. */
    @Test
    void discardsAndRestoresTheDictation() throws Exception {
        UndoableAudioBufferImpl buffer = new UndoableAudioBufferImpl(new AudioBufferImpl(BasicStreamerState.DEFAULT_AUDIO_FORMAT));
        // The recorder needs a record action, and this one does nothing before recording starts.
        Recorder.RecordAction noAction = new Recorder.RecordAction() {
            public void doPreActivateAction() {
            }
        };
        BasicStreamerState state = new BasicStreamerState(new Player(buffer),
            new Recorder(buffer, noAction, GainProviderUtilities.createDefaultGainProvider()), buffer, null);
        byte[] take = new byte[100];
        for (int i = 0; i < take.length; i++) {
            take[i] = (byte) i;
        }
        OutputStream output = buffer.getOutputStream();
        output.write(take);

        assertTrue(state.hasAudioContent());
        // The copy runs from index 10 up to but not including 13, and since byte i holds i, it
        // reads 10, 11, 12.
        assertArrayEquals(new byte[] {10, 11, 12}, state.getCopyOfAudio(10, 13));
        assertFalse(state.canPop());

        state.push();
        // After push the state shows empty, with length 0 and no content, until pop brings back
        // all 100 bytes.
        assertEquals(0, state.getLength());
        assertFalse(state.hasAudioContent());
        assertTrue(state.canPop());

        state.pop();
        assertEquals(100, state.getLength());
        assertFalse(state.canPop());
        state.close();
        assertTrue(state.isClosed());
    }

    /** The restore directories of a persistent undo stack are found newest first. */
    @Test
    void findsTheUndoStackNewestFirst(@TempDir Path directory) {
        File older = new File(directory.toFile(), "restore0");
        File newer = new File(directory.toFile(), "restore1");
        // restoreX has no number after the base name and is left out, so only two of the three
        // directories are found.
        assertTrue(older.mkdir() && newer.mkdir() && new File(directory.toFile(), "restoreX").mkdir());
        older.setLastModified(1000000L);
        newer.setLastModified(2000000L);

        File[] stack = BasicStreamerState.getUndoStack(new File(directory.toFile(), "restore"));

        assertEquals(2, stack.length);
        assertEquals(newer, stack[0]);
        assertEquals(older, stack[1]);
    }
}
