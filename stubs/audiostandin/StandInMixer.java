/*
 * The sound card stand-in's mixer (see StandInMixerProvider): a microphone line that records a tone
 * and a speaker line that plays to nowhere, each in any signed PCM format, and as many of each as
 * are asked for.
 */
package audiostandin;

import java.util.ArrayList;
import java.util.List;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.Line;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.Mixer;
import javax.sound.sampled.SourceDataLine;
import javax.sound.sampled.TargetDataLine;

final class StandInMixer extends StandInLine implements Mixer
{
	static final Mixer.Info INFO = new Mixer.Info("Stand-in sound card", "stand-in",
			"A microphone that records a tone and a speaker that plays to nowhere", "1") {
	};

	/** Signed PCM of any rate, size and channel count, in either byte order. */
	private static final AudioFormat[] FORMATS = {
			new AudioFormat(AudioFormat.Encoding.PCM_SIGNED, AudioSystem.NOT_SPECIFIED, AudioSystem.NOT_SPECIFIED,
					AudioSystem.NOT_SPECIFIED, AudioSystem.NOT_SPECIFIED, AudioSystem.NOT_SPECIFIED, false),
			new AudioFormat(AudioFormat.Encoding.PCM_SIGNED, AudioSystem.NOT_SPECIFIED, AudioSystem.NOT_SPECIFIED,
					AudioSystem.NOT_SPECIFIED, AudioSystem.NOT_SPECIFIED, AudioSystem.NOT_SPECIFIED, true)};

	private final Line.Info[] targetLines;
	private final Line.Info[] sourceLines;
	private final List<Line> open = new ArrayList<>();

	StandInMixer(boolean microphone, boolean speaker)
	{
		targetLines = microphone ? new Line.Info[] {new DataLine.Info(TargetDataLine.class, FORMATS, 1, 1 << 20)}
				: new Line.Info[0];
		sourceLines = speaker ? new Line.Info[] {new DataLine.Info(SourceDataLine.class, FORMATS, 1, 1 << 20)}
				: new Line.Info[0];
	}

	@Override
	public Mixer.Info getMixerInfo()
	{
		return INFO;
	}

	@Override
	public Line.Info[] getSourceLineInfo()
	{
		return sourceLines.clone();
	}

	@Override
	public Line.Info[] getTargetLineInfo()
	{
		return targetLines.clone();
	}

	@Override
	public Line.Info[] getSourceLineInfo(Line.Info info)
	{
		return matching(sourceLines, info);
	}

	@Override
	public Line.Info[] getTargetLineInfo(Line.Info info)
	{
		return matching(targetLines, info);
	}

	private static Line.Info[] matching(Line.Info[] lines, Line.Info info)
	{
		List<Line.Info> found = new ArrayList<>();
		for (Line.Info line : lines) {
			if (info.matches(line)) {
				found.add(line);
			}
		}
		return found.toArray(new Line.Info[0]);
	}

	@Override
	public boolean isLineSupported(Line.Info info)
	{
		return matching(targetLines, info).length > 0 || matching(sourceLines, info).length > 0;
	}

	@Override
	public Line getLine(Line.Info info) throws LineUnavailableException
	{
		if (matching(targetLines, info).length > 0) {
			return new StandInDataLine.Microphone(this, targetLines[0]);
		}
		if (matching(sourceLines, info).length > 0) {
			return new StandInDataLine.Speaker(this, sourceLines[0]);
		}
		throw new IllegalArgumentException("The stand-in sound card has no line " + info);
	}

	@Override
	public int getMaxLines(Line.Info info)
	{
		return isLineSupported(info) ? AudioSystem.NOT_SPECIFIED : 0;
	}

	synchronized void opened(Line line, boolean isOpen)
	{
		if (isOpen) {
			open.add(line);
		} else {
			open.remove(line);
		}
	}

	@Override
	public synchronized Line[] getSourceLines()
	{
		return open.stream().filter(line -> line instanceof SourceDataLine).toArray(Line[]::new);
	}

	@Override
	public synchronized Line[] getTargetLines()
	{
		return open.stream().filter(line -> line instanceof TargetDataLine).toArray(Line[]::new);
	}

	@Override
	public void synchronize(Line[] lines, boolean maintainSync)
	{
		throw new IllegalArgumentException("The stand-in sound card does not synchronize lines");
	}

	@Override
	public void unsynchronize(Line[] lines)
	{
		throw new IllegalArgumentException("The stand-in sound card does not synchronize lines");
	}

	@Override
	public boolean isSynchronizationSupported(Line[] lines, boolean maintainSync)
	{
		return false;
	}

	@Override
	public Line.Info getLineInfo()
	{
		return new Line.Info(Mixer.class);
	}

	/**
	 * Opening and closing do nothing here, and isOpen returns true at all times, unlike a platform
	 * javax.sound.sampled mixer, which reports itself closed until opened and again after close.
	 */
	@Override
	public void open()
	{
	}

	@Override
	public void close()
	{
	}

	@Override
	public boolean isOpen()
	{
		return true;
	}
}
