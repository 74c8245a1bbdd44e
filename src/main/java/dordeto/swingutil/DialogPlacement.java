package dordeto.swingutil;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GraphicsConfiguration;
import java.awt.Insets;
import java.awt.KeyboardFocusManager;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.AWTEventListener;
import java.awt.event.ComponentEvent;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.AbstractButton;
import javax.swing.Icon;
import javax.swing.JDialog;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

/**
 * Zentriert Bedienungs-Dialoge auf dem aktuellen Bildschirm.
 */
public final class DialogPlacement {

	/** Zentrieren eines Bedienungs-Dialoges zum aktuellen Eltern-Fenster */
	public static void centerDialog(JDialog dialog) {
		// The dialog is centered on every call, even when the listeners already exist.
		centerWindow(dialog);

		// already registered listener
		if (dialog.getRootPane().getClientProperty("dordeto.fenstermitte") != null)
			return;

		// mark the dialog so the listeners are registered only once
		dialog.getRootPane().putClientProperty("dordeto.fenstermitte", Boolean.TRUE);

		// Together with the client property above, this is added once per dialog however often
		// centerDialog is called.
		dialog.addComponentListener(new DialogResizeListener(dialog));
		if (isMacOs())
			dialog.addWindowListener(new DialogOpenListener(dialog));
	}

	/** @return Fenster, das vermutlich den Fokus hat */
	public static Component findActiveComponent() {
		// A null dialog means no window is excluded. The result may be null when no window
		// qualifies.
		return findParentWindow(null);
	}

	/** centers the window over its parent window, kept within the usable screen area */
	public static void centerWindow(Window dialog) {
		// preferred parent: active window, owner or another showing window
		Window parent = findParentWindow(dialog);

		// usable screen area; also the centering area when there is no parent window
		Rectangle hostBounds = null;
		// The dialog's own screen is used when there is no parent.
		GraphicsConfiguration gc = (parent != null ? parent : dialog).getGraphicsConfiguration();
		if (gc != null) {
			Rectangle full = gc.getBounds();
			// Subtracting the insets removes taskbar and menu bar areas from the usable rectangle.
			Insets insets = Toolkit.getDefaultToolkit().getScreenInsets(gc);
			hostBounds = new Rectangle(
					full.x + insets.left,
					full.y + insets.top,
					full.width - insets.left - insets.right,
					full.height - insets.top - insets.bottom);
		} else {
			// The fallback is the default screen size at origin 0,0, with no insets removed.
			hostBounds = new Rectangle(Toolkit.getDefaultToolkit().getScreenSize());
		}

		Rectangle hostRect = parent != null
				? parent.getBounds()
				: hostBounds;

		int width = dialog.getWidth();
		int height = dialog.getHeight();
		// Example: parent x=100, width 800, dialog width 400 gives newLeft = 100 + 200 = 300.
		int newLeft = hostRect.x + (hostRect.width - width) / 2;
		int newTop = hostRect.y + (hostRect.height - height) / 2;
		// max is applied last, so a dialog larger than the area aligns to its left or top edge.
		// Example: area x=0, width 1000, dialog width 1200 gives 0.
		newLeft = Math.max(hostBounds.x, Math.min(newLeft, hostBounds.x + hostBounds.width - width));
		newTop = Math.max(hostBounds.y, Math.min(newTop, hostBounds.y + hostBounds.height - height));
		if (dialog.getX() != newLeft || dialog.getY() != newTop)
			dialog.setLocation(newLeft, newTop);
	}

	/** Preferred behavior: use activeWindow */
	private static Window findParentWindow(Window dialog) {
		// use the active window if it is usable as parent
		Window activeW = KeyboardFocusManager.getCurrentKeyboardFocusManager().getActiveWindow();
		// The lookup order is the active window, then the owner, then Window.getWindows() scanned
		// from the end.
		if (isUsableWindow(activeW, dialog))
			return activeW;

		if (dialog != null && isUsableWindow(dialog.getOwner(), dialog))
			return dialog.getOwner();

		Window[] windows = Window.getWindows();
		for (int i = windows.length - 1; i >= 0; i--)
			if (isUsableWindow(windows[i], dialog))
				return windows[i];

		return null;
	}

	/** Fenster ist sichtbar, groß genug und gehört nicht zum Dialog? */
	private static boolean isUsableWindow(
			Window window,
			Window self) {
		// parameter self - excluded
		if (window == null || window == self || !window.isShowing())
			return false;
		// ignore very small windows
		if (window.getWidth() < 50 || window.getHeight() < 50)
			return false;
		// exclude our own dialog (or child dialogs) to avoid centering relative to ourselves
		for (Window owner = window.getOwner(); owner != null; owner = owner.getOwner())
			if (owner == self)
				return false;
		// Rejected windows are null, self, hidden, narrower or lower than 50 px, or owned anywhere
		// up the chain by self.
		return true;
	}

	/**
	 * On macOS, brings dialogs to front and focuses them when they are opened or shown.
	 */
	public static void installDialogFocusFix() {
		// Off macOS this is a no-op. Each call adds another global listener.
		if (!isMacOs())
			return;

		Toolkit.getDefaultToolkit().addAWTEventListener(new AWTEventListener() {
           @Override
           public void eventDispatched(AWTEvent event) {
                // COMPONENT_SHOWN covers dialogs shown again after hiding, which get no second
                // WINDOW_OPENED.
                boolean showOrFocus = event.getID() == WindowEvent.WINDOW_OPENED
                    || event.getID() == ComponentEvent.COMPONENT_SHOWN;
                if (!showOrFocus || !(event.getSource() instanceof Dialog))
                    return;

                final Dialog shownDialog = (Dialog)event.getSource();

                // later, on the event dispatch thread
                SwingUtilities.invokeLater(new Runnable() {
                    @Override
                    public void run() {
                        // Checked again because the dialog may have closed before this deferred
                        // run.
                        if (shownDialog.isShowing()) {
                            shownDialog.toFront();
                            shownDialog.requestFocus();
                        }
                    }
                });
            }
        }, AWTEvent.WINDOW_EVENT_MASK | AWTEvent.COMPONENT_EVENT_MASK);
    }

    /** centers every dialog over its parent window when it is opened */
    public static void installDialogCentering() {
        Toolkit.getDefaultToolkit().addAWTEventListener(new DialogCenterListener(), AWTEvent.WINDOW_EVENT_MASK);
    }

    /** make button text fit in the current button size by reducing font if needed */
    public static void fitButtonText(
            AbstractButton button) {
        Font originalFont = button.getFont();
        // originalFont is captured now, so both listeners always shrink from this font. A font set
        // later by other code is overwritten.
        button.addComponentListener(new ButtonFontListener(button, originalFont));
        button.addPropertyChangeListener("text", new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent event) {
                shrinkFontToFit(button, originalFont);
            }
        });
    }

    /** reduces the font size until the button text fits the button width */
    static void shrinkFontToFit(
            AbstractButton button,
            Font originalFont) {
        int width = button.getWidth();
        // Before layout the width is 0, so nothing happens until the first resize.
        if (width <= 0 || originalFont == null)
            return;

        // smallest font size to try
        float minSize = 10F;

        Font testFont = originalFont;
        // This shrinks in 1 pt steps. A font derived at 10 pt or below is not measured, so text
        // may still overflow. Fonts starting at 10 pt or less never shrink.
        while (testFont.getSize2D() > minSize) {
            FontMetrics metrics = button.getFontMetrics(testFont);
            String text = button.getText() == null ? "" : button.getText();
            // extra button icon space, if any
            int iconSize = 0;
            Icon icon = button.getIcon();
            if (icon == null)
                // no own icon: reserve the space of a radio button icon
                icon = UIManager.getIcon("RadioButton.icon");
            if (icon != null)
                iconSize = icon.getIconWidth() + button.getIconTextGap();
            Insets insets = button.getInsets();

            if (metrics.stringWidth(text) + iconSize + insets.left + insets.right <= width)
                break;

            testFont = testFont.deriveFont(testFont.getSize2D() - 1F);
        }

        // The font and size change only when the result differs, which avoids needless relayout.
        if (!testFont.equals(button.getFont())) {
            button.setFont(testFont);
            // keep the current width and preferred height
            button.setPreferredSize(testFont == originalFont ? null
                    : new Dimension(width, button.getPreferredSize().height));
        }
    }

    private static boolean isMacOs() {
        String os = System.getProperty("os.name", "").toLowerCase();
        // The check is a case-insensitive "mac" prefix of os.name. A missing property counts as
        // not macOS.
        return os.startsWith("mac");
    }
}
