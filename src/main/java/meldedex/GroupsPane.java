/*
 * Shows the group of each pilot in each round as an editable table, and can fill every round with
 * random groups. makeGroups deals a shuffled order of pilots into groups in turn. It then swaps
 * pairs of pilots across groups while a swap lowers groupCost. That cost weighs shared
 * frequencies, shared teams when the check box is on, and earlier meetings counted in the met
 * matrix. A hand edit marks results dirty, flags unsaved changes and fires the competition's
 * change event, and so does each new matrix.
 */
package meldedex;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collections;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableModel;

/**
 * Flight Matrix: the group of each pilot in each round, made at random or set by hand
 */
@SuppressWarnings("serial")
public class GroupsPane extends AbstractMeldeDexEditorPanel {

	// cost of a shared frequency or team in one group, above any count of earlier meetings
	private static final int CONFLICT_COST = 10000;

	private AbstractTableModel tableModel;
	JTable table;
	JTextField txtGroups;
	JCheckBox chkLetters;
	JCheckBox chkTeamProtection;

	public GroupsPane(Competition competition) {
		super(competition);

		// The field starts at the competition's max group count.
		txtGroups = new JTextField("" + competition.getMaxGroupCount(), 4);
		JButton btnMakeGroups = new JButton("Make Groups");
		btnMakeGroups.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				makeGroups();
			}
		});
		chkLetters = new JCheckBox("Letter group names");
		chkLetters.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Reads GroupsPane.this.competition rather than the constructor parameter, since
				// dataStructureChanged can replace the competition later.
				GroupsPane.this.competition.setUseLetterGroupNames(chkLetters.isSelected());
				GroupsPane.this.competition.setChangesMade(true);
				GroupsPane.this.competition.fireChangeEvent();
			}
		});
		chkTeamProtection = new JCheckBox("Team protection");
		JPanel topPanel = addTopPanel("Number of groups:", txtGroups);
		topPanel.add(btnMakeGroups);
		topPanel.add(chkLetters);
		topPanel.add(chkTeamProtection);

		// columns: pilot, one a round, Freq 1
		tableModel = new AbstractTableModel() {
			public int getRowCount() {
				return GroupsPane.this.competition.getCompetitorCount();
			}

			public int getColumnCount() {
				return GroupsPane.this.competition.getNumberOfRounds() + 2;
			}

			public String getColumnName(int col) {
				if (col == 0) return "Pilot";
				// With 7 rounds there are 9 columns. Column 0 is the pilot, columns 1 to 7 are the
				// rounds and column 8 is Freq 1.
				if (col == getColumnCount() - 1) return Competitor.FREQ1;
				return "" + col;
			}

			public Object getValueAt(int row, int col) {
				Competitor competitor = GroupsPane.this.competition.getCompetitor(row);
				if (col == 0) return competitor.getName();
				if (col == getColumnCount() - 1) return competitor.getProperty(Competitor.FREQ1);
				// Column col holds zero-based round col - 1.
				return getGroupName(competitor.getGroup(col - 1));
			}

			public boolean isCellEditable(int row, int col) {
				return col > 0 && col < getColumnCount() - 1;
			}

			// a group letter or number; anything else is refused
			public void setValueAt(Object value, int row, int col) {
				String s = value.toString().trim().toUpperCase();
				// indexOf gives -1 for text that is not a group letter, so a group of 0 means the
				// text is tried as a number instead. For example "b" becomes "B" and is looked up
				// in the letter list.
				int group = Competition.groupLetters.indexOf(s) + 1;
				if (group == 0) {
					try {
						group = Integer.parseInt(s);
					} catch (NumberFormatException e) {
						return;
					}
				}
				// Numbers are held to the count of letters too, so every group set here can also
				// be shown as a letter.
				if (group < 1 || group > Competition.groupLetters.size()) return;
				Competition competition = GroupsPane.this.competition;
				competition.getCompetitor(row).setGroup(col - 1, group);
				competition.setResultDirty();
				competition.setChangesMade(true);
				competition.fireChangeEvent();
			}
		};

		table = addTable(tableModel);
		dataChanged();
	}

	// make random groups for every round, of sizes that differ by one at most
	void makeGroups() {
		int groupCount;
		try {
			groupCount = Integer.parseInt(txtGroups.getText().trim());
		} catch (NumberFormatException e) {
			// Text that is not a number becomes 0, which the range check below refuses with a
			// message.
			groupCount = 0;
		}
		if (groupCount < 1 || groupCount > Competition.groupLetters.size()) {
			JOptionPane.showMessageDialog(this, "The number of groups must be from 1 to " + Competition.groupLetters.size() + ".",
					"Number of groups", JOptionPane.ERROR_MESSAGE);
			return;
		}

		int count = competition.getCompetitorCount();
		ArrayList<Integer> order = new ArrayList<Integer>();
		for (int c = 0; c < count; c++) order.add(c);
		// met[a][b] counts the earlier rounds in which a and b shared a group. Both directions are
		// incremented below, so the matrix stays symmetric.
		int[][] met = new int[count][count];

		for (int round = 0; round < competition.getNumberOfRounds(); round++) {
			Collections.shuffle(order);
			int[] group = new int[count];
			// Dealing in turn gives sizes that differ by at most one, for example 3, 3 and 2 for 8
			// pilots in 3 groups. Swaps exchange two pilots' groups, so they keep these sizes.
			for (int p = 0; p < count; p++) group[order.get(p)] = p % groupCount + 1;

			// swap pilots between groups while a pass of swaps improves the groups
			boolean improved = true;
			while (improved) {
				improved = false;
				for (int a = 0; a < count; a++) {
					for (int b = a + 1; b < count; b++) {
						// Pilots already in the same group gain nothing from a swap.
						if (group[a] == group[b]) continue;
						// Each pilot is costed without the other. After the swap they are in
						// different groups, so their pairing never counts. The difference equals
						// the change in the summed cost of all same-group pairs. That sum cannot
						// fall below zero, so the loop ends.
						int before = groupCost(a, group[a], b, group, met) + groupCost(b, group[b], a, group, met);
						int after = groupCost(a, group[b], b, group, met) + groupCost(b, group[a], a, group, met);
						if (after < before) {
							int g = group[a];
							group[a] = group[b];
							group[b] = g;
							improved = true;
						}
					}
				}
			}

			// The groups are stored and met is updated only once the swaps are done, so later
			// rounds steer away from the pairings of this one.
			for (int a = 0; a < count; a++) {
				competition.getCompetitor(a).setGroup(round, group[a]);
				for (int b = 0; b < count; b++) {
					if (a != b && group[a] == group[b]) met[a][b]++;
				}
			}
		}

		competition.setResultDirty();
		competition.setChangesMade(true);
		competition.fireChangeEvent();
	}

	// what pilot a costs in group g, pilot b left out: shared frequencies, shared teams and earlier meetings
	private int groupCost(int a, int g, int b, int[] group, int[][] met) {
		Competitor pilot = competition.getCompetitor(a);
		int cost = 0;
		for (int c = 0; c < group.length; c++) {
			if (c == a || c == b || group[c] != g) continue;
			Competitor other = competition.getCompetitor(c);
			if (shared(pilot, other, Competitor.FREQ1)) cost += CONFLICT_COST;
			if (chkTeamProtection.isSelected() && shared(pilot, other, Competitor.TEAM)) cost += CONFLICT_COST;
			cost += met[a][c];
		}
		return cost;
	}

	private static boolean shared(Competitor a, Competitor b, String property) {
		// An empty property never counts as shared, so pilots with no frequency or team are not
		// pushed apart.
		return !a.getProperty(property).equals("") && a.getProperty(property).equals(b.getProperty(property));
	}

	public void dataChanged() {
		chkLetters.setSelected(competition.useLetterGroupNames());
		// The structure changes because the column count follows the number of rounds.
		tableModel.fireTableStructureChanged();
	}

	public TableModel getTableModel() {
		return tableModel;
	}
}
