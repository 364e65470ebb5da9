CREATE INDEX {0} unsent_message ON message_bus.message_list ( dest_app_id, dest_service_name, create_time )
    WHERE sender_state = 1;
