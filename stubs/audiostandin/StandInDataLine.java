/*
 * The sound card stand-in's lines (see StandInMixerProvider). Both keep time as a device does: once
 * started, frames pass at the format's rate. The Microphone records a 440 Hz tone at half volume,
 * the frames that have passed since its last read (up to its buffer); the Speaker takes what is
 * written into its buffer and plays it to nowhere, its position never passing what was written.
 */
package audiostandin;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.Line;
import javax.sound.sampled.SourceDataLine;
import javax.sound.sampled.TargetDataLine;

abstract class StandInDataLine extends StandInLine implements DataLine
{
	private static final AudioFormat DEFAULT_FORMAT = new AudioFormat(16000, 16, 1, true, false);

	private final StandInMixer mixer;
	private final Line.Info info;
	private AudioFormat format = DEFAULT_FORMAT;
	private int bufferFrames;
	private boolean open;
	private boolean running;
	/** The frames passed since the line was opened, and when they were last counted. */
	private double frames;
	private long countedAt;

	StandInDataLine(StandInMixer mixer, Line.Info info)
	{
		this.mixer = mixer;
		this.info = info;
	}

	/** How far the frames may pass. */
	abstract double limit();

	/** Forgets what was read or written before the line was opened. */
	abstract void reset();

	/** Counts the frames that passed since the last count, up to the limit. */
	final synchronized long advance()
	{
		long now = System.nanoTime();
		if (running) {
			frames = Math.min(limit(), frames + (now - countedAt) * (double) format.getFrameRate() / 1e9);
		}
		countedAt = now;
		return (long) frames;
	}

	final int bufferFrames()
	{
		return bufferFrames;
	}

	public synchronized void open(AudioFormat format, int bufferSize)
	{
		if (open) {
			return;
		}
		this.format = format;
		int frameSize = format.getFrameSize();
		// A buffer size that is not a whole number of frames is rounded down and the format is not
		// checked, where Java Sound's open throws IllegalArgumentException for either.
		bufferFrames = bufferSize > 0 ? Math.max(1, bufferSize / frameSize) : Math.max(1, (int) format.getFrameRate() / 2);
		frames = 0;
		reset();
		open = true;
		mixer.opened(this, true);
	}

	public void open(AudioFormat format)
	{
		open(format, AudioSystem.NOT_SPECIFIED);
	}

	@Override
	public void open()
	{
		open(format);
	}

	@Override
	public synchronized void close()
	{
		stop();
		open = false;
		mixer.opened(this, false);
	}

	@Override
	public synchronized boolean isOpen()
	{
		return open;
	}

	@Override
	public synchronized void start()
	{
		if (open && !running) {
			countedAt = System.nanoTime();
			running = true;
		}
	}

	@Override
	public synchronized void stop()
	{
		advance();
		running = false;
	}

	@Override
	public synchronized boolean isRunning()
	{
		return running;
	}

	@Override
	public boolean isActive()
	{
		return isRunning();
	}

	@Override
	public synchronized AudioFormat getFormat()
	{
		return format;
	}

	@Override
	public synchronized int getBufferSize()
	{
		return bufferFrames * format.getFrameSize();
	}

	@Override
	public int getFramePosition()
	{
		return (int) getLongFramePosition();
	}

	@Override
	public long getLongFramePosition()
	{
		return advance();
	}

	@Override
	public synchronized long getMicrosecondPosition()
	{
		return (long) (getLongFramePosition() * 1e6 / format.getFrameRate());
	}

	@Override
	public float getLevel()
	{
		return AudioSystem.NOT_SPECIFIED;
	}

	@Override
	public Line.Info getLineInfo()
	{
		return info;
	}

	/** Records a 440 Hz tone at half volume. */
	static final class Microphone extends StandInDataLine implements TargetDataLine
	{
		private long read;

		Microphone(StandInMixer mixer, Line.Info info)
		{
			super(mixer, info);
		}

		@Override
		double limit()
		{
			return Double.MAX_VALUE;
		}

		@Override
		synchronized void reset()
		{
			read = 0;
		}

		/** The frames recorded and not read; the oldest are lost once they fill the buffer. */
		private synchronized long waiting()
		{
			read = Math.max(read, advance() - bufferFrames());
			return advance() - read;
		}

		@Override
		public int available()
		{
			return (int) waiting() * getFormat().getFrameSize();
		}

		@Override
		public int read(byte[] b, int off, int len)
		{
			int frameSize = getFormat().getFrameSize();
			// A length that is not a whole number of frames is rounded down, where Java Sound's
			// read throws IllegalArgumentException.
			int wanted = len / frameSize;
			while (waiting() < wanted && isRunning()) {
				try {
					Thread.sleep(1);
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
					break;
				}
			}
			synchronized (this) {
				int count = (int) Math.min(wanted, waiting());
				for (int i = 0; i < count; i++) {
					writeFrame(b, off + i * frameSize, read + i);
				}
				read += count;
				return count * frameSize;
			}
		}

		private void writeFrame(byte[] b, int at, long frame)
		{
			AudioFormat format = getFormat();
			int sampleBytes = format.getFrameSize() / format.getChannels();
			long sample = Math.round(0.5 * Math.sin(2 * Math.PI * 440 * frame / format.getFrameRate())
					* ((1L << (sampleBytes * 8 - 1)) - 1));
			for (int channel = 0; channel < format.getChannels(); channel++) {
				for (int i = 0; i < sampleBytes; i++) {
					int shift = 8 * (format.isBigEndian() ? sampleBytes - 1 - i : i);
					b[at + channel * sampleBytes + i] = (byte) (sample >> shift);
				}
			}
		}

		@Override
		public synchronized void flush()
		{
			read = advance();
		}

		@Override
		public void drain()
		{
		}
	}

	/** Plays to nowhere. */
	static final class Speaker extends StandInDataLine implements SourceDataLine
	{
		private long written;

		Speaker(StandInMixer mixer, Line.Info info)
		{
			super(mixer, info);
		}

		@Override
		synchronized double limit()
		{
			return written;
		}

		@Override
		synchronized void reset()
		{
			written = 0;
		}

		@Override
		public synchronized int available()
		{
			return (int) (bufferFrames() - (written - advance())) * getFormat().getFrameSize();
		}

		@Override
		public int write(byte[] b, int off, int len)
		{
			int frameSize = getFormat().getFrameSize();
			// Rounded down likewise, where Java Sound's write throws IllegalArgumentException.
			int left = len / frameSize;
			while (left > 0) {
				int room = available() / frameSize;
				if (room == 0) {
					if (!isRunning()) {
						break;
					}
					try {
						Thread.sleep(1);
					} catch (InterruptedException e) {
						Thread.currentThread().interrupt();
						break;
					}
					continue;
				}
				synchronized (this) {
					int count = Math.min(room, left);
					written += count;
					left -= count;
				}
			}
			return len - len % frameSize - left * frameSize;
		}

		@Override
		public void drain()
		{
			while (isRunning() && advance() < written) {
				try {
					Thread.sleep(1);
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
					return;
				}
			}
		}

		@Override
		public synchronized void flush()
		{
			written = advance();
		}
	}
}
