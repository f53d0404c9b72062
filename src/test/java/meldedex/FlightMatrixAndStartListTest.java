/*
 * Drives the Flight Matrix and Start List panes on the event thread through MeldeDexTestCase
 * helpers. It checks that made groups are balanced and keep shared frequencies and teams apart. It
 * also checks that hand-set groups show in both panes, and that switching from letters to numbers
 * shows in both.
 */
package meldedex;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import java.util.Arrays;

import javax.swing.table.TableModel;

import org.junit.Test;

public class FlightMatrixAndStartListTest extends MeldeDexTestCase {

	@Test
	public void madeGroupsKeepFrequenciesAndTeamsApart() throws Exception {
		edt(() -> {
			addPilots("Anna", "Ben", "Cleo", "Dan", "Eva", "Finn", "Gus", "Hal");
			// Pilot List column 5 is Freq 1 and column 10 is Team.
			type("Pilot List", 0, 5, "2.4");
			type("Pilot List", 1, 5, "2.4");
			type("Pilot List", 2, 10, "GER");
			type("Pilot List", 3, 10, "GER");
			GroupsPane pane = pane("Flight Matrix");
			pane.txtGroups.setText("3");
			pane.chkTeamProtection.setSelected(true);
			pane.makeGroups();
			for (int round = 0; round < competition().getNumberOfRounds(); round++) {
				int[] sizes = new int[3];
				for (int c = 0; c < 8; c++) sizes[competition().getCompetitor(c).getGroup(round) - 1]++;
				Arrays.sort(sizes);
				// Dealing 8 pilots into 3 groups gives 3, 3 and 2, and swaps keep those sizes in
				// every round.
				assertArrayEquals(new int[] { 2, 3, 3 }, sizes);
				TableModel matrix = pane.getTableModel();
				// Anna and Ben share a frequency, and Cleo and Dan a team, so each pair must
				// differ in every round.
				assertNotEquals(matrix.getValueAt(0, round + 1), matrix.getValueAt(1, round + 1));
				assertNotEquals(matrix.getValueAt(2, round + 1), matrix.getValueAt(3, round + 1));
			}
		});
	}

	@Test
	public void groupsSetByHandShowInStartList() throws Exception {
		edt(() -> {
			addPilots("Anna", "Ben", "Cleo");
			setGroup(1, 0, "b");
			setGroup(2, 0, "Z");
			setGroup(2, 1, "3");
			TableModel matrix = pane("Flight Matrix").getTableModel();
			assertEquals("B", matrix.getValueAt(1, 1));
			assertEquals("A", matrix.getValueAt(2, 1));
			assertEquals("C", matrix.getValueAt(2, 2));

			TableModel startList = pane("Start List").getTableModel();
			assertEquals(3, startList.getColumnCount());
			assertEquals("Round 1 - Task \"A\" - Last flight, 5min max", startList.getValueAt(0, 0));
			assertEquals("_____Group B", startList.getValueAt(1, 1));
			assertEquals("", startList.getValueAt(1, 2));
			// Row 0 is the title, row 1 the group headers, and rows 2 on hold the i-th pilot of
			// each group. Anna and Cleo of group A fill rows 2 and 3 of column 0.
			assertEquals("Cleo", startList.getValueAt(3, 0));
			assertEquals("Ben", startList.getValueAt(2, 1));
			assertEquals("", startList.getValueAt(3, 1));
			// Round 1 has two pilot rows, so round 2's title falls on row 4.
			assertEquals("Round 2 - Task \"B\" - Last two flights, 4min max", startList.getValueAt(4, 0));

			((GroupsPane) pane("Flight Matrix")).chkLetters.doClick();
			assertEquals("2", matrix.getValueAt(1, 1));
			assertEquals("_____Group 2", pane("Start List").getTableModel().getValueAt(1, 1));
		});
	}
}
