/*
 * Shows a dialog with two sliders that drive a masked subtraction series. The landscape slider
 * sets the series' multiplier, and the mask slider picks its mask image from the transform
 * source's stack. The constructor holds a reference on the dataset and makes the dialog visible at
 * once. Closing it with the Close button or the window's close box runs completeDialog, which
 * gives back that reference and passes the series to the view action's finish. The static
 * accessors let other code reach the dialog's sliders, labels and series.
 */
package MelvaVo;

import GuiUtilities.Util.GuiUtilities;

import com.syrobex.lib.imaging.ImageId;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.WindowConstants;
import javax.swing.border.BevelBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class DsaDialog extends JDialog {

    /**
     * This is the preferred caption width in pixels for both rows, so the two sliders start at the
     * same x position.
     */
    private static final int DEFAULT_SIZE = 75;

    private final MaskedDsaSeries dsaContext;
    private final DsaViewAction viewAction;
    private final TransformSource transformSource;

    private JSlider landscapeSlider;
    private JLabel landscapePercentLabel;
    private JSlider maskSlider;
    private JLabel maskIndexLabel;

    public DsaDialog(Viewer shell, MaskedDsaSeries dsaContext, TransformSource transformSource, DsaViewAction viewAction) {
        super(shell, "Digital Subtraction Angiography");
        this.dsaContext = dsaContext;
        // The reference is taken first so that every later failure can give it back. The finally
        // block releases it if construction stops early; otherwise completeDialog releases it.
        dsaContext.getDataset().addReference();
        boolean init = false;
        try {
            this.viewAction = viewAction;
            this.transformSource = transformSource;
            setResizable(false);
            initLayout();
            pack();
            GuiUtilities.centerWindowOnParent(shell, this);
            setVisible(true);
            // The flag is set only after setVisible returns, so any exception from layout, packing
            // or showing leaves it false and the reference is released.
            init = true;
        } finally {
            if (!init) {
                dsaContext.getDataset().release();
            }
        }
    }

    private void initLayout() {
        getContentPane().setLayout(new BorderLayout(5, 5));

        // The landscape row goes to CENTER, the mask row to NORTH and the close bar to SOUTH, so
        // the mask row shows above the landscape row.
        buildLandscapePanel();
        buildMaskPanel();

        addCloseButton();
        addWindowCloseHandler();

        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
    }

    private void addWindowCloseHandler() {
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                // Under DISPOSE_ON_CLOSE the window is disposed after this listener runs, so this
                // path completes the dialog only once.
                super.windowClosing(e);
                invokeComplete(DsaDialog.this);
            }
        });
    }

    private void addCloseButton() {
        final JButton close = new JButton("Close");
        close.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // dispose() does not raise windowClosing, so completion is invoked here explicitly
                // and is not repeated by the window listener.
                dispose();
                invokeComplete(DsaDialog.this);
            }
        });

        final JPanel p = new JPanel();
        p.add(close, BorderLayout.SOUTH);

        getContentPane().add(p, BorderLayout.SOUTH);
    }

    private void completeDialog() {
        // The dataset reference is released before the view action receives the series.
        dsaContext.getDataset().release();
        viewAction.finish(dsaContext);
    }

    private void buildMaskPanel() {

        maskIndexLabel = new JLabel("1");
        maskIndexLabel.setAlignmentY(JLabel.TOP_ALIGNMENT);
        maskIndexLabel.setPreferredSize(new Dimension(45, 25));
        maskIndexLabel.setBorder(new BevelBorder(BevelBorder.LOWERED));

        final int imageCount = transformSource.getSource().size();
        // The slider is one-based for display, from 1 to the image count. With an empty source the
        // range 1..0 is invalid, so JSlider throws and the constructor's finally block releases
        // the dataset.
        maskSlider = new JSlider(1, imageCount, 1);
        maskSlider.setMinimumSize(new Dimension(200, 200));

        maskSlider.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent e) {
                final int i = maskSlider.getValue();
                // The slider value is converted to a zero-based stack position. For example, with
                // 10 images a value of 3 selects position 2.
                final ImageId id = getMaskImageId(i - 1);
                dsaContext.setMaskImageId(id);
                maskIndexLabel.setText(String.valueOf(i));
            }
        });

        final JPanel p = new JPanel(new BorderLayout(15, 5));
        p.setBorder(new EmptyBorder(25, 15, 5, 15));

        final JLabel maskLabel = new JLabel("Mask");
        maskLabel.setPreferredSize(new Dimension(DEFAULT_SIZE, 25));
        p.add(maskLabel, BorderLayout.WEST);

        p.add(maskSlider, BorderLayout.CENTER);
        p.add(maskIndexLabel, BorderLayout.EAST);

        getContentPane().add(p, BorderLayout.NORTH);
    }

    /**
     * The zero-based index is wrapped as a StackPositionIndex and resolved against the transform
     * source's current image stack.
     */
    public ImageId getMaskImageId(int index) {
        final StackPositionIndex stackPosition = new StackPositionIndex(index);
        return transformSource.getSource().getImageAt(stackPosition);
    }

    private void buildLandscapePanel() {
        landscapePercentLabel = new JLabel("0 %");
        landscapePercentLabel.setPreferredSize(new Dimension(45, 25));
        landscapePercentLabel.setBorder(new BevelBorder(BevelBorder.LOWERED));

        // The value is a percentage from 0 to 100 and starts at 0, which gives a multiplier of
        // 1.0.
        landscapeSlider = new JSlider(0, 100, 0);
        landscapeSlider.setMinimumSize(new Dimension(200, 100));
        landscapeSlider.putClientProperty("JSlider.isFilled", Boolean.TRUE);

        landscapeSlider.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent e) {
                final int value = landscapeSlider.getValue();
                landscapePercentLabel.setText(String.valueOf(value) + " %");

                // Dividing by 100.0 keeps the fraction; with integer division every value below
                // 100 would give 0. For example, 0% gives 1.0, 25% gives 0.75 and 100% gives 0.0.
                final double mult = 1 - (value / 100.0);
                dsaContext.setMultiplier(mult);
            }
        });

        final JPanel p = new JPanel(new BorderLayout(15, 5));
        p.setBorder(new EmptyBorder(25, 15, 5, 15));

        final JLabel maskLabel = new JLabel("Landscape");
        maskLabel.setPreferredSize(new Dimension(DEFAULT_SIZE, 25));
        p.add(maskLabel, BorderLayout.WEST);

        p.add(landscapeSlider, BorderLayout.CENTER);
        p.add(landscapePercentLabel, BorderLayout.EAST);


        getContentPane().add(p, BorderLayout.CENTER);
    }
    /**
     * These static helpers reach private members for anonymous listeners and other callers that
     * are given only the dialog.
     */
    public static void invokeComplete(DsaDialog receiver) {
        receiver.completeDialog();
    }
    public static JSlider getMaskSlider(DsaDialog receiver) {
        return receiver.maskSlider;
    }
    public static MaskedDsaSeries getDsaContext(DsaDialog receiver) {
        return receiver.dsaContext;
    }
    public static JLabel getMaskIndexLabel(DsaDialog receiver) {
        return receiver.maskIndexLabel;
    }
    public static JSlider getLandscapeSlider(DsaDialog receiver) {
        return receiver.landscapeSlider;
    }
    public static JLabel getLandscapePercentLabel( DsaDialog receiver ) {
        return receiver.landscapePercentLabel;
    }

}
