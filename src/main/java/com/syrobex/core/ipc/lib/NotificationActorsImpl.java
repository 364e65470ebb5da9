/*
 * Each entry point runs every actor of one kind on a response. An actor first maps it to an
 * optional event, and only a present event reaches the targets that the actor then selects.
 * Asynchronous events go to the writers the actor returns, along with the message bus API passed
 * in. Synchronous events go through notify, which replies on each selected invocation's current
 * channel. Actors are visited in the iteration order of the injected sets.
 */
package com.syrobex.core.ipc.lib;

import static com.google.common.base.Preconditions.checkNotNull;

import com.google.common.base.Optional;
import com.google.inject.Inject;
import com.google.protobuf.Message;
import com.syrobex.common.utilities.lib.ProtobufAndMetadata;
import com.syrobex.common.utilities.lib.Protobufs;
import com.syrobex.core.db.messaging.lib.MessageBusDatabase.MessageBusApi;
import com.syrobex.core.ipc.lib.ServiceInvocationContext.ServiceInvocationChannelEvent;
import com.syrobex.core.ipc.lib.ServiceInvocationContext.ServiceInvocationResponseBundle;

import java.util.List;
import java.util.Set;

/**
 * Hands each reply to the actors of the application: the event that a synchronous actor makes of
 * it is written as an intermediate reply to each invocation that the actor selects; the event that
 * an asynchronous actor makes of it is written to the message bus by each writer the actor selects.
 */
public class NotificationActorsImpl implements NotificationActors {

    private final Set<SynchNotificationActor> mSynchActors;
    private final Set<AsynchNotificationActor> mAsynchActors;
    private final Protobufs mProtobufs;
    private final IpcHelper mHelper;

    @Inject
    NotificationActorsImpl(@NotificationActorSet Set<SynchNotificationActor> synchActors,
            @NotificationActorSet Set<AsynchNotificationActor> asynchActors, Protobufs protobufs, IpcHelper helper) {
        mSynchActors = checkNotNull(synchActors);
        mAsynchActors = checkNotNull(asynchActors);
        mProtobufs = checkNotNull(protobufs);
        mHelper = checkNotNull(helper);
    }

    @Override
    public void sendAsynchNotificationOnResponseSent(MessageBusApi api, ServiceInvocationResponseBundle responseBundle)
            throws IpcException {
        // No exception is caught here, so an IpcException from any writer stops the remaining
        // writers and actors.
        for (AsynchNotificationActor actor : mAsynchActors) {
            Optional<Message> event = actor.responseSent(responseBundle);
            // When the actor makes no event, its selectOnResponseSent is not called.
            if (!event.isPresent()) {
                continue;
            }
            for (AsynchNotificationActor.MessageWriter writer : actor.selectOnResponseSent(responseBundle)) {
                writer.writeAsynchMessage(api, event.get());
            }
        }
    }

    @Override
    public void sendSynchNotificationOnResponseSent(ServiceInvocationResponseBundle responseBundle) {
        // These synchronous paths declare no checked exception, unlike the asynchronous one, and
        // share notify for the write.
        for (SynchNotificationActor actor : mSynchActors) {
            Optional<Message> event = actor.responseSent(responseBundle);
            if (event.isPresent()) {
                notify(actor.selectOnResponseSent(responseBundle), event.get());
            }
        }
    }

    @Override
    public void sendSynchNotificationOnResponseReceived(RpcResponseEvent responseEvent) {
        for (SynchNotificationActor actor : mSynchActors) {
            Optional<Message> event = actor.responseReceived(responseEvent);
            if (event.isPresent()) {
                notify(actor.selectOnResponseReceived(responseEvent), event.get());
            }
        }
    }

    /**
     * An empty invocation list writes nothing. Each invocation's last event supplies the request
     * info, the channel and a fresh response bundle, so the reply goes to the channel that carried
     * its latest event.
     */
    private void notify(List<ServiceInvocationContext> invocations, Message event) {
        for (ServiceInvocationContext invocation : invocations) {
            ServiceInvocationChannelEvent last = invocation.getLastInvocationEvent();
            // The metadata is built from the request info of that last event and from the event
            // itself. It is then paired with the same event as the reply payload.
            ProtobufAndMetadata reply = new ProtobufAndMetadata(
                    mProtobufs.newIntermediateSuccessMetadata(last.getRequestInfo(), event), event);
            mHelper.writeWithThrowingListener(last.getCurrentChannel(), last.newResponseBundle().attachResponse(reply));
        }
    }
}
