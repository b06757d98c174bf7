package example;

/**
 * The README's example. It plays the caller's part through the public API; until documents can be made it
 * only says which library it is run against.
 */
public class Example {

	public static void main(String[] args) {
		Package p = com.brinemex.pdfone.PdfMessages.class.getPackage();
		System.out.println("PDFOne " + (p.getImplementationVersion() == null ? "1.0-SNAPSHOT" : p.getImplementationVersion()));
	}
}
