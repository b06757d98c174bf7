/*
 * All Swing work runs on the event thread via invokeAndWait, so main returns only after the frame
 * is shown and loadDocument has returned. The outline is attached in a later event, after the load
 * call. An optional one-shot timer then closes the document and disposes the frame.
 */
package example;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GraphicsEnvironment;
import java.io.File;

import javax.swing.JFrame;
import javax.swing.JSplitPane;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.WindowConstants;

import com.brinemex.pdfone.PdfOutlineViewer;
import com.brinemex.pdfone.PdfRenderErrorHandler;
import com.brinemex.pdfone.PdfViewer;

/**
 * Shows the PDF given as first argument in a window, with the viewer and its outline. A second argument closes the
 * window after that many seconds (so that it can be tried under Xvfb); without it the window stays until closed.
 */
public class ViewerExample {

	public static void main(final String[] args) throws Exception {
		if (args.length == 0) {
			System.out.println("usage: ViewerExample file.pdf [seconds]");
			return;
		}
		// Checked before any component is made, since creating a JFrame without a display throws
		// HeadlessException.
		if (GraphicsEnvironment.isHeadless()) {
			System.out.println("no display: the viewer needs one (e.g. Xvfb :99 & DISPLAY=:99)");
			return;
		}
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				// A missing second argument gives 0, meaning no timer. A non-numeric one makes
				// parseInt throw on the event thread, and invokeAndWait passes that back wrapped
				// in an InvocationTargetException.
				show(new File(args[0]), args.length > 1 ? Integer.parseInt(args[1]) : 0);
			}
		});
	}

	private static void show(File file, int seconds) {
		final JFrame frame = new JFrame(file.getName());
		final PdfViewer viewer = new PdfViewer();
		final PdfOutlineViewer outline = new PdfOutlineViewer();
		viewer.setRenderErrorHandler(new PdfRenderErrorHandler() {
			public void onRenderError(Object sender, Throwable t) {
				System.out.println("render error: " + t);
			}
		});
		outline.setPreferredSize(new Dimension(200, 600));
		JSplitPane split = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, outline, viewer);
		frame.getContentPane().add(split, BorderLayout.CENTER);
		// Closing the window disposes it without calling System.exit.
		frame.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		frame.setSize(1000, 800);
		frame.setVisible(true);
		try {
			viewer.loadDocument(file);
		} catch (Exception e) {
			// On a failed load the frame is disposed and neither the outline step nor the timer is
			// set up.
			System.out.println("cannot open " + file + ": " + e);
			frame.dispose();
			return;
		}
		// the viewer shows the pages and reads the outline once the load is through
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				try {
					outline.setPdfViewer(viewer);
					outline.loadBookmarks();
					outline.revalidate();
				} catch (Exception e) {
					// A failure to read the outline is only printed; the window stays open and the
					// page count line below still runs.
					System.out.println("no outline: " + e);
				}
				System.out.println(file.getName() + ": " + viewer.getDocument().getPageCount() + " pages, showing page "
						+ viewer.getCurrentPage());
			}
		});
		if (seconds > 0) {
			// The delay is in milliseconds, so 5 seconds becomes 5000. The lambda runs on the
			// event thread, where closing and disposing take place.
			Timer timer = new Timer(seconds * 1000, e -> {
				try {
					viewer.closeDocument();
				} catch (Exception ex) {
					System.out.println("close: " + ex);
				}
				frame.dispose();
			});
			// Without this the timer would call closeDocument and dispose again every period.
			timer.setRepeats(false);
			timer.start();
		}
	}
}
