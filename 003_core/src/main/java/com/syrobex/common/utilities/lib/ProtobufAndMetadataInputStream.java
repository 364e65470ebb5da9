package com.syrobex.common.utilities.lib;

public class ProtobufAndMetadataInputStream {
}
