package GuiUtilities.Util.TileCacheMonitorTool;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.media.jai.JAI;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

/**
 * A window that sets the memory capacity of the imaging library's shared tile cache, which holds
 * the computed tiles of rendered images. It opens when made.
 */
public class TCTool extends JFrame
{
    /** The capacity last set here, in megabytes; the library starts with 64. */
    private static int sCapacityMegabytes = 64;

    /**
     * Limited to 0 through 4096 megabytes, in steps of 16.
     */
    private final JSpinner mCapacity = new JSpinner(new SpinnerNumberModel(sCapacityMegabytes, 0, 4096, 16));

    public TCTool()
    {
        super("Tile Cache");
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        JButton apply = new JButton("Apply");
        apply.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                apply();
            }
        });
        JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        panel.add(new JLabel("Tile cache capacity (MB):"));
        panel.add(mCapacity);
        panel.add(apply);
        getContentPane().add(panel, BorderLayout.CENTER);
        pack();
        // The window shows as soon as it is made; callers do not call setVisible.
        setVisible(true);
    }

    private void apply()
    {
        // Kept in a static field, so a window opened later starts at the last value applied.
        sCapacityMegabytes = ((Number) mCapacity.getValue()).intValue();
        // Multiplying in long avoids int overflow: 4096 * 1024 * 1024 is 2^32, beyond an int.
        JAI.getDefaultInstance().getTileCache().setMemoryCapacity(sCapacityMegabytes * 1024L * 1024L);
    }
}
