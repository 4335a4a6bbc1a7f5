/*
 * Sets the shared fingerprint status message when a finger touches or leaves the sensor; image
 * acquisition is ignored.
 */
package app.common;

import com.digitalpersona.onetouch.capture.event.DPFPSensorEvent;
import com.digitalpersona.onetouch.capture.event.DPFPSensorListener;

/**
 * 
 * 按下並拿開事件
 * 
 * 
 */

final class FingerSensorListener implements DPFPSensorListener {

	/**
	 * Left empty, so a captured image does not change the status message.
	 */
	@Override
	public void imageAcquired(DPFPSensorEvent event) {		
	}

	@Override
	public void fingerTouched(DPFPSensorEvent event) {
		DatabaseManager.fingerprintManager.statusMessage = "指紋機手指碰觸中";
	}

	@Override
	public void fingerGone(DPFPSensorEvent event) {
		DatabaseManager.fingerprintManager.statusMessage = "指紋機已經準備好";
	}
}
