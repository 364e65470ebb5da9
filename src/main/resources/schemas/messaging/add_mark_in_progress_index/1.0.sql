CREATE INDEX {0} message_list_mark_in_progress ON message_bus.message_list ( dest_app_id, dest_service_name, create_time )
    WHERE receiver_state = 1;
