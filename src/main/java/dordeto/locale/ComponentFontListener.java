/*
 * Applies FontFallback's fallback font to each window as it opens and to each component tree added
 * to a container, through applyFontToTree.
 */
package dordeto.locale;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.event.AWTEventListener;
import java.awt.event.ContainerEvent;
import java.awt.event.WindowEvent;

final class ComponentFontListener implements AWTEventListener {
	@Override
	public final void eventDispatched(AWTEvent event) {
		// Both static fields are read on every event, so once a language change clears the key the
		// listener does nothing, though it stays registered.
		if (FontFallback.currentFontKey == null
				|| FontFallback.fallbackFamily == null)
			return;

		// -- WINDOW_OPENED: apply fallback to new window ---------------------
		if (event.getID() == WindowEvent.WINDOW_OPENED
				&& event.getSource() instanceof Component) {
			FontFallback.applyFontToTree((Component) event.getSource());
			return;
		}

		// -- CONTAINER_ADDED: apply fallback to newly added component tree ---
		if (event.getID() == ContainerEvent.COMPONENT_ADDED) {
			ContainerEvent ce = (ContainerEvent) event;
			FontFallback.applyFontToTree(ce.getChild());
		}
	}
}
