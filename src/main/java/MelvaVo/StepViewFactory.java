/*
 * Static factories for the step library views: presenter factories build step list panes with a
 * given background, result factories wrap a list into ItemList or StepModelList, and panel
 * factories build bordered panels. The resolver maps each known source type to its view class, and
 * border pairs supply plain line borders or, for active panels, a shadow border around the plain
 * one.
 */
package MelvaVo;

import com.syrobex.lib.guiutilities.dnd.DragEnabler;

import java.awt.Color;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.border.Border;

public final class StepViewFactory {
    /**
     * Width of the plain line borders, which the selection borders also use inside their shadow.
     */
    public static final int borderThickness = 4;

    /**
     * Width of the shadow border drawn around the plain border in the selection style.
     */
    private static final int innerBorderThickness = 6;

    public static final int paddingSmall = 2;

    public static final int paddingLarge = 3;

    public static final Color blackColor = Color.black;

    /**
     * Colour of the plain primary border; the lighter gray below is used for the secondary one.
     */
    public static final Color darkGrayColor = new Color(100, 100, 100);

    public static final Color lightGrayColor = new Color(220, 220, 220);

    /**
     * Shadow colour for the primary selection border; the pale gray below is the shadow for the
     * secondary one.
     */
    private static final Color mediumGrayColor = new Color(175, 175, 175);

    private static final Color paleGrayColor = new Color(225, 225, 225);

    public static PresenterFactory createStepViewProvider(final StepPanelFactory stepView, final Color background) {
        return new PresenterFactory() {
            // Each call builds a new pane for the model and sets the viewport and its view to the
            // given background.
            public StepLibraryView createPresenter(StepModel model) {
                StepLibraryView browser = new StepListPane(model, stepView);
                applyBackground(background, browser);
                return browser;
            }
        };
    }

    public static PresenterFactory createDraggableStepViewProvider(final StepPanelFactory stepView, final List stepItems, final DragEnabler dragEnabler,
                                                                   final Color background) {
        return new PresenterFactory() {
            public StepLibraryView createPresenter(StepModel model) {
                // The model is cast to StepModelList, so any other StepModel type fails with a
                // ClassCastException.
                final StepLibraryView browser = new DraggableStepListPane((StepModelList) model, stepView, stepItems, dragEnabler);
                applyBackground(background, browser);
                return browser;
            }
        };
    }

    public static ResultFactory createStepFactory() {
        // One resolver is shared by every list this factory creates.
        final SeriesResolver stepModelResolver = createStepModelFactory();
        return new ResultFactory() {
            public StepModel create(List list) {
                return new ItemList(list, stepModelResolver);
            }
        };
    }

    public static ResultFactory createStepFactory(final ClassifierSettings classifierSettings) {
        final SeriesResolver stepModelResolver = createStepModelFactory();
        return new ResultFactory() {
            public StepModel create(List list) {
                return new StepModelList(classifierSettings, list, stepModelResolver);
            }
        };
    }

    public static StepPanelFactory createStepPanelProvider(final ViewerComponentFactory viewComponentFactory) {
        // Uses the default background of a new JPanel under the current look and feel.
        return createStepPanelProvider(viewComponentFactory, new JPanel().getBackground());
    }

    public static StepPanelFactory createStepPanelProvider(final ViewerComponentFactory viewComponentFactory, final Color background) {
        return new StepPanelFactory() {
            @Override
            public ActionComponent create(ViewStateHolder dataSource) {
                // The border style is chosen on each call: active sources get selection borders,
                // others plain ones.
                return createStepPanel((DataSourceView) dataSource, viewComponentFactory, background,
                                       dataSource.isActive()? createSelectionBorderFactory() : createPlainBorderFactory());
            }
        };
    }

    public static SeriesResolver createStepModelFactory() {
        return new SeriesResolver() {
            // Checks types in order and returns the first match; any other source type throws
            // IllegalArgumentException.
            public DataSourceView resolve(KeyedSet newSource) {
                if (newSource instanceof MammographyViewSet) {
                    return new ImageSetFilterAdapter((MammographyViewSet) newSource);
                } else if (newSource instanceof ProtocolStepDefinition) {
                    return new ValueFilter((ProtocolStepDefinition) newSource);
                } else if (newSource instanceof CriteriaGroupWrapper) {
                    return new StudyFilter((CriteriaGroupWrapper) newSource);
                } else if (newSource instanceof LayoutStepEntry) {
                    return new UnsupportedFilter((LayoutStepEntry) newSource);
                } else {
                    throw new IllegalArgumentException("Don't know how to create a StepModel for " + newSource);
                }
            }
        };
    }

    public static BorderPair createPlainBorderFactory() {
        return new BorderPair() {
            public Border getPrimaryBorder() {
                return createBorder(darkGrayColor);
            }

            public Border getSecondaryBorder() {
                return createBorder(lightGrayColor);
            }

            // Each call creates a new line border of the given colour and borderThickness.
            private Border createBorder(Color borderColor) {
                return BorderFactory.createLineBorder(borderColor, StepViewFactory.borderThickness);
            }
        };
    }

    public static BorderPair createSelectionBorderFactory() {
        return new BorderPair() {
            public Border getPrimaryBorder() {
                return this.createBorder(false);
            }

            public Border getSecondaryBorder() {
                return this.createBorder(true);
            }

            // Builds a compound border with the shadow outside and the plain border inside;
            // selected gives pale gray over light gray, otherwise medium gray over dark gray.
            public Border createBorder(boolean isSelected) {
                final BorderPair plainFactory = StepViewFactory.createPlainBorderFactory();
                final Border selectedBorder;
                if (isSelected) {
                    selectedBorder = BorderFactory.createCompoundBorder(new ShadowBorder(paleGrayColor, innerBorderThickness), plainFactory
                                                                                                                                       .getSecondaryBorder());
                } else {
                    selectedBorder = BorderFactory.createCompoundBorder(new ShadowBorder(mediumGrayColor, innerBorderThickness), plainFactory
                                                                                                                                         .getPrimaryBorder());
                }
                return selectedBorder;
            }
        };
    }

    private static void applyViewportBackground(Color background, StepLibraryView browser) {
        browser.getScrollPane().getViewport().setBackground(background);
        // The view inside the viewport is coloured too, as the viewport colour shows only where
        // the view does not cover it.
        browser.getScrollPane().getViewport().getView().setBackground(background);
    }

    private static ActionComponent buildStepPanel(DataSourceView dataSource, ViewerComponentFactory viewComponentFactory, Color background,
                                                    BorderPair borderFactory) {
        final ViewContextProvider contextSource = createStepPanelSource(viewComponentFactory, dataSource);
        final ActionComponent actionComponent = new BorderedViewPanel(dataSource, contextSource, borderFactory);
        actionComponent.getComponent().setBackground(background);
        return actionComponent;
    }

    private static ViewContextProvider createStepPanelSource(final ViewerComponentFactory viewComponentFactory, final DataSourceView dataSource) {
        return new ViewContextProvider() {
            public StepRenderable getContext() {
                // Each call creates a new overlay for the data source's source and returns its
                // server status as the context.
                return viewComponentFactory.createOverlay(dataSource.getSource()).getServerStatus();
            }
        };
    }

    public static void applyBackground(Color background, StepLibraryView browser) {
        applyViewportBackground(background, browser);
    }

    public static ActionComponent createStepPanel(DataSourceView dataSource, ViewerComponentFactory viewComponentFactory, Color background,
                                                  BorderPair borderFactory) {
        return buildStepPanel(dataSource, viewComponentFactory, background, borderFactory);
    }

    public static Color getPaleGray() {
        return paleGrayColor;
    }

    public static Color getMediumGray() {
        return mediumGrayColor;
    }
}
