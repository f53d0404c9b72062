/*
 * Lists the pilots in a table where each cell edits one property. An extra last row takes a name
 * to add a pilot. The table's paste action spreads tab-separated clipboard lines over the cells
 * from the selected one on. Each value goes through setValueAt, so the usual rules for each cell
 * apply. Delete removes the selected pilots.
 */
package meldedex;

import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.util.ArrayList;

import javax.swing.AbstractAction;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableModel;

/**
 * Pilot List: one row a pilot in registration order, and an empty row last for a new pilot
 */
@SuppressWarnings("serial")
public class RegistrationPane extends AbstractMeldeDexEditorPanel {

	/**
	 * The column index picks the property, and column 0, the name, is the only one the empty row
	 * accepts.
	 */
	private static final String[] columns = { Competitor.NAME, Competitor.CLASS, Competitor.COUNTRY, Competitor.CLUB,
			Competitor.INFO, Competitor.FREQ1, Competitor.FREQ2, Competitor.FREQ3, Competitor.MODELS, Competitor.EMAIL, Competitor.TEAM };

	private AbstractTableModel tableModel;
	JTable table;

	public RegistrationPane(Competition competition) {
		super(competition);

		tableModel = new AbstractTableModel() {
			public int getRowCount() {
				// The one extra row is the empty row for a new pilot.
				return RegistrationPane.this.competition.getCompetitorCount() + 1;
			}

			public int getColumnCount() {
				return columns.length;
			}

			public String getColumnName(int col) {
				return columns[col];
			}

			public Object getValueAt(int row, int col) {
				Competitor competitor = RegistrationPane.this.competition.getCompetitor(row);
				// A null competitor, as for the empty last row, shows as blank cells.
				if (competitor == null) return "";
				return competitor.getProperty(columns[col]);
			}

			public boolean isCellEditable(int row, int col) {
				return true;
			}

			// a name in the empty row adds a pilot; other cells of that row take nothing
			public void setValueAt(Object value, int row, int col) {
				Competition competition = RegistrationPane.this.competition;
				String s = value.toString().trim();
				Competitor competitor = competition.getCompetitor(row);
				if (competitor != null) {
					competitor.setProperty(columns[col], s);
					fireTableRowsUpdated(row, row);
				} else {
					if (col != 0 || s.equals("")) return;
					competition.addCompetitor(new Competitor(competition, s));
				}
				competition.setChangesMade(true);
			}
		};

		table = addTable(tableModel);
		table.getActionMap().put("paste", new AbstractAction() {
			public void actionPerformed(ActionEvent e) {
				paste();
			}
		});
		table.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0), "deletePilots");
		table.getActionMap().put("deletePilots", new AbstractAction() {
			public void actionPerformed(ActionEvent e) {
				deleteSelectedPilots();
			}
		});
	}

	// paste cells copied from a spreadsheet, from the selected cell on
	private void paste() {
		String data;
		try {
			data = (String) Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor);
		} catch (Exception e) {
			return;
		}
		// An open edit is cancelled first, so the editor does not write its old text back over a
		// pasted cell.
		if (table.isEditing()) table.getCellEditor().cancelCellEditing();
		// With no selection these are -1, so the paste starts at row 0 and column 0.
		int row0 = Math.max(table.getSelectedRow(), 0);
		int col0 = Math.max(table.getSelectedColumn(), 0);
		// For example, "Anna\t2.4\r\nBen" pasted at row 3, column 0 puts Anna in row 3 column 0,
		// 2.4 in row 3 column 1 and Ben in row 4 column 0. Cells past the last column are dropped.
		String[] lines = data.split("\r?\n");
		for (int i = 0; i < lines.length; i++) {
			String[] cells = lines[i].split("\t");
			for (int j = 0; j < cells.length && col0 + j < columns.length; j++) {
				tableModel.setValueAt(cells[j], row0 + i, col0 + j);
			}
		}
	}

	private void deleteSelectedPilots() {
		ArrayList<Competitor> selected = new ArrayList<Competitor>();
		// Pilots are collected first, since removing them during the loop would shift the rows
		// that are still to be read.
		for (int row : table.getSelectedRows()) {
			if (competition.getCompetitor(row) != null) selected.add(competition.getCompetitor(row));
		}
		for (Competitor competitor : selected) competition.removeCompetitor(competitor);
		// Unsaved changes are flagged only when a pilot was actually removed.
		if (!selected.isEmpty()) competition.setChangesMade(true);
	}

	public void dataChanged() {
		tableModel.fireTableDataChanged();
	}

	public TableModel getTableModel() {
		return tableModel;
	}
}
