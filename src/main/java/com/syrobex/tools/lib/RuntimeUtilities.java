package com.syrobex.tools.lib;

import com.syrobex.lib.logging.DebugUtilities;

import java.awt.Desktop;
import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class RuntimeUtilities {

	private static final float KILO_BYTE = 1024f;
	private static final float MEGA_BYTE = 1024f * 1024f;

	public static void printJvmMemory() {
		final Runtime runtime = Runtime.getRuntime();
		DebugUtilities.printTrace("JVM maximum memory size: " + formatMemory(runtime.maxMemory()));
	}

	/**
	 * Print JVM memory usage.
	 */
	public static void printMemoryUse() {
		final Runtime r = Runtime.getRuntime();
		final long maxMemory = r.maxMemory();
		final long totalMemory = r.totalMemory();
		final long freeMemory = r.freeMemory();
		// Used memory is the allocated heap minus its free part.
		final long usedMemory = totalMemory - freeMemory;
		DebugUtilities.printTrace("JVM memory. Used: " + formatMemory(usedMemory) + ". " + "Heap size: "
				+ formatMemory(totalMemory) + ". " + "Free: " + formatMemory(freeMemory) + ". "
				+ "Total free memory: " + formatMemory(maxMemory - usedMemory) + ".");
	}

	/**
	 * Format JVM memory.
	 * 
	 * @param size size in bytes.
	 * @return memory string.
	 */
	public static String formatMemory(final long size) {
		// The absolute value lets negative differences format too: 1536 gives "1.5 KB", 2097152
		// gives "2.0 MB".
		if (Math.abs(size) < KILO_BYTE) {
			return String.format("%d bytes", size);
		} else if (Math.abs(size) < MEGA_BYTE) {
			return String.format("%.1f KB", size / KILO_BYTE);
		} else {
			return String.format("%.1f MB", size / MEGA_BYTE);
		}
	}

	/**
	 * Opens a file in its default application.
	 * 
	 * @param file - The file to be opened
	 * @throws IOException if the file cannot be opened
	 * @throws UnsupportedOperationException if Desktop API is not supported on current platform
	 */
	public static void openFile(final File file) throws IOException, UnsupportedOperationException {
		if (PlatformUtilities.isWindows()) {
			// open through the Windows file protocol handler using the canonical path
			Runtime.getRuntime().exec(new String[] { "rundll32", "url.dll,FileProtocolHandler", file.getCanonicalPath() });
		}
		else {
			Desktop.getDesktop().open(file);
		}
	}

	/**
	 * Allocates 100 one-megabyte arrays kept reachable, printing usage after each to show heap
	 * growth.
	 */
	public static void main(final String[] args) {
		RuntimeUtilities.printJvmMemory();
		final Map map = new HashMap();
		for (int i = 0; i < 100; i++) {
			final byte[] blah = new byte[1024 * 1024];
			map.put(i + "", blah);
			RuntimeUtilities.printMemoryUse();
		}
	}
}
