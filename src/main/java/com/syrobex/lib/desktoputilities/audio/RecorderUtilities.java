package com.syrobex.lib.desktoputilities.audio;

import com.syrobex.lib.desktoputilities.audio.gaincontrol.GainControl;
import com.syrobex.lib.desktoputilities.audio.gaincontrol.GainControlException;
import com.syrobex.lib.desktoputilities.audio.gaincontrol.GainControllers;
import com.syrobex.lib.desktoputilities.audio.gainprovider.GainProvider;
import com.syrobex.lib.desktoputilities.audio.processor.AudioProcessor;
import com.syrobex.lib.desktoputilities.audio.processor.AudioProcessors;
import com.syrobex.lib.logging.DebugManager;
import com.syrobex.lib.logging.DebugUtilities;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.BooleanControl;
import javax.sound.sampled.Control;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.FloatControl;
import javax.sound.sampled.Line;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.Mixer;
import javax.sound.sampled.Port;
import javax.sound.sampled.TargetDataLine;

/**
 * Util class for finding recording mixers.
 *
 */
public class RecorderUtilities {

    private static final AudioSystemWrapper DEFAULT_AUDIO_SYSTEM = new AudioSystemWrapper() {
        @Override
        public Mixer getMixer(Mixer.Info info) {
            return AudioSystem.getMixer(info);
        }

        @Override
        public Mixer.Info[] getMixerInfo() {
            return AudioSystem.getMixerInfo();
        }
    };

    /** Debugging printer, only prints when text display debugging is on */
    public static final Printer DEBUG_PRINTER = new Printer() {
        @Override
        public void print(String text) {
            DebugManager.getDefault().printDebug(text);
        }
    };

    /** Debugging printer, always prints out */
    private static final Printer TRACE_PRINTER = new Printer() {
        @Override
        public void print(String text) {
            DebugManager.getDefault().printTrace(text);
        }
    };

    private static final String AUDIO_CONTROL_MICROPHONE = "Audio Control Microph";

    private static final String USB = "USB";

    private static final String SPEECH_MIKE = "SpeechM";

    private static final String OLYMPUS_MIC = "Microphone Control (DR)";

    private static boolean mHasPrinted = false;

    /**
     * Searches for the default microphone output port in the list of microphones.
     *
     * @return microphone mixer, or null if could not determine
     */
    public static Mixer findPortMixer(List microphones) {
        Printer printer = RecorderUtilities.TRACE_PRINTER;

        List portMixers = new LinkedList();

        // Walks the caller's list in order, so when several port mixers qualify, the earliest one
        // in that list wins.
        for (Iterator itr = microphones.iterator(); itr.hasNext();) {
            Mixer mixer = (Mixer) itr.next();
            if (isPortMixer(mixer)) {
                portMixers.add(mixer);
            }
        }

        // An empty or port-less list gives null rather than an exception; callers must check it
        // before use.
        if (portMixers.size() == 0) {
            printer.print("Could not find port mixer - can't unmute or adjust the volume.");
            return null;
        }

        if (portMixers.size() == 1) {
            printer.print("Using port mixer: " + ((Mixer) portMixers.get(0)).getMixerInfo());
            return (Mixer) portMixers.get(0);
        }

        // More than one port found - look for one whose name contains
        // 'microphone'
        for (Iterator itr = portMixers.iterator(); itr.hasNext();) {
            Mixer mixer = (Mixer) itr.next();
            // The name is upper-cased so the "MICROPHONE" match ignores case.
            String name = mixer.getMixerInfo().getName().toUpperCase();
            if (name.contains("MICROPHONE")) {
                return mixer;
            }
        }

        // more than one port found - use the 'first' one as a default
        printer.print("Using port mixer: " + ((Mixer) portMixers.get(0)).getMixerInfo());
        return (Mixer) portMixers.get(0);
    }

    /**
     * Find the line used to record from a microphone port
     *
     * @throws GainControlException
     *             if an error occurs while finding the gain control
     */
    public static Line findMicrophoneGainControlLine() throws GainControlException {
        // determine the mixers that are important
        List mixers = findSupportedRecordableMixers();

        // May be null; the null check below then falls through to the final exception.
        Mixer portMixer = findPortMixer(mixers);
        DebugUtilities.printDebug("Looking for a target line on the port mixer: " + portMixer);

        try {
            if (portMixer != null) {
                Line targetLine = findSupportedMicControl(portMixer);
                DebugUtilities.printDebug("Opening the chosen target line " + targetLine.getLineInfo());
                // The line is opened before the control check because some controls can only be
                // queried on an open line; on success it is returned still open, so the caller
                // owns closing it.
                targetLine.open();
                if (targetLine.isControlSupported(FloatControl.Type.VOLUME)) {
                    return targetLine;
                }
            }
        } catch (LineUnavailableException e) {
            // Keeps the LineUnavailableException as the cause; the fallthrough below has none.
            throw new GainControlException("Could not find a Microphone gain control.", e);
        }

        throw new GainControlException("Could not find a Microphone gain control.");
    }

    /**
     * Attemps to adjust the volume level on the mic mixer so that it is set at
     * least at the given minimum value between 0 and 1.
     *
     * @param micMixer
     *            mic mixer, could be from
     *            findSupportedRecordableMixers().get(0) or a simple mic mixer
     *            retrieved from the system (your choice)
     * @param minimum
     *            minimum acceptable microphone volume on a scale from 0 to 1;
     *            actual voltage can be higher
     * @throws LineUnavailableException
     *             if a target line couldn't be found
     * @throws VolumeControlException
     *             if a problem occurs while setting a minimum volume
     */
    public static void ensureMinimumVolume(Mixer micMixer, float minimum) throws LineUnavailableException,
            VolumeControlException {
        Printer printer = RecorderUtilities.TRACE_PRINTER;

        // Declared outside the try so the finally block can close it even if open() or a control
        // call throws.
        Line targetLine = null;
        try {
            // Throws LineUnavailableException straight to the caller; only
            // IllegalArgumentException is caught below.
            targetLine = findSupportedMicControl(micMixer);
            targetLine.open();

            // adjust the volume
            if (targetLine.isControlSupported(FloatControl.Type.VOLUME)) {
                DebugUtilities.printDebug("Ensuring that microphone volume is at least at " + minimum
                        + " on targetLine " + targetLine.getLineInfo());
                VolumeController controller = createVolumeController(targetLine);
                controller.ensureMinimumRecordingVolume(minimum);
            } else {
                printer.print("Can't adjust volume, volume control is not supported.");
            }

            // adjust the mute
            if (targetLine.isControlSupported(BooleanControl.Type.MUTE)) {
                BooleanControl mute = (BooleanControl) targetLine.getControl(BooleanControl.Type.MUTE);
                if (mute.getValue()) {
                    printer.print("Mute was enabled, disabling mute.");
                    mute.setValue(false);
                }
            } else {
                printer.print("Can't adjust mute, mute control is not supported.");
            }
        } catch (IllegalArgumentException e) {
            printer.print("Can't unmute or adjust the volume despite the fact that they claim we can: " + e);
            DebugUtilities.printException("Can't adjust the volume or mute:", e);
        } finally {
            if (targetLine != null) {
                try {
                    // Any exception from close is ignored so it cannot replace an exception
                    // already thrown from the try block.
                    targetLine.close();
                } catch (Exception ignored) {
                    // superfluous close, no point in throwing out an exception
                }
            }
        }
    }

    /** Prints details about the mixer to printer */
    public static void printOutMixerDetails(Mixer mixer, Printer printer) {
        printer.print("Mixer: " + toStringMixerInfo(mixer.getMixerInfo()));
        printer.print("  Target lines: ");
        printMixerLines(mixer, mixer.getTargetLineInfo(), printer);
        printer.print("  Source lines: ");
        printMixerLines(mixer, mixer.getSourceLineInfo(), printer);
    }

    /**
     * Returns all of the mixers that are suitable to recording audio sorted by
     * priority
     */
    public static List findSupportedRecordableMixers() {
        return findRecordableSupportedMicMixersInternal(DEFAULT_AUDIO_SYSTEM);
    }

    /** Finds a mixer which is capable of recording, or null if none available */
    public static Mixer findFirstRecordingMixer(List mixers) {
        // Mixers are checked in list order, so priority ordering from
        // findSupportedRecordableMixers decides which one is returned.
        for (Iterator i = mixers.iterator(); i.hasNext();) {
            Mixer mixer = (Mixer) i.next();
            Line.Info[] lines = mixer.getTargetLineInfo();
            for (int j = 0; j < lines.length; j++) {
                // Only a DataLine.Info target counts as recordable; Port.Info targets alone do
                // not.
                if (lines[j] instanceof DataLine.Info) {
                    return mixer;
                }
            }
        }

        return null;
    }

    /** Prints out (just once!) all the mixers in the system. */
    public static synchronized void printOutAllMixersOnce() {
        // Synchronized with the flag, so concurrent callers dump the mixers only once per class
        // load.
        if (mHasPrinted) {
            return;
        }

        mHasPrinted = true;
        printOutAllMixersAndLines();
    }

    /**
     * Attemps to adjust the volume level on the microphone port mixer so that
     * it is set at least at the given minimum volume.
     *
     * <p>
     * See ensureMinimumVolume(Mixer, float) for implementation details.
     *
     * @param minimum
     *            minimum acceptable microphone volume on a scale from 0 to 1;
     *            actual voltage can be higher
     * @throws LineUnavailableException
     *             if a target line couldn't be found
     * @throws NoPortMixerFoundException
     *             if there is no port mixer on the mixers available in this
     *             system
     * @throws VolumeControlException
     */
    public static void ensureMinimumVolume(float minimum) throws LineUnavailableException, NoPortMixerFoundException,
            VolumeControlException {
        // determine the mixers that are important
        List mixers = findSupportedRecordableMixers();

        // get the port mixer
        Mixer portMixer = findPortMixer(mixers);

        // A missing port mixer becomes a checked exception here, unlike
        // findMicrophoneGainControlLine which throws GainControlException.
        if (portMixer == null) {
            throw new NoPortMixerFoundException("Unable to find a suitable port mixer");
        }

        ensureMinimumVolume(portMixer, minimum);
    }

    /**
     * Creates input stream from the current mic volume using automatic gain
     * control
     */
    public static AudioInputStream createAudioInputStream(final TargetDataLine micLine, GainProvider gainProvider) {
        try {
            GainControl control = GainControllers.buildAndInitializeGainControl(gainProvider);
            // NULL_GAIN_CONTROL means no gain control could be built, so the plain stream below is
            // used instead.
            if (control != GainControl.NULL_GAIN_CONTROL) {
                AudioProcessor processor = AudioProcessors.createAutomaticGainController(control, micLine);
                return new ProcessingAudioInputStream(micLine, processor);
            }
        } catch (GainControlException e) {
            DebugUtilities.printException("Cannot build an automatic gain controlled audio input stream since, "
                    + e.getMessage(), e);
        }
        return new AudioInputStream(micLine);
    }

    /** Returns a percentage based on the value < 1 and >= 0 */
    public static String toPercentageString(double percentValue) {
        // Truncates toward zero, e.g. 0.999 gives "99%" and 0.5 gives "50%".
        int percent = (int) (percentValue * 100);
        return percent + "%";
    }

    /**
     * Returns an ordered list of microphones, in priority order. The head of
     * the list contains the microphone most likely to be used for recording.
     * <p>
     * This implementation: if (we find a Speech Mike) return it; if (we find an
     * Olympus microphone) return it; if (we find an Audio Control microphone)
     * return it; if (we find any USB microphone) return it.
     * <p>
     * Note that multiple microphones of the same type are possible e.g. there
     * are thumbnail microphones as well as ambient and dictate microphones from
     * Olympus.
     *
     * @return list of microphones. Returns an empty list if none are found.
     */
    public static List findRecordableSupportedMicMixersInternal(AudioSystemWrapper audioSystem) {
        // The first family with any match wins; later families are never searched, so one SpeechM
        // match hides all USB mixers.
        List specialMixers = findMixersInternal(SPEECH_MIKE, audioSystem);
        if (specialMixers.isEmpty()) {
            specialMixers = findMixersInternal(OLYMPUS_MIC, audioSystem);
        }
        if (specialMixers.isEmpty()) {
            specialMixers = findMixersInternal(AUDIO_CONTROL_MICROPHONE, audioSystem);
        }
        // The "USB" match is a substring over description, vendor and name, so any mixer
        // mentioning USB qualifies.
        if (specialMixers.isEmpty()) {
            specialMixers = findMixersInternal(USB, audioSystem);
        }

        return specialMixers;
    }

    private static void printOutAllMixersAndLines() {
        Printer printer = RecorderUtilities.TRACE_PRINTER;
        AudioSystemWrapper audioSystem = DEFAULT_AUDIO_SYSTEM;

        printer.print("=============== Dumping all mixers =============");
        javax.sound.sampled.Mixer.Info[] mixerInfos = audioSystem.getMixerInfo();
        for (int i = 0; i < mixerInfos.length; i++) {
            printOutMixerDetails(audioSystem.getMixer(mixerInfos[i]), printer);
        }
        printer.print("=============== End of all mixers =============");
    }

    private static boolean isPortMixer(Mixer mixer) {
        // Looks for any Port.Info target line; one is enough to call the mixer a port mixer.
        for (int j = 0, lines2 = mixer.getTargetLineInfo().length; j < lines2; j++) {
            if (mixer.getTargetLineInfo()[j] instanceof Port.Info) {
                return true;
            }
        }
        return false;
    }

    /**
     * Set the volume level (in percent)
     *
     * @param line
     *            The line to set volume on
     * @param percent
     *            The volume (between 0 and 1)
     */
    public static void setVolumeByPercent(Line line, float percent) throws IllegalArgumentException,
            VolumeControlException {
        VolumeController controller = createVolumeController(line);
        controller.setVolumeByPercent(percent);
    }

    /**
     * Get the volume level (between 0 and 1)
     *
     * @param line
     *            The line to set volume on
     */
    public static float getVolumeByPercent(Line line) throws IllegalArgumentException, VolumeControlException {
        VolumeController controller = createVolumeController(line);
        return controller.getVolumeByPercent();
    }

    /**
     * Adjust the volume by a positive or negative amount (represented in
     * percentage points)
     *
     * @param line
     *            The line to set volume on
     * @param pointsChange
     *            The percent change (expected to be a small positive/negative
     *            value)
     * @return The new percent value
     * @throws IllegalArgumentException
     */
    public static float adjustVolumeBy(Line line, float pointsChange) throws VolumeControlException {
        VolumeController controller = createVolumeController(line);
        return controller.adjustVolumeBy(pointsChange);
    }

    private static void printOutAllControls(final Mixer mixer, final Printer printer) throws LineUnavailableException {
        printer.print("Controls available for port mixer " + mixer.getMixerInfo().getName() + ":");
        printControls(mixer, "  ", printer);
    }

    /** Prints out a mixer's details */
    private static void printControls(final Mixer mixer, String indent, final Printer printer)
            throws LineUnavailableException {
        for (int i = 0, len = mixer.getTargetLineInfo().length; i < len; i++) {
            printLineInfoAndControls(mixer, mixer.getTargetLineInfo()[i], indent, printer);
        }

        for (int i = 0, len = mixer.getSourceLineInfo().length; i < len; i++) {
            printLineInfoAndControls(mixer, mixer.getSourceLineInfo()[i], indent, printer);
        }
    }

    /**
     * Sniffs through a target line control of the port mixer and returns the
     * microphone control that is supported
     */
    private static Line findSupportedMicControl(Mixer portMixer) throws LineUnavailableException {
        Line.Info[] info = portMixer.getTargetLineInfo();
        Printer printer = RecorderUtilities.TRACE_PRINTER;

        // Opens and closes each line to print its controls as a side effect of the search.
        RecorderUtilities.printOutAllControls(portMixer, RecorderUtilities.DEBUG_PRINTER);

        // Prefer the "Wave In" target line if there is one
        for (int i = 0; i < info.length; i++) {
            // Ah-ha! I found "Wave In". Use it!
            if (info[i].toString().toUpperCase().contains("WAVE IN")) {
                printer.print("Ah-ha! I found a \"Wave In\" target line: " + info[i]);
                return portMixer.getLine(info[i]);
            }
        }

        // If not, then instead fall back on choosing the first of the target
        // controls
        printer.print("Can't find a target line called \"Wave In\", that's a shame...");
        // Throws ArrayIndexOutOfBoundsException if the mixer has no target lines.
        Line.Info targetInfo = portMixer.getTargetLineInfo()[0];
        Line targetLine = portMixer.getLine(targetInfo);
        printer.print(".. instead I'll use the target line: " + targetInfo);
        return targetLine;
    }

    private static void printLineInfoAndControls(Mixer mixer, Line.Info lineInfo, String indent, Printer printer)
            throws LineUnavailableException {
        printer.print(indent + lineInfo);

        Line line = mixer.getLine(lineInfo);
        // The line is opened so its controls can be listed; it is not closed if getControls
        // throws.
        line.open();
        Control[] controls = line.getControls();
        for (int j = 0, len2 = controls.length; j < len2; j++) {
            printer.print(indent + "  " + controls[j].getType());
        }
        line.close();
    }

    /** Finds mixers that match a particular name */
    public static List findMixersInternal(String match, AudioSystemWrapper audioSystem) {
        List mixers = new ArrayList();

        javax.sound.sampled.Mixer.Info[] mixerInfos = audioSystem.getMixerInfo();
        DEBUG_PRINTER.print("=============== Looking for \"" + match + "\" device to record from: =============");
        for (int i = 0; i < mixerInfos.length; i++) {
            String description = mixerInfos[i].getDescription();

            // Each mixer's details are printed while searching, so every search logs the whole
            // system.
            printOutMixerDetails(audioSystem.getMixer(mixerInfos[i]), DEBUG_PRINTER);
            String toMatch = description + " " + mixerInfos[i].getVendor() + " " + mixerInfos[i].getName();
            // Case-insensitive substring match over description, vendor and name joined by spaces.
            if (toMatch.toLowerCase().indexOf(match.toLowerCase()) != -1) {
                TRACE_PRINTER.print(" * found match -> " + toMatch);
                mixers.add(audioSystem.getMixer(mixerInfos[i]));
            }
        }
        return mixers;
    }

    private static String toStringMixerInfo(Mixer.Info info) {
        return info.getName() + " by " + info.getVendor() + ", " + info.getDescription() + " version "
                + info.getVersion();
    }

    private static void printMixerLines(Mixer mixer, Line.Info[] lines, Printer printer) {
        for (int i = 0; i < lines.length; i++) {
            // Only port lines are opened to list controls; other lines print just their info.
            if (!(lines[i] instanceof Port.Info)) {
                printer.print("    " + lines[i]);
                continue;
            }

            try {
                RecorderUtilities.printLineInfoAndControls(mixer, lines[i], "    ", printer);
            } catch (LineUnavailableException e) {
                e.printStackTrace();
            }
        }
    }

    private static VolumeController createVolumeController(Line line) {
        // The cast fails with ClassCastException if the VOLUME control is not a FloatControl, and
        // getControl throws IllegalArgumentException if it is missing.
        FloatControl volume = (FloatControl) line.getControl(FloatControl.Type.VOLUME);
        FloatVolumeControl control = new FloatVolumeControl(volume);
        return new VolumeController(control);
    }

    /**
     * Interface that contains a sub-set of the methods present in the
     * javax.sound.sampled.AudioSystem class.
     *
     * This abstraction helps with unit tests, as we can use our own
     * implementation of AudioSystem.
     *
     */
    public interface AudioSystemWrapper {
        /** Retrieves mixer information */
        Mixer.Info[] getMixerInfo();

        /**
         * Obtains a mixer
         *
         * @param info
         *            an Info object representing the desired mixer
         *
         * @return the matching mixer
         */
        Mixer getMixer(Mixer.Info info);
    }

    /**
     * Interface used for printing text (so that we decouple printing messages
     * from the underlying implementation
     */
    public interface Printer {
        /** Prints out a text strip */
        void print(final String text);
    }
}
