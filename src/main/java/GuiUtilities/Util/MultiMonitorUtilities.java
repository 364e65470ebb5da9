package GuiUtilities.Util;

import GuiUtilities.Dialog.MultiMonitorOptionDialog;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.DisplayMode;
import java.awt.Frame;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.border.EmptyBorder;

/**
 * Test the Multi Monitor Utilities found in this package. Test and display use 
 * of the multi monitor utilities.
 */
public class MultiMonitorUtilities extends JFrame implements ActionListener {

    private JTextArea mInfoArea;
    private JComboBox mNumberOfMonitors;
    private JButton mIconify, mMinimize, mMaximize, mCenterThis, mCenterOnThis, mGetInfo, mClear, mClose;
    private final SimpleDateFormat mDateTimeFormat = new SimpleDateFormat("HH:mm:ss");
    /**
     * Choices for the monitor count combo box; index 0 holds 1, so the default selection is one
     * monitor.
     */
    private static final Integer[] NUMBERS = { new Integer(1), new Integer(2),
					       new Integer(3), new Integer(4) };

    /**
     * Default constructor.
     */
    public MultiMonitorUtilities () {
	super("Multi-Monitor Utilities");
	
	// The 10 pixel empty border keeps the three panes off the frame edge.
	JPanel content = new JPanel(new BorderLayout());
	content.setBorder( new EmptyBorder( 10, 10, 10, 10 ) );
	setContentPane(content);
	
	createSelectionPane(content);
	createInfoPane(content);
	createControlPane(content);
    }
    
    /**
     * Create the user interface pane where the number of monitors can be
     * adjusted. This value should be set so that the "CenterThis" and/or
     * the "CenterOnThis" code pay heed to the number of monitors that are connected.
     */
    private void createSelectionPane(JPanel parent) {
	Box box = new Box(BoxLayout.X_AXIS);
	box.setBorder( new EmptyBorder( 5, 5, 5, 5 ) );
	
	box.add( Box.createGlue() );
	// The combo box holds Integers, which the centering code casts back from getSelectedItem.
	mNumberOfMonitors = new JComboBox( MultiMonitorUtilities.NUMBERS );
	box.add( new JLabel( "Number of Monitor(s) : " ) );
	box.add( mNumberOfMonitors );
	box.add( Box.createGlue() );
	
	parent.add("North",box);
    }
    
    /**
     * Create the user interface where info about the monitors can be displayed.
     */
    private void createInfoPane(JPanel parent) {
	mInfoArea = new JTextArea();
	mInfoArea.setEditable( false );
	
	JScrollPane scrollPane = new JScrollPane(mInfoArea,
						 JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
						 JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
	// Caps the preferred size at 500 by 300 so a long log scrolls instead of growing the frame;
	// smaller sizes are kept.
	Dimension d = scrollPane.getPreferredSize();
	d.width = Math.min( d.width, 500 );
	d.height = Math.min( d.height, 300 );
	scrollPane.setPreferredSize(d);
	
	parent.add("Center", scrollPane);
    }
    
    /**
     * Create the user interface where buttons can be setup to control certain
     * aspects of the test
     */
    private void createControlPane(JPanel parent) {
	Box box = new Box(BoxLayout.X_AXIS);
	box.setBorder(new EmptyBorder(5, 5, 5, 5));
	
	box.add( Box.createGlue() );
	
	mIconify = new JButton("Iconify");
	mMaximize = new JButton("Maximize");
	// This button is named minimize, but its label and handler only clear the maximized state.
	mMinimize = new JButton("UnMaximize");
	mCenterThis = new JButton("CenterThis");
	mCenterOnThis = new JButton("CenterOnThis");
	mGetInfo = new JButton("GetInfo");
	mClear = new JButton("Clear");
	mClose = new JButton("Close");
	
	mIconify.addActionListener(this);
	mMinimize.addActionListener(this);
	mMaximize.addActionListener(this);
	mCenterThis.addActionListener(this);
	mCenterOnThis.addActionListener(this);
	mGetInfo.addActionListener(this);
	mClear.addActionListener(this);
	mClose.addActionListener(this);
	
	box.add(mIconify);
	box.add( Box.createGlue() );
	box.add(mMaximize); // Maximize the state of the frame
	box.add( Box.createGlue() );
	box.add(mMinimize);
	box.add( Box.createGlue() );
	box.add(mCenterThis);
	box.add( Box.createGlue() );
	box.add(mCenterOnThis);
	box.add( Box.createGlue() );
	box.add(mGetInfo);
	box.add( Box.createGlue() );
	box.add(mClear);
	box.add( Box.createGlue() );
	box.add(mClose);
	box.add( Box.createGlue() );
	
	// set close button to be default
	getRootPane().setDefaultButton(mClose);
	
	parent.add("South",box);
    }
    
    /**
     * Print info out to the console and the component.
     */
    private void printInfo(String message) {
	// Each line gets a time stamp, for example " [14:03:07] -> maximize".
	mInfoArea.append(" [" + mDateTimeFormat.format(new Date()) + "] -> " + message + "\n");
	// Moving the caret to the end keeps the newest line in view.
	mInfoArea.setCaretPosition(mInfoArea.getDocument().getLength());
	System.out.println(message);
    }
    
    /**
     * Clear the Info part of the gui
     */
    private void clearInfo() {
	// Replacing the whole range with an empty string empties the area, whatever its length.
	mInfoArea.replaceRange("",0,mInfoArea.getDocument().getLength());
    }
    
    /**
     * Centers this frame over the current monitor
     */
    private void centerThis() {
	printInfo("centerThis");
	
	// remove the frame from being viewed
	dispose();
	
	// set the number of monitors
	GuiUtilities.setNumberOfMonitors((Integer)mNumberOfMonitors.getSelectedItem());
	
	// then center the frame
	GuiUtilities.centerWindow(this);
	
	// restore frame to viewing
	show();
	
	printInfo("This frame is now centered at " + getLocation() + " with size of " + getSize());
	printInfo("==========================================================");
    }
    
    /**
     * Centers a dialog over this frame.
     */
    private void centerOnThis() {
	printInfo("centerOnThis");
	
	// set the number of monitors
	GuiUtilities.setNumberOfMonitors((Integer)mNumberOfMonitors.getSelectedItem());
	
	// show a dialog box for this frame. user can close this dialog by himself
	MultiMonitorOptionDialog.showConfirmDialog(
					 this,
					 "This dialog box should be in the center of the parent frame, and not between monitor displays",
					 "Center of Parent Dialog",
					 JOptionPane.DEFAULT_OPTION,
					 JOptionPane.INFORMATION_MESSAGE);
	printInfo("==========================================================");
    }
    
     /**
     * Query if the frame is maximized
     */
    private boolean isMaximized() {
	// True only when both the horizontal and vertical maximized bits are set, not just one.
	return (getExtendedState() & Frame.MAXIMIZED_BOTH) != 0;
    }
    
    /**
     * Iconified the frame
     */
    public void iconify() {
	printInfo("iconify");

	// simply iconify frame
        setExtendedState(getExtendedState()|Frame.ICONIFIED);
	
	printInfo("This frame is now iconified at " + getLocation() + " with size of " + getSize());
	printInfo("==========================================================");
    }

    public void deiconify() {
        printInfo("deiconify");

        // simply deiconify frame
        setExtendedState(getExtendedState()&~Frame.ICONIFIED);

        printInfo("This frame is now deiconified at " + getLocation() + " with size of " + getSize());
        printInfo("==========================================================");
    }
    
    /**
     * UnMaximize the state of this frame
     */
    public void minimize() {
	printInfo("unmaximize");
	
	// simply de-maximize frame
        setExtendedState(getExtendedState()&~Frame.MAXIMIZED_BOTH);
	
	printInfo("This frame is now unmaximized at " + getLocation() + " with size of " + getSize());
	printInfo("==========================================================");
    }
    
    /**
     * Maximize the state of this frame
     */
    public void maximize() {
	printInfo("maximize");
	
	// simply maximized the frame
        setExtendedState(getExtendedState()|Frame.MAXIMIZED_BOTH);
	
	printInfo("This frame is now maximized at " + getLocation() + " with size of " + getSize());
	printInfo("==========================================================");
    }
    
    /**
     * Get a listing of all the monitors
     */
    public void getInfo() {
	printInfo("============ GetInfo =========================================");
	printInfo("Frame location = " + getLocation());
	printInfo("Frame size = " + getSize());
	printInfo("Maximized = " + isMaximized());
	printInfo("Toolkit screen size = " + Toolkit.getDefaultToolkit().getScreenSize());
	printInfo("Toolkit screen resolution = " + Toolkit.getDefaultToolkit().getScreenResolution());
	
	GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
	GraphicsDevice[] gds   = ge.getScreenDevices();
	
	printInfo("Found " + gds.length + " display device(s)");
	printInfo("     Center point = " + ge.getCenterPoint());
	printInfo("     Max  window bounds = " + ge.getMaximumWindowBounds());
	
	for (int g = 0; g < gds.length; g++) {
	    GraphicsDevice gd = gds[g];
	    GraphicsConfiguration[] gcs = gd.getConfigurations();
	    
	    printInfo("     Display " + g + " display changes supported = " + gd.isDisplayChangeSupported());
	    printInfo("     Display " + g + " full screen mode supported = " + gd.isFullScreenSupported());
	    printInfo("     Display " + g + " available accelerate memory = " + gd.getAvailableAcceleratedMemory());
	    
	    // The display mode is read in its own try block, so a failing device does not stop the
	    // listing of the others.
	    try {
		DisplayMode dm = gd.getDisplayMode();
		printInfo("     Display Mode " + g + " screen size = " + dm.getWidth() + " x " + dm.getHeight());
		printInfo("     Display Mode " + g + " refresh rate = " + dm.getRefreshRate());
		printInfo("     Display Mode " + g + " bit depth = " + dm.getBitDepth());
		// 2 to the power of the bit depth, for example 24 bits gives 16777216 colours.
		printInfo("     Display Mode " + g + " number of colours = " + (int)Math.pow(2, dm.getBitDepth()));
	    }
	    catch (Throwable t) {
		printInfo("     Error getting DisplayMode for GraphicsDevice " + g);
	    }
	    
	    // One virtual bounds line for each configuration, since a device may have several.
	    for (int c = 0; c < gcs.length; c++) {
		printInfo("     ( Screen " + g + ", GC " + c + " ) vitual screen bounds = " + gcs[c].getBounds());
	    }
	}
	
	printInfo("==========================================================");
    }
    
    public void actionPerformed(ActionEvent ev) {
	// Close ends the whole VM, not just this frame, just as closing the window does in main.
	if (ev.getSource() == mClose) {
	    System.exit(0);
	}
	else if (ev.getSource() == mIconify) {
	    iconify();
	}
	else if (ev.getSource() == mMinimize) {
	    minimize();
	}
	else if (ev.getSource() == mMaximize) {
	    maximize();
	}
	else if (ev.getSource() == mCenterThis) {
	    centerThis();
	}
	else if (ev.getSource() == mCenterOnThis) {
	    centerOnThis();
	}
	else if (ev.getSource() == mClear) {
	    clearInfo();
	}
	else if (ev.getSource() == mGetInfo) {
	    getInfo();
	}
    }
    
    /**
     * Show the test frame and print the monitor info
     */
    public static void main(String args[]) {
	MultiMonitorUtilities frame = new MultiMonitorUtilities();
	// Closing the window ends the program, since this frame is the test's only window.
	frame.addWindowListener(new WindowAdapter() { public void windowClosing(WindowEvent ev) { System.exit(0); } });
	frame.pack();
	// Set after pack, so this fixed 850 by 500 size replaces the packed size.
	frame.setSize(new Dimension(850, 500));
	frame.show();
	
	// Info is printed once at start, after the frame is showing, so the frame location is on
	// screen.
	frame.getInfo();
    }
}
