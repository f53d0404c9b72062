/*
 * Tests the main window: its starting tabs and rounds, and saving a contest and opening it in a
 * new window. It also tests that files holding no contest are refused, and that closing asks first
 * when changes are unsaved. Swing steps run through edt, but waiting for a dialog happens on the
 * test thread so the dialog can open meanwhile.
 */
package meldedex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static java.nio.charset.StandardCharsets.ISO_8859_1;

import java.awt.Dialog;
import java.awt.Window;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.nio.file.Files;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.SwingUtilities;
import javax.swing.table.TableModel;

import org.junit.Test;

public class MeldeDexTest extends MeldeDexTestCase {

	@Test
	public void startsWithSixTabs() throws Exception {
		edt(() -> {
			assertEquals("MeldeDex", meldeDex.getTitle());
			assertEquals(6, tabs(meldeDex).getTabCount());
			assertEquals(7, competition().getNumberOfRounds());
		});
	}

	@Test
	public void savedContestStartsFromItsFile() throws Exception {
		final File file = File.createTempFile("contest", ".f3k");
		final MeldeDex[] loaded = new MeldeDex[1];
		edt(() -> {
			addPilots("Anna", "Ben");
			setTask(1, 6);
			setGroup(1, 0, "B");
			setTime(0, "Anna", 0, "4:10");
			meldeDex.save(file);
			loaded[0] = new MeldeDex(file.getPath());
		});
		// the file named at the start is loaded after the window opens
		edt(() -> {
			meldeDex.dispose();
			meldeDex = loaded[0];
			assertEquals("MeldeDex: " + file.getName(), meldeDex.getTitle());
			assertEquals("Anna", competition().getCompetitor(0).getName());
			assertEquals("\"D\" - Ladder 15sec", competition().getRoundTask(1).getName());
			assertEquals("B", pane("Flight Matrix").getTableModel().getValueAt(1, 1));
			TableModel scores = roundScores(0);
			// 4:10 is shown just as it was typed, now read back from the file.
			assertEquals("4:10", scores.getValueAt(row(scores, "Anna"), 1));
			// the panes edit the loaded contest
			setTime(0, "Ben", 0, "100");
			// 100 seconds is formatted as 1:40.
			assertEquals("1:40", scores.getValueAt(row(scores, "Ben"), 1));
		});
	}

	/**
	 * Written once and then renamed in the bytes, so reading it asks for a class that does not
	 * exist.
	 */
	static class Lost implements Serializable {
	}

	@Test
	public void fileThatIsNoContestIsRefused() throws Exception {
		final File file = File.createTempFile("notes", ".f3k");
		Files.writeString(file.toPath(), "no contest");
		// a stream of a class that the program doesn't hold
		final File lost = File.createTempFile("lost", ".f3k");
		try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(lost))) {
			out.writeObject(new Lost());
		}
		// ISO-8859-1 maps each byte to one char and back, so only the name changes. The same
		// length keeps the stream's length fields valid.
		Files.writeString(lost.toPath(), Files.readString(lost.toPath(), ISO_8859_1).replace("Lost", "Gone"), ISO_8859_1);
		edt(() -> {
			assertThrows(IOException.class, () -> meldeDex.loadFromFile(file));
			assertThrows(IOException.class, () -> meldeDex.loadFromFile(lost));
			// The title is unchanged, so neither file replaced the contest.
			assertEquals("MeldeDex", meldeDex.getTitle());
		});
	}

	// the dialog of that title, once it shows
	static Window shown(String title) throws InterruptedException {
		// Polls every 50 ms with no limit of its own, and the test's timeout bounds it.
		while (true) {
			for (Window window : Window.getWindows()) {
				if (window.isShowing() && window instanceof Dialog && title.equals(((Dialog) window).getTitle())) return window;
			}
			Thread.sleep(50);
		}
	}

	// the window is closed, as its close button does
	Window closeAndAsk() throws InterruptedException {
		// Posted with invokeLater, so this thread goes on to wait for the dialog, which could
		// otherwise hold a synchronous call until it closes.
		SwingUtilities.invokeLater(() -> meldeDex.dispatchEvent(new WindowEvent(meldeDex, WindowEvent.WINDOW_CLOSING)));
		return shown("Save data?");
	}

	// an exit that went through would end the test run
	@Test(timeout = 20000)
	public void unsavedContestStaysOpenUnlessSavedOrDiscarded() throws Exception {
		edt(() -> addPilots("Anna"));
		final Window question = closeAndAsk();
		// Closing the question dialog itself must leave the window open.
		edt(() -> question.dispatchEvent(new WindowEvent(question, WindowEvent.WINDOW_CLOSING)));

		final Window yes = closeAndAsk();
		// Clicks the first button found in the dialog, taken as the one that saves.
		edt(() -> find(yes, JButton.class).doClick());
		final Window chooser = shown("Select file name to save MeldeDex data");
		// Cancelling the save must also keep the window open, as the check below confirms.
		edt(() -> find(chooser, JFileChooser.class).cancelSelection());
		edt(() -> assertTrue(meldeDex.isDisplayable()));
	}
}
