/*
 * Renders each print entry of the window into off-screen images and counts the pages drawn. The
 * window's private printerJob field is replaced by reflection with ImagePrinterJob, which skips
 * its dialogs and ignores copies and job names. On print it asks the stored Printable for page 0,
 * 1, 2 and so on until NO_SUCH_PAGE.
 */
package meldedex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Pageable;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.lang.reflect.Field;

import org.junit.Test;

public class PrintTest extends MeldeDexTestCase {

	// a printer whose dialog answers yes and whose pages are drawn into images
	static class ImagePrinterJob extends PrinterJob {
		/**
		 * Set by setPrintable, which has to be called before print, since print draws through it.
		 */
		Printable printable;
		int pages;

		public void setPrintable(Printable painter) {
			printable = painter;
		}

		public void setPrintable(Printable painter, PageFormat format) {
			printable = painter;
		}

		public void setPageable(Pageable document) {
		}

		public boolean printDialog() {
			return true;
		}

		public PageFormat pageDialog(PageFormat page) {
			return page;
		}

		public PageFormat defaultPage(PageFormat page) {
			return page;
		}

		public PageFormat validatePage(PageFormat page) {
			return page;
		}

		public void print() throws PrinterException {
			PageFormat format = new PageFormat();
			// pages starts again at 0 on each print and is capped at 100. When page n reports
			// NO_SUCH_PAGE the method returns with pages equal to n, the count drawn; a one-page
			// print stops at index 1 with pages 1.
			for (pages = 0; pages < 100; pages++) {
				// Each page is drawn into its own image, sized to the default PageFormat's width
				// and height truncated to whole points.
				BufferedImage image = new BufferedImage((int) format.getWidth(), (int) format.getHeight(), BufferedImage.TYPE_INT_RGB);
				Graphics2D g = image.createGraphics();
				int result = printable.print(g, format, pages);
				g.dispose();
				if (result == Printable.NO_SUCH_PAGE) return;
			}
		}

		public void setCopies(int copies) {
		}

		public int getCopies() {
			return 1;
		}

		public String getUserName() {
			return "test";
		}

		public void setJobName(String jobName) {
		}

		public String getJobName() {
			return "test";
		}

		public void cancel() {
		}

		public boolean isCancelled() {
			return false;
		}
	}

	@Test
	public void everyPrintEntryRendersItsPages() throws Exception {
		edt(() -> {
			ImagePrinterJob job = new ImagePrinterJob();
			// The field is private, so it must be made accessible before the job is put in.
			Field printerJob = MeldeDex.class.getDeclaredField("printerJob");
			printerJob.setAccessible(true);
			printerJob.set(meldeDex, job);
			addPilots("P1", "P2", "P3", "P4", "P5", "P6", "P7", "P8", "P9", "P10");
			GroupsPane groups = pane("Flight Matrix");
			groups.txtGroups.setText("3");
			groups.makeGroups();
			// Round 0 gets first-flight times of 100 to 109 seconds and round 1 gets second-flight
			// times of 200 down to 191, so both printed rounds have scores.
			for (int c = 0; c < 10; c++) {
				setTime(0, "P" + (c + 1), 0, "" + (100 + c));
				setTime(1, "P" + (c + 1), 1, "" + (200 - c));
			}

			meldeDex.printFlightMatrix();
			assertEquals(1, job.pages);
			meldeDex.printScoreCards();
			assertEquals(14, job.pages);
			meldeDex.printStartList();
			// Only a lower bound is checked for the start list.
			assertTrue(job.pages >= 1);
			meldeDex.printSelectedRoundScores();
			assertEquals(1, job.pages);
			meldeDex.printTotalScores();
			assertEquals(1, job.pages);
		});
	}
}
