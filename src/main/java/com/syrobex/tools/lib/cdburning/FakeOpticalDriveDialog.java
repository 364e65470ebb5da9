/*
 * Opens a small Swing window whose five buttons change the media held by a FakeOpticalDrive, so
 * burning code can be tried without hardware. Every load button first ejects, then loads a new
 * OpticalMedia with 2048-byte sectors and the shared mode and flag sets. Recordable types are
 * marked blank, and none are formatted. The window is shown as soon as the constructor runs.
 */
package com.syrobex.tools.lib.cdburning;

import com.google.common.collect.ImmutableSet;

import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;

public class FakeOpticalDriveDialog
{
    private final FakeOpticalDrive mOpticalDrive;

    private final JButton mEject = new JButton( "Eject" );
    private final JButton mLoadCdRom = new JButton( "Load CD-ROM" );
    private final JButton mLoadCdR = new JButton( "Load CD-R" );
    private final JButton mLoadDvdRom = new JButton( "Load DVD-ROM" );
    private final JButton mLoadDvdR = new JButton( "Load DVD-R" );

    private JDialog mDialog;
    /**
     * One instance of each set is handed to every media this dialog creates.
     */
    private static ImmutableSet  mSupportedModes = ImmutableSet.of("TAO", "SAO", "DAO");
    private static ImmutableSet mDriverFlags = ImmutableSet.of("BURNFREE");

    /**
     * These are sector counts. At 2048 bytes each, getFreeMediaSpace gives 2298496 × 2048 =
     * 4,707,319,808 bytes for DVDs and 359847 × 2048 = 736,966,656 bytes for CDs.
     */
    private static final long DVD_SIZE = 2298496;
    private static final long CD_SIZE = 359847;

    public FakeOpticalDriveDialog( FakeOpticalDrive opticalDrive )
    {
        mOpticalDrive = opticalDrive;

        mDialog = new JDialog();
        // A single column with one row per button, in the order they are added below.
        mDialog.setLayout( new GridLayout( 5, 1 ) );
        mDialog.add( mEject );
        mDialog.add( mLoadCdRom );
        mDialog.add( mLoadCdR );
        mDialog.add( mLoadDvdRom );
        mDialog.add( mLoadDvdR );
        addActionListeners();
        mDialog.setTitle( "Fake Optical Media" );
        mDialog.setSize( 150, 175 );
        mDialog.setVisible( true );
    }

    private void addActionListeners()
    {
        mEject.addActionListener( new ActionListener() {

            public void actionPerformed( ActionEvent e )
            {
                mOpticalDrive.eject();
            }
        } );

        mLoadCdRom.addActionListener( new ActionListener() {

            public void actionPerformed( ActionEvent e )
            {
                mOpticalDrive.eject();
                // Equal to CD_SIZE, so a CD-ROM reports the same free space as a CD-R. Its type is
                // not writable, so FakeOpticalDrive.burn returns -1 for it.
                long size = 359847; /* sectors */
                mOpticalDrive.load( new OpticalMedia( OpticalMedia.OpticalMediaType.CD_ROM, size, 2048, false, false, mSupportedModes, mDriverFlags) );
            }
        } );

        mLoadCdR.addActionListener( new ActionListener() {

            public void actionPerformed( ActionEvent e )
            {
                mOpticalDrive.eject();
                mOpticalDrive.load( new OpticalMedia( OpticalMedia.OpticalMediaType.CD_R, CD_SIZE, 2048, true, false, mSupportedModes, mDriverFlags) );
            }
        } );

        mLoadDvdRom.addActionListener( new ActionListener() {

            public void actionPerformed( ActionEvent e )
            {
                mOpticalDrive.eject();
                mOpticalDrive.load( new OpticalMedia( OpticalMedia.OpticalMediaType.DVD_ROM, DVD_SIZE, 2048, false, false, mSupportedModes, mDriverFlags) );
            }
        } );

        mLoadDvdR.addActionListener( new ActionListener() {

            public void actionPerformed( ActionEvent e )
            {
                mOpticalDrive.eject();
                // DVD_PLUS_R is a writable type, so burn proceeds with this media.
                mOpticalDrive.load( new OpticalMedia( OpticalMedia.OpticalMediaType.DVD_PLUS_R, DVD_SIZE, 2048, true, false, mSupportedModes, mDriverFlags) );
            }
        } );
    }

    public static void main( String[] args )
    {
        // Entry point for trying the dialog on its own against a fresh fake drive.
        new FakeOpticalDriveDialog( new FakeOpticalDrive() );
    }
}
