// Stand-in for a printer installed on the host (this machine has none): a javax.print.PrintServiceLookup that
// offers the JDK's PostScript StreamPrintService as the one and default printer. Each print job writes a fresh
// PostScript file jobN.ps into the folder named by the system property pdfone.print.dir (default:
// <java.io.tmpdir>/pdfone-print). Registered through META-INF/services only on the class path of the tests and
// the example.
package com.brinemex.pdfone.print;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import javax.print.Doc;
import javax.print.DocFlavor;
import javax.print.DocPrintJob;
import javax.print.MultiDocPrintService;
import javax.print.PrintException;
import javax.print.PrintService;
import javax.print.PrintServiceLookup;
import javax.print.ServiceUIFactory;
import javax.print.StreamPrintService;
import javax.print.StreamPrintServiceFactory;
import javax.print.attribute.Attribute;
import javax.print.attribute.AttributeSet;
import javax.print.attribute.DocAttributeSet;
import javax.print.attribute.PrintJobAttributeSet;
import javax.print.attribute.PrintRequestAttributeSet;
import javax.print.attribute.PrintServiceAttribute;
import javax.print.attribute.PrintServiceAttributeSet;
import javax.print.event.PrintJobAttributeListener;
import javax.print.event.PrintJobListener;
import javax.print.event.PrintServiceAttributeListener;

/**
 * Offers one printer that writes each print job to a new PostScript file.
 */
public class PostScriptPrintServiceLookup extends PrintServiceLookup {

	/**
	 * System property naming the folder that receives the PostScript files.
	 */
	public static final String OUTPUT_DIR_PROPERTY = "pdfone.print.dir";

	private static final String POSTSCRIPT = "application/postscript";

	private final PostScriptFilePrintService service = new PostScriptFilePrintService();

	/**
	 * Returns the folder that receives the PostScript files.
	 */
	public static File getOutputDir() {
		return new File(System.getProperty(OUTPUT_DIR_PROPERTY,
			new File(System.getProperty("java.io.tmpdir"), "pdfone-print").getPath()));
	}

	public PrintService[] getPrintServices(DocFlavor flavor, AttributeSet attributes) {
		if (flavor != null && !service.isDocFlavorSupported(flavor))
			return new PrintService[0];
		if (attributes != null && service.getUnsupportedAttributes(flavor, attributes) != null)
			return new PrintService[0];
		return new PrintService[] { service };
	}

	public PrintService[] getPrintServices() {
		return new PrintService[] { service };
	}

	public MultiDocPrintService[] getMultiDocPrintServices(DocFlavor[] flavors, AttributeSet attributes) {
		return new MultiDocPrintService[0];
	}

	public PrintService getDefaultPrintService() {
		return service;
	}

	private static StreamPrintService postScriptService(OutputStream out) {
		StreamPrintServiceFactory[] factories = StreamPrintServiceFactory.lookupStreamPrintServiceFactories(
			DocFlavor.SERVICE_FORMATTED.PAGEABLE, POSTSCRIPT);
		if (factories.length == 0)
			throw new IllegalStateException("no PostScript stream print service in this JDK");
		return factories[0].getPrintService(out);
	}

	/**
	 * The JDK's PostScript stream print service, opened on a new file for each job. The printer's
	 * capabilities are those of a PostScript service that writes nowhere.
	 */
	static class PostScriptFilePrintService extends StreamPrintService {

		private final StreamPrintService format;

		/**
		 * The printer's own stream goes nowhere; it is there only so the JDK PostScript service
		 * can answer capability queries, while each job's output goes to its own file.
		 */
		PostScriptFilePrintService() {
			super(OutputStream.nullOutputStream());
			format = postScriptService(getOutputStream());
		}

		/**
		 * Creates the next free file jobN.ps in the output folder.
		 */
		private static synchronized File nextFile() throws IOException {
			File dir = getOutputDir();
			if (!dir.isDirectory() && !dir.mkdirs())
				throw new IOException("cannot create " + dir);
			for (int n = 1;; n++) {
				File f = new File(dir, "job" + n + ".ps");
				if (f.createNewFile())
					return f;
			}
		}

		public DocPrintJob createPrintJob() {
			return new FileJob();
		}

		public String getOutputFormat() {
			return format.getOutputFormat();
		}

		public String getName() {
			return format.getName();
		}

		/**
		 * Attribute listeners are dropped, so no change of printer state is ever reported, unlike
		 * the JDK's printer services, which register such listeners.
		 */
		public void addPrintServiceAttributeListener(PrintServiceAttributeListener listener) {
		}

		public void removePrintServiceAttributeListener(PrintServiceAttributeListener listener) {
		}

		public PrintServiceAttributeSet getAttributes() {
			return format.getAttributes();
		}

		public <T extends PrintServiceAttribute> T getAttribute(Class<T> category) {
			return format.getAttribute(category);
		}

		public DocFlavor[] getSupportedDocFlavors() {
			return format.getSupportedDocFlavors();
		}

		public boolean isDocFlavorSupported(DocFlavor flavor) {
			return format.isDocFlavorSupported(flavor);
		}

		public Class<?>[] getSupportedAttributeCategories() {
			return format.getSupportedAttributeCategories();
		}

		public boolean isAttributeCategorySupported(Class<? extends Attribute> category) {
			return format.isAttributeCategorySupported(category);
		}

		public Object getDefaultAttributeValue(Class<? extends Attribute> category) {
			return format.getDefaultAttributeValue(category);
		}

		public Object getSupportedAttributeValues(Class<? extends Attribute> category, DocFlavor flavor,
			AttributeSet attributes) {
			return format.getSupportedAttributeValues(category, flavor, attributes);
		}

		public boolean isAttributeValueSupported(Attribute attribute, DocFlavor flavor, AttributeSet attributes) {
			return format.isAttributeValueSupported(attribute, flavor, attributes);
		}

		public AttributeSet getUnsupportedAttributes(DocFlavor flavor, AttributeSet attributes) {
			return format.getUnsupportedAttributes(flavor, attributes);
		}

		public ServiceUIFactory getServiceUIFactory() {
			return null;
		}

		/**
		 * A print job that opens its file when it prints and closes it when done.
		 */
		class FileJob implements DocPrintJob {

			public PrintService getPrintService() {
				return PostScriptFilePrintService.this;
			}

			/**
			 * A new job is made on every call and its attribute set returned, so the set never
			 * follows this job's own progress as a JDK job's set does.
			 */
			public PrintJobAttributeSet getAttributes() {
				return format.createPrintJob().getAttributes();
			}

			/**
			 * Job listeners are dropped, so no PrintJobEvent ever arrives, whereas the JDK's print
			 * jobs notify their listeners as printing proceeds.
			 */
			public void addPrintJobListener(PrintJobListener listener) {
			}

			public void removePrintJobListener(PrintJobListener listener) {
			}

			public void addPrintJobAttributeListener(PrintJobAttributeListener listener, PrintJobAttributeSet attributes) {
			}

			public void removePrintJobAttributeListener(PrintJobAttributeListener listener) {
			}

			/**
			 * Each call writes a new jobN.ps file, so the same job can print again, whereas a JDK
			 * print job refuses a second print call.
			 */
			public void print(Doc doc, PrintRequestAttributeSet attributes) throws PrintException {
				try (OutputStream out = new FileOutputStream(nextFile())) {
					postScriptService(out).createPrintJob().print(doc, attributes);
				} catch (IOException e) {
					throw new PrintException(e);
				}
			}
		}
	}
}
