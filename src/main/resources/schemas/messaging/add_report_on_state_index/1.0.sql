CREATE INDEX {0} idx_message_list_report_on_state ON message_bus.message_list ( dest_app_id, dest_service_name, sender_state, receiver_state );
