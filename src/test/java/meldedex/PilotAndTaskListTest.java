/*
 * Drives the Pilot List and Task List panes of a live window and checks the competition model
 * after each edit. Pilots are added through typed cells, pasted from the clipboard and deleted
 * with key actions, and rounds are set through the rounds field. press looks a key up in the
 * table's input maps and runs the bound action directly, so no focus or real key event is needed.
 */
package meldedex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.table.TableModel;

import org.junit.Test;

public class PilotAndTaskListTest extends MeldeDexTestCase {

	// the action that a key runs in a table
	static void press(JTable table, KeyStroke key) {
		Object action = table.getInputMap().get(key);
		// Bindings are looked up in the focused-component map first and in the ancestor map
		// second, where table-wide keys such as paste and delete can be registered.
		if (action == null) action = table.getInputMap(JTable.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).get(key);
		table.getActionMap().get(action).actionPerformed(new ActionEvent(table, ActionEvent.ACTION_PERFORMED, null));
	}

	@Test
	public void pilotsAreAddedPastedAndDeleted() throws Exception {
		edt(() -> {
			// Only three pilots result, with Cleo third, so the repeated name and the empty name
			// add nobody; the fourth row is the empty last row kept for new entries.
			addPilots("Anna", "Ben", "Anna", "", "Cleo");
			RegistrationPane pane = pane("Pilot List");
			TableModel pilots = pane.getTableModel();
			assertEquals(4, pilots.getRowCount());
			assertEquals("Cleo", pilots.getValueAt(2, 0));
			type("Pilot List", 1, 3, "Aero Club");
			assertEquals("Aero Club", competition().getCompetitor(1).getClub());
			assertTrue(competition().changesMade());

			// Each pasted line becomes a pilot, filled left to right from the selected column 0:
			// Dan and Eva give five pilots plus the empty row, six in all.
			Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new StringSelection("Dan\tJunior\nEva\tSenior\tNOR\n"), null);
			pane.table.changeSelection(3, 0, false, false);
			press(pane.table, KeyStroke.getKeyStroke(KeyEvent.VK_V, KeyEvent.CTRL_DOWN_MASK));
			assertEquals(6, pilots.getRowCount());
			assertEquals("Junior", pilots.getValueAt(3, 1));
			assertEquals("NOR", pilots.getValueAt(4, 2));

			pane.table.changeSelection(1, 0, false, false);
			// Extending the selection selects rows 1 to 2 (Ben and Cleo), so deleting them leaves
			// Anna, Dan and Eva plus the empty row, with Dan moved up to row 1.
			pane.table.changeSelection(2, 0, false, true);
			press(pane.table, KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0));
			assertEquals(4, pilots.getRowCount());
			assertEquals("Dan", pilots.getValueAt(1, 0));
		});
	}

	@Test
	public void roundsAndTheirTasksAreSet() throws Exception {
		edt(() -> {
			TasksPane pane = pane("Task List");
			// "5" is taken, then "0" and "abc" are refused, so the model still has five rounds and
			// the field is reset to "5".
			for (String entry : new String[] { "5", "0", "abc" }) {
				pane.txtRounds.setText(entry);
				pane.txtRounds.postActionEvent();
			}
			assertEquals(5, competition().getNumberOfRounds());
			assertEquals("5", pane.txtRounds.getText());
			assertEquals(5, pane.getTableModel().getRowCount());

			setTask(1, 6);
			assertEquals("Task \"D\" - Increasing times: 0:30, 0:45, 1:00, 1:15, 1:30, 1:45, 2:00", pane.getTableModel().getValueAt(1, 2));
			assertTrue(competition().changesMade());

			// a schedule cut to no rounds grows again from the first pool task
			competition().setNumberOfRounds(0);
			competition().setNumberOfRounds(2);
			assertEquals("\"A\" - Last Flight", competition().getRoundTask(1).getName());
		});
	}
}
