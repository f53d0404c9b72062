package meldedex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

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
			assertEquals("4:10", scores.getValueAt(row(scores, "Anna"), 1));
			// the panes edit the loaded contest
			setTime(0, "Ben", 0, "100");
			assertEquals("1:40", scores.getValueAt(row(scores, "Ben"), 1));
		});
	}

	@Test
	public void fileThatIsNoContestIsRefused() throws Exception {
		final File file = File.createTempFile("notes", ".f3k");
		Files.writeString(file.toPath(), "no contest");
		edt(() -> assertThrows(IOException.class, () -> meldeDex.loadFromFile(file)));
	}
}
