/*
 * Loads a form built by PdfFormFieldTest.handMadeForm into a PdfDocument and moves its field
 * values through FDF in both directions. The export test sets text, check box and choice values,
 * writes every field through FdfDocument and a file FdfWriter, and checks the written text. The
 * import test parses a hand-written FDF with FdfParser into the loaded form and checks which
 * fields changed.
 */
package com.brinemex.pdfone.fdf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.brinemex.pdfone.PdfDocument;
import com.brinemex.pdfone.PdfFormCheckBox;
import com.brinemex.pdfone.PdfFormField;
import com.brinemex.pdfone.PdfFormFieldTest;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Field values exported to FDF and imported from it. The keys /T, /V and /FDF are hidden strings: on export the name
 * and the value share the empty key (the value stays), and on import the empty key is read as both.
 */
public class FdfTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private PdfDocument form() throws Exception {
		PdfDocument doc = new PdfDocument();
		doc.load(PdfFormFieldTest.handMadeForm(tmp.newFile()).getPath());
		return doc;
	}

	private static PdfFormField field(PdfDocument doc, String name) throws Exception {
		// Takes the first field that getAllFormFields returns for the name.
		return (PdfFormField) doc.getAllFormFields(name).get(0);
	}

	@Test
	public void valuesOfEachKindAreExportedAndPushButtonsSkipped() throws Exception {
		PdfDocument doc = form();
		field(doc, "name").setValue("Carol");
		((PdfFormCheckBox) field(doc, "agree")).setState(1);
		field(doc, "city").setValue("Oslo");
		File out = new File(tmp.getRoot(), "out.fdf");
		FdfDocument fdf = new FdfDocument((FdfWriter) FdfWriter.fileWriter(out));
		// The document is passed along with its fields so their values can be read for export.
		fdf.set(new ArrayList(doc.getAllFormFields()), doc);
		fdf.write();

		String s = new String(Files.readAllBytes(out.toPath()), StandardCharsets.ISO_8859_1);
		assertTrue(s, s.startsWith("1 0 obj\n") && s.endsWith("%%EOF"));
		// Fields appear in form order: text, check box, the radio group with its two kids still
		// off, city, and a list value; no entry appears for the push button.
		assertTrue(s, s.contains("Fields[<<(Carol)>><<Yes>><<(colour)Kids[<<Off>><<Off>>]>><<(Oslo)>><<[(Apple)]>>]"));
		assertTrue(s, s.contains("Version(1.4)"));
		assertFalse(s, s.contains("send"));
	}

	@Test
	public void importSetsTheFieldsItNamesAndSkipsUnknownNames() throws Exception {
		File in = tmp.newFile("in.fdf");
		Files.write(in.toPath(), ("%FDF-1.2\n1 0 obj\n<< / << /Fields [ << / (name) >> << / (nope) >> ] >> >>\nendobj\n"
			+ "trailer\n<< /Root 1 0 R >>\n%%EOF\n").getBytes(StandardCharsets.ISO_8859_1));
		PdfDocument doc = form();
		new FdfParser(in).readFieldValues(doc, new ArrayList(doc.getAllFormFields()));
		// The entry naming "name" sets that field, "nope" names no field and is passed over, and
		// city keeps its loaded value Paris.
		assertEquals("name", field(doc, "name").getValue());
		assertEquals("Paris", field(doc, "city").getValue());
	}
}
