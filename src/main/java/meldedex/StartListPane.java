package meldedex;

import java.util.Vector;

import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableModel;

/**
 * Start List: the pilots of each round and group, one column a group
 */
@SuppressWarnings("serial")
public class StartListPane extends AbstractMeldeDexEditorPanel {

	// group header cells carry this prefix for printStartList
	private static final String HEADER = "_____";

	private DefaultTableModel tableModel;
	JTable table;

	public StartListPane(Competition competition) {
		super(competition);

		tableModel = new DefaultTableModel() {
			public boolean isCellEditable(int row, int col) {
				return false;
			}
		};
		table = addTable(tableModel);
		table.setDefaultRenderer(Object.class, new HeaderRenderer(HEADER));
		dataChanged();
	}

	// for each round a title row, a row of group headers, then row i the i-th pilot of each group
	public void dataChanged() {
		int colCount = competition.getMaxGroupCount();
		Vector<Vector<String>> rows = new Vector<Vector<String>>();
		for (int round = 0; round < competition.getNumberOfRounds(); round++) {
			Vector<String> title = emptyRow(colCount);
			title.set(0, "Round " + (round + 1) + " - " + competition.getRoundTask(round).getLongName());
			rows.add(title);
			Vector<String> headers = emptyRow(colCount);
			rows.add(headers);
			int firstPilotRow = rows.size();
			for (int group = 1; group <= competition.getGroupCount(round); group++) {
				headers.set(group - 1, HEADER + "Group " + getGroupName(group));
				CompetitorGroup compGroup = new CompetitorGroup(competition, group, round);
				for (int i = 0; i < compGroup.GetCompetitorCount(); i++) {
					if (rows.size() <= firstPilotRow + i) rows.add(emptyRow(colCount));
					rows.get(firstPilotRow + i).set(group - 1, compGroup.GetCompetitor(i).getName());
				}
			}
		}
		tableModel.setDataVector(rows, emptyRow(colCount));
	}

	private static Vector<String> emptyRow(int colCount) {
		Vector<String> row = new Vector<String>();
		for (int c = 0; c < colCount; c++) row.add("");
		return row;
	}

	public TableModel getTableModel() {
		return tableModel;
	}
}
