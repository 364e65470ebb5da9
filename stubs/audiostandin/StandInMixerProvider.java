/*
 * A stand-in for a sound card, for a machine without one: a javax.sound.sampled mixer provider
 * (registered in src/main/resources/META-INF/services) whose mixer gives a microphone that records
 * a tone and a speaker that plays to nowhere. Each of the two is offered only where no other mixer
 * of the system gives that kind of line, so a real device is always used first.
 */
package audiostandin;

import java.util.ServiceLoader;

import javax.sound.sampled.Line;
import javax.sound.sampled.Mixer;
import javax.sound.sampled.SourceDataLine;
import javax.sound.sampled.TargetDataLine;
import javax.sound.sampled.spi.MixerProvider;

public final class StandInMixerProvider extends MixerProvider
{
	@Override
	public Mixer.Info[] getMixerInfo()
	{
		return hasRealLine(TargetDataLine.class) && hasRealLine(SourceDataLine.class) ? new Mixer.Info[0]
				: new Mixer.Info[] {StandInMixer.INFO};
	}

	@Override
	public Mixer getMixer(Mixer.Info info)
	{
		if (!StandInMixer.INFO.equals(info)) {
			throw new IllegalArgumentException("Not this provider's mixer: " + info);
		}
		return new StandInMixer(!hasRealLine(TargetDataLine.class), !hasRealLine(SourceDataLine.class));
	}

	/** Whether a mixer of another provider gives lines of the type. */
	private static boolean hasRealLine(Class<?> lineType)
	{
		for (MixerProvider provider : ServiceLoader.load(MixerProvider.class)) {
			if (provider instanceof StandInMixerProvider) {
				continue;
			}
			for (Mixer.Info info : provider.getMixerInfo()) {
				if (provider.getMixer(info).isLineSupported(new Line.Info(lineType))) {
					return true;
				}
			}
		}
		return false;
	}
}
