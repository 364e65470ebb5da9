package MelvaVo;

import com.syrobex.lib.guiutilities.dnd.DragAnimationLayer;
import com.syrobex.lib.guiutilities.dnd.DragEnabler;
import com.syrobex.lib.guiutilities.dnd.DragGestureValidator;
import com.syrobex.lib.guiutilities.dnd.DragSupport;
import com.syrobex.lib.guiutilities.dnd.DragSupportListener;
import com.syrobex.lib.guiutilities.dnd.DragSupportSpecification;
import com.syrobex.lib.guiutilities.dnd.DraggableComponent;
import com.syrobex.lib.guiutilities.dnd.DropEnabler;
import com.syrobex.lib.guiutilities.dnd.DropHandler;

import java.awt.Cursor;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragSource;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetAdapter;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetListener;
import java.awt.event.InputEvent;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

/**
 * Drag and drop of the steps in a protocol's step lists. A step panel drags itself: its
 * DraggableComponent, with the step as model, travels in the transfer. A step list takes its own
 * steps back at the place they are dropped.
 */
public class DragUtilities {

    public static final DataFlavor dataFlavor = createFlavor();

    private static DataFlavor createFlavor() {
        try {
            // A JVM-local flavor hands over the DraggableComponent object itself, so these drags
            // work only within this Java process.
            return new DataFlavor(DataFlavor.javaJVMLocalObjectMimeType + ";class=" + DraggableComponent.class.getName());
        } catch (ClassNotFoundException e) {
            // Thrown while the class initialises, this would leave DragUtilities unusable for the
            // rest of the run.
            throw new TaskRuntimeException(e);
        }
    }

    /**
     * The dragged component of a step drag, or null when the transfer carries none.
     */
    public static DraggableComponent getDraggable(Transferable transferable) {
        // A missing transfer or another flavor gives null, not an exception.
        if (transferable == null || !transferable.isDataFlavorSupported(dataFlavor)) {
            return null;
        }
        // A transfer that fails to deliver is treated as carrying no step.
        try {
            return (DraggableComponent) transferable.getTransferData(dataFlavor);
        } catch (UnsupportedFlavorException e) {
            return null;
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Makes a step panel (an ActionComponent) a drag source that carries its step.
     */
    public static DragEnabler createDragHandler() {
        return new DragEnabler() {
            @Override
            public void enableDragSupport(JComponent component) {
                DragSupport.enableDragSupport(createDraggable(component), STEP_DRAG);
            }
        };
    }

    private static DraggableComponent createDraggable(final JComponent component) {
        return new DraggableComponent() {
            @Override
            public JComponent getComponent() {
                return component;
            }

            @Override
            public BufferedImage getDragImage() {
                // BufferedImage rejects zero sizes, so a component not yet laid out still gets a
                // one by one image.
                BufferedImage image = new BufferedImage(Math.max(1, component.getWidth()), Math.max(1, component.getHeight()),
                        BufferedImage.TYPE_INT_ARGB);
                Graphics2D g = image.createGraphics();
                component.paint(g);
                g.dispose();
                return image;
            }

            @Override
            public Object getModel() {
                // The component must be an ActionComponent, else ClassCastException when the model
                // is asked for.
                return ((ActionComponent) component).getActionModel();
            }
        };
    }

    private static final DragSupportSpecification STEP_DRAG = new DragSupportSpecification() {
        @Override
        public Cursor getValidDropCursor() {
            return DragSource.DefaultMoveDrop;
        }

        @Override
        public Transferable getTransferHandler(final DraggableComponent draggableComponent) {
            return new Transferable() {
                @Override
                public DataFlavor[] getTransferDataFlavors() {
                    return new DataFlavor[] {dataFlavor};
                }

                @Override
                public boolean isDataFlavorSupported(DataFlavor flavor) {
                    return dataFlavor.equals(flavor);
                }

                @Override
                public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException {
                    if (!isDataFlavorSupported(flavor)) {
                        throw new UnsupportedFlavorException(flavor);
                    }
                    return draggableComponent;
                }
            };
        }

        @Override
        public DragGestureValidator getDragGestureValidator() {
            return new DragGestureValidator() {
                // Only the middle and right buttons are tested; keyboard modifiers such as Shift
                // do not block a drag.
                @Override
                public boolean isGestureValid(DragGestureEvent event) {
                    // Left button drags only.
                    return (event.getTriggerEvent().getModifiersEx() & (InputEvent.BUTTON2_DOWN_MASK | InputEvent.BUTTON3_DOWN_MASK)) == 0;
                }
            };
        }

        @Override
        public DragSupportListener getDragSupportListener() {
            return new DragSupportListener() {
                @Override
                public void dragStarted(Point location) {
                }

                @Override
                public void dragEnded() {
                }
            };
        }

        @Override
        public boolean isDragAnimationEnabled() {
            return true;
        }

        @Override
        public boolean adjustDragImageLocation() {
            return true;
        }
    };

    /**
     * Makes a step list (a DraggableStepListPane) take its own steps back: a dropped step moves to the
     * drop place.
     */
    public static DropEnabler createStepDropEnabler() {
        return new DropEnabler() {
            @Override
            public void enableDropSupport(JComponent component) {
                // Only a DraggableStepListPane can be enabled; any other component throws
                // ClassCastException.
                final DraggableStepListPane pane = (DraggableStepListPane) component;
                DragUtilities.enableDropSupport(pane, new StepDropHandler() {
                    @Override
                    public boolean handleDrop(DropTargetDropEvent event) {
                        DraggableComponent dragged = getDraggable(event.getTransferable());
                        // Returning false leaves the drop to the next handler, and to rejection if
                        // none takes it.
                        if (dragged == null || !isOwnStep(pane, dragged)) {
                            return false;
                        }
                        event.acceptDrop(DnDConstants.ACTION_MOVE);
                        StepModelList model = pane.getPanelModel();
                        int from = model.indexOfStep((ViewStateHolder) dragged.getModel());
                        // The step leaves the list first, so a drop past the end puts it last.
                        int to = getDropIndex(pane, event.getLocation());
                        // With four steps, dragging step 1 to drop index 3 moves it to 2, between
                        // the old steps 2 and 3. A drop at index 4 moves it to 3, last.
                        model.moveStep(from, Math.min(to > from ? to - 1 : to, model.size() - 1));
                        return true;
                    }
                });
            }
        };
    }

    /**
     * Is the dragged panel one of the list's own step panels.
     */
    public static boolean isOwnStep(DraggableStepListPane pane, DraggableComponent dragged) {
        // Membership is by the panel component, tested with equals against the list's items.
        return pane.getItems().contains(dragged.getComponent());
    }

    /**
     * The index among the list's steps at which a drop at the point (in the list's coordinates)
     * lands: the count of steps whose middle lies before it.
     */
    public static int getDropIndex(DraggableStepListPane pane, Point location) {
        int index = 0;
        for (Iterator it = pane.getItems().iterator(); it.hasNext();) {
            // Every item must be an ActionComponent. Each step's middle is converted into the
            // list's coordinates.
            JComponent step = ((ActionComponent) it.next()).getComponent();
            Point middle = SwingUtilities.convertPoint(step, step.getWidth() / 2, step.getHeight() / 2, pane);
            // Only x is compared, so this suits a horizontal row of steps. A step whose middle
            // equals the drop's x is not counted. With middles at x 50, 150 and 250, a drop at x
            // 160 gives index 2.
            if (middle.x < location.x) {
                index++;
            }
        }
        return index;
    }

    /**
     * Adds a drop handler to the component. One drop target serves all of a component's handlers:
     * a drop goes to each in turn until one takes it.
     */
    public static void enableDropSupport(JComponent component, final DropHandler handler) {
        // The handler list lives in a client property keyed by this class. Only the first call
        // creates the DropTarget; later calls just add to the list.
        List handlers = (List) component.getClientProperty(DragUtilities.class);
        if (handlers == null) {
            final List targetHandlers = new ArrayList();
            component.putClientProperty(DragUtilities.class, targetHandlers);
            new DropTarget(component, DnDConstants.ACTION_COPY_OR_MOVE, new DropTargetAdapter() {
                @Override
                public void drop(DropTargetDropEvent event) {
                    List flavors = Arrays.asList(event.getCurrentDataFlavors());
                    // A copy is walked, so a handler added during a drop does not disturb the
                    // iteration.
                    for (Iterator it = new ArrayList(targetHandlers).iterator(); it.hasNext();) {
                        DropHandler next = (DropHandler) it.next();
                        // Handlers are tried in the order added; the first that supports a flavor
                        // and returns true completes the drop.
                        if (next.isDataFlavorSupported(flavors) && next.handleDrop(event)) {
                            event.dropComplete(true);
                            return;
                        }
                    }
                    event.rejectDrop();
                }
            });
            handlers = targetHandlers;
        }
        // The same handler added twice is tried twice.
        handlers.add(handler);
    }

    /**
     * A drop handler of step drags with no feedback of its own while dragging.
     */
    public abstract static class StepDropHandler implements DropHandler {
        @Override
        public boolean isDataFlavorSupported(List flavors) {
            return flavors.contains(dataFlavor);
        }

        @Override
        public DropTargetListener getCustomDropTargetListener(DragAnimationLayer layer) {
            // A listener that does nothing, so these handlers show no drag feedback.
            return new DropTargetAdapter() {
                @Override
                public void drop(DropTargetDropEvent event) {
                }
            };
        }
    }
}
