/*
 * Collects the values of one image element from a parsed series header. A caller reports each
 * opened element to nodeEntered and each text value to processTagValue, passing the tag path and
 * its depth. Entering certain elements creates or selects a child node (overlays, source images,
 * shutter, view codes, LUTs, value lists). Later values whose third path element names that child
 * are forwarded to it, and other values at depths 3 to 5 are stored in fields according to their
 * parent tag. The getters turn the stored strings into lists, arrays or domain objects, and give
 * null or an empty list where an element never appeared.
 */
package com.syrobex.lib.j2cprotocol.seriesheaderparser;

import com.syrobex.lib.imaging.DisplayShutter;
import com.syrobex.lib.imaging.ImageAcquisitionMatrix;
import com.syrobex.lib.imaging.ViewCode;
import com.syrobex.lib.imaging.series.SeriesHeaderMissingValueException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public class ImageNode extends AbstractTagNode {
    /**
     * Maps each tag found under PERCENTILES to its text; a repeated tag replaces the earlier
     * value.
     */
    private Map mPercentileMap = new HashMap();
    /**
     * Centres, widths and explanations are appended in arrival order and line up only by position,
     * so their lengths differ if the header leaves an entry out.
     */
    private List mWindowLevelCentres = new ArrayList();
    private List mWindowLevelWidths = new ArrayList();
    private List mWindowLevelExplanations = new ArrayList();
    private String mRescaleIntercept;
    private String mRescaleSlope;
    private String mRowSpacing;
    private String mColumnSpacing;
    private String mPatientOrientationRow;
    private String mPatientOrientationColumn;
    /**
     * Three-slot X, Y, Z arrays; a slot stays null until its component arrives, and the getters
     * hand out these same arrays.
     */
    private String[] mPosition = new String[3];
    private String[] mRowVector = new String[3];
    private String[] mColumnVector = new String[3];
    private String mPixelAspectRatioVertical;
    private String mPixelAspectRatioHorizontal;
    /**
     * Kept as raw strings; getAcquisitionMatrix parses them only when asked.
     */
    private String mImageAcquisitionFrequencyRows;
    private String mImageAcquisitionFrequencyColumns;
    private String mImageAcquisitionPhaseRows;
    private String mImageAcquisitionPhaseColumns;
    /**
     * Created on the first value under ACQUISITION and reused after that.
     */
    private TagNode mAcquisitionNode = null;
    private DisplayShutterNode mImageShutterNode;
    private ListNode mScanOptions;
    private ListNode mFilterMaterials;
    private ListNode mLossyImageCompressionRatios;
    private ListNode mConvolutionKernels;
    private List mOverlayNodes = new ArrayList();
    /**
     * The most recently entered overlay, which receives values until the next OVERLAY element is
     * entered; the source image and partial view code fields below work the same way.
     */
    private OverlayNode mCurrentOverlayNode;
    private List mSourceImageNodes = new ArrayList();
    private SourceImageNode mCurrentSourceImageNode;
    private ViewCodeNode mViewCodeNode = null;
    private List mPartialViewCodeNodes = new ArrayList();
    private TagNode mCurrentPartialViewCodeNode;
    private SequenceOfUltrasoundRegionsNode mSequenceOfUltrasoundRegions;
    private ModalityLutNode mModalityLutNode;
    private VoiLutListNode mVoiLutListNode;
    private PaletteColorLutNode mPaletteColorLutNode;
    private PerFrameFunctionalGroupsNode mPerFrameFunctionalGroupsNode;


    /**
     * Defaults the level to 3.
     */
    public ImageNode() {
        super(3);
    }

    public ImageNode(int level) {
        super(level);
    }

    /**
     * Gives null rather than an empty Vector when SCANOPTIONS was never entered or held no PARAM
     * item.
     */
    public Vector getScanOptions() {
        return mScanOptions == null ? null : mScanOptions.getItems();
    }

    public Vector getFilterMaterials() {
        return mFilterMaterials == null ? null : mFilterMaterials.getItems();
    }

    public List getLossyImageCompressionRatios() {
        return mLossyImageCompressionRatios == null ? null : mLossyImageCompressionRatios.getItems();
    }

    public Vector getConvolutionKernels() {
        return mConvolutionKernels == null ? null : mConvolutionKernels.getItems();
    }

    /**
     * Gives null for a percentile id that was never read.
     */
    public String getPercentile(String percentileId) {
        return (String)mPercentileMap.get(percentileId);
    }

    public List getWindowLevelCentres() {
        return mWindowLevelCentres;
    }

    public List getWindowLevelWidths() {
        return mWindowLevelWidths;
    }

    public List getWindowLevelExplanations() {
        return mWindowLevelExplanations;
    }

    public String getRescaleIntercept() {
        return mRescaleIntercept;
    }

    public String getRescaleSlope() {
        return mRescaleSlope;
    }

    public String getRowSpacing() {
        return mRowSpacing;
    }

    public String getColumnSpacing() {
        return mColumnSpacing;
    }

    public String getPatientOrientationRow() {
        return mPatientOrientationRow;
    }

    public String getPatientOrientationColumn() {
        return mPatientOrientationColumn;
    }

    public String[] getPosition() {
        return mPosition;
    }

    public String[] getRowVector() {
        return mRowVector;
    }

    public String[] getColumnVector() {
        return mColumnVector;
    }

    /**
     * Integer.parseInt throws NumberFormatException on null as well as on bad text, so one missing
     * or non-numeric field of the four yields null. For example "256", "0", "0", "256" give a
     * matrix, but a missing PHASEROWS gives null.
     */
    public ImageAcquisitionMatrix getAcquisitionMatrix() {
        try {
            return new ImageAcquisitionMatrix(
                    Integer.parseInt(mImageAcquisitionFrequencyRows),
                    Integer.parseInt(mImageAcquisitionFrequencyColumns),
                    Integer.parseInt(mImageAcquisitionPhaseRows),
                    Integer.parseInt(mImageAcquisitionPhaseColumns));
        }
        catch (NumberFormatException nfe) {
            // ignore parse errors for the image acquisition matrix
            return null;
        }
    }

    public String getPixelAspectRatioVertical() {
        return mPixelAspectRatioVertical;
    }

    public String getPixelAspectRatioHorizontal() {
        return mPixelAspectRatioHorizontal;
    }

    public void processTagValue(String[] tagStack, int tagLevel, String value) {
        // The last path element is the tag that carries the value, and the one before it is its
        // parent, so tagLevel must be at least 2.
        String tag = tagStack[tagLevel - 1];
        String parateTag = tagStack[tagLevel - 2];

        // values inside these sub-nodes are delegated regardless of the tag level
        if (tagStack[2].equals("SHUTTER")) {
            mImageShutterNode.processTagValue(tagStack, tagLevel, value);
            return;
        }
        if (tagStack[2].equals("OVERLAY")) {
            mCurrentOverlayNode.processTagValue(tagStack, tagLevel, value);
            return;
        }
        if (tagStack[2].equals("SOURCEIMAGE")) {
            mCurrentSourceImageNode.processTagValue(tagStack, tagLevel, value);
            return;
        }
        if (tagStack[2].equals("PARTIALVIEWCODE")) {
            mCurrentPartialViewCodeNode.processTagValue(tagStack, tagLevel, value);
            return;
        }
        if (tagStack[2].equals("SEQUENCEOFULTRASOUNDREGIONS")) {
            mSequenceOfUltrasoundRegions.processTagValue(tagStack, tagLevel, value);
            return;
        }
        if (tagStack[2].equals("VIEWCODE")) {
            mViewCodeNode.processTagValue(tagStack, tagLevel, value);
            return;
        }
        if (tagStack[2].equals("MODALITYLUT")) {
            mModalityLutNode.processTagValue(tagStack, tagLevel, value);
            return;
        }
        if (tagStack[2].equals("VOILUTLIST")) {
            mVoiLutListNode.processTagValue(tagStack, tagLevel, value);
            return;
        }
        if (tagStack[2].equals("PALETTECOLORLUT")) {
            mPaletteColorLutNode.processTagValue(tagStack, tagLevel, value);
            return;
        }
        if (tagStack[2].equals("CONVOLUTIONKERNEL")) {
            mConvolutionKernels.processTagValue(tagStack, tagLevel, value);
            return;
        }

        // Values outside those elements are routed by depth: 3 is a tag directly under the image,
        // 4 a tag inside a group, and 5 a component of an orientation vector.
        switch (tagLevel) {
        case 3:
            // For example a path whose third element is ROWS, at level 3 with value "512", is kept
            // as the simple tag ROWS.
            saveSimpleTag(tagStack, tagLevel, value);
            break;
        case 4:
            // Groups are chosen by the parent tag; a child tag a group's helper does not know is
            // ignored, while an unknown parent goes to super.
            if (parateTag.equals("PERCENTILES")) {
                mPercentileMap.put(tag, value);
            }
            else if (parateTag.equals("WINDOWLEVEL")) {
                addWindowLevelsValue(tag, value);
            }
            else if (parateTag.equals("WINDOWLEVELEXTRA")) {
                // Both window level groups feed the same three lists, so their entries are merged
                // in the order they arrive.
                addWindowLevelsValue(tag, value);
            }
            else if (parateTag.equals("RESCALE")) {
                saveRescaleValue(tag, value);
            }
            else if (parateTag.equals("PIXELSPACING")) {
                savePixelSpacingValue(tag, value);
            }
            else if (parateTag.equals("POSITION")) {
                saveVectorValue(mPosition, tag, value);
            }
            else if (parateTag.equals("PATIENTORIENTATION")) {
                savePatientOrientationValue(tag, value);
            }
            else if (parateTag.equals("ACQUISITION")) {
                // The whole path is passed on, and the separate level-4 node stores the value
                // under its own tag.
                saveAcquisitionNodeValue(tagStack, tagLevel, value);
            }
            else if (parateTag.equals("ACQUISITIONMATRIX")) {
                saveAcquisitionMatrix(tag, value);
            }
            else if (parateTag.equals("PIXELASPECTRATIO")) {
                savePixelAspectRatio(tag, value);
            }
            else if (parateTag.equals("SCANOPTIONS")) {
                // Relies on nodeEntered having created this ListNode when SCANOPTIONS opened; the
                // two list groups below rely on the same thing.
                mScanOptions.processTagValue(tagStack, tagLevel, value);
            }
            else if (parateTag.equals("FILTERMATERIALS")) {
                mFilterMaterials.processTagValue(tagStack, tagLevel, value);
            }
            else if (parateTag.equals("LOSSYIMAGECOMPRESSIONRATIOS")) {
                mLossyImageCompressionRatios.processTagValue(tagStack, tagLevel, value);
            }
            else {
                super.processTagValue(tagStack, tagLevel, value);
            }
            break;
        case 5:
            // The grandparent must be ORIENTATION. For example ORIENTATION/ROWVECTOR/Y stores into
            // mRowVector[1]. Other children of ORIENTATION are dropped instead of going to super.
            if (tagStack[tagLevel - 3].equals("ORIENTATION")) {
                if (parateTag.equals("ROWVECTOR")) {
                    saveVectorValue(mRowVector, tag, value);
                }
                else if (parateTag.equals("COLUMNVECTOR")) {
                    saveVectorValue(mColumnVector, tag, value);
                }
            }
            else {
                super.processTagValue(tagStack, tagLevel, value);
            }
            break;
        default:
            super.processTagValue(tagStack, tagLevel, value);
        }
    }


    /**
     * The last path element is the element just opened. The list nodes are built anew on each
     * entry, so a repeated list element discards the items read before it. Overlays, source images
     * and partial view codes instead add a new node each time. The shutter, view code and LUT
     * nodes are created once and then handle every element nested inside them, because
     * pathContains matches at any depth. Elements nested inside an overlay, source image or
     * partial view code are not forwarded here and reach super unless a later check matches.
     */
    public void nodeEntered(String[] tagStack, int tagLevel) {
        if (tagStack[tagLevel - 1].equals("SCANOPTIONS")) {
            mScanOptions = new ListNode("PARAM");
        }
        else if (tagStack[tagLevel - 1].equals("FILTERMATERIALS")) {
            mFilterMaterials = new ListNode("MATERIAL");
        }
        else if (tagStack[tagLevel - 1].equals("LOSSYIMAGECOMPRESSIONRATIOS")) {
            mLossyImageCompressionRatios = new ListNode("RATIO");
        }
        else if (tagStack[tagLevel - 1].equals("OVERLAY")) {
            mCurrentOverlayNode = addOverlayNode();
        }
        else if (tagStack[tagLevel - 1].equals("SOURCEIMAGE")) {
            mCurrentSourceImageNode = addSourceImageNode();
        }
        else if(tagStack[tagLevel - 1].equals("PARTIALVIEWCODE")) {
            mCurrentPartialViewCodeNode = addPartialViewCodeNode();
        }
        else if (pathContains("SEQUENCEOFULTRASOUNDREGIONS", tagLevel, tagStack)) {
            // Entering the sequence element itself starts a fresh sequence node, only REGION
            // entries are forwarded to it, and other elements inside it are ignored.
            if (tagStack[tagLevel - 1].equals("SEQUENCEOFULTRASOUNDREGIONS")) {
                mSequenceOfUltrasoundRegions = new SequenceOfUltrasoundRegionsNode();
            }
            else if (tagStack[tagLevel - 1].equals("REGION")) {
                mSequenceOfUltrasoundRegions.nodeEntered(tagStack, tagLevel);
            }
        }
        else if (pathContains("SHUTTER", tagLevel, tagStack)) {
            if (mImageShutterNode == null) {
                mImageShutterNode = new DisplayShutterNode();
            }
            mImageShutterNode.nodeEntered(tagStack, tagLevel);
        }
        else if (pathContains("VIEWCODE", tagLevel, tagStack)) {
            if(mViewCodeNode == null) {
                mViewCodeNode = new ViewCodeNode();
            }

            mViewCodeNode.nodeEntered(tagStack, tagLevel);
        }
        else if (pathContains("MODALITYLUT", tagLevel, tagStack)) {
            if (mModalityLutNode == null) {
                mModalityLutNode = new ModalityLutNode();
            }
            mModalityLutNode.nodeEntered(tagStack, tagLevel);
        }
        else if (pathContains("VOILUTLIST", tagLevel, tagStack)) {
            if (mVoiLutListNode == null) {
                mVoiLutListNode = new VoiLutListNode();
            }
            mVoiLutListNode.nodeEntered(tagStack, tagLevel);
        }
        else if (pathContains("PALETTECOLORLUT", tagLevel, tagStack)) {
            if (mPaletteColorLutNode == null) {
                mPaletteColorLutNode = new PaletteColorLutNode();
            }
            mPaletteColorLutNode.nodeEntered(tagStack, tagLevel);
        }
        else if (tagStack[tagLevel - 1].equals("CONVOLUTIONKERNEL")) {
            mConvolutionKernels = new ListNode("KERNEL");
        }
        else {
            super.nodeEntered(tagStack, tagLevel);
        }
    }

    /**
     * Looks for value among the first maxDepth path elements, and throws if maxDepth is larger
     * than the path. For example ["A", "B", "SHUTTER", "MODE"] with maxDepth 4 matches at index 2,
     * while maxDepth 2 does not match.
     */
    private static boolean pathContains(String value, int maxDepth, String[] tagStack) {
        if (maxDepth > tagStack.length) {
            throw new IllegalArgumentException("maxDepth must bew <= tagPath.length was maxDept: " + maxDepth
                    + " tagPath.length: " + tagStack.length);
        }

        for (int i = 0; i < maxDepth; i++) {
            if (tagStack[i].equals(value)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Tags other than CENTRE, WIDTH and EXPLANATION are ignored.
     */
    private void addWindowLevelsValue(String tag, String value) {
        if (tag.equals("CENTRE")) {
            mWindowLevelCentres.add(value);
        }
        else if (tag.equals("WIDTH")) {
            mWindowLevelWidths.add(value);
        }
        else if (tag.equals("EXPLANATION")) {
            mWindowLevelExplanations.add(value);
        }
    }

    private void saveRescaleValue(String tag, String value) {
        if (tag.equals("INTERCEPT")) {
            mRescaleIntercept = value;
        }
        else if (tag.equals("SLOPE")) {
            mRescaleSlope = value;
        }
    }

    private void savePixelSpacingValue(String tag, String value) {
        if (tag.equals("ROW")) {
            mRowSpacing = value;
        }
        else if (tag.equals("COLUMN")) {
            mColumnSpacing = value;
        }
    }


    private void savePatientOrientationValue(String tag, String value) {
        if (tag.equals("ROW")) {
            mPatientOrientationRow = value;
        }
        else if (tag.equals("COLUMN")) {
            mPatientOrientationColumn = value;
        }
    }

    /**
     * Writes into the given array in place: X goes to slot 0, Y to slot 1 and Z to slot 2, and any
     * other tag is ignored.
     */
    private void saveVectorValue(String[] vector, String tag, String value) {
        if (tag.equals("X")) {
            vector[0] = value;
        }
        else if (tag.equals("Y")) {
            vector[1] = value;
        }
        else if (tag.equals("Z")) {
            vector[2] = value;
        }
    }

    private void saveAcquisitionMatrix(String tag, String value) {
        if (tag.equals("FREQUENCYROWS")) {
            mImageAcquisitionFrequencyRows = value;
        }
        else if (tag.equals("FREQUENCYCOLUMNS")) {
            mImageAcquisitionFrequencyColumns = value;
        }
        else if (tag.equals("PHASEROWS")) {
            mImageAcquisitionPhaseRows = value;
        }
        else if (tag.equals("PHASECOLUMNS")) {
            mImageAcquisitionPhaseColumns = value;
        }
    }

    private void savePixelAspectRatio(String tag, String value) {
        if (tag.equals("VERTICAL")) {
            mPixelAspectRatioVertical = value;
        }
        else if (tag.equals("HORIZONTAL")) {
            mPixelAspectRatioHorizontal = value;
        }
    }

    /**
     * A missing-value exception from the shutter node is turned into null, so callers see no
     * difference between an absent shutter and an incomplete one.
     */
    public DisplayShutter getImageShutter() {
        if (mImageShutterNode == null) {
            return null;
        }
        try {
            return mImageShutterNode.getImageShutter();
        }
        catch (SeriesHeaderMissingValueException e) {
            return null;
        }
    }

    private void saveAcquisitionNodeValue(String[] tagStack, int tagLevel, String value) {
        if (mAcquisitionNode == null) {
            mAcquisitionNode = new TagNode(4);
        }

        mAcquisitionNode.saveSimpleTag(tagStack, tagLevel, value);
    }

    public TagNode getAcquisitionNode() {
        return mAcquisitionNode;
    }

    /**
     * A read-only view backed by the live list, so overlays entered later still show up in it.
     */
    public List getOverlayNodes() {
        return Collections.unmodifiableList(mOverlayNodes);
    }

    private OverlayNode addOverlayNode() {
        OverlayNode node = new OverlayNode();
        mOverlayNodes.add(node);
        return node;
    }

    private SourceImageNode addSourceImageNode() {
        SourceImageNode node = new SourceImageNode();
        mSourceImageNodes.add(node);
        return node;
    }

    /**
     * A partial view code is kept as a plain level-4 node of simple tags and is converted into a
     * code sequence macro only when read.
     */
    private TagNode addPartialViewCodeNode() {
        TagNode node = new TagNode(4);
        mPartialViewCodeNodes.add(node);
        return node;
    }

    /**
     * Builds a new list on each call, with one descriptor per entered SOURCEIMAGE in entry order.
     */
    public List getSourceImageDescriptorList() {
        List imageDescriptorList = new ArrayList();

        Iterator nodeIterator = mSourceImageNodes.iterator();

        while (nodeIterator.hasNext()) {
            SourceImageNode node = (SourceImageNode)nodeIterator.next();
            imageDescriptorList.add(node.getSourceImageDescriptor());
        }

        return imageDescriptorList;
    }

    /**
     * Builds a new list on each call, with one macro per entered PARTIALVIEWCODE in entry order.
     */
    public List getPartialViewCodeList() {
        List imageDescriptorList = new ArrayList();

        Iterator nodeIterator = mPartialViewCodeNodes.iterator();

        while (nodeIterator.hasNext()) {
            TagNode node = (TagNode)nodeIterator.next();
            imageDescriptorList.add(ViewCodeNode.createCodeSequenceMacro(node));
        }

        return imageDescriptorList;
    }

    /**
     * Gives an immutable empty list when the sequence element never appeared.
     */
    public List getUltrasoundRegionList() {
        if (mSequenceOfUltrasoundRegions == null) {
            return Collections.emptyList();
        }
        else {
            return mSequenceOfUltrasoundRegions.getUltrasoundRegions();
        }
    }

    public ViewCode getViewCode() {
        if(mViewCodeNode == null) {
            return null;
        }

        return mViewCodeNode.getViewCode();
    }

    /**
     * Gives null when no modality LUT was entered; missing values in an existing one propagate as
     * the declared exception.
     */
    public ModalityLut getModalityLut() throws SeriesHeaderMissingValueException {
        if (mModalityLutNode == null) {
            return null;
        }
        return mModalityLutNode.getModalityLut();
    }

    /**
     * Gives an empty list rather than null when no VOI LUT list was entered.
     */
    public List getVoiLutList() throws SeriesHeaderMissingValueException {
        if (mVoiLutListNode == null) {
            return Collections.emptyList();
        }
        return mVoiLutListNode.getVoiLutList();
    }

    /**
     * The three descriptor getters may throw for missing values, while the three data getters
     * below declare no exception.
     */
    public int[] getRedPaletteColorLookupTableDescriptor() throws SeriesHeaderMissingValueException {
        if (mPaletteColorLutNode == null) {
            return null;
        }
        return mPaletteColorLutNode.getRedPaletteColorLookupTableDescriptor();
    }

    public int[] getGreenPaletteColorLookupTableDescriptor() throws SeriesHeaderMissingValueException {
        if (mPaletteColorLutNode == null) {
            return null;
        }
        return mPaletteColorLutNode.getGreenPaletteColorLookupTableDescriptor();
    }

    public int[] getBluePaletteColorLookupTableDescriptor() throws SeriesHeaderMissingValueException {
        if (mPaletteColorLutNode == null) {
            return null;
        }
        return mPaletteColorLutNode.getBluePaletteColorLookupTableDescriptor();
    }

    public int[] getRedPaletteColorLookupTableData() {
        if (mPaletteColorLutNode == null) {
            return null;
        }
        return mPaletteColorLutNode.getRedPaletteColorLookupTableData();
    }

    public int[] getGreenPaletteColorLookupTableData() {
        if (mPaletteColorLutNode == null) {
            return null;
        }
        return mPaletteColorLutNode.getGreenPaletteColorLookupTableData();
    }

    public int[] getBluePaletteColorLookupTableData() {
        if (mPaletteColorLutNode == null) {
            return null;
        }
        return mPaletteColorLutNode.getBluePaletteColorLookupTableData();
    }

    /**
     * Only PERFRAMEFUNCTIONALGROUPS gets a node, one level deeper than this node, and it is kept
     * for later retrieval; a second such element replaces the first. Any other name gives null.
     */
    public TagNode createTagNode(String nodeName) {
        TagNode node = null;

        if ("PERFRAMEFUNCTIONALGROUPS".equals(nodeName)) {
            mPerFrameFunctionalGroupsNode = new PerFrameFunctionalGroupsNode(mDepth + 1);
            node = mPerFrameFunctionalGroupsNode;
        }

        return node;
    }

    public PerFrameFunctionalGroupsNode getPerFrameFunctionalGroupsNode() {
        return mPerFrameFunctionalGroupsNode;
    }
}
