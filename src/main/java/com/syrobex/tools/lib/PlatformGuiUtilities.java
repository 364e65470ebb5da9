/*
 * Loads a native library once and uses it to draw attention to AWT frames and to raise them to the
 * front. Each platform takes its own branch. The four public flash methods all go through flash.
 * On Linux it imitates a flash on the Swing event thread; on Windows it calls the native
 * flashInTaskbar; elsewhere it does nothing and returns 0. moveToFront first hides the window on
 * platforms other than Windows. It then attaches to the foreground window's thread through native
 * code, raises the window with plain AWT calls and detaches afterwards.
 */
package com.syrobex.tools.lib;

import com.syrobex.lib.logging.DebugManager;

import java.awt.Component;
import java.awt.Frame;

import javax.swing.SwingUtilities;

public class PlatformGuiUtilities {

	public static final String JNI_LIBNAME = "syrobex.jni.libname";
	public static final String DEFAULT_LIBNAME = "PlatformGuiUtilitiesJNI";

	private static boolean mAlreadyInitialized;

	static {
		try {
			initialize();
		} catch (final UnsatisfiedLinkError e) {
			// A failed load is only logged, so the class still loads; calls to the native methods
			// will then throw UnsatisfiedLinkError.
			DebugManager.getDefault().printException("Failed to load JNI: native methods will fail", e);
		}
		mAlreadyInitialized = false;
	}

	public static synchronized void initialize() {
		if (mAlreadyInitialized) {
			return;
		}

		// The system property can name a different library; System.loadLibrary maps the bare name
		// to the platform's file name.
		String libName = System.getProperty(JNI_LIBNAME);
		if (libName == null) {
			libName = DEFAULT_LIBNAME;
		}
	
		System.loadLibrary(libName);

		mAlreadyInitialized = true;
	}

	public static long startFlashFrame(final Frame frame, final int flashCount) {
		return flash(frame, PlatformGuiUtilitiesFlashComponent.FLASH_ALL,
				PlatformGuiUtilitiesFlashType.FLASH_COUNT, flashCount);
	}

	public static long startFlashFrameForever(final Frame frame) {
		return flash(frame, PlatformGuiUtilitiesFlashComponent.FLASH_ALL,
				PlatformGuiUtilitiesFlashType.FLASH_CONSTANTLY, 0);
	}

	public static long startFlashFrameUntilInForeground(final Frame frame) {
		return flash(frame, PlatformGuiUtilitiesFlashComponent.FLASH_ALL,
				PlatformGuiUtilitiesFlashType.FLASH_UNTIL_IN_FOREGROUND, 0);
	}

	public static long stopFlashFrame(final Frame frame) {
		return flash(frame, PlatformGuiUtilitiesFlashComponent.FLASH_NONE, PlatformGuiUtilitiesFlashType.FLASH_STOP,
				0);
	}

	private static native long flashInTaskbar(Component component, long flashType, int flashCount, long flashTimeout);

	private static long flash(final Frame frame, final PlatformGuiUtilitiesFlashComponent flashComponent,
			final PlatformGuiUtilitiesFlashType flashType, final int flashCount) {

		// The caption counts as flashing when the component value shares a bit with FLASH_ALL. The
		// call counts as stopping only for FLASH_STOP with a zero count.
		boolean flashCaption = (flashComponent.getValue() & PlatformGuiUtilitiesFlashComponent.FLASH_ALL.getValue()) != 0;
		boolean stopping = (flashType.getValue() == PlatformGuiUtilitiesFlashType.FLASH_STOP.getValue() && flashCount == 0);
		boolean flashing = (flashCaption && !stopping);

		if (PlatformUtilities.isLinux() && flashing) {
			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					// With the frame made unfocusable around toFront, the frame is raised without
					// being given focus, and it is focusable again afterwards.
					frame.setFocusableWindowState(false);
					frame.toFront();
					frame.setFocusableWindowState(true);
				}
			});
			// Returns 0 at once; the raise itself happens later on the event dispatch thread.
			return 0;
		} else if (PlatformUtilities.isMacOSX()) {
			return 0;
		} else if (PlatformUtilities.isWindows()) {
			// The component and type values are ORed into one bit mask for the native call, and
			// the timeout passed is always 0.
			return flashInTaskbar(frame, flashComponent.getValue() | flashType.getValue(), flashCount, 0);
		} else {
			return 0;
		}
	}

	public static void moveToFront(final Frame window) {
		hideWindowIfOnLinux(window);
		moveToFrontButSkipLinuxHacks(window);
	}

	public static void moveToFrontButSkipLinuxHacks(final Frame window) {
		long foregroundWindowThreadId = -1;
		try {
			try {
				// If the native call throws, for instance because the library failed to load, the
				// error is logged and the window is still raised without the attach. The id then
				// stays -1.
				foregroundWindowThreadId = attachForegroundWindowThread();
			} catch (final Throwable throwable) {
				DebugManager.getDefault().printException("Failed to call native attachWindowThread()", throwable);
			}

			forceWindowToFront(window);
		} finally {
			// Detach runs in finally, so it happens even if forceWindowToFront throws, but only
			// when the attach returned a real id.
			if (foregroundWindowThreadId != -1L) {
				try {
					detachThread(foregroundWindowThreadId);
				} catch (final Throwable throwable) {
					DebugManager.getDefault().printException("Failed to call native detachThread()", throwable);
				}
			}
		}
	}

	// on non-Windows platforms, hide the window briefly before bringing it back to the front
	private static void hideWindowIfOnLinux(final Frame window) {
		if (!PlatformUtilities.isWindows()) {
			// The window is hidden and then paused for 150 ms; forceWindowToFront makes it visible
			// again.
			window.setVisible(false);
			pause();
		}
	}

	// short delay after hiding the window
	private static void pause() {
		try {
			final int delayMs = 150;
			Thread.sleep(delayMs);
		} catch (final InterruptedException e) {
			// An interruption only cuts the delay short; the method returns normally and the
			// window is still raised.
			Thread.interrupted();
		}
	}

	private static void forceWindowToFront(final Frame window) {

		// ensure the window is visible and not minimized
		window.setVisible(true);
		// Clears only the ICONIFIED bit and keeps the other state bits, so a maximized frame that
		// was minimized comes back maximized.
		window.setExtendedState(window.getExtendedState() & (~Frame.ICONIFIED));

		// toFront and the focus request run while always-on-top is set.
		window.setAlwaysOnTop(true);
		window.toFront();
		window.requestFocusInWindow();

		// the window is set always on top first, then unset again
		window.setAlwaysOnTop(false);

	}

	private static native long attachForegroundWindowThread();

	private static native boolean detachThread(long threadId);

}
