package MelvaVo;

import com.syrobex.datamodels.dicom.ImageLaterality;
import com.syrobex.viewer.layout.protocol.StepOption;

import javax.swing.ImageIcon;

/**
 * The icons of the mammography steps: the icon of each step option (the ones the step actions
 * show), and the layout policy of the mammography view cells, which hangs a right breast view on
 * the right side of its cell and a left one on the left.
 */
public class ImageIconFactory
{
    /**
     * Created eagerly, so getInstance always returns this one object.
     */
    private static final ImageIconFactory INSTANCE = new ImageIconFactory();

    public static ImageIconFactory getInstance()
    {
        return INSTANCE;
    }

    /** @return the icon of the option, or null for an option without one */
    public ImageIcon getIcon(StepOption option)
    {
        // Identity comparison is enough for enum constants. Only these two options have icons;
        // every other option gets null.
        if (option == StepOption.MAMMOGRAPHY_CAD) {
            return IconLoader.getIcon("showHideCAD24.png");
        }
        if (option == StepOption.QUARTER_MAGNIFICATION) {
            return IconLoader.getIcon("quadrant20.png");
        }
        return null;
    }

    /**
     * The policy of mammography view cells: no layout icon (the label is drawn), the side of the
     * view's laterality.
     */
    public static ViewLayoutPolicy create()
    {
        return new ViewLayoutPolicy() {
            public StudyLayout getPrimaryLayout(StudyContext context) {
                // Returns null, so the cells get no layout icon.
                return null;
            }

            public Side getSide(StudyContext context) {
                // Cells whose dataset is not a mammography view, or that have no view, get no
                // side.
                if (!(context.getDatasetType() instanceof MammographyViewItem)
                    || ((MammographyViewItem) context.getDatasetType()).getView() == null) {
                    return null;
                }
                // Right laterality maps to the right side and left laterality to the left.
                ImageLaterality laterality = ((MammographyViewItem) context.getDatasetType()).getView().getLaterality();
                if (laterality == ImageLaterality.Right) {
                    return Side.RIGHT;
                }
                if (laterality == ImageLaterality.Left) {
                    return Side.LEFT;
                }
                // Any other laterality, including none, leaves the side unset.
                return null;
            }
        };
    }
}
