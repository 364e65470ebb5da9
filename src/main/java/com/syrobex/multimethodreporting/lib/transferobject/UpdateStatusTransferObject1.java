/*
 * Sends an UpdateStatus constant by its name; readResolve looks it up again with valueOf, which
 * throws if no constant has that name.
 */
package com.syrobex.multimethodreporting.lib.transferobject;

import com.syrobex.multimethodreporting.lib.ReportTemplateServerStatus.UpdateStatus;

public class UpdateStatusTransferObject1 {
	private String name;
	
	public UpdateStatusTransferObject1() { }
	
	public UpdateStatusTransferObject1(UpdateStatus src) {
		name = src.name();
	}
	
	public UpdateStatus readResolve() {
		return UpdateStatus.valueOf(name);
	}
}
