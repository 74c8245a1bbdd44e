package dordeto;

import java.awt.Window;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.Timer;

/** Answers the option dialogs that the program shows while a test runs. */
public final class Dialogs {

	private static Timer answerer;

	/**
	 * From now on, in place of the answers given before, answers each option dialog that shows in
	 * turn with the options; the last one answers all further dialogs.
	 *
	 * @return the messages of the answered dialogs, as they come
	 */
	public static List<String> answer(int... options) {
		List<String> messages = new CopyOnWriteArrayList<>();
		List<JOptionPane> seen = new ArrayList<>();
		if (answerer != null) {
			answerer.stop();
		}
		answerer = new Timer(50, e -> {
			for (Window w : Window.getWindows()) {
				if (w.isShowing() && w instanceof JDialog d && d.getContentPane().getComponentCount() > 0
						&& d.getContentPane().getComponent(0) instanceof JOptionPane pane) {
					// answered a tick after it shows, once the dialog has reset the pane's value
					if (seen.contains(pane)) {
						messages.add(String.valueOf(pane.getMessage()));
						pane.setValue(options[Math.min(messages.size(), options.length) - 1]);
						d.setVisible(false);
					} else {
						seen.add(pane);
					}
				}
			}
		});
		answerer.start();
		return messages;
	}
}
