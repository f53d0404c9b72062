/*
 * Runs the F3K scoring desktop window. It holds one Competition model, builds six editor panels on
 * it inside tabs, and wires the File, Print and Help menus to create, load, save, print and
 * describe that model. Whenever the model object is replaced by New or Open, fireChangeEvent hands
 * the new object to every panel; edits that keep the structure go through fireDataChangeEvent
 * instead. Save and load write and read the whole Competition by Java object serialization, and
 * its changesMade flag decides whether New, Open and Exit must prompt first. Each print command
 * builds a Printable that replays its page layout from the first page on every call and draws only
 * the requested page.
 */
package meldedex;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.font.TextAttribute;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileFilter;

/**
 * MeldeDex - FAI F3K competition scoring main GUI
 */
public class MeldeDex extends JFrame {



	// Font definitions for Printing methods
	private static Font fontPlain12pt = new Font("Serif", Font.PLAIN, 12);
	private static Font fontBold12pt = new Font("Serif", Font.BOLD, 12);
	/**
	 * Starts as plain bold. The instance initializer below adds a one-pixel underline, so the
	 * underlined form exists only once a MeldeDex has been constructed, which always happens
	 * before a score card can be printed.
	 */
	private static Font fontBoldUnderlined12pt = new Font("Serif", Font.BOLD, 12);
	{
		Map<TextAttribute, Object> map =  new Hashtable<TextAttribute, Object>();
		map.put(TextAttribute.UNDERLINE, TextAttribute.UNDERLINE_LOW_ONE_PIXEL);
				fontBoldUnderlined12pt =  fontBoldUnderlined12pt.deriveFont(map);
	}
	private static Font fontPlain10pt = new Font("Serif", Font.PLAIN, 10);
	private static Font fontBold10pt = new Font("Serif", Font.BOLD, 10);
	private static Font fontPlain8pt = new Font("Serif", Font.PLAIN, 8);
	private static Font fontBold8pt = new Font("Serif", Font.BOLD, 8);

	// menu bar
											private final JMenuBar mainMenuBar = new JMenuBar();
	private JMenu fileMenu;
	private JMenu helpMenu;
	private JMenu printMenu;

	// file chooser for open/save
	private JFileChooser fileChooser;

	// the actual competition data
	private Competition competition;

	// editor panel(s)
	private ArrayList<AbstractMeldeDexEditorPanel> editorPanels;
	/**
	 * The panes are also kept in separate fields because the print methods read specific table
	 * models. The editorPanels list order (registration, tasks, start list, groups, times, total)
	 * is the notification order, which differs from the tab order, where Flight Matrix comes
	 * before Start List.
	 */
	private AbstractMeldeDexEditorPanel registrationPane;
	private AbstractMeldeDexEditorPanel tasksPane;
	private AbstractMeldeDexEditorPanel startListPane;
	private AbstractMeldeDexEditorPanel groupsPane;
	private AbstractMeldeDexEditorPanel timesPane;
	private AbstractMeldeDexEditorPanel totalPane;
	private JTabbedPane tabbedPane;

	// stored filename
	private File file;

	// logo Image
	private Image f3kIcon;
	private Image f3kLogo;

	// Printing support classes
	private PrinterJob printerJob;

	// competition name editor
	private JLabel lblCompName;
	/**
	 * Edited directly by the user; fireChangeEvent and fireDataChangeEvent rewrite it from the
	 * model so it shows the current competition's name.
	 */
	private JTextField txtCompName;

	// main method is the application
	public static void main(String[] args) {
		// The first command-line argument, if any, names a data file to open once the window is
		// up; any further arguments are ignored.
		String fName = null;
		if (args.length > 0) fName = args[0];
		new MeldeDex(fName);
	}

	// the main GUI
	public MeldeDex(String fName) {
		super();

		setTitle("MeldeDex");

		// Both images are looked up as resources next to this class. f3kIcon becomes the window
		// icon and f3kLogo is drawn in the About dialog.
		URL imgURL = MeldeDex.class.getResource("f3k_logo.png");
		f3kIcon = (new ImageIcon(imgURL)).getImage();
		setIconImage(f3kIcon);
		imgURL = MeldeDex.class.getResource("meldedex.png");
		f3kLogo = (new ImageIcon(imgURL)).getImage();

		// create name editor
		lblCompName = new JLabel("Competition name:");

		txtCompName = new JTextField();
		txtCompName.addKeyListener(
				new KeyListener() {
					@Override
					public void keyPressed(KeyEvent e) { }
					@Override
					public void keyReleased(KeyEvent e) {
						// The competition field is read at event time, so after New or Open the
						// text goes to the current model. Every key release, including arrows or
						// Shift, stores the trimmed text and marks the data as changed.
						competition.setCompetitionName(txtCompName.getText().trim());
						competition.setChangesMade(true);
					}
					@Override
					public void keyTyped(KeyEvent e) { }
				}
		);

		// create menus and toolbars
		createMenuBar();

		// The model is created after the menus but before the panels, since each panel constructor
		// receives it; the menu actions only run later from the event thread.
		competition = new Competition(this);

		// create file chooser
		fileChooser = new JFileChooser();
		// The filter lists folders and .f3k files; saveAs uses the same extension check to decide
		// whether to append .f3k.
		fileChooser.setFileFilter(new F3kFileFilter());

		editorPanels = new ArrayList<AbstractMeldeDexEditorPanel>();

		// create editor panes and register them in editorPanels
		registrationPane = new RegistrationPane(competition);
		editorPanels.add(registrationPane);

		tasksPane = new TasksPane(competition);
		editorPanels.add(tasksPane);

		startListPane = new StartListPane(competition);
		editorPanels.add(startListPane);

		groupsPane = new GroupsPane(competition);
		editorPanels.add(groupsPane);

		timesPane = new RoundScoresPane(competition);
		editorPanels.add(timesPane);

		totalPane = new TotalScoresPane(competition);
		editorPanels.add(totalPane);

		// make a tabbed editor panel
		tabbedPane = new JTabbedPane();
		// Index 0, the Pilot List, is the tab selected after every successful load.
		tabbedPane.addTab("Pilot List", registrationPane);
		tabbedPane.addTab("Task List", tasksPane);
		tabbedPane.addTab("Flight Matrix", groupsPane);
		tabbedPane.addTab("Start List", startListPane);
		tabbedPane.addTab("Round Scores", timesPane);
		tabbedPane.addTab("Total Scores", totalPane);

		// make the content pane of this JFrame
		JPanel contentPane = new JPanel(new GridBagLayout());
		// Row 0 holds the label and a name field that stretches horizontally; row 1 spans both
		// columns with the tabs, which take all extra space because both weights are 1.0.
		contentPane.add(lblCompName,
				new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
						GridBagConstraints.WEST,
						GridBagConstraints.NONE,
						new Insets(3, 10, 3, 3),
						0, 0)
		);
		contentPane.add(txtCompName,
				new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0,
						GridBagConstraints.WEST,
						GridBagConstraints.HORIZONTAL,
						new Insets(3, 3, 3, 10),
						0, 0)
		);
		contentPane.add(tabbedPane,
				new GridBagConstraints(0, 1, 2, 1, 1.0, 1.0,
						GridBagConstraints.CENTER,
						GridBagConstraints.BOTH,
						new Insets(3, 3, 3, 3),
						0, 0)
		);
		contentPane.setOpaque(true);

		super.setContentPane(contentPane);

		// size the frame
		super.setSize(900, 460);
		super.setLocationRelativeTo(null);
		super.setVisible(true);

		// the window closing requires a custom listener to call exitApplication()
		super.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
		addWindowListener( new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent e) {
				exitApplication();
			}
		});

		// load file if defined as command parameter
		if (fName != null) {
			final File file = new File(fName);
			// The load is queued on the event dispatch thread after the frame is visible, so a
			// read error can be shown in a dialog over it.
			SwingUtilities.invokeLater(
					new Runnable() {
						@Override
						public void run() {
							try{ loadFromFile(file); }
							catch(IOException ex) {
								JOptionPane.showMessageDialog(MeldeDex.this, "Failed when trying to read file \"" + file.getName() + "\"\n" + "Error message:\n\n\"" + ex.getLocalizedMessage() + "\"", "Error reading data file", JOptionPane.ERROR_MESSAGE);
							}
						}
					}
			);
		}
	}

	// Menu handlers
	// close prompts for confirmation
	// exit application
	private void exitApplication() {
		// Only asked when changesMade is true; with nothing unsaved the program exits at once.
		if (competition.changesMade()) {
			int reply = JOptionPane.showConfirmDialog(this, "You are about to close your data.\nSave changes before closing?", "Save data?", JOptionPane.YES_NO_CANCEL_OPTION);
			if (reply == JOptionPane.YES_OPTION) {
				// A null file falls through to saveAs, where the user can still cancel;
				// changesMade then stays true and the check below keeps the window open.
				save(file);
			}
			// only No or a save that went through lets the program exit; a closed dialog counts as Cancel
			if (reply != JOptionPane.NO_OPTION && competition.changesMade()) {
				return;
			}
		}
		System.exit(0);
	}

	/**
	 * Shared front end for every print command: it refuses when there are no competitors, creates
	 * one PrinterJob on first use and reuses it, shows the print dialog and prints only if the
	 * user confirms. A PrinterException is shown in a dialog rather than thrown.
	 */
	private void printData(Printable printer) {
		if (competition.getCompetitorCount() == 0) {
			JOptionPane.showMessageDialog(
					this,
					"You have no competition data to print.",
					"No competition data", JOptionPane.ERROR_MESSAGE);
			return;
		}
		if (printerJob == null) {
			printerJob = PrinterJob.getPrinterJob();
		}
		printerJob.setPrintable(printer);
		boolean doPrint = printerJob.printDialog();
		if (doPrint) {
			try {
				// Holds the same monitor that each anonymous print method locks through its
				// synchronized modifier.
				synchronized (printer) {
					printerJob.print();
				}
			} catch (PrinterException e) {
				JOptionPane.showMessageDialog(
						this,
						"Failed to print data:\n\n" + e.getLocalizedMessage(),
						"Print error", JOptionPane.ERROR_MESSAGE);
			}
		}
	}

	public void printFlightMatrix() {

		// Prints the group table in portrait. The layout is replayed from page 0 on every call,
		// counting pages as rows overflow, and drawing happens only in the pass where pageCount
		// equals the requested page. The page breaks therefore come out the same however often, or
		// in whatever order, a page is requested.
		Printable printer = new Printable() {
			public synchronized int print(Graphics g, PageFormat pf, int page) throws PrinterException {

				Graphics2D g2d = (Graphics2D) g;

				int height = (int) pf.getImageableHeight();

				g2d.translate(pf.getImageableX(), pf.getImageableY());

				// Character width is estimated as half the font size, 5 points at 10 pt. The name
				// column gets 20 characters (100 pt) and every other column 3 characters (15 pt).
				float fontSize = fontPlain10pt.getSize2D();
				float charWidth = fontSize * 0.5f;
				// The last table column is left off the printout.
				int colCount = groupsPane.getTableModel().getColumnCount() - 1;
				int rowHeight = (int) (fontSize * 1.1f);
				float topMargin = 10, bottomMargin = 10;
				float y0 = topMargin + rowHeight;
				float x0 = 50;
				float y = y0;
				float x;

				int[] columnWidthChars = new int[colCount];
				Arrays.fill(columnWidthChars, 3);
				columnWidthChars[0]=20;
				int rowIx = 0;

				for(int pageCount = 0; ; pageCount++){

					boolean header = true;
					String s;

					// row0 marks the first row of this page; the three-row separator count starts
					// from it.
					int row0 = rowIx;

					// Draw competition name in first page
					if (pageCount == 0
							&& competition.getCompetitionName() != null
							&& competition.getCompetitionName().length() > 0){
						// Only page 0 shows the name, but the space is reserved in the first
						// layout pass for every requested page, so later page breaks do not shift.
						if (page == 0) {
							g.setFont(fontBold10pt);
							g.drawString(competition.getCompetitionName(), (int) x0, (int) y);
						}
						y += rowHeight + 5;
					}

					// y1 is the top of the current row, where the vertical grid lines start.
					float y1 = y - rowHeight;

					g.setFont(fontBold10pt);

					for(; rowIx < groupsPane.getTableModel().getRowCount(); rowIx++){

						// When the next baseline would fall inside the bottom margin, the page
						// ends and y resets. The break comes before the loop increment, so the
						// current row starts the next page.
						if (y>=height - bottomMargin) {
							y = y0;
							break;
						}

						x = x0;

						if (pageCount == page) {
							for(int colIx = 0; colIx < colCount; colIx++){
								float colWidth = charWidth * columnWidthChars[colIx];
								// The first pass of each page prints the column names, so every
								// page repeats the header.
								if (header) s = groupsPane.getTableModel().getColumnName(colIx);
								else {
									s = (String) groupsPane.getTableModel().getValueAt(rowIx, colIx);
									// A value longer than the column's character count is cut and
									// given an ellipsis. For the 20-character name column, a
									// 25-character name becomes its first 19 characters plus
									// "...".
									if (s.length() > colWidth / charWidth)
										s = s.substring(0, (int) (colWidth / charWidth - 0.5)) + "...";
								}
								g.drawString(s, (int) x, (int) y);
								x += colWidth;
							}
						}

						// After the header the row index is stepped back, so the loop increment
						// lands on the same row again and the header does not use up a data row.
						if (header){
							header = false;
							g.setFont(fontPlain10pt);
							if (pageCount == page) {
								g.setColor(Color.LIGHT_GRAY);
								g.drawLine((int) x0, (int) y + 3, (int) x, (int) y + 3);
								g.setColor(Color.BLACK);
							}
							y += 2f;
							rowIx--;
						}
						else if (rowIx + 1 - row0 >= 3 && (rowIx + 1 - row0) % 3 == 0){
							if (pageCount == page) {
								g.setColor(Color.LIGHT_GRAY);
								g.drawLine((int) x0, (int) y + 3, (int) x, (int) y + 3);
								g.setColor(Color.BLACK);
							}
							y += 2f;
						}

						if (pageCount == page) {

							// draw vertical lines on the table
							g.setColor(Color.LIGHT_GRAY);
							// Column borders start 4 points left of each column's text and run
							// from the previous row's baseline to just below this one.
							x = x0 - 4;
							for (Integer colW : columnWidthChars) {
								x += (int) (colW * charWidth);
								g.drawLine((int) x, (int) y1, (int) x, (int) y + 2);
							}
							g.setColor(Color.BLACK);
						}

						y1 = y;
						y += rowHeight;

					}

					// The requested page is finished here. If the rows ran out before reaching it,
					// the page does not exist; otherwise the next pass starts a new page at the
					// row where this one stopped.
					if (pageCount == page) return PAGE_EXISTS;
					if (rowIx >= groupsPane.getTableModel().getRowCount()) return NO_SUCH_PAGE;

				}

			}
		};
		printData(printer);
	}

	public void printTotalScores() {

		Printable printer = new Printable() {
			public synchronized int print(Graphics g, PageFormat pf, int page) throws PrinterException {

				Graphics2D g2d = (Graphics2D) g;

				// Landscape is done by hand. Translating right by the imageable width and rotating
				// 90 degrees clockwise makes drawing x run down the paper and drawing y run
				// leftward from the right edge, so the limit for rows comes from the imageable
				// width.
				int height = (int) pf.getImageableWidth();

				g2d.translate(pf.getImageableX() + height, pf.getImageableY());
				g2d.rotate(Math.PI / 2d);

				float fontSize = fontPlain10pt.getSize2D();
				float charWidth = fontSize * 0.5f;
				// The two trailing table columns are not printed.
				int colCount = totalPane.getTableModel().getColumnCount() - 2;
				int rowHeight = (int) (fontSize * 1.1f);
				float topMargin = 10, bottomMargin = 10;
				float y0 = topMargin + rowHeight;
				float x0 = 20;
				float y = y0;
				float x;

				// Widths here are in points, not characters. The default is 6 characters (30 pt at
				// charWidth 5), column 0 gets 20 pt and column 1 gets 100 pt, and the last six
				// printed columns get the fixed widths set below.
				int[] columnWidth = new int[colCount];
				Arrays.fill(columnWidth, (int) charWidth * 6);
				columnWidth[0]= (int) charWidth * 4;
				columnWidth[1]= (int) charWidth * 20;
				columnWidth[colCount - 6]= (int) charWidth * 7 + 2;
				columnWidth[colCount - 5]= (int) charWidth * 7;
				columnWidth[colCount - 4]= (int) charWidth * 7 + 2;
				columnWidth[colCount - 3]= (int) charWidth * 9;
				columnWidth[colCount - 2]= (int) charWidth * 10;
				columnWidth[colCount - 1]= (int) charWidth * 7;

				int rowIx = 0;

				for(int pageCount = 0; ; pageCount++){

					boolean header = true;
					String s;

					int row0 = rowIx;

					// Draw competition name in first page
					if (pageCount == 0
							&& competition.getCompetitionName() != null
							&& competition.getCompetitionName().length() > 0){
						if (page == 0) {
							g.setFont(fontBold10pt);
							g.drawString(competition.getCompetitionName(), 20, (int) y);
						}
						y += rowHeight + 5;
					}

					float y1 = y - rowHeight;

					g.setFont(fontBold10pt);

					for(; rowIx < totalPane.getTableModel().getRowCount(); rowIx++){

						if (y>=height - bottomMargin) {
							y = y0;
							break;
						}

						x = x0;

						if (pageCount == page) {
							for(int colIx = 0; colIx < colCount; colIx++){

								float colWidth = columnWidth[colIx];

								if (header) s = totalPane.getTableModel().getColumnName(colIx);
								else {
									s = (String) totalPane.getTableModel().getValueAt(rowIx, colIx);
									// Truncation converts the point width back to characters. The
									// 100-pt second column holds 20 characters, so a longer value
									// is cut to 19 plus "...".
									if (s.length() > colWidth / charWidth)
										s = s.substring(0, (int) (colWidth / charWidth - 0.5)) + "...";
								}
								g.drawString(s, (int) x, (int) y);

								x += colWidth;
							}
						}

						if (header){
							header = false;
							g.setFont(fontPlain10pt);
							if (pageCount == page) {
								g.setColor(Color.LIGHT_GRAY);
								g.drawLine((int) x0, (int) y + 3, (int) x, (int) y + 3);
								g.setColor(Color.BLACK);
							}
							y += 2f;
							rowIx--;
						}
						else if (rowIx + 1 - row0 >= 3 && (rowIx + 1 - row0) % 3 == 0){
							if (pageCount == page) {
								g.setColor(Color.LIGHT_GRAY);
								g.drawLine((int) x0, (int) y + 3, (int) x, (int) y + 3);
								g.setColor(Color.BLACK);
							}
							y += 2f;
						}

						if (pageCount == page) {
							// draw vertical lines on the table
							g.setColor(Color.LIGHT_GRAY);
							x = x0 - 4;
							// Borders add the stored point widths directly, where the flight
							// matrix multiplies character counts.
							for (Integer colW : columnWidth) {
								x += colW;
								g.drawLine((int) x, (int) y1, (int) x, (int) y + 2);
							}
							g.setColor(Color.BLACK);
						}

						y1 = y;
						y += rowHeight;

					}

					if (pageCount == page) return PAGE_EXISTS;
					if (rowIx >= totalPane.getTableModel().getRowCount()) return NO_SUCH_PAGE;

				}

			}

		};
		printData(printer);
	}

	public void printScoreCards() {
		Printable printer = new Printable() {
			public synchronized int print(Graphics g, PageFormat pf, int page) throws PrinterException {

				int roundCount = competition.getNumberOfRounds();
				// Pages are ordered by block of eight competitors, then by round. With 10
				// competitors and 3 rounds there are 2 blocks and 6 pages; page 4 gives round 4 %
				// 3 = 1, printed as Round 2, and competitors from 8 * (4 / 3) = 8, so it holds
				// cards for competitors 8 and 9 only. With no rounds the page count is 0 and every
				// request returns before the modulo below.
				int pageCount = ((competition.getCompetitorCount() + 7) / 8) * roundCount;
				if ( page >= pageCount )
					return NO_SUCH_PAGE;

				Graphics2D g2d = (Graphics2D) g;
				// The usable area is widened by 5 points on each side and the origin moved 5
				// points up and left, so the card grid reaches slightly past the imageable area.
				int width = (int) pf.getImageableWidth() + 10;
				int height = (int) pf.getImageableHeight() + 10;
				g2d.translate(pf.getImageableX() - 5, pf.getImageableY() - 5);

				Font font = fontPlain12pt;
				int rowHeight = (int) (font.getSize2D() * 1.2f);

				// Each card is half the width and a quarter of the height of that area.
				int cardWidth = width / 2;
				int cardHeight = height / 4;

				int roundIx = page % roundCount;

				// eight cards per page, two columns by four rows
				for ( int card = 0; card < 8; card++ ) {

					int compIx = 8 * (page / roundCount) + card;
					// In the last block the loop stops at the first missing competitor, and the
					// remaining slots stay blank.
					if (compIx >= competition.getCompetitorCount()) {
						return PAGE_EXISTS;
					}
					// Bit 0 of the card index picks the column and card / 2 picks the row, so card
					// 5 goes to column 1, row 2.
					int xOffset = (card & 1) * cardWidth;
					int yOffset = ((card & 7) / 2) * cardHeight;
					// draw a card outline
					g.drawRect(xOffset + 0, yOffset + 0, cardWidth, cardHeight);

					// Text and boxes are inset 15 points from the card's left edge; the outline
					// already drawn is not.
					xOffset += 15;

					String name = competition.getCompetitor(compIx).getName();
					String task = competition.getRoundTask(roundIx).getLongName();

					int group = competition.getCompetitor(compIx).getGroup(roundIx);
					String groupString = "" + group;
					// With letter names, group n is shown as entry n - 1 of
					// Competition.groupLetters.
					if (competition.useLetterGroupNames())
						groupString = Competition.groupLetters.get(group - 1);

					g.setFont(fontBoldUnderlined12pt);
					g.drawString(name, xOffset + cardWidth / 10, yOffset + 20 + rowHeight * 0);

					g.setFont(fontBold12pt);
					g.drawString("Round:  " + (roundIx + 1), xOffset + cardWidth / 10, yOffset + 25 + rowHeight * 1);
					g.drawString("Group:  " + groupString, xOffset + cardWidth / 2, yOffset + 25 + rowHeight * 1);

					g.setFont(fontPlain8pt);
					g.drawString("Task:  " + task, xOffset + cardWidth / 10, yOffset + 25 + rowHeight * 2);

					// draw two rows of four boxes for the flight times
					int xr = xOffset + cardWidth / 10;
					// yr starts one box height above its target because the first box adds one, so
					// the first row of boxes begins four text rows below the card top. Boxes are a
					// fifth of the card wide and a sixth high, and every fourth box (c & 3 == 0)
					// starts a new row back at the left.
					int yr = yOffset + rowHeight * 4 - cardHeight / 6;
					for (int c = 0; c < 8; c++) {
						if ((c & 3) == 0) {
							xr = xOffset + cardWidth / 10;
							yr += cardHeight / 6;
						}
						g.drawRect(xr, yr, cardWidth / 5, cardHeight/ 6);
						xr += cardWidth / 5;
					}

					g.setFont(fontBold12pt);
					g.drawString("Sign Pilot:", xOffset + cardWidth / 10, yOffset + cardHeight - rowHeight * 2);
					g.drawString("Sign Timer:", xOffset + cardWidth / 2, yOffset + cardHeight - rowHeight * 2);
				}

				return PAGE_EXISTS;

			}
		};
		printData(printer);
	}

	public void printStartList() {

		Printable printer = new Printable() {
			// Prints the start list in portrait with one equal-width column per table column;
			// unlike the other tables, every column is printed.
			public synchronized int print(Graphics g, PageFormat pf, int page) throws PrinterException {

				Graphics2D g2d = (Graphics2D) g;
				g2d.translate(pf.getImageableX(), pf.getImageableY());
				int width = (int) pf.getImageableWidth();
				int height = (int) pf.getImageableHeight();

				Font font = fontPlain8pt;
				float fontSize = font.getSize2D();
				int rowHeight = (int) (fontSize * 1.1f);
				float topMargin = 10, bottomMargin = 10;
				float y0 = topMargin + rowHeight;
				float x0 = 20; // Left and right margins
				float y = y0;
				float x;

				int colCount = startListPane.getTableModel().getColumnCount();

				// The columns share the width left after 20-point margins on both sides.
				int colWidth = (int) ((width - 2.0f * x0) / colCount);
				// Number of pilots per group when they are spread evenly: 25 pilots in 3 groups
				// gives ceil(8.33) = 9. This many rows plus a header are reserved when testing
				// whether a whole group fits.
				int nPilotsInGroup = (int) Math.ceil((double)competition.getCompetitorCount() / competition.getMaxGroupCount());

				String s;
				int rowIx = 0;

				for(int pageCount = 0; ; pageCount++){

					// Draw competition name in first page
					if (pageCount == 0
							&& competition.getCompetitionName() != null
							&& competition.getCompetitionName().length() > 0){
						if (page == 0) {
							g.setFont(fontBold10pt);
							g.drawString(competition.getCompetitionName(), 20, (int) y);
						}
						y += rowHeight + 5;
					}

					for(; rowIx < startListPane.getTableModel().getRowCount(); rowIx++) {

						if (y>=height - bottomMargin) {
							y = y0;
							break;
						}

						x = x0;
						for(int colIx = 0; colIx < colCount; colIx++) {
							s = (String) startListPane.getTableModel().getValueAt(rowIx, colIx);
							// group header cells carry a "_____" prefix; keep a whole group on one page
							if (s.startsWith("_____")) {
								s = s.substring(5);
								font = fontBold8pt;
								if(colIx == 0) y += 5f;
								// If the header plus that many pilot rows would reach the bottom
								// margin, y is pushed to the page height and the row index stepped
								// back. After the increment the same row meets the full-page test
								// above and becomes the first row of the next page.
								if (y + (nPilotsInGroup + 1) * rowHeight >= height - bottomMargin) {
									y = height;
									rowIx--;
									break;
								}
							}
							else if (s.startsWith("Round")) {
								// Round heading rows get 5 extra points above them, and the fit
								// test adds 5 more.
								font = fontBold8pt;
								y += 5f;
								if (y + (nPilotsInGroup + 1) * rowHeight + 5f >= height - bottomMargin) {
									y = height;
									rowIx--;
									break;
								}
							}
							else {
								font = fontPlain8pt;
								// Plain cells assume a character width of half the font size (4 pt
								// at 8 pt), so a cell holds 2 * colWidth / fontSize characters
								// before it is cut with an ellipsis.
								if (s.length() > 2.0 * colWidth / fontSize) s = s.substring(0, (int) (2.0 * colWidth / fontSize - 0.5)) + "...";
							}
							if (pageCount == page) {
								g.setFont(font);
								g.drawString(s, (int) x, (int) y);
							}
							x += colWidth;
						}
						y += rowHeight;
					}
					if (pageCount == page) return PAGE_EXISTS;
					if (rowIx >= startListPane.getTableModel().getRowCount()) return NO_SUCH_PAGE;

				}

			}
		};
		printData(printer);
	}

	public void printSelectedRoundScores() {

		Printable printer = new Printable() {
			// Prints the round currently selected in the competition, in portrait, with paging
			// done the same way as the start list.
			public synchronized int print(Graphics g, PageFormat pf, int page) throws PrinterException {

				Graphics2D g2d = (Graphics2D) g;
				g2d.translate(pf.getImageableX(), pf.getImageableY());
				int width = (int) pf.getImageableWidth();
				int height = (int) pf.getImageableHeight();

				Font font = fontPlain8pt;
				float fontSize = font.getSize2D();
				int rowHeight = (int) (fontSize * 1.1f);
				float topMargin = 10, bottomMargin = 10;
				float y0 = topMargin + rowHeight;
				float x0 = 20; // Left and right margins
				float y = y0;
				float x;

				// The last table column is not printed; the width left after the margins and the
				// 100-point bonus for the name column is split evenly.
				int colCount = timesPane.getTableModel().getColumnCount() - 1;

				int colWidth = (int) ((width - 2.0f * x0 - 100.0f) / colCount);
				int nPilotsInGroup = (int) Math.ceil((double)competition.getCompetitorCount() / competition.getMaxGroupCount());

				String s;
				int rowIx = 0;

				for(int pageCount = 0; ; pageCount++){

					// Draw competition name in first page
					if (pageCount == 0
							&& competition.getCompetitionName() != null
							&& competition.getCompetitionName().length() > 0){
						if (page == 0) {
							g.setFont(fontBold10pt);
							g.drawString(competition.getCompetitionName(), 20, (int) y);
						}
						y += rowHeight + 10;
					}

					// Room for the round title is reserved on every page, but the text is drawn
					// only on the first page.
					if (page == 0) {
						g.setFont(fontBold10pt);
						g.drawString("Round " + (competition.getSelectedRoundIndex() + 1)
								+ " - " + competition.getSelectedTask().getLongName(), 20, (int) y);
					}
					y += rowHeight + 10;

					for(; rowIx < timesPane.getTableModel().getRowCount(); rowIx++) {

						if (y>=height - bottomMargin) {
							y = y0;
							break;
						}

						x = x0;
						for(int colIx = 0; colIx < colCount; colIx++) {
							s = (String) timesPane.getTableModel().getValueAt(rowIx, colIx);
							// group header cells carry a "#####" prefix; keep a whole group on one page
							if (s.startsWith("#####")) {
								s = s.substring(5);
								font = fontBold8pt;
								if(colIx == 0) y += 5f;
								if (y + (nPilotsInGroup + 1) * rowHeight >= height - bottomMargin) {
									y = height;
									rowIx--;
									break;
								}
								// In a "#####" header row, the cells after the first are replaced
								// by the first word of their column name.
								if (colIx > 0) {
									String[] fields = timesPane.getTableModel().getColumnName(colIx).split("\\s+");
									s = fields[0]; 
								}
							}
							else {
								font = fontPlain8pt;
								if (colIx == 0){ 
									// Names may use the name column's extra 100 points: with
									// colWidth 50 at 8 pt, 2 * 150 / 8 = 37.5 characters fit, so
									// longer names are cut to 37 plus "...". Only the name column
									// is truncated.
									double maxNameLength = 2.0 * (colWidth + 100) / fontSize; 
									if (s.length() > maxNameLength)
										s = s.substring(0, (int) (maxNameLength - 0.5)) + "...";
								}
							}
							if (pageCount == page) {
								g.setFont(font);
								g.drawString(s, (int) x, (int) y);
							}
							x += colWidth;
							if (colIx == 0) x+= 100;
						}
						y += rowHeight;
					}
					if (pageCount == page) return PAGE_EXISTS;
					if (rowIx >= timesPane.getTableModel().getRowCount()) return NO_SUCH_PAGE;

				}

			}
		};
		printData(printer);
	}

	// prepare Menu Bar and menu items
	public void createMenuBar(){

		Toolkit.getDefaultToolkit().getMenuShortcutKeyMask();

		// File menu
		fileMenu = new JMenu("File");
		fileMenu.add(new JMenuItem(new AbstractAction("New") {
			{
				// The New, Open and Save accelerators use the Ctrl modifier.
				putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_N,
						ActionEvent.CTRL_MASK));
			}

			public void actionPerformed(ActionEvent e) {
				createNewCompetition();
			}
		}));
		fileMenu.add(new JMenuItem(new AbstractAction("Open") {
			{
				putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_O,
						ActionEvent.CTRL_MASK));
			}

			public void actionPerformed(ActionEvent e) {
				chooseFileOpen();
			}
		}));
		fileMenu.add(new JMenuItem(new AbstractAction("Save") {
			{
				putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_S,
						ActionEvent.CTRL_MASK));
			}

			public void actionPerformed(ActionEvent e) {
				// Save writes to the current file, or goes to Save As when none is set yet.
				save(file);
			}
		}));
		fileMenu.add(new JMenuItem(new AbstractAction("Save As...") {
			public void actionPerformed(ActionEvent e) {
				saveAs();
			}
		}));
		fileMenu.add(new JMenuItem(new AbstractAction("Exit") {
			public void actionPerformed(ActionEvent e) {
				exitApplication();
			}
		}));
		mainMenuBar.add(fileMenu);

		// Print menu
		printMenu = new JMenu("Print");
		printMenu.add(new JMenuItem(new AbstractAction("Flight Matrix") {
			public void actionPerformed(ActionEvent e) {
				printFlightMatrix();
			}
		}));
		printMenu.add(new JMenuItem(new AbstractAction("Score Cards") {
			public void actionPerformed(ActionEvent e) {
				printScoreCards();
			}
		}));
		printMenu.add(new JMenuItem(new AbstractAction("Start List") {
			public void actionPerformed(ActionEvent e) {
				printStartList();
			}
		}));
		printMenu.add(new JMenuItem(new AbstractAction("Round Scores") {
			public void actionPerformed(ActionEvent e) {
				printSelectedRoundScores();
			}
		}));
		printMenu.add(new JMenuItem(new AbstractAction("Total Scores") {
			public void actionPerformed(ActionEvent e) {
				printTotalScores();
			}
		}));

		mainMenuBar.add(printMenu);

		// Help Menu
		helpMenu = new JMenu("Help");
		helpMenu.add(new JMenuItem(new AbstractAction("Help") {
			public void actionPerformed(ActionEvent e) {
				showHelpDialog();
			}
		}));
		helpMenu.add(new JMenuItem(new AbstractAction("About MeldeDex") {
			public void actionPerformed(ActionEvent e) {
				showAboutDialog();
			}
		}));
		mainMenuBar.add(helpMenu);

		this.setJMenuBar(mainMenuBar);
	}

	// Open a new competition
	// check for unsaved changes
	public void createNewCompetition() {
		// A closed dialog does not count as Yes, so the data stays.
		if (competition.changesMade()) {
			int reply = JOptionPane.showConfirmDialog(this,
					"You are about to close your data.\n" + "All unsaved changes will be lost.\n" + "Continue?",
					"Discard unsaved changes?", JOptionPane.YES_NO_OPTION);
			if (reply != JOptionPane.YES_OPTION) return;
		}
		// Remove old competition by creating an new competition, set file handle, set title
		competition = new Competition(this);
		// The new model has no file, so the next Save asks for a name. fireChangeEvent hands the
		// new object to every panel and resets the name field.
		file = null;
		setTitle("MeldeDex");
		fireChangeEvent();
	}

	// Select file to open
	// check for unsaved changes
	public void chooseFileOpen() {
		if (competition.changesMade()) {
			int reply = JOptionPane.showConfirmDialog(this,
					"You are about to close your data.\n" + "All unsaved changes will be lost.\n" + "Continue?",
					"Discard unsaved changes?", JOptionPane.YES_NO_OPTION);
			if (reply != JOptionPane.YES_OPTION) return;
		}
		fileChooser.setDialogTitle("Select MeldeDex file to open");
		int returnVal = fileChooser.showOpenDialog(this);
		if (returnVal == JFileChooser.APPROVE_OPTION) {
			File file = fileChooser.getSelectedFile();
			// A failed load leaves the stored file and the title as they were, since loadFromFile
			// sets them only after reading succeeds.
			try{ loadFromFile(file); }
			catch(IOException ex){
				JOptionPane.showMessageDialog(MeldeDex.this, "Failed when trying to read file \"" + file.getName() + "\"\n" + "Error message:\n\n\"" + ex.getLocalizedMessage() + "\"", "Error reading data file", JOptionPane.ERROR_MESSAGE);
			}
		}
	}

	// open file
	// load competition model, notify all editors, set title
	public void loadFromFile(File file) throws IOException {

		try(FileInputStream fs = new FileInputStream(file);
			ObjectInputStream ois = new ObjectInputStream(fs)){
			// The whole Competition is read back by Java deserialization; a missing class is
			// rethrown as IOException so callers handle a single exception type.
			competition = (Competition)ois.readObject();
			// The frame link is set again on the loaded object, and the result is marked dirty
			// before the panels are notified.
			competition.setEditor(this);
			competition.setResultDirty();
			txtCompName.setText(competition.getCompetitionName());
			fireChangeEvent();
		}
		catch(ClassNotFoundException e){ throw new IOException(e); }
		// Reached only when the object was read and the streams closed without error.
		this.file = file;
		setTitle("MeldeDex: " + file.getName());
		tabbedPane.setSelectedIndex(0);
	}

	// Select a file name for saving, then do save
	// Check for FAI F3K extension .f3k
	public void saveAs(){
		fileChooser.setDialogTitle("Select file name to save MeldeDex data");
		int returnVal = fileChooser.showSaveDialog(this);
		if (returnVal == JFileChooser.APPROVE_OPTION) {
			File file = fileChooser.getSelectedFile();
			// Before the overwrite check, the chosen name is made to end in .f3k: cup becomes
			// cup.f3k and cup.txt becomes cup.txt.f3k.
			if (file == null) return;

			// check for and add extension
			if (!F3kFileFilter.getExtension(file).equalsIgnoreCase("f3k"))
				file = new File(file.getAbsolutePath() + ".f3k");

			// check for overwrite existing file
			if (file.exists()) {
				int reply = JOptionPane.showConfirmDialog(this, "File \"" + file.getName() + "\" exists.\n" + "Do you want to overwrite it?",
						"File exists", JOptionPane.YES_NO_CANCEL_OPTION);
				// return to File Chooser if user answers "No"
				if (reply == JOptionPane.NO_OPTION){
					// No reopens the chooser by calling saveAs again, so the user can pick another
					// name; Cancel returns without saving.
					saveAs();
					return;
				}
				if (reply == JOptionPane.CANCEL_OPTION) return;
			}
			// do Save and set title
			save(file);
			// Later Save commands write to this file without asking.
			this.file = file;
			setTitle("MeldeDex: " + file.getName());
		}
	}

	// Save the competition as a serialized object
	public void save(File file){
		// A frame that has never been saved or loaded has a null file, which routes through
		// saveAs; saveAs then calls back here with a real file.
		if (file == null){
			saveAs();
			return;
		}
		try{
			FileOutputStream fs = new FileOutputStream(file);
			ObjectOutputStream oos = new ObjectOutputStream(fs);
			// The whole Competition is written as one serialized object. changesMade is cleared
			// only after writing and closing succeed, and exitApplication reads that flag to tell
			// whether a save went through.
			oos.writeObject(competition);
			oos.close();
			// reset unsaved flag to false
			competition.setChangesMade(false);
		} catch(IOException ex){
			// Write errors are shown, not thrown, so callers see the failure only through
			// changesMade staying true.
			JOptionPane.showMessageDialog(
					this,
					"Failed when writing to file \"" + file.getName() + "\":\n\n" + ex.getLocalizedMessage());

		}
	}

	// Fire change event methods
	//
	// When the model structure (existence of or sizes of components) has changed,
	// do dataStructureChanged for each panel, then transfer focus to another component
	public void fireChangeEvent() {
		// Each panel is passed the current competition, so after New or Open it works on the new
		// object.
		for (AbstractMeldeDexEditorPanel aPanel : editorPanels) aPanel.dataStructureChanged(competition);
		txtCompName.setText(competition.getCompetitionName());
		txtCompName.transferFocus();
	}

	// When the model data has changed, but not structure,
	// do dataChanged for each panel, then transfer focus to another component
	public void fireDataChangeEvent() {
		// Panels are not handed the model here, so this suits only edits to the object they
		// already hold.
		for (AbstractMeldeDexEditorPanel aPanel : editorPanels) aPanel.dataChanged();
		txtCompName.setText(competition.getCompetitionName());
		txtCompName.transferFocus();
	}

	// Private filter classes
	// F3K file filter
	private static class F3kFileFilter extends FileFilter {
		public boolean accept(File f) {
			// Anything that is not a plain file, such as a directory, is listed so the user can
			// browse into it.
			if (!f.isFile()) return true;
			if (getExtension(f).equalsIgnoreCase("f3k")) return true;
			return false;
		}

		public String getDescription() {
			return "MeldeDex files (.f3k)";
		}

		private static String getExtension(File f) {
			String ext = "";
			String s = f.getName();
			// A dot at position 0 or as the last character gives no extension: ".f3k" and "cup."
			// both yield an empty string, while "Cup.F3K" yields "f3k".
			int i = s.lastIndexOf('.');
			if (i > 0 && i < s.length() - 1) {
				ext = s.substring(i + 1).toLowerCase();
			}
			return ext;
		}
	}

	private void showAboutDialog() {
		@SuppressWarnings("serial")
		JDialog aboutDialog = new JDialog(this) {
			// The logo and text are drawn over the normal dialog painting at fixed offsets; the
			// text block starts 170 points from the left edge, beside the logo.
			public void paint(Graphics g){
				super.paint(g);
				g.setColor(Color.black);
				g.setFont(new Font("serif", Font.BOLD, 32));
				int x = 30;
				int y = 60;
				g.drawImage(f3kLogo, x, y, null);
				y += 0;
				x += 20;
				g.drawString("MeldeDex", x + 120, y + 10);
				g.setFont(new Font("serif", Font.BOLD, 16));
				g.drawString("Version 8.1", x + 120, y + 30);
				g.drawString("FAI F3K Scoring Software", x + 120, y + 50);
				g.drawString("2007-2009,  Anders Holm", x+120,y+70);
				g.drawString("2010,  Ivan Petrov", x+120,y+90);
			}
		};
		aboutDialog.setTitle("About MeldeDex");
		aboutDialog.setSize(380, 200);
		aboutDialog.setResizable(false);
		aboutDialog.setLocationRelativeTo(this);
		aboutDialog.setModal(true);
		aboutDialog.setVisible(true);
	}

	private void showHelpDialog() {
		final class HelpDialog extends JDialog {
			private final static String newline = "\n";

			public HelpDialog(JFrame parent) {
				// The dialog builds and shows itself from its constructor, so creating it is
				// enough; it is not modal.
				super(parent, "MeldeDex Help");
				setSize(860, 760);
				setLocationRelativeTo(parent);
				JTextArea textArea = new JTextArea(50, 20);
				textArea.setMargin(new Insets(10, 10, 10, 10));
				textArea.setFont(new Font("serif", Font.PLAIN, 14));
				textArea.setLineWrap(true);
				textArea.append("MeldeDex is a program for managing F3K contests." + newline);
				textArea.append("This program is distributed under the terms of the GNU General Public License." + newline);
				textArea.append("See installation directory for GNU General Public License file, version 3.0." + newline + newline);
				textArea.append("MeldeDex is implemented in Java and runs on any Java enabled system." + newline);
				textArea.append("Original implementation 2007-2009 by Anders Holm." + newline);
				textArea.append("Re-written in 2010, version 8.0 by Ivan Petrov." + newline);
				textArea.append("Send comments or bug reports to \"ivan.petrov@mail.example\"" + newline);
				textArea.append(newline);
				textArea.append("Functional description:" + newline);
				textArea.append(" " + newline);
				textArea.append("Pilot List:	Add new competitor by entering a name in the last empty row or paste a new list of pilots copied from Excel." + newline);
				textArea.append("	To delete a competitor, highlight one or more names, then hit DELETE button." + newline);
				textArea.append("	First frequency is used for generating the flight groups." + newline);
				textArea.append(newline);
				textArea.append("Task List:	Enter desired number of rounds in the text box." + newline);
				textArea.append("	Click on the task name to assign a task for each round." + newline);
				textArea.append(newline);
				textArea.append("Flight Matrix:	Enter desired number of flight groups in the text box." + newline);
				textArea.append("	Click the button to generate new random groups." + newline);
				textArea.append("	Click the checkbox to change how group names are displayed (numbers or letters A,B,C,..)." + newline);
				textArea.append("	Groups can also be assigned manually by entering a group letter or number directly in the table." + newline);
				textArea.append(newline);
				textArea.append("Start List:	Displays the names of the pilots for each round/group." + newline);
				textArea.append(newline);
				textArea.append("Round Scores:	Flight times for each round are entered on this page." + newline);
				textArea.append("	Flight time can be entered as seconds, or as minutes and seconds (formats \"1:12\" or \"1.12\" are equivalent)." + newline);
				textArea.append("	All times are automatically truncated to max time according to the definition of the task." + newline);
				textArea.append("	ATTENTION: 1,2,3,4 task times must be entered in the proper order to avoid incorrect truncation." + newline);
				textArea.append(newline);
				textArea.append("Total Scores:	Pilot names are displayed sorted by their total scores." + newline);
				textArea.append("	Discarded scores are shown in parantheses." + newline);
				textArea.append("	Penalty values must be entered on this page." + newline);
				textArea.append("	Use Copy/Paste to export results to other applications." + newline);
				textArea.append(newline);
				textArea.append(newline);
				textArea.append("Version History:" + newline);
				textArea.append(" " + newline);
				textArea.append("version 1:	Original version." + newline);
				textArea.append(newline);
				textArea.append("version 2:	Speedup in calculating results" +
						" added more info in Register tab." + newline);
				textArea.append(newline);
				textArea.append("version 3:	Make use of discard rounds if equal score." +
						" Removed result Tab, everything is now in Total tab." + newline);
				textArea.append(newline);
				textArea.append("version 4:	Added about and help window." +
						" Added startlist Tab." +
						" Added dialog for selecting number of groups in Make Groups command." + newline);
				textArea.append(" " + newline);
				textArea.append("version 5:	Improved MakeGroups algorithm." +
						" Decimal percent on total score." + newline);
				textArea.append(" " + newline);
				textArea.append("version 6:	Added F3F/F3B Speed task (fastest time get 1000)." + newline);
				textArea.append(" " + newline);
				textArea.append("version 7:	Handles frequency collisions when making flight groups." + newline);
				textArea.append("	Cutting of maxtimes." + newline);
				textArea.append("	Penalty support." + newline);
				textArea.append("	Printing support (Result, Scorecards, Startlist) ." + newline);
				textArea.append(" " + newline);
				textArea.append("version 8:	Major re-write of the entire program." + newline);
				textArea.append("	Pasting data from Excel." + newline);
				textArea.append("	Various improvements to the interface." + newline);
				textArea.append("	Various improvements to the printing functions." + newline);
				textArea.append(" " + newline);
				textArea.append("version 8.1:	Printing of indiviual round scores." + newline);
				textArea.append("	Changes to registration data (\"Models\", \"Team\", \"E-mail\" columns)." + newline);
				textArea.append("	Group generation algorithm improved to have more randomness in the matrix." + newline);
				textArea.append("	Group generation process is terminated as soon as there are no improvements, takes less time." + newline);
				textArea.append("	Option to use team protection when generating groups." + newline);
				textArea.append("	Task list expanded to include all variations of F3K tasks in the rules." + newline);
				textArea.append("	Small UI improvements to tables and scroll bars." + newline);

				JScrollPane scrollPane = new JScrollPane(textArea, JScrollPane.VERTICAL_SCROLLBAR_ALWAYS, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
				// Moving the caret to the start makes the scroll pane open at the top rather than
				// after the last appended line.
				textArea.setCaretPosition(0);
				textArea.setEditable(false);
				add(scrollPane);
				setVisible(true);
			}
		}
		new HelpDialog(this);
	}
}
