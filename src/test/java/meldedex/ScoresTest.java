/*
 * Checks how round scores and totals follow from times typed on Round Scores. Each test types
 * times through setTime, reads the models of the Round Scores and Total Scores panes and compares
 * their cells as shown text. The cases cover time entry and capping, scoring within groups, ladder
 * and speed tasks, discarding a round, penalties, ranking, copying and tie breaks.
 */
package meldedex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;

import javax.swing.TransferHandler;
import javax.swing.table.TableModel;

import org.junit.Test;

public class ScoresTest extends MeldeDexTestCase {

	// the first flight of each round, from round 1 on
	void fly(String pilot, String... times) {
		// The position of each time gives its round, so fly("Anna", "300", "120") sets round 0 and
		// then round 1, always in the first flight column.
		for (int round = 0; round < times.length; round++) setTime(round, pilot, 0, times[round]);
	}

	@Test
	public void timesAreTruncatedAndScoredWithinTheirGroup() throws Exception {
		edt(() -> {
			addPilots("Anna", "Ben", "Cleo", "Dan");
			// Cleo and Dan go to group B in round 0, and Anna and Ben stay in group A.
			setGroup(2, 0, "B");
			setGroup(3, 0, "B");
			fly("Anna", "4:10");
			fly("Ben", "310");
			fly("Cleo", "3.5");
			fly("Dan", "");
			// Typing "x" over Anna's time leaves her earlier 4:10 in place.
			fly("Anna", "x");
			TableModel scores = roundScores(0);
			assertEquals("F1 (5:00)", scores.getColumnName(1));
			// Two group header rows plus four pilots.
			assertEquals(6, scores.getRowCount());
			assertEquals("#####Group A", scores.getValueAt(0, 0));
			assertEquals("#####", scores.getValueAt(0, 3));
			assertEquals("#####Group B", scores.getValueAt(3, 0));
			// Ben's 310 seconds is capped at the 5:00 limit, Anna's 4:10 is 250/300 of the group A
			// best, giving 833, and Cleo leads group B alone.
			String[][] rows = { { "Anna", "4:10", "4:10", "833", "A" }, { "Ben", "5:00", "5:00", "1000", "A" },
					{ "Cleo", "3:05", "3:05", "1000", "B" }, { "Dan", "0:00", "0:00", "0", "B" } };
			for (String[] row : rows) {
				for (int col = 1; col < row.length; col++) assertEquals(row[col], scores.getValueAt(row(scores, row[0]), col));
			}
		});
	}

	@Test
	public void ladderCountsFlightsFromTheirMinAndSpeedScoresTheFastest() throws Exception {
		edt(() -> {
			addPilots("Anna", "Ben", "Cleo");
			setTask(0, 6);
			setTime(0, "Anna", 0, "30");
			setTime(0, "Anna", 1, "40");
			setTime(0, "Anna", 2, "70");
			TableModel scores = roundScores(0);
			assertEquals("1:00", scores.getValueAt(1, 3));
			assertEquals("1:30", scores.getValueAt(1, 8));

			// Pool task 11 has no time limit in its column header. The fastest flight, Anna's 20
			// seconds, scores 1000, and Ben's 40 seconds scores 499.
			setTask(1, 11);
			setTime(1, "Anna", 0, "20");
			setTime(1, "Ben", 0, "40");
			scores = roundScores(1);
			assertEquals("F1", scores.getColumnName(1));
			assertEquals("1000", scores.getValueAt(1, 3));
			assertEquals("499", scores.getValueAt(2, 3));
			// no flight in a speed round scores nothing
			assertEquals("0", scores.getValueAt(3, 3));
		});
	}

	@Test
	public void totalsDiscardFromFiveRoundsAndTakePenalties() throws Exception {
		edt(() -> {
			addPilots("Anna", "Ben");
			// Per round Anna scores 1000, 500, 1000 and 1000 and Ben scores 500, 1000, 500 and 0,
			// so Anna totals 3500 and Ben's 2000 is 57.14 percent of her total.
			fly("Anna", "300", "120", "180", "30");
			fly("Ben", "150", "240", "90", "");
			TotalScoresPane pane = pane("Total Scores");
			TableModel totals = pane.getTableModel();
			assertEquals("Anna", totals.getValueAt(0, 1));
			assertEquals("500", totals.getValueAt(0, 3));
			assertEquals("3500", totals.getValueAt(0, 10));
			assertEquals("57.14", totals.getValueAt(1, 11));
			assertEquals("", totals.getValueAt(1, 6));

			// With five rounds the lowest score is dropped and shown in brackets: Anna drops her
			// 500 for 4000, and Ben drops his 0 for 2500.
			setTime(4, "Anna", 0, "100");
			setTime(4, "Ben", 0, "50");
			assertEquals("(500)", totals.getValueAt(0, 3));
			assertEquals("4000", totals.getValueAt(0, 10));
			assertEquals("(0)", totals.getValueAt(1, 5));
			assertEquals("2500", totals.getValueAt(1, 10));

			// A penalty of 2000 brings Anna to 2000, so Ben moves to row 0 and the following "x"
			// is typed into Ben's penalty, not Anna's; Anna's 2000 is 80.00 percent of Ben's 2500.
			type("Total Scores", 0, 9, "2000");
			type("Total Scores", 0, 9, "x");
			assertEquals("Ben", totals.getValueAt(0, 1));
			assertEquals("2000", totals.getValueAt(1, 9));
			assertEquals("80.00", totals.getValueAt(1, 11));

			// A private clipboard keeps the copy off the system clipboard; rows come out in ranked
			// order with tab-separated cells and one line per row.
			Clipboard clipboard = new Clipboard("test");
			pane.table.selectAll();
			pane.table.getTransferHandler().exportToClipboard(pane.table, clipboard, TransferHandler.COPY);
			String copied = (String) clipboard.getData(DataFlavor.stringFlavor);
			assertTrue(copied, copied.startsWith("1\tBen\t500\t1000\t500\t(0)\t500\t\t\t0\t2500\t100.00\t"));
			assertTrue(copied, copied.contains("\n2\tAnna\t"));
		});
	}

	@Test
	public void tieIsSplitByTheDiscardedScore() throws Exception {
		edt(() -> {
			addPilots("Ben", "Anna", "Cleo");
			// Cleo wins every round for 4000. Anna scores 500, 500, 500, 1000 and 500 and drops a
			// 500; Ben scores 1000, 500, 500, 0 and 500 and drops a 0. Both end on 2500, and Anna
			// ranks ahead through her higher dropped score even though Ben was entered first.
			fly("Cleo", "300", "240", "180", "30", "100");
			fly("Anna", "150", "120", "90", "30", "50");
			fly("Ben", "300", "120", "90", "", "50");
			TableModel totals = pane("Total Scores").getTableModel();
			assertEquals("2500", totals.getValueAt(1, 10));
			assertEquals("2500", totals.getValueAt(2, 10));
			assertEquals("Anna", totals.getValueAt(1, 1));
			assertEquals("Ben", totals.getValueAt(2, 1));
		});
	}
}
