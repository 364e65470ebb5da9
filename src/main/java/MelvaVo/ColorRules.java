/*
 * Assigns each order a position among the current order and its priors, and maps that position to
 * a display colour and to completed and pending flags. Events from the host viewer arrive through
 * one event aggregator and trigger a recomputation of the order-to-position map. Only when the
 * result differs is the host's image layout paused and each registered OrderChangeListener
 * notified. The map is replaced whole and starts empty, so until a recomputation fills it every
 * order counts as OTHER_ORDER.
 */
package MelvaVo;

import GuiUtilities.Event.EventAggregator;
import GuiUtilities.Event.EventAggregatorBuilder;
import GuiUtilities.LookAndFeel.Theme.SyrobexTheme;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Lists;
import com.syrobex.worklist.integration.OrderId;

import java.awt.Color;
import java.util.Iterator;
import java.util.List;

public class ColorRules implements OrderStatusProvider
{
    private static final Color CURRENT_ORDER_COLOR = Color.BLACK;
    /**
     * Used for the second and later image priors; the seventh image prior wraps back to PLUS_1.
     */
    private static final OrderPosition[] PRIOR_POSITIONS = { OrderPosition.MOST_RECENT_PRIOR_PLUS_1,
        OrderPosition.MOST_RECENT_PRIOR_PLUS_2, OrderPosition.MOST_RECENT_PRIOR_PLUS_3,
        OrderPosition.MOST_RECENT_PRIOR_PLUS_4, OrderPosition.MOST_RECENT_PRIOR_PLUS_5 };

    private final Viewer host;
    private final EventAggregator eventAggregator;
    /**
     * As an ArrayList it keeps duplicates, so a listener added twice is notified twice.
     */
    private final List listeners = Lists.newArrayList();

    private ImmutableMap positions = ImmutableMap.of();

    public ColorRules(Viewer host) {
        this.host = host;
        eventAggregator = createAggregator();
    }

    @Override
    public boolean isCompleted(OrderId orderId) {
        // True only for prior positions, that is anything but the current order or another order.
        return !(positionOf(orderId) == OrderPosition.CURRENT_ORDER || positionOf(orderId) == OrderPosition.OTHER_ORDER);
    }

    private EventAggregator createAggregator() {
        EventAggregatorBuilder builder = new EventAggregatorBuilder(createEventListener());
        // All three sources feed the same listener; study events first pass a filter built from
        // the host.
        builder.register(host.getContext().getSeriesChangedEvents(), StudyEvent.class,
                         new ViewerEventFilter(host));
        builder.register(host.getEventDispatcher(), SessionSeriesChangedEvent.class);
        builder.register(host.getEventDispatcher(), SeriesGroupingChangeEvent.class);
        return builder.build();
    }

    private EventAggregator.EventAggregatorListener createEventListener() {
        return new EventAggregator.EventAggregatorListener() {

            @Override
            public void eventReceived()
            {
                // An equal map leaves the layout and listeners untouched.
                if (refreshPositions())
                {
                    // The layout is paused before listeners run; a null layout skips the pause.
                    pauseSeriesViews(host.getImageLayout());

                    for (Object listener : listeners)
                    {
                        ((OrderChangeListener)listener).changed();
                    }
                }
            }

            private void pauseSeriesViews(ViewingArea model)
            {
                if (model == null){
                    return;
                }
                model.pauseSeriesViews();
            }
        };
    }

    private boolean refreshPositions() {
        ImmutableMap newPositions = computePositions();
        // ImmutableMap equality compares entries, so a rebuilt map with the same ids and positions
        // counts as no change.
        if (positions.equals(newPositions)) {
            return false;
        }
        positions = newPositions;
        return true;
    }

    private ImmutableMap computePositions() {
        ImmutableMap.Builder positionsBuilder = ImmutableMap.builder();

        // With no relevant order for the current workflow item the map stays empty.
        if (IdValidator.hasRelevantOrder(host.getLoadManager().getWorkflowItemId()))
        {
            PriorItemSource newSource = PriorStudyGrouper.groupPriorsFor(host);
            fillPositions(positionsBuilder, newSource);
        }

        return positionsBuilder.build();
    }

    /**
     * Report items all become CURRENT_ORDER. Image items, in iteration order, give
     * MOST_RECENT_PRIOR and then PRIOR_POSITIONS in turn; for example, four image items give
     * MOST_RECENT_PRIOR, PLUS_1, PLUS_2, PLUS_3. Guava's builder rejects duplicate keys at build
     * time, so an order id listed twice makes computePositions throw.
     */
    private static void fillPositions(ImmutableMap.Builder builder, PriorItemSource source) {
        for (Iterator itr = source.getReportItems().iterator(); itr.hasNext();)
        {
            PriorEntry entry = (PriorEntry) itr.next();
            builder.put(entry.getOrderId(), OrderPosition.CURRENT_ORDER);
        }

        Iterator itr = source.getImageItems().iterator();
        if (itr.hasNext())
        {
            PriorEntry entry = (PriorEntry) itr.next();
            builder.put(entry.getOrderId(), OrderPosition.MOST_RECENT_PRIOR);

            int position = 0;
            while(itr.hasNext()) {
                entry = (PriorEntry) itr.next();
                builder.put(entry.getOrderId(), PRIOR_POSITIONS[position % PRIOR_POSITIONS.length]);
                position++;
            }
        }
    }

    @Override
    public boolean isPending(OrderId orderId) {
        OrderPosition position = positionOf(orderId);
        // Pending covers the current order and all priors.
        return position != OrderPosition.OTHER_ORDER;
    }

    @Override
    public Color getColor(OrderId orderId) {
        OrderPosition position = positionOf(orderId);

        // Black for the current order and theme colours for the rest; the default branch is
        // reached only by a constant not listed here.
        switch (position) {
            case CURRENT_ORDER: return CURRENT_ORDER_COLOR;
            case MOST_RECENT_PRIOR: return SyrobexTheme.getMostRecentPriorStudyBackgroundColor();
            case MOST_RECENT_PRIOR_PLUS_1: return SyrobexTheme.getMostRecentPriorStudyPlus1BackgroundColor();
            case MOST_RECENT_PRIOR_PLUS_2: return SyrobexTheme.getMostRecentPriorStudyPlus2BackgroundColor();
            case MOST_RECENT_PRIOR_PLUS_3: return SyrobexTheme.getMostRecentPriorStudyPlus3BackgroundColor();
            case MOST_RECENT_PRIOR_PLUS_4: return SyrobexTheme.getMostRecentPriorStudyPlus4BackgroundColor();
            case MOST_RECENT_PRIOR_PLUS_5: return SyrobexTheme.getMostRecentPriorStudyPlus5BackgroundColor();
            case OTHER_ORDER: return SyrobexTheme.getStudyFromOtherOrderColor();
            default: throw new IllegalStateException();
        }
    }

    private OrderPosition positionOf(OrderId orderId) {
        return lookupPosition(orderId, positions);
    }

    private static OrderPosition lookupPosition(OrderId orderId, ImmutableMap positions) {
        // Unknown orders yield OTHER_ORDER, never null.
        if (!positions.containsKey(orderId)) {
            return OrderPosition.OTHER_ORDER;
        }
        return (OrderPosition) positions.get(orderId);
    }

    public void dispose() {
        eventAggregator.close();
    }

    public void addListener(OrderChangeListener listener) {
        listeners.add(listener);
    }

    public void removeListener(OrderChangeListener listener) {
        listeners.remove(listener);
    }

    public static ColorRules forContext(Viewer viewer) {
        return viewer.getHost().getStatusUpdater();
    }
}
