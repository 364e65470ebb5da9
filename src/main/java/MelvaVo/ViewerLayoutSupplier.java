/*
 * Supplies the colour map mode and window level policy for a series, taken from the viewer's
 * display options for the series' modality. get may be called from any thread. It blocks while the
 * build runs on the event dispatch thread and receives the result through a one-element array,
 * because the anonymous Runnable cannot assign a local variable.
 */
package MelvaVo;

import GuiUtilities.Event.EventQueueUtilities;

import XmlSchema.ViewerLayoutProtocol.ColourMapMode;

import com.google.common.base.Supplier;

import java.lang.reflect.InvocationTargetException;

public class ViewerLayoutSupplier implements Supplier {
    private final DisplaySettings viewer;
    private final SessionSeries context;

    public ViewerLayoutSupplier(DisplaySettings viewer, SessionSeries context) {
        this.viewer = viewer;
        this.context = context;
    }

    public ColourMapSetting fetchOnEdt() {
        final ColourMapSetting[] result = new ColourMapSetting[1];

        try {
            // Blocks until the build has run on the event dispatch thread. Interruption and build
            // failures are rethrown wrapped in TaskRuntimeException.
            EventQueueUtilities.invokeAndWaitFromAnyThread(new Runnable() {
                @Override
                public void run() {
                    result[0] = ViewerLayoutSupplier.buildFor(ViewerLayoutSupplier.this);
                }
            });
            // Holds the value that buildOnEdt wrote once invokeAndWaitFromAnyThread has returned
            // normally.
            return result[0];
        } catch (InterruptedException e) {
            throw new TaskRuntimeException(e);
        } catch (InvocationTargetException e) {
            throw new TaskRuntimeException(e);
        }
    }

    private ColourMapSetting buildOnEdt() {
        // Enforces the thread rule, so this method may run only through fetchOnEdt or from code
        // already on the dispatch thread.
        EventQueueUtilities.ensureEventDispatcherThread();
        final class Builder {
            private ColourMapMode colourMapMode;
            private WindowLevelPolicy windowLevelPolicy;

            private Builder() {
            }

            void setColourMapMode(ColourMapMode colourMapMode) {
                this.colourMapMode = colourMapMode;
            }

            void setWindowLevelPolicy(WindowLevelPolicy windowLevelPolicy) {
                this.windowLevelPolicy = windowLevelPolicy;
            }

            public ColourMapSetting build() {
                return new ColourMapSetting(this.colourMapMode, this.windowLevelPolicy);
            }
        }

        Builder builder = new Builder();
        SeriesViewDescription viewDescription = OverlayFactory.getDisplayOptions(this.viewer, this.context.getModality());
        builder.setColourMapMode(viewDescription.getColourMapMode());
        // The window level policy comes from the same view description, so both settings result
        // from one lookup.
        builder.setWindowLevelPolicy(LayoutConfigurator.createWindowLevelPolicy(viewDescription));
        return builder.build();
    }

    @Override
    public Object get() {
        return this.fetchOnEdt();
    }

    public static ColourMapSetting buildFor(ViewerLayoutSupplier supplier) {
        return supplier.buildOnEdt();
    }
}
