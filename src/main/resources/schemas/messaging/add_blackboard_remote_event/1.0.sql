-- The last remote event of the blackboard that an application processed, by topic.
CREATE TABLE message_bus.blackboard_remote_event (
    major_version integer NOT NULL,
    minor_version integer NOT NULL,
    application uuid NOT NULL,
    topic_uuid uuid NOT NULL,
    remote_processed_event_blob bytea NOT NULL
);
