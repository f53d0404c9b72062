/*
 * Shows one round at a time, chosen in the combo box, whose index is stored in the competition as
 * the selected round. Rows come from getCompetitorInRoundScoresTable: a header row for each group
 * plus pilot rows. Columns show flight times, total time, score and group. Header cells carry the
 * HEADER prefix, which HeaderRenderer strips while making the cell bold. A typed time is parsed to
 * seconds and stored for its flight; results are then marked dirty and every row is redrawn.
 */
package meldedex;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableModel;

/**
 * Round Scores: flight times of the selected round and the scores they give, group by group
 */
@SuppressWarnings("serial")
public class RoundScoresPane extends AbstractMeldeDexEditorPanel {

	// group header cells carry this prefix for printSelectedRoundScores
	private static final String HEADER = "#####";

	private AbstractTableModel tableModel;
	JTable table;
	JComboBox<String> cmbRound;

	public RoundScoresPane(Competition competition) {
		super(competition);

		cmbRound = new JComboBox<String>();
		cmbRound.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// A model with no items leaves the selection at -1, and that is ignored here.
				if (cmbRound.getSelectedIndex() < 0) return;
				RoundScoresPane.this.competition.setSelectedRoundIndex(cmbRound.getSelectedIndex());
				// The structure changes because the flight count, and with it the column count,
				// comes from the selected round's task.
				tableModel.fireTableStructureChanged();
			}
		});
		addTopPanel("Round:", cmbRound);

		// columns: pilot, one a flight, total time, score, group
		tableModel = new AbstractTableModel() {
			// every pilot, and a header row for each group up to the highest one
			public int getRowCount() {
				// For example, 8 pilots in 3 groups give 11 rows.
				return RoundScoresPane.this.competition.getCompetitorCount() + RoundScoresPane.this.competition.getGroupCount(getRound());
			}

			public int getColumnCount() {
				// The 4 extra columns are pilot, total, score and group.
				return getFlightCount() + 4;
			}

			public String getColumnName(int col) {
				if (col == 0) return "Pilot";
				if (col <= getFlightCount()) {
					int maxTime = RoundScoresPane.this.competition.getSelectedTask().getMaxTime(col - 1);
					if (maxTime == 0) return "F" + col;
					// A max time of 300 gives "F1 (5:00)" for column 1, and a max of 0 gives just
					// "F1".
					return "F" + col + " (" + formatTime(maxTime) + ")";
				}
				// With 3 flights, column 4 is Total, 5 is Score and 6 is Group.
				return new String[] { "Total", "Score", "Group" }[col - getFlightCount() - 1];
			}

			public Object getValueAt(int row, int col) {
				Competition competition = RoundScoresPane.this.competition;
				int round = getRound();
				Competitor competitor = competition.getCompetitorInRoundScoresTable(round, row);
				if (competitor == null) {
					// Every cell of a header row carries the prefix, so the whole row renders as a
					// header, and all cells after the first show empty.
					if (col > 0) return HEADER;
					return HEADER + "Group " + getGroupName(competition.getGroupInRound(round, row));
				}
				if (col == 0) return competitor.getName();
				if (col <= getFlightCount()) return formatTime(competitor.getTaskTime(round, col - 1));
				int totalTime = competitor.getTaskTotalTime(round);
				if (col == getFlightCount() + 1) return formatTime(totalTime);
				if (col == getFlightCount() + 2) return "" + competition.getTaskScore(round, competitor.getGroup(round), totalTime);
				return getGroupName(competitor.getGroup(round));
			}

			public boolean isCellEditable(int row, int col) {
				// Only flight cells of pilot rows are editable, never header rows or derived
				// columns.
				return col > 0 && col <= getFlightCount() && RoundScoresPane.this.competition.getCompetitorInRoundScoresTable(getRound(), row) != null;
			}

			// seconds, or minutes and seconds as "1:12" or "1.12"; empty is 0, other text is refused
			public void setValueAt(Object value, int row, int col) {
				String s = value.toString().trim();
				// Accepts empty text, "75", "1:12" or "1.12", but not "1:2:3" or letters.
				if (!s.matches("(\\d+([:.]\\d+)?)?")) return;
				int time = 0;
				// Each part shifts the earlier value by 60, so "1:12" gives 1 * 60 + 12 = 72 and
				// "75" gives 75. Empty text splits to a single empty part, which is skipped, so it
				// gives 0.
				for (String part : s.split("[:.]")) {
					if (!part.equals("")) time = time * 60 + Integer.parseInt(part);
				}
				Competition competition = RoundScoresPane.this.competition;
				competition.getCompetitorInRoundScoresTable(getRound(), row).setTaskTime(getRound(), col - 1, time);
				competition.setResultDirty();
				competition.setChangesMade(true);
				fireTableRowsUpdated(0, getRowCount() - 1);
			}
		};

		table = addTable(tableModel);
		table.setDefaultRenderer(Object.class, new HeaderRenderer(HEADER));
		dataChanged();
	}

	private int getRound() {
		return competition.getSelectedRoundIndex();
	}

	private int getFlightCount() {
		return competition.getSelectedTask().getFlightCount();
	}

	static String formatTime(int seconds) {
		// For example, 72 gives "1:12" and 250 gives "4:10".
		return String.format("%d:%02d", seconds / 60, seconds % 60);
	}

	// the selected round is kept within the rounds there are
	public void dataChanged() {
		// If the selected round was 6 and the rounds drop to 4, round 3 is selected.
		int round = Math.min(getRound(), competition.getNumberOfRounds() - 1);
		competition.setSelectedRoundIndex(round);
		String[] items = new String[competition.getNumberOfRounds()];
		for (int r = 0; r < items.length; r++) items[r] = "Round " + (r + 1) + " - " + competition.getRoundTask(r).getName();
		// The items are rebuilt on each call, so round names follow changes of task or round
		// count.
		cmbRound.setModel(new DefaultComboBoxModel<String>(items));
		// the combo box's action then shows the round
		cmbRound.setSelectedIndex(round);
	}

	public TableModel getTableModel() {
		return tableModel;
	}
}
