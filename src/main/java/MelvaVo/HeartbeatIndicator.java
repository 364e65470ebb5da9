package MelvaVo;

import java.awt.Color;

/**
 * The overlay indicator that beats while a film box is still being filled: on while the box is not
 * ready, alternating between two greens each second.
 */
public final class HeartbeatIndicator
{
    private static final Color BEAT = new Color(0, 200, 0);
    private static final Color REST = new Color(0, 100, 0);

    private HeartbeatIndicator()
    {
    }

    public static ColorIndicator create(final FilmBox filmBox)
    {
        return new ColorIndicator()
        {
            public Color getColor()
            {
                // Whole seconds since the epoch: even seconds show BEAT and odd ones REST, so the
                // color flips once a second.
                return (System.currentTimeMillis() / 1000) % 2 == 0 ? BEAT : REST;
            }

            public boolean isActive()
            {
                // Active only while the box is not ready; once it is ready the indicator stops.
                return !filmBox.isReady();
            }
        };
    }
}
