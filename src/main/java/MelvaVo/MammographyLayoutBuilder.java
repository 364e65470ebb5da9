/*
 * Turns a mammography view rule into a two-part grid layout of oriented view steps. The rule's
 * view keys become steps, with left and right swapped when a dorsal study has nested right/left
 * pairs, and each step gets an orientation, a flip flag and an existence flag. Each step is also
 * mapped to sub-steps for the items under its key. The flat step list is then split by gridIndex
 * into row 0 and row 1 of a ProtocolTemplate. The class has no fields, so calls share no state.
 */
package MelvaVo;

import DataStructures.CollectionUtilities;

import Viewer.Layout.Grid;

import com.syrobex.datamodels.dicom.ImageDirection;
import com.syrobex.datamodels.dicom.ImageLaterality;
import com.syrobex.datamodels.dicom.PatientViewOrientation;
import com.syrobex.datamodels.dicom.mammography.MammographyView;
import com.syrobex.datamodels.dicom.mammography.MammographyViewCode;
import com.syrobex.datamodels.dicom.mammography.MammographyViewUtils;
import com.syrobex.lib.logging.DebugManager;
import com.syrobex.viewer.layout.protocol.StepOption;
import com.syrobex.viewer.layout.protocol.mammography.AnatomicalOrientation;

import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.collections.Transformer;

public class MammographyLayoutBuilder implements StepFactory {

  /**
   * Probes feasibility by building a full ventral layout at grid index 0 and discarding it; a
   * LayoutException from that build means false.
   */
  public boolean canLayout(ViewRule selection) {
    try {
      layoutSteps(selection, AnatomicalOrientation.VENTRAL, 0);
      return true;
    }
    catch (LayoutException e) {
      return false;
    }
  }

  /**
   * @param selection      view layout to apply
   * @param orientation    anato orientation of study
   * @param validGridIndex first valid grid square index
   */
  public IntPoint layoutSteps(ViewRule selection, AnatomicalOrientation orientation, int validGridIndex) {
    return buildLayout(selection, orientation, validGridIndex);
  }

  private static IntPoint buildLayout(
      ViewRule selection,
      AnatomicalOrientation orientation,
      int validGridIndex) {

    // Columns must be a multiple of columnStride: 4 columns with stride 2 pass, 3 with stride 2
    // throw, and a stride of 0 makes the modulo throw ArithmeticException.
    if (selection.getCriteria().getColumns() % selection.getColumnStride() != 0) {
      throw new IllegalArgumentException("Step definition must have an even number of columns: " + selection);
    }

    boolean dorsal = isDorsal(orientation);
    boolean pairedDorsal = isPairedDorsal(selection, orientation);
    boolean isChestWall = hasChestWall(selection);

    List views = selection.getViewKeys();

    // Top-level steps: each view key is marked existing only when the rule's key set contains it.
    List flattenedSteps =
        buildSteps(views, membershipTransformer(selection.getKeySet()), dorsal, pairedDorsal, isChestWall);

    // Sub-steps per top-level step, keyed by the StudyContext objects in flattenedSteps.
    Map perRowLayout = buildRowMap(selection, flattenedSteps, dorsal, pairedDorsal, isChestWall);

    // Each of the two layout rows gets the rule's rows and half its columns, e.g. a 2x4 rule gives
    // two 2x2 grids.
    GridSize grid = new GridSize(selection.getCriteria().getRows(), selection.getCriteria().getColumns() / 2);

    return assembleLayout(flattenedSteps, perRowLayout, grid, selection.getKeys(), validGridIndex, selection.getColumnStride());
  }

  /**
   * Returns the same top-level step list the layout is built from, without the row map or grid
   * assembly.
   */
  public static List computeRowLayout(ViewRule selection, AnatomicalOrientation orientation) {
    boolean dorsal = isDorsal(orientation);
    boolean pairedDorsal = isPairedDorsal(selection, orientation);
    boolean isChestWall = hasChestWall(selection);

    List views = selection.getViewKeys();

    return buildSteps(views, membershipTransformer(selection.getKeySet()), dorsal, pairedDorsal, isChestWall);
  }

  private static boolean hasChestWall(ViewRule selection) {
    return selection.getKeys().contains(StepOption.CHEST_WALL);
  }

  /**
   * Swapping lateralities applies only to dorsal studies whose view keys form nested right/left
   * pairs.
   */
  private static boolean isPairedDorsal(ViewRule selection, AnatomicalOrientation orientation) {
    return isDorsal(orientation) && isSymmetricPairs(selection);
  }

  private static boolean isDorsal(AnatomicalOrientation orientation) {
    return orientation == AnatomicalOrientation.DORSAL;
  }

  private static ProtocolTemplate assembleLayout(List flattenedSteps, Map perRowLayout, GridSize grid, Set options, int validGridIndex,
      int columnStride) {
    // Both rows draw on the same flat list; rowNumber makes each take its own block of columns.
    List rows = CollectionUtilities.finalList(new MonitorLayout[]{
        createRow(0, grid, flattenedSteps, columnStride),
        createRow(1, grid, flattenedSteps, columnStride)});

    return new ProtocolTemplate(rows, options, perRowLayout, validGridIndex);
  }

  private static MonitorLayout createRow(int rowNumber, GridSize grid, List flattenedSteps, int columnStride) {
    List steps = gatherGrid(columnStride, rowNumber, grid.getRows(), grid.getColumns(), flattenedSteps);
    return new GridLayoutDescriptor(grid, steps);
  }

  /**
   * Pairs by position: step i is mapped to the items of the i-th view key, so newSteps must not be
   * longer than getViewKeys. All sub-steps of one key share one existence flag (whether the key
   * set contains that key) and get the same mirroring and flip rules as the top level.
   */
  private static Map buildRowMap(ViewRule selection, List newSteps, boolean dorsal, boolean pairedDorsal, boolean isChestWall) {
    Map rowMap = new HashMap();
    for (int i = 0; i < newSteps.size(); i++) {
      MammographyViewChronologyKey mammogramCodes = (MammographyViewChronologyKey)selection.getViewKeys().get(i);
      StudyContext item = (StudyContext)newSteps.get(i);
      List views = selection.getItemsFor(mammogramCodes);
      rowMap.put(item, buildSteps(views, constantTransformer(selection.getKeySet().contains(mammogramCodes)), dorsal, pairedDorsal, isChestWall));
    }
    return rowMap;
  }

  /**
   * hasItemSpec supplies the existence flag: key-set membership at the top level, a constant for
   * sub-steps. Flips are computed after mirroring, so they see the swapped lateralities.
   */
  private static List buildSteps(List views, Transformer hasItemSpec, boolean dorsal, boolean pairedDorsal, boolean isChestWall) {
    List flattenedSteps;
    if (pairedDorsal) {
      List rightViews = mirrorLateralities(views);
      flattenedSteps = rightViews;
    }
    else {
      flattenedSteps = views;
    }

    List flips = computeFlips(flattenedSteps, dorsal, isChestWall);

    // computeFlips yields one flag per view, so the two lists share indexes.
    assert flattenedSteps.size() == flips.size();

    List newSteps = new ArrayList(flattenedSteps.size());
    for (int viewIndex = 0; viewIndex < flattenedSteps.size(); viewIndex++) {
      MammographyViewChronologyKey mammoCodes = (MammographyViewChronologyKey)flattenedSteps.get(viewIndex);
      // The flip flag goes into createOrientedStep's dorsal argument, where it inverts the row
      // direction.
      newSteps.add(createOrientedStep(mammoCodes, (Boolean)hasItemSpec.transform(mammoCodes), (Boolean)flips.get(viewIndex)));
    }
    return newSteps;
  }

  /**
   * Views coded UNKNOWN get a null orientation; every step occupies a single 1x1 grid.
   */
  public static StudyContext createOrientedStep(
      MammographyViewChronologyKey step,
      boolean exists,
      boolean dorsal) {
    PatientViewOrientation screenLayout = null;
    if (step.getView().getView() != MammographyViewCode.UNKNOWN) {
      screenLayout = new PatientViewOrientation(
          rowDirection(step.getView(), dorsal),
          columnDirection(step.getView()));
    }
    return ViewStates.createWithOrientation(
        new MammographyViewItem(step.getView()),
        step.getViewSide(),
        exists,
        new Grid(1, 1),
        screenLayout);
  }

  /**
   * Returns the same Boolean for every input, so a whole item list shares its key's membership.
   */
  private static Transformer constantTransformer(final boolean selected) {
    return new Transformer() {
      @Override
      public Object transform(Object o) {
        return selected;
      }
    };
  }

  private static Transformer membershipTransformer(final Set steps) {
    return new Transformer() {
      @Override
      public Object transform(Object o) {
        return steps.contains(o);
      }
    };
  }

  //**************** Anatomical orientation stuff *****************

  private static List computeFlips(List steps, boolean dorsal, boolean isChestWall) {
    // Without chest wall, a dorsal list of right CC, left CC and both-sided CC gives true, true,
    // false, and any ventral list gives all false.
    List flips = new ArrayList(steps.size());
    for (int i = 0; i < steps.size(); i++) {
      MammographyView prev = i > 0 ? ((MammographyViewChronologyKey)steps.get(i - 1)).getView() : null;
      MammographyView next = i + 1 < steps.size() ? ((MammographyViewChronologyKey)steps.get(i + 1)).getView() : null;
      MammographyView curr = ((MammographyViewChronologyKey)steps.get(i)).getView();
      boolean flip;
      if (isChestWall) {
        //left images flip if the following step shows the same view
        //right images flip if there is a previous step showing the same view
        switch (curr.getLaterality()) {
          case Left:
            flip = next != null && MammographyViewUtils.equalsIgnoreModifiers(curr, next);
            break;
          case Right:
            flip = prev != null && MammographyViewUtils.equalsIgnoreModifiers(prev, curr);
            break;
          default:
            flip = false;
            break;
        }
      }
      else {
        //just flip left and right, don't flip any centre images
        //right and left have already been possibly swapped at this stage, and if dorsal they must be flipped
        flip = dorsal && (curr.getLaterality() == ImageLaterality.Left || curr.getLaterality() == ImageLaterality.Right);
      }
      flips.add(flip);
    }
    return flips;
  }

  /**
   * Right keys are pushed; each Left must equal the right-lateral form of the top key and pops it;
   * Both or any other laterality fails at once. E.g. R CC, R MLO, L MLO, L CC passes; L CC, R CC
   * fails on the empty stack; an unmatched trailing Right fails at the end. An empty list passes.
   */
  private static boolean isSymmetricPairs(ViewRule selection) {
    Deque pairStack = new LinkedList();
    for (Iterator stepIterator = selection.getViewKeys().iterator(); stepIterator.hasNext();) {
      MammographyViewChronologyKey view = (MammographyViewChronologyKey)stepIterator.next();
      switch (view.getView().getLaterality()) {
        case Both:
          return false;
        case Left:
          if (pairStack.isEmpty()) {
            return false;
          }
          MammographyViewChronologyKey expectedPair = MammographyViewKeys.withLaterality(view, ImageLaterality.Right);
          if (!((MammographyViewChronologyKey)pairStack.peek()).equals(expectedPair)) {
            return false;
          }
          pairStack.pop();
          break;
        case Right:
          pairStack.push(view);
          break;
        default:
          return false;
      }
    }
    return pairStack.isEmpty();
  }

  /**
   * Builds a new list with Left and Right swapped; UNKNOWN view codes and keys of any other
   * laterality are copied unchanged.
   */
  private static List mirrorLateralities(List views) {
    List rightViews = new ArrayList(views.size());
    for (Iterator it = views.iterator(); it.hasNext();) {
      MammographyViewChronologyKey code = (MammographyViewChronologyKey)it.next();
      if (code.getView().getView() == MammographyViewCode.UNKNOWN) {
        rightViews.add(code);
        continue;
      }
      switch (code.getView().getLaterality()) {
        case Left:
          code = MammographyViewKeys.withLaterality(code, ImageLaterality.Right);
          break;
        case Right:
          code = MammographyViewKeys.withLaterality(code, ImageLaterality.Left);
          break;
        default:
          break;
      }
      rightViews.add(code);
    }
    return rightViews;
  }

  /**
   * BLANK is Anterior. Otherwise without inversion Left or Both gives Anterior and Right gives
   * Posterior, and with oddRow true the results swap. Any other laterality ends up Anterior,
   * logging a warning only when not inverted, because inversion makes addOne true.
   */
  public static ImageDirection rowDirection(MammographyView step, boolean oddRow) {
    if (step.getView() == MammographyViewCode.BLANK) {
      return ImageDirection.Anterior;
    }

    boolean invert = oddRow;
    boolean addOne = (step.getLaterality() == ImageLaterality.Left || step.getLaterality() == ImageLaterality.Both) ^ invert;
    boolean addTwo = (step.getLaterality() == ImageLaterality.Right) ^ invert;
    if (addOne) {
      return ImageDirection.Anterior;
    }
    if (addTwo) {
      return ImageDirection.Posterior;
    }

    DebugManager.getDefault().printWarning("Cannot determine row direction for view " + step + ", assuming Anterior");
    return ImageDirection.Anterior;
  }

  /**
   * BLANK and MLO, ML, LM, SIO give Foot; the CC group gives Right for Left or Both laterality and
   * Left for Right. A CC-group view with another laterality, like every other code, logs a warning
   * and gives Foot.
   */
  public static ImageDirection columnDirection(MammographyView step) {
    if (step.getView() == MammographyViewCode.BLANK) {
      return ImageDirection.Foot;
    }

    if (CollectionUtilities.finalSet(new MammographyViewCode[]{
        MammographyViewCode.MLO,
        MammographyViewCode.ML,
        MammographyViewCode.LM,
        MammographyViewCode.SIO})
        .contains(step.getView())) {
      return ImageDirection.Foot;
    }

    if (CollectionUtilities.finalSet(new MammographyViewCode[]{
        MammographyViewCode.CC,
        MammographyViewCode.FB,
        MammographyViewCode.XCC,
        MammographyViewCode.XCCL,
        MammographyViewCode.XCCM})
        .contains(step.getView())) {
      if (step.getLaterality() == ImageLaterality.Left || step.getLaterality() == ImageLaterality.Both) {
        return ImageDirection.Right;
      }
      if (step.getLaterality() == ImageLaterality.Right) {
        return ImageDirection.Left;
      }

    }

    DebugManager.getDefault().printWarning("Cannot determine column direction for view " + step + ", assuming Foot");
    return ImageDirection.Foot;
  }

  //**************** Grid arrangement stuff *****************

  /**
   * Collects the items of one layout row. See
   * {@link MammographyLayoutBuilder#gridIndex(int, int, int, int, int)} for the grid arrangement.
   */
  private static List gatherGrid(int columnStride, int rowNumber, int rows, int cols, List items) {
    // Collects rows x cols cells in row-major order; an items list shorter than the largest
    // computed index throws IndexOutOfBoundsException.
    List selectedItems = new ArrayList(rows * cols);
    for (int row = 0; row < rows; row++) {
      for (int col = 0; col < cols; col++) {
        int index = MammographyLayoutBuilder.gridIndex(columnStride, cols, rowNumber, row, col);
        Object item = items.get(index);
        selectedItems.add(item);
      }
    }
    return selectedItems;
  }

  /**
   * Each grid row spans columnStride x cols flat items, and rowNumber picks a block of cols within
   * it. With stride 2 and cols 2, row 0 of layout 1 reads items 2 and 3; row 1 of layout 0 reads
   * items 4 and 5.
   */
  public static int gridIndex(int columnStride, int cols, int rowNumber, int row, int col) {
    return row * columnStride * cols + rowNumber * cols + col;
  }

  /**
   * Casts to ViewRule, so any other KeyedSet throws ClassCastException.
   */
  @Override
  public IntPoint createStep(KeyedSet selection, AnatomicalOrientation orientation, int validGridIndex) {
    return layoutSteps((ViewRule)selection, orientation, validGridIndex);
  }

  /**
   * Same cast as createStep; the check is a full layout build via canLayout.
   */
  @Override
  public boolean isApplicable(KeyedSet selection) {
    return canLayout((ViewRule)selection);
  }
}
