CREATE INDEX {0} idx_message_list_to_delete ON message_bus.message_list ( create_time )
    WHERE sender_state = 3 OR receiver_state = 4;
