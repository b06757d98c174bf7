/*
 * Builds a new document of two pages, each with one line of text, sets its author and subject, and
 * saves it. It prints the saved size and closes that document, then, if asked, loads a second file
 * as a separate instance and prints its metadata.
 */
package example;

import java.io.File;

import com.brinemex.pdfone.PdfDocument;
import com.brinemex.pdfone.PdfPage;

/**
 * The README's example. It plays the caller's part through the public API: it makes a document of two pages with
 * text and saves it to the file named by the first argument (default: a temp file); if the second argument names an
 * existing PDF, it opens that one and prints its page count, version and information.
 */
public class Example {

	public static void main(String[] args) throws Exception {
		File out = args.length > 0 ? new File(args[0]) : File.createTempFile("example", ".pdf");

		PdfDocument doc = new PdfDocument();
		doc.setAuthor("Example author");
		doc.setSubject("Two pages made by the example");
		for (int i = 1; i <= 2; i++) {
			PdfPage page = new PdfPage();
			page.writeText("This is page " + i + " of the example.", 72, 72);
			doc.add(page);
		}
		doc.save(out.getPath());
		// out.length() is read after save, so it reports the size of the written file.
		System.out.println("Saved " + out + ": " + out.length() + " bytes, " + doc.getPageCount() + " pages");
		doc.close();

		// isFile() is false for a missing path or a directory, so those skip the load part instead
		// of failing in it.
		if (args.length > 1 && new File(args[1]).isFile()) {
			PdfDocument in = new PdfDocument();
			in.load(args[1]);
			System.out.println("Opened " + args[1] + ": " + in.getPageCount() + " pages, PDF " + in.getVersion());
			System.out.println("  Author:   " + in.getAuthor());
			System.out.println("  Subject:  " + in.getSubject());
			System.out.println("  Producer: " + in.getProducer());
			in.close();
		}
	}
}
