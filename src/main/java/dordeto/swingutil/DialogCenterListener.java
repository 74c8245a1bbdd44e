/*
 * Global AWT event listener that recenters each dialog when its window-opened event arrives, using
 * DialogPlacement.centerWindow.
 */
package dordeto.swingutil;

import java.awt.AWTEvent;
import java.awt.Dialog;
import java.awt.event.AWTEventListener;
import java.awt.event.WindowEvent;

import dordeto.log.Log;

/**
 * When a dialog is opened, passes it to {@link DialogPlacement#centerWindow}.
 */
final class DialogCenterListener implements AWTEventListener {

	@Override
	public final void eventDispatched(AWTEvent event) {
		if (event.getID() == WindowEvent.WINDOW_OPENED && (event.getSource() instanceof Dialog)) {
			try {
				DialogPlacement.centerWindow((Dialog)event.getSource());
			} catch (Exception e) {
			    // Failures are only logged, and the dialog then keeps its current position.
			    Log.log("DialogBildschirm: " + e);
			}
		}
	}
}
