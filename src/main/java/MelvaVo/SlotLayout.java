/*
 * Reslice factory that stores four slot numbers and its owning controller. When a host view is
 * given, its index, rows, columns and count are used. Otherwise the stored slots are used.
 */
package MelvaVo;

import com.google.common.base.Preconditions;

public class SlotLayout implements ReslicedImageFactory {
    private final int slotA;
    private final int slotB;
    private final int slotC;
    private final int slotD;
    public final VolumeReformatController owner;

    public SlotLayout(VolumeReformatController volumeReformatController, int slotA, int slotB, int slotC, int slotD) {
        this.owner = volumeReformatController;
        this.slotA = slotA;
        this.slotB = slotB;
        this.slotC = slotC;
        this.slotD = slotD;
    }

    @Override
    public ViewportHost createResliced(Viewer viewer, FilterKind dataset, ViewportHost host) {
        if (host != null) {
            return MprUtils.createReconstructionViews(dataset, host.getIndex(), host.getRows(), host.getColumns(), host.getCount(), viewer);
        }
        // The stored values are passed in the order C, B, A, D. For slot 0 in the controller's
        // default layout, A=3, B=1, C=2 and D=0, so this call gets 2, 1, 3, 0.
        return MprUtils.createReconstructionViews(dataset, this.slotC, this.slotB, this.slotA, this.slotD, viewer);
    }

    @Override
    public ViewportHost createFromLocation(ViewingArea reference, ViewportHost host) {
        // Unlike createResliced, this method has no fallback: a null host throws
        // NullPointerException.
        Preconditions.checkNotNull(host);
        return MprUtils.createViews(reference, host.getIndex(), host.getRows(), host.getColumns(), host.getCount());
    }
}
