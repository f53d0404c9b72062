/*
 * Shows the ranking, row i being the pilot at position i + 1. Each row has a score for every
 * round, then penalty, total, percent and some pilot properties. A round score is worked out from
 * the pilot's group and total time in that round. It is blank for rounds not yet done and in
 * brackets for discarded rounds. Only the penalty is editable.
 */
package meldedex;

import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableModel;

/**
 * Total Scores: the pilots in position order, with round scores, penalty, total and percent
 */
@SuppressWarnings("serial")
public class TotalScoresPane extends AbstractMeldeDexEditorPanel {

	// the columns after the rounds, null where the score is shown
	private static final String[] properties = { Competitor.PENALTY, null, null,
			Competitor.CLASS, Competitor.COUNTRY, Competitor.CLUB, Competitor.TEAM, Competitor.INFO };

	private AbstractTableModel tableModel;
	JTable table;

	public TotalScoresPane(Competition competition) {
		super(competition);

		tableModel = new AbstractTableModel() {
			public int getRowCount() {
				return TotalScoresPane.this.competition.getCompetitorCount();
			}

			public int getColumnCount() {
				// With 7 rounds there are 17 columns: Pos, Pilot and R1 to R7 in columns 0 to 8,
				// Penalty in column 9, Total in 10, Percent in 11 and the properties in 12 to 16.
				return TotalScoresPane.this.competition.getNumberOfRounds() + 2 + properties.length;
			}

			public String getColumnName(int col) {
				int rounds = TotalScoresPane.this.competition.getNumberOfRounds();
				if (col == 0) return "Pos";
				if (col == 1) return "Pilot";
				if (col < rounds + 2) return "R" + (col - 1);
				if (col == rounds + 3) return "Total";
				if (col == rounds + 4) return "Percent";
				// The two null entries are never used here, because Total and Percent are caught
				// above.
				return properties[col - rounds - 2];
			}

			public Object getValueAt(int row, int col) {
				Competition competition = TotalScoresPane.this.competition;
				Competitor competitor = competition.getCompetitorAtPosition(row);
				int round = col - 2;
				int rounds = competition.getNumberOfRounds();
				if (col == 0) return "" + (row + 1);
				if (col == 1) return competitor.getName();
				if (round < rounds) {
					// Rounds at or past getDoneRoundCount show blank.
					if (round >= competition.getDoneRoundCount()) return "";
					String score = "" + competition.getTaskScore(round, competitor.getGroup(round), competitor.getTaskTotalTime(round));
					if (competitor.isDiscardRound(round)) return "(" + score + ")";
					return score;
				}
				if (col == rounds + 3) return "" + competitor.getTotalScore();
				if (col == rounds + 4) return String.format("%.2f", competitor.getPercent());
				return competitor.getProperty(properties[col - rounds - 2]);
			}

			public boolean isCellEditable(int row, int col) {
				// Column rounds + 2 is the penalty.
				return col == TotalScoresPane.this.competition.getNumberOfRounds() + 2;
			}

			// a penalty is a whole number; other text is refused
			public void setValueAt(Object value, int row, int col) {
				Competition competition = TotalScoresPane.this.competition;
				try {
					// Refusing bad text relies on this call throwing NumberFormatException, and
					// then nothing is marked changed.
					competition.getCompetitorAtPosition(row).setProperty(Competitor.PENALTY, value.toString().trim());
				} catch (NumberFormatException e) {
					return;
				}
				competition.setResultDirty();
				competition.setChangesMade(true);
				// The whole table is refreshed, since rows are looked up by position.
				fireTableDataChanged();
			}
		};

		table = addTable(tableModel);
	}

	public void dataChanged() {
		tableModel.fireTableStructureChanged();
	}

	public TableModel getTableModel() {
		return tableModel;
	}
}
