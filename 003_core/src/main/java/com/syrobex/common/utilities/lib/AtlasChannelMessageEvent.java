package com.syrobex.common.utilities.lib;

public interface AtlasChannelMessageEvent {
}
