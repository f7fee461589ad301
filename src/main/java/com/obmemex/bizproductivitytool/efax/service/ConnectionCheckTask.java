/*
 * Timer task that registers with GCM while the session has a non-empty eFax number and its fax
 * type is not "C" (case ignored), and unregisters otherwise.
 */
package com.obmemex.bizproductivitytool.efax.service;

import java.util.TimerTask;

/**
 * Registers or unregisters GCM depending on the current eFax session.
 */
class ConnectionCheckTask extends TimerTask {

	final MobileOfficeService service;

	ConnectionCheckTask(MobileOfficeService service) {
		this.service = service;
	}

	@Override
	public void run() {
		if (service.session.getEfaxNumber() != null && !service.session.getEfaxNumber().equals("")) {
			if(!service.session.getFaxType().equalsIgnoreCase("C")){
				service.performGcmRegister(false);
				return;
			}
		}
		service.performGcmUnregister();
	}
}
