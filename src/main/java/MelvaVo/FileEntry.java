package MelvaVo;

import java.io.File;

/**
 * An entry found in a directory - either a file or a nested directory, with metadata.
 */
public abstract class FileEntry {
	
	/**
	 * All fields are fixed at construction. order is returned as given and is not checked against
	 * other entries.
	 */
	private final int order;
	private final boolean hidden;
	private final boolean directory;
	private final File file;
	
	public FileEntry(boolean dir, int order, boolean hidden, File file) {
		this.directory = dir;
		this.order = order;
		this.hidden = hidden;
		this.file = file;
	}

	public File getFile() {
		return file;
	}
	
	public boolean isDirectory() {
		return directory;
	}

	public int getOrder() {
		return order;
	}

	public boolean isHidden() {
		return hidden;
	}
	
}
