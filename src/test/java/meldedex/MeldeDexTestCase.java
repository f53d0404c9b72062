package meldedex;

import java.awt.Component;
import java.awt.Container;
import java.lang.reflect.InvocationTargetException;

import javax.swing.JComboBox;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.table.TableModel;

import org.junit.After;
import org.junit.Before;

/**
 * Opens the real MeldeDex window (under Xvfb) and reaches its panes through the tabs.
 */
public abstract class MeldeDexTestCase {

	interface Body {
		void run() throws Exception;
	}

	protected MeldeDex meldeDex;

	// runs on the event dispatch thread, as the program's own edits do
	static void edt(final Body body) throws Exception {
		final Exception[] error = new Exception[1];
		try {
			SwingUtilities.invokeAndWait(() -> {
				try {
					body.run();
				} catch (Exception e) {
					error[0] = e;
				}
			});
		} catch (InvocationTargetException e) {
			throw (Error) e.getCause();
		}
		if (error[0] != null) throw error[0];
	}

	@Before
	public void openMeldeDex() throws Exception {
		edt(() -> meldeDex = new MeldeDex(null));
	}

	@After
	public void closeMeldeDex() throws Exception {
		edt(() -> meldeDex.dispose());
	}

	static JTabbedPane tabs(MeldeDex meldeDex) {
		return find(meldeDex.getContentPane(), JTabbedPane.class);
	}

	@SuppressWarnings("unchecked")
	static <T> T find(Container container, Class<T> type) {
		for (Component component : container.getComponents()) {
			if (type.isInstance(component)) return (T) component;
			if (component instanceof Container) {
				T found = find((Container) component, type);
				if (found != null) return found;
			}
		}
		return null;
	}

	@SuppressWarnings("unchecked")
	<T extends AbstractMeldeDexEditorPanel> T pane(String tab) {
		JTabbedPane tabs = tabs(meldeDex);
		tabs.setSelectedIndex(tabs.indexOfTab(tab));
		return (T) tabs.getSelectedComponent();
	}

	Competition competition() {
		return pane("Pilot List").competition;
	}

	// typed into a cell of a tab's table, as a user edits it
	void type(String tab, int row, int col, String text) {
		JTable table = find(pane(tab), JTable.class);
		table.editCellAt(row, col);
		((JTextField) table.getEditorComponent()).setText(text);
		table.getCellEditor().stopCellEditing();
	}

	// typed into the empty last row of the Pilot List
	void addPilots(String... names) {
		for (String name : names) type("Pilot List", competition().getCompetitorCount(), 0, name);
	}

	// typed into a round's cell of the Flight Matrix
	void setGroup(int pilot, int round, String group) {
		type("Flight Matrix", pilot, round + 1, group);
	}

	// a pool task chosen for a round on the Task List
	void setTask(int round, int poolIndex) {
		JTable table = find(pane("Task List"), JTable.class);
		table.editCellAt(round, 1);
		((JComboBox<?>) table.getEditorComponent()).setSelectedIndex(poolIndex);
	}

	// the round chosen on Round Scores
	TableModel roundScores(int round) {
		RoundScoresPane pane = pane("Round Scores");
		pane.cmbRound.setSelectedIndex(round);
		return pane.getTableModel();
	}

	// a time typed for a pilot on Round Scores
	void setTime(int round, String pilot, int flight, String time) {
		type("Round Scores", row(roundScores(round), pilot), flight + 1, time);
	}

	static int row(TableModel model, String firstCell) {
		for (int row = 0; row < model.getRowCount(); row++) {
			if (model.getValueAt(row, 0).equals(firstCell)) return row;
		}
		return -1;
	}
}
