/*
 * Walks the arguments in order, so a --password= option applies to every file after it until
 * another one replaces it. Each file goes through two inspections, each with a fresh parameter
 * object. For each, it prints the status the call left there and the returned JSON, or the
 * parameters' error JSON when the result is empty.
 */
package example;

import com.adeptol.processing.DocumentProcessor;
import com.adeptol.utils.RequestParameters;
import com.ixrano.ImageInspector;
import com.ixrano.PdfTextExtractor;

/**
 * Plays the document server's part for com.ixrano: for each file it is given, it builds the parameters of a request
 * and prints the image attributes and the document JSON, each with its status, and for a PDF the text of every page.
 * An argument --password=SECRET gives the password of the files that follow it.
 */
public class HostExample {

	public static void main(String[] args) {
		String password = null;
		for (String file : args) {
			if (file.startsWith("--password=")) {
				// An argument of just "--password=" sets an empty password, not null.
				password = file.substring("--password=".length());
				continue;
			}
			System.out.println("== " + file);
			RequestParameters params = request(file, password);
			String json = new ImageInspector(new DocumentProcessor(file, params), file).getImageAttributes();
			System.out.println("attributes " + params.statusCode + ": " + (json.isEmpty() ? params.errorJson : json.trim()));
			// A fresh object makes statusCode start again at 200, so the status printed next is
			// the one this call leaves.
			params = request(file, password);
			json = new ImageInspector(new DocumentProcessor(file, params), file).getDocumentJson();
			System.out.println("document " + params.statusCode + ": " + (json.isEmpty() ? params.errorJson : json));
			if (DocumentProcessor.isPdf(file))
				System.out.println("text: " + PdfTextExtractor.extractDocumentText(file, 0, 0, false, request(file, password)));
		}
	}

	private static RequestParameters request(String file, String password) {
		RequestParameters params = new RequestParameters();
		// Every request starts with status 200; a different status printed means the called code
		// changed it.
		params.statusCode = 200;
		params.logContext = file;
		params.documentPassword = password;
		params.pdfPassword = password;
		return params;
	}
}
