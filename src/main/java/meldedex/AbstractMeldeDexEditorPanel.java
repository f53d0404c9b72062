package meldedex;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Font;
import java.util.EventObject;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableModel;

/**
 * Base of the editor panes, each showing the competition in a table
 */
public abstract class AbstractMeldeDexEditorPanel extends JPanel {

	// the competition shown; File > New and Open replace it
	protected Competition competition;

	public AbstractMeldeDexEditorPanel(Competition competition) {
		super(new BorderLayout());
		this.competition = competition;
	}

	// take the (new) competition and show it
	public void dataStructureChanged(Competition competition) {
		this.competition = competition;
		dataChanged();
	}

	// refresh the data shown
	public abstract void dataChanged();

	// the table model, read by the print methods of MeldeDex
	public abstract TableModel getTableModel();

	// a row of controls above the table, led by a labelled one
	protected JPanel addTopPanel(String label, JComponent component) {
		JPanel topPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		topPanel.add(new JLabel(label));
		topPanel.add(component);
		add(topPanel, BorderLayout.NORTH);
		return topPanel;
	}

	// a table in the centre of the pane; an edit starts with the cell's text selected, so typing replaces it
	@SuppressWarnings("serial")
	protected JTable addTable(TableModel tableModel) {
		JTable table = new JTable(tableModel) {
			public boolean editCellAt(int row, int column, EventObject e) {
				boolean editing = super.editCellAt(row, column, e);
				if (editing && getEditorComponent() instanceof JTextField) ((JTextField) getEditorComponent()).selectAll();
				return editing;
			}
		};
		add(new JScrollPane(table), BorderLayout.CENTER);
		return table;
	}

	// a group's name, as letter or number
	protected String getGroupName(int group) {
		if (competition.useLetterGroupNames()) return Competition.groupLetters.get(group - 1);
		return "" + group;
	}

	// shows a cell starting with the print marker for headers in bold, without the marker
	@SuppressWarnings("serial")
	protected static class HeaderRenderer extends DefaultTableCellRenderer {
		private String marker;

		public HeaderRenderer(String marker) {
			this.marker = marker;
		}

		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
			super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
			if (getText().startsWith(marker)) {
				setText(getText().substring(marker.length()));
				setFont(getFont().deriveFont(Font.BOLD));
			}
			return this;
		}
	}
}
