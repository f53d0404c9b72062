/*
 * Lists each round with its task. The task cell is edited through a combo box over the
 * competition's task pool. A text field sets the number of rounds when Enter is pressed.
 * dataChanged rebuilds the combo editor each time, so a newly loaded competition offers its own
 * pool, and then updates the text field and the table.
 */
package meldedex;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableModel;

/**
 * Task List: the number of rounds, and the task of each round
 */
@SuppressWarnings("serial")
public class TasksPane extends AbstractMeldeDexEditorPanel {

	private static final String[] columns = { "Round", "Task", "Description" };

	private AbstractTableModel tableModel;
	JTable table;
	JTextField txtRounds;

	public TasksPane(Competition competition) {
		super(competition);

		// number of rounds, set by Enter
		txtRounds = new JTextField(4);
		txtRounds.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setNumberOfRounds();
			}
		});
		addTopPanel("Number of rounds:", txtRounds);

		tableModel = new AbstractTableModel() {
			public int getRowCount() {
				return TasksPane.this.competition.getNumberOfRounds();
			}

			public int getColumnCount() {
				return columns.length;
			}

			public String getColumnName(int col) {
				return columns[col];
			}

			public Object getValueAt(int row, int col) {
				Task task = TasksPane.this.competition.getRoundTask(row);
				if (col == 0) return "" + (row + 1);
				// Returning the Task itself lets the combo editor start on it, and the renderer
				// shows it through toString.
				if (col == 1) return task;
				return task.getLongName();
			}

			public boolean isCellEditable(int row, int col) {
				return col == 1;
			}

			public void setValueAt(Object value, int row, int col) {
				// Picking the very same task again is ignored and does not flag unsaved changes.
				if (!(value instanceof Task) || value == getValueAt(row, col)) return;
				TasksPane.this.competition.setChangesMade(true);
				TasksPane.this.competition.setRoundTask(row, (Task) value);
			}
		};

		table = addTable(tableModel);
		// The narrow first column holds only the round number.
		table.getColumnModel().getColumn(0).setMaxWidth(60);
		dataChanged();
	}

	// a number under 1 or no number is refused
	private void setNumberOfRounds() {
		try {
			int numRounds = Integer.parseInt(txtRounds.getText().trim());
			if (numRounds >= 1 && numRounds != competition.getNumberOfRounds()) {
				competition.setChangesMade(true);
				competition.setNumberOfRounds(numRounds);
			}
		} catch (NumberFormatException e) { }
		// The field is always rewritten with the actual count, so refused text such as "0" or
		// "abc" is replaced.
		txtRounds.setText("" + competition.getNumberOfRounds());
	}

	public void dataChanged() {
		// the combo box offers the task pool of the competition shown
		JComboBox<Task> cmbTasks = new JComboBox<Task>();
		for (int i = 0; i < competition.getTaskPoolSize(); i++) cmbTasks.addItem(competition.getPoolTask(i));
		table.getColumnModel().getColumn(1).setCellEditor(new DefaultCellEditor(cmbTasks));
		txtRounds.setText("" + competition.getNumberOfRounds());
		tableModel.fireTableDataChanged();
	}

	public TableModel getTableModel() {
		return tableModel;
	}
}
