/*
 * Tracks replies to one streamed remote command, given at construction as its start request, on
 * the channel that command uses. replyReceived pushes incoming replies into an unbounded queue,
 * and consumers pull them with take, takeAll or either poll form. Each successful pull stores the
 * latest reply's response info, which isFinished then reads. Pause, unpause and stop commands are
 * built from the original request info and written to the same channel, and close also sends stop.
 * Queue backlog is reported through the event recorder.
 */
package com.syrobex.core.ipc.lib;

import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;
import com.google.inject.assistedinject.Assisted;
import com.google.inject.assistedinject.AssistedInject;
import com.google.protobuf.Message;
import com.syrobex.common.eventrecording.lib.EventRecorder;
import com.syrobex.common.eventrecording.lib.EventRecorderFactory;
import com.syrobex.common.utilities.lib.CommonStructures.CommandMetadata;
import com.syrobex.common.utilities.lib.CommonStructures.RequestInfo;
import com.syrobex.common.utilities.lib.CommonStructures.ResponseInfo;
import com.syrobex.common.utilities.lib.CommonStructures.StreamControl;
import com.syrobex.common.utilities.lib.CommonStructures.StreamState;
import com.syrobex.common.utilities.lib.ProtobufAndMetadata;
import com.syrobex.common.utilities.lib.Protobufs;
import com.syrobex.common.utilities.lib.ServiceAtApplication;
import com.syrobex.core.eventrecording.lib.InfrastructureDomain;

import io.netty.channel.Channel;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

@SuppressWarnings("java:S6813")
class RawRpcReplyQueueImpl implements RpcReplyQueue.RawRpcReplyQueue {
    /**
     * takeAll records an info event only when one drain gathers more than this many replies, so
     * 101 does and 100 does not.
     */
    private static final int INFO_THRESHOLD = 100;
    /**
     * A backlog warning fires when the queue size before a take or poll is a non-zero multiple of
     * this, e.g. 10 or 20 but not 0 or 15.
     */
    private static final int WARN_MODULO = 10;

    private final ProtobufAndMetadata mCommand;
    private final Channel mChannel;
    private final Protobufs mProtobufs;
    private final IpcHelper mHelper;
    private final EventRecorder mEventRecorder;

    /**
     * Unbounded FIFO queue filled by replyReceived and emptied by the take and poll methods.
     */
    private final BlockingQueue<ProtobufAndMetadata> mReplies;
    /**
     * Response info of the most recently pulled reply, and null until the first pull. isFinished
     * reads it, and the atomic reference makes each new value visible to other threads.
     */
    private final AtomicReference<ResponseInfo> mLastResponseInfo;

    @AssistedInject
    RawRpcReplyQueueImpl(@Assisted ProtobufAndMetadata command,
                         @Assisted Channel channel,
                         Protobufs protobufs,
                         IpcHelper helper,
                         EventRecorderFactory recorderFactory) {

        // Validation runs before any other field is set, so a command that is not a stream start
        // fails construction.
        mCommand = checkCommand(command);
        mChannel = Preconditions.checkNotNull(channel);
        mProtobufs = Preconditions.checkNotNull(protobufs);
        mHelper = Preconditions.checkNotNull(helper);
        mEventRecorder = recorderFactory.newEventRecorder(getClass());

        mReplies = new LinkedBlockingQueue<>();
        mLastResponseInfo = new AtomicReference<>();
    }

    /**
     * Requires non-null metadata holding request info whose stream control is set and equals
     * start. Otherwise Guava throws NullPointerException or IllegalArgumentException, and a null
     * command fails with NullPointerException on getMetadata.
     */
    private static ProtobufAndMetadata checkCommand(ProtobufAndMetadata command) {
        CommandMetadata metadata = command.getMetadata();
        Preconditions.checkNotNull(metadata, "Command meta data is required");
        Preconditions.checkArgument(metadata.hasRequest(), "Request info is required");

        RequestInfo request = metadata.getRequest();
        Preconditions.checkArgument(
                request.hasStreamControl() && StreamControl.start.equals(request.getStreamControl()),
                "Request info must specify the start of the command");

        return command;
    }

    @Override
    public UUID getRequest() {
        return getRequestInfo().getCommandUuid();
    }

    @Override
    public UUID getSourceApplication() {
        return getRequestInfo().getSourceApplicationUuid();
    }

    @Override
    public ServiceAtApplication getDestination() {
        // Each call builds a new ServiceAtApplication from the request's destination service and
        // destination application.
        RequestInfo requestInfo = getRequestInfo();
        return new ServiceAtApplication(requestInfo.getDestinationService(),
                requestInfo.getDestinationApplicationUuid());
    }

    @Override
    public Channel getChannel() {
        return mChannel;
    }

    @Override
    public ProtobufAndMetadata take() throws Exception {
        return handleTake();
    }

    @Override
    public List<ProtobufAndMetadata> takeAll() throws Exception {
        return handleTakeAll();
    }

    @Override
    public ProtobufAndMetadata poll(long timeout, TimeUnit timeunit) throws Exception { // NOSONAR
        return handlePollWithTimeout(timeout, timeunit);
    }

    @Override
    public ProtobufAndMetadata poll() {
        return handlePoll();
    }

    @Override
    public void requestPause() {
        mHelper.writeWithThrowingListener(getChannel(), newPauseCommand());
    }

    @Override
    public void requestUnpause() {
        mHelper.writeWithThrowingListener(getChannel(), newUnpauseCommand());
    }

    @Override
    public void requestStop() {
        sendStopCommand();
    }

    @Override
    public boolean isFinished() {
        return handleIsFinished();
    }

    /**
     * Closing neither clears the queue nor marks the stream finished; it only writes a stop
     * command, and each call writes another.
     */
    @Override
    public void close() {
        sendStopCommand();
    }

    @Override
    public void replyReceived(ProtobufAndMetadata reply) {
        // Should never block or fail.
        mReplies.offer(reply);
    }

    private CommandMetadata getMetadata() {
        return mCommand.getMetadata();
    }

    private RequestInfo getRequestInfo() {
        return getMetadata().getRequest();
    }

    /**
     * On timeout this returns null and leaves the last response info unchanged, so isFinished
     * still reflects the previous reply.
     */
    private ProtobufAndMetadata handlePollWithTimeout(long timeout, TimeUnit timeunit) throws Exception { // NOSONAR
        warnOnReplyQueueSize();
        ProtobufAndMetadata reply = tryPollWithTimeout(timeout, timeunit);
        if (reply == null) {
            return null;
        }
        mLastResponseInfo.set(reply.getMetadata().getResponse());
        return reply;
    }

    private ProtobufAndMetadata handlePoll() {
        warnOnReplyQueueSize();
        // Non-blocking: an empty queue yields null at once.
        ProtobufAndMetadata reply = mReplies.poll();
        if (reply == null) {
            return null;
        }
        mLastResponseInfo.set(reply.getMetadata().getResponse());
        return reply;
    }

    private ProtobufAndMetadata tryPollWithTimeout(long timeout, TimeUnit unit) throws ResponseInterruptionException {
        try {
            // BlockingQueue.poll returns null when the timeout passes with no reply.
            return mReplies.poll(timeout, unit);
        } catch (InterruptedException e) {
            // The interrupt flag is restored before wrapping, so callers further up still see that
            // the thread was interrupted.
            Thread.currentThread().interrupt();
            throw new ResponseInterruptionException("Interrupted while waiting for a reply to:\n" + getMetadata(), e);
        }
    }

    private ProtobufAndMetadata handleTake() throws Exception { // NOSONAR
        warnOnReplyQueueSize();
        // Blocks with no time limit until a reply arrives.
        ProtobufAndMetadata reply = takeReply();
        mLastResponseInfo.set(reply.getMetadata().getResponse());
        return reply;
    }

    private List<ProtobufAndMetadata> handleTakeAll() throws Exception {
        List<ProtobufAndMetadata> allReplies = Lists.newArrayList();
        // drainTo moves every reply queued at this moment, in arrival order. Only when none are
        // queued does this block on a single take, so the list is never empty.
        if (mReplies.drainTo(allReplies) <= 0) {
            allReplies.add(takeReply());
        }
        Preconditions.checkState(!allReplies.isEmpty(), "At least one reply must be present");
        // Only the last reply's response info is kept, since it is the newest stream state.
        mLastResponseInfo.set(allReplies.get(allReplies.size() - 1).getMetadata().getResponse());
        if (allReplies.size() > INFO_THRESHOLD) {
            mEventRecorder.info("62bd0c05-01f5-482b-9e9c-e5fdbeec5ba0",
                    "Large Response queue for command {1}. Collected {2} responses.",
                    mEventRecorder.newArgument(InfrastructureDomain.remoteCommandId, getRequestInfo().getCommandUuid()),
                    mEventRecorder.newArgument(InfrastructureDomain.size, allReplies.size()));
        }
        return allReplies;
    }

    private void warnOnReplyQueueSize() {
        // The size is read before the pending pull removes anything: 10 queued replies give a
        // warning, and the pull then leaves 9.
        if (mReplies.size() % WARN_MODULO == 0 && mReplies.size() > 0) {
            mEventRecorder.warn("f11ed7fa-c532-4ee0-951c-90644b2f8d9d",
                    "Response queue size for commandId {1} is: {2}",
                    mEventRecorder.newArgument(InfrastructureDomain.remoteCommandId, getRequestInfo().getCommandUuid()),
                    mEventRecorder.newArgument(InfrastructureDomain.size, mReplies.size()));
        }
    }

    private ProtobufAndMetadata takeReply() throws ResponseInterruptionException {
        try {
            return mReplies.take();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new ResponseInterruptionException("Interrupted while waiting for a reply to:\n" + getMetadata(), e);
        }
    }

    private boolean handleIsFinished() {
        ResponseInfo responseInfo = mLastResponseInfo.get();
        if (responseInfo == null) {
            return false;
        }
        StreamState state = responseInfo.getStreamState();
        // Both done and stopped count as the end of the stream; any other state means more replies
        // may follow.
        boolean isFinished = state.equals(StreamState.done) || state.equals(StreamState.stopped);
        if (isFinished) {
            // An end state with replies still queued breaks this class's invariant and throws
            // IllegalStateException.
            Preconditions.checkState(mReplies.isEmpty(),
                    "The last response info indicates that there will be no more replies however " +
                    "there are still %s replies in the queue",
                    mReplies.size());
        }
        return isFinished;
    }

    private void sendStopCommand() {
        mHelper.writeWithThrowingListener(getChannel(), newStopCommand());
    }

    /**
     * Control commands carry only metadata built from the original request info, with a null
     * message body.
     */
    private ProtobufAndMetadata newPauseCommand() {
        CommandMetadata pauseMetadata = mProtobufs.newPauseMetadata(getRequestInfo());
        return new ProtobufAndMetadata(pauseMetadata, (Message)null);
    }

    private ProtobufAndMetadata newUnpauseCommand() {
        CommandMetadata unpauseMetadata = mProtobufs.newUnpauseMetadata(getRequestInfo());
        return new ProtobufAndMetadata(unpauseMetadata, (Message)null);
    }

    private ProtobufAndMetadata newStopCommand() {
        CommandMetadata pauseMetadata = mProtobufs.newStopMetadata(getRequestInfo());
        return new ProtobufAndMetadata(pauseMetadata, (Message)null);
    }

}
