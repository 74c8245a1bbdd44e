/*
 * Starts the program through its main entry on a temporary data folder, then checks three things:
 * the first lines of the log, the start count the installation data holds, and that a main window
 * with a menu bar is showing.
 */
package dordeto;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Frame;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import dordeto.dto.InstallationManager;

class StartTest {

	@TempDir
	Path dir;

	@Test
	void startWritesLogCountsStartAndShowsMainWindow() throws Exception {
		DordeTo.main(new String[] { dir.toString() });
		// Running an empty task with invokeAndWait returns only after the events queued during
		// start, such as showing the main window, have run.
		SwingUtilities.invokeAndWait(() -> { });

		List<String> log = Files.readAllLines(dir.resolve("DATA024"));
		assertTrue(log.get(0).startsWith("V2.10.64 "));
		assertTrue(log.get(1).contains(System.getProperty("java.vm.name")));
		assertEquals(2, new InstallationManager().getInstallation().getStarts());

		MainFrame frame = (MainFrame) Arrays.stream(Frame.getFrames())
				.filter(f -> f instanceof MainFrame && f.isShowing()).findFirst().orElseThrow();
		assertTrue(frame.getJMenuBar().getMenuCount() > 0);
		SwingUtilities.invokeAndWait(frame::dispose);
	}
}
