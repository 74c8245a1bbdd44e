package dordeto.swingutil;

import java.awt.AWTEvent;
import java.awt.Dialog;
import java.awt.event.AWTEventListener;
import java.awt.event.WindowEvent;

/**
 * When a dialog is opened, passes it to {@link DialogScreen}.
 */
final class DialogCenterListener implements AWTEventListener {

	@Override
	public final void eventDispatched(AWTEvent event) {
		// WINDOW_OPENED fires only on a window's first showing. Placement errors are logged so
		// event dispatch continues.
		if (event.getID() == WindowEvent.WINDOW_OPENED && (event.getSource() instanceof Dialog)) {
			try {
				DialogScreen.place((Dialog)event.getSource());
			} catch (Exception e) {
			    Log.write("DialogBildschirm: " + e);
			}
		}
	}
}
