/*
 * Publishes per-channel Netty traffic and lifecycle metrics to the default Prometheus registry. It
 * reuses the traffic shaping handler only for its periodic accounting callback, since both limits
 * are zero. A static pool of thirty tags is shared by every instance: handlerAdded takes a tag, or
 * falls back to the untracked label when the pool is empty, and handlerRemoved returns it. That
 * tag is the label value for every metric. Between the two, channelActive and channelInactive
 * record ports, doAccounting copies the TrafficCounter readings, and channelWritabilityChanged
 * mirrors writability; those three lifecycle callbacks throw if no tag is held.
 */
package com.syrobex.core.ipc.lib;

import static com.google.common.base.Preconditions.checkNotNull;
import static com.google.common.base.Preconditions.checkState;

import com.google.inject.Inject;

import io.netty.channel.Channel;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.local.LocalAddress;
import io.netty.handler.traffic.ChannelTrafficShapingHandler;
import io.netty.handler.traffic.TrafficCounter;
import io.prometheus.client.Counter;
import io.prometheus.client.Gauge;

import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.text.DecimalFormat;
import java.util.Queue;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.atomic.AtomicReference;

/**
 * This handler exposes the following low-level IPC channel metrics in the prometheus registry:
 * <ul>
 *     <li>number of active IPC channels by tag
 *     <li>cumulative bytes for traffic read and written
 *     <li>read bytes for traffic read and written
 *     <li>throughput in bytes per second for traffic read and written
 *     <li>current and last instants measurements
 * </ul>
 *
 * <p> Traffic shaping is not enforced - all traffic is allowed, and no channels are put on pause.
 *
 */
public class ChannelMetricsHandler extends ChannelTrafficShapingHandler {
    private static final long ONE_SECOND = 1000L;
    /**
     * Counters only grow, and tags are recycled, so a tag's series adds up every channel that has
     * held it. The untracked series adds up every channel that found the pool empty.
     */
    private static final Counter ACTIVE_CHANNELS = Counter.build()
            .name("ims_atlas_netty_active_channels_total")
            .help("total number of active channels by tag (includes untracked channels)")
            .labelNames("channel_tag")
            .register();
    private static final Counter INACTIVE_CHANNELS = Counter.build()
            .name("ims_atlas_netty_inactive_channels_total")
            .help("total number of inactive channels by tag (includes untracked channels)")
            .labelNames("channel_tag")
            .register();
    /**
     * Port gauges hold either a real port or one of the negative sentinels declared below, which
     * cannot clash with a valid port number.
     */
    private static final Gauge LOCAL_PORT = Gauge.build()
            .name("ims_atlas_netty_channel_local_port")
            .help("current local port for this tracked channel")
            .labelNames("channel_tag")
            .register();
    private static final Gauge REMOTE_PORT = Gauge.build()
            .name("ims_atlas_netty_channel_remote_port")
            .help("current remote port for this tracked channel")
            .labelNames("channel_tag")
            .register();
    /**
     * The traffic gauges are written by doAccounting for tracked tags only, and hold
     * VALUE_UNAVAILABLE from handlerAdded until the first accounting pass.
     */
    private static final Gauge CUMULATIVE_READ_BYTES = Gauge.build()
            .name("ims_atlas_netty_channel_cumul_read_bytes")
            .help("cumulative read bytes for this tracked channel")
            .labelNames("channel_tag")
            .register();
    private static final Gauge CUMULATIVE_WRITTEN_BYTES = Gauge.build()
            .name("ims_atlas_netty_channel_cumul_written_bytes")
            .help("cumulative written bytes for this tracked channel")
            .labelNames("channel_tag")
            .register();
    private static final Gauge CURRENT_READ_BYTES = Gauge.build()
            .name("ims_atlas_netty_channel_current_read_bytes")
            .help("current number of bytes read since the last check for this tracked channel")
            .labelNames("channel_tag")
            .register();
    private static final Gauge CURRENT_WRITTEN_BYTES = Gauge.build()
            .name("ims_atlas_netty_channel_current_written_bytes")
            .help("current number of bytes written since the last check for this tracked channel")
            .labelNames("channel_tag")
            .register();
    private static final Gauge LAST_READ_BYTES = Gauge.build()
            .name("ims_atlas_netty_channel_last_read_bytes")
            .help("number of bytes read during the last check for this tracked channel")
            .labelNames("channel_tag")
            .register();
    private static final Gauge LAST_WRITTEN_BYTES = Gauge.build()
            .name("ims_atlas_netty_channel_last_written_bytes")
            .help("number of bytes written during the last check for this tracked channel")
            .labelNames("channel_tag")
            .register();
    private static final Gauge LAST_READ_THROUGHPUT = Gauge.build()
            .name("ims_atlas_netty_channel_last_read_throughput_bps")
            .help("the read throughput in bytes/s computed in the last check for this tracked channel")
            .labelNames("channel_tag")
            .register();
    private static final Gauge LAST_WRITE_THROUGHPUT = Gauge.build()
            .name("ims_atlas_netty_channel_last_write_throughput_bps")
            .help("the write throughput in bytes/s computed in the last check for this tracked channel")
            .labelNames("channel_tag")
            .register();
    private static final Gauge LAST_CUMULATIVE_TIME = Gauge.build()
            .name("ims_atlas_netty_channel_last_cumul_time_epoch")
            .help("last instant when the cumulative bytes where reset to zero for this tracked channel")
            .labelNames("channel_tag")
            .register();
    private static final Gauge LAST_TIME = Gauge.build()
            .name("ims_atlas_netty_channel_last_current_time_epoch")
            .help("the epoch in millisecond of the last check for this tracked channel")
            .labelNames("channel_tag")
            .register();
    private static final Gauge IS_WRITEABLE = Gauge.build()
            .name("ims_atlas_netty_channel_is_writeable")
            .help("set to one if netty flags this channel as writeable, and zero otherwise")
            .labelNames("channel_tag")
            .register();

    private static final int MAX_TAGGED_CHANNELS = 30; // assuming two digits in tag
    /**
     * Pool of free tags shared by all instances. The priority queue orders strings naturally, so
     * poll hands out the smallest free tag first; zero padding makes that the lowest number, e.g.
     * channel_02 before channel_10. The capacity argument is only an initial size, as the queue
     * grows without bound.
     */
    private static final Queue<String> AVAILABLE_CHANNEL_TAGS = new PriorityBlockingQueue<>(MAX_TAGGED_CHANNELS + 1);
    static final String CHANNEL_TAG_UNTRACKED = "untracked";
    static final String CHANNEL_TAG_TRACKED_PREFIX = "channel_";
    /**
     * Negative port sentinels: a local-transport address, not yet active, an address that is
     * neither inet nor local (or null), after deactivation, and any untracked channel.
     */
    private static final int PORT_LOCAL = -10;
    private static final int PORT_UNBOUND = -100;
    private static final int PORT_UNKNOWN = -200;
    private static final int PORT_INACTIVE = -300;
    private static final int PORT_UNTRACKED = -400;
    private static final int VALUE_UNAVAILABLE = -1;
    // traffic shaping
    private static final long NO_WRITE_LIMIT = 0L;
    private static final long NO_READ_LIMIT = 0L;
    /**
     * Zero read and write limits mean traffic is only measured, never throttled; the one-second
     * interval sets how often doAccounting runs and so how often the gauges refresh.
     */
    private static final long ONE_SECOND_INTERVAL = 1000L;
    private static final int CHANNEL_IS_NOT_WRITEABLE = 0;
    private static final int CHANNEL_IS_WRITEABLE = 1;

    static {
        // Produces channel_00 through channel_29, so natural string order in the queue matches
        // numeric order.
        final DecimalFormat suffixFormat = new DecimalFormat("00");
        for (int i = 0; i < MAX_TAGGED_CHANNELS; ++i) {
            AVAILABLE_CHANNEL_TAGS.add(CHANNEL_TAG_TRACKED_PREFIX + suffixFormat.format(i));
        }
    }

    /**
     * Holds the tag from handlerAdded until handlerRemoved clears it to null; compareAndSet in
     * handlerAdded keeps this instance from holding two tags at once.
     */
    private final AtomicReference<String> mChannelTag;
    private final IpcHelper mHelper;

    @Inject
    ChannelMetricsHandler(final IpcHelper helper) {
        super(NO_WRITE_LIMIT, NO_READ_LIMIT, ONE_SECOND_INTERVAL);
        mHelper = checkNotNull(helper);
        mChannelTag = new AtomicReference<>();
    }

    @Override
    protected void doAccounting(final TrafficCounter counter) {
        super.doAccounting(counter);
        // updating metrics
        final String channelTag = mChannelTag.get();
        // All untracked channels share one label, so per-channel readings are skipped for them
        // instead of being overwritten by whichever channel reports last. Null covers accounting
        // that runs after handlerRemoved has cleared the tag.
        if (isNotTracked(channelTag)) {
            return;
        }
        CUMULATIVE_READ_BYTES.labels(channelTag).set(counter.cumulativeReadBytes());
        CUMULATIVE_WRITTEN_BYTES.labels(channelTag).set(counter.cumulativeWrittenBytes());
        CURRENT_READ_BYTES.labels(channelTag).set(counter.currentReadBytes());
        CURRENT_WRITTEN_BYTES.labels(channelTag).set(counter.currentWrittenBytes());
        LAST_READ_BYTES.labels(channelTag).set(counter.lastReadBytes());
        LAST_WRITTEN_BYTES.labels(channelTag).set(counter.lastWrittenBytes());
        LAST_READ_THROUGHPUT.labels(channelTag).set(counter.lastReadThroughput());
        LAST_WRITE_THROUGHPUT.labels(channelTag).set(counter.lastWriteThroughput());
        // Integer division turns the counter's millisecond timestamps into whole seconds, e.g.
        // 12345 ms becomes 12.
        LAST_CUMULATIVE_TIME.labels(channelTag).set(counter.lastCumulativeTime() / 1000L);
        LAST_TIME.labels(channelTag).set(counter.lastTime() / 1000L);
    }

    @Override
    public void handlerAdded(final ChannelHandlerContext ctx) throws Exception {
        // init new channel and associate tag to help track channel throughout its lifecycle
        final String channelTag = checkNotNull(availableTag());
        // Adding this instance again before handlerRemoved fails here with IllegalStateException
        // instead of replacing the tag.
        checkState(mChannelTag.compareAndSet(null, channelTag), "Channel tag can be set at most once");
        final Channel channel = ctx.channel();
        // Hands the tag to mHelper for this channel; handlerRemoved asks it to drop the tag again.
        mHelper.setChannelTag(channel, channelTag);
        // Incrementing by zero creates both labelled counter series at zero, so they are exported
        // before the channel ever turns active or inactive.
        ACTIVE_CHANNELS.labels(channelTag).inc(0.0);
        INACTIVE_CHANNELS.labels(channelTag).inc(0.0);
        // ports stay unbound until the channel becomes active
        LOCAL_PORT.labels(channelTag).set(PORT_UNBOUND);
        REMOTE_PORT.labels(channelTag).set(PORT_UNBOUND);
        // current values
        CUMULATIVE_READ_BYTES.labels(channelTag).set(VALUE_UNAVAILABLE);
        CUMULATIVE_WRITTEN_BYTES.labels(channelTag).set(VALUE_UNAVAILABLE);
        CURRENT_READ_BYTES.labels(channelTag).set(VALUE_UNAVAILABLE);
        CURRENT_WRITTEN_BYTES.labels(channelTag).set(VALUE_UNAVAILABLE);
        LAST_READ_BYTES.labels(channelTag).set(VALUE_UNAVAILABLE);
        LAST_WRITTEN_BYTES.labels(channelTag).set(VALUE_UNAVAILABLE);
        LAST_READ_THROUGHPUT.labels(channelTag).set(VALUE_UNAVAILABLE);
        LAST_WRITE_THROUGHPUT.labels(channelTag).set(VALUE_UNAVAILABLE);
        LAST_CUMULATIVE_TIME.labels(channelTag).set(VALUE_UNAVAILABLE);
        LAST_TIME.labels(channelTag).set(VALUE_UNAVAILABLE);
        // is writable initial value
        IS_WRITEABLE.labels(channelTag).set(channelIsWriteableValue(channel));
        // The base class is set up only after the tag is assigned, so any accounting it starts
        // finds the tag already set.
        super.handlerAdded(ctx);
    }

    @Override
    public void handlerRemoved(final ChannelHandlerContext ctx) throws Exception {
        super.handlerRemoved(ctx);
        // getAndSet reads and clears the tag in one step, so later doAccounting calls see null and
        // skip, and a later handlerAdded on this instance can set a new tag.
        final String channelTag = mChannelTag.getAndSet(null);
        mHelper.removeChannelTagIfPresent(ctx.channel());
        // release channel tag if it was a tagged channel
        if (isNotTracked(channelTag)) {
            return;
        }
        // Returns the tag to the shared pool for the next channel. Its gauges are left as they are
        // and are reset when handlerAdded hands the tag out again. The queue is unbounded, so
        // offer does not return false.
        checkState(
                AVAILABLE_CHANNEL_TAGS.offer(channelTag),
                "Unable to properly recycle channel tag %s",
                channelTag);
    }

    @Override
    public void channelActive(final ChannelHandlerContext ctx) throws Exception {
        // Throws NullPointerException if handlerAdded has not run. The active counter is
        // incremented for tracked and untracked tags alike.
        final String channelTag = checkNotNull(mChannelTag.get());
        ACTIVE_CHANNELS.labels(channelTag).inc();
        if (isNotTracked(channelTag)) {
            // Untracked channels only mark the shared port series, since real ports from several
            // channels would overwrite each other.
            LOCAL_PORT.labels(channelTag).set(PORT_UNTRACKED);
            REMOTE_PORT.labels(channelTag).set(PORT_UNTRACKED);
            super.channelActive(ctx);
            return;
        }
        final Channel channel = ctx.channel();
        LOCAL_PORT.labels(channelTag).set(port(channel.localAddress()));
        REMOTE_PORT.labels(channelTag).set(port(channel.remoteAddress()));
        super.channelActive(ctx);
    }

    @Override
    public void channelInactive(final ChannelHandlerContext ctx) throws Exception {
        // Base handling runs first, then the inactive counter is incremented and the port
        // sentinels are set.
        super.channelInactive(ctx);
        final String channelTag = checkNotNull(mChannelTag.get());
        INACTIVE_CHANNELS.labels(channelTag).inc();
        if (isNotTracked(channelTag)) {
            return;
        }
        // Only the ports are marked inactive; the traffic gauges are not reset here.
        LOCAL_PORT.labels(channelTag).set(PORT_INACTIVE);
        REMOTE_PORT.labels(channelTag).set(PORT_INACTIVE);
    }

    @Override
    public void channelWritabilityChanged(final ChannelHandlerContext ctx) throws Exception {
        super.channelWritabilityChanged(ctx);
        final String channelTag = checkNotNull(mChannelTag.get());
        IS_WRITEABLE.labels(channelTag).set(channelIsWriteableValue(ctx.channel()));
    }

    /**
     * Returns the port of an InetSocketAddress (e.g. 8080), PORT_LOCAL for a local-transport
     * address, and PORT_UNKNOWN for any other type. A null address also gives PORT_UNKNOWN,
     * because instanceof is false for null.
     */
    private int port(final SocketAddress address) {
        if (address instanceof InetSocketAddress) {
            return ((InetSocketAddress) address).getPort();
        }
        if (address instanceof LocalAddress) {
            return PORT_LOCAL;
        }
        return PORT_UNKNOWN;
    }

    private static String availableTag() {
        // poll does not block and returns null when the pool is empty; that null becomes the
        // untracked tag.
        final String availableTag = AVAILABLE_CHANNEL_TAGS.poll();
        return availableTag == null ? CHANNEL_TAG_UNTRACKED : availableTag;
    }

    /**
     * Null means no tag is held, either before handlerAdded or after handlerRemoved. Both null and
     * untracked skip per-channel gauges and tag recycling.
     */
    private static boolean isNotTracked(final String channelTag) {
        return channelTag == null || CHANNEL_TAG_UNTRACKED.equals(channelTag);
    }

    /**
     * Converts Netty's writability flag into a gauge value of 1 or 0.
     */
    private static int channelIsWriteableValue(final Channel channel) {
        return channel.isWritable() ? CHANNEL_IS_WRITEABLE : CHANNEL_IS_NOT_WRITEABLE;
    }
}
