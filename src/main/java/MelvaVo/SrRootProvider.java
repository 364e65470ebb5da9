/*
 * Holds the root container of a converted SR tree so ReferencedContentItems can resolve against it
 * after conversion. The converter creates it, passes it to each reference item, and sets the root
 * once the tree is complete. Until then getRoot() returns null.
 */
package MelvaVo;

import com.syrobex.datamodels.dicom.sr.ContainerContentItem;
import com.syrobex.datamodels.dicom.sr.ReferencedContentItem;

public class SrRootProvider implements ReferencedContentItem.RootContentItemProvider {

	private ContainerContentItem root;

	SrRootProvider() {
		super();
	}

	private void setRoot(final ContainerContentItem root) {
		this.root = root;
	}

	@Override
	public ContainerContentItem getRoot() {
		return this.root;
	}

	/**
	 * The only way outside this class to set the root, since setRoot is private.
	 */
	public static void assignRoot(final SrRootProvider provider, final ContainerContentItem root) {
		provider.setRoot(root);
	}

}
