/*
 * Checks that form fields of six kinds reach the saved output with their values and page links,
 * whether the library builds them or reads them from a file made by hand. handMadeForm writes that
 * file byte by byte, including a cross-reference table whose offsets must be exact. object and ref
 * use regular expressions to pull dictionaries and object numbers out of saved text. So each test
 * saves, reads the bytes back as ISO-8859-1, and follows references from Root to the catalog, its
 * Fields array and the page's Annots. Expected keys and values appear run together, such as
 * V(Alice), because that is how the output reads as text.
 */
package com.brinemex.pdfone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Form fields made, read, filled and saved through the document. What the library writes is checked in its bytes
 * (its header and name prefix are hidden strings, so no reader opens it).
 */
public class PdfFormFieldTest {

	/**
	 * JUnit gives each test a fresh folder and deletes it afterwards, so the tests' output files
	 * never collide.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** A form as another tool writes it: text, check box, radio group of two, combo, list and push button. */
	public static File handMadeForm(File f) throws Exception {
		// Object n is objs[n - 1]. Fields 5, 6, 10, 11 and 12 are merged field-and-widget
		// dictionaries. The radio group 7 has no widget of its own: its kids 8 and 9 point back
		// through Parent, and its Kids array sits in object 14, reached indirectly. All widgets
		// share the empty appearance 13. The page's Annots lists the seven widgets but not 7. By
		// the PDF flag bits, Ff 49152 is radio plus no-toggle-to-off, 131072 is combo and 65536 is
		// push button.
		String[] objs = {
			"<< /Type /Catalog /Pages 2 0 R /AcroForm << /Fields [5 0 R 6 0 R 7 0 R 10 0 R 11 0 R 12 0 R] >> >>",
			"<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
			"<< /Type /Page /Parent 2 0 R /MediaBox [0 0 612 792] /Contents 4 0 R"
				+ " /Annots [5 0 R 6 0 R 8 0 R 9 0 R 10 0 R 11 0 R 12 0 R] >>",
			"<< /Length 0 >>\nstream\n\nendstream",
			"<< /FT /Tx /T (name) /V (Bob) /Subtype /Widget /Rect [50 700 250 720] /DA (/Helv 10 Tf 0 g) >>",
			"<< /FT /Btn /T (agree) /V /Off /AS /Off /Subtype /Widget /Rect [50 650 65 665] /AP << /N << /Yes 13 0 R /Off 13 0 R >> >> >>",
			"<< /FT /Btn /Ff 49152 /T (colour) /V /Off /Kids 14 0 R >>",
			"<< /Parent 7 0 R /AS /Off /Subtype /Widget /Rect [50 600 65 615] /AP << /N << /Red 13 0 R /Off 13 0 R >> >> >>",
			"<< /Parent 7 0 R /AS /Off /Subtype /Widget /Rect [80 600 95 615] /AP << /N << /Blue 13 0 R /Off 13 0 R >> >> >>",
			"<< /FT /Ch /Ff 131072 /T (city) /Opt [(Paris) (Rome) (Oslo)] /V (Paris) /Subtype /Widget /Rect [50 550 150 570] >>",
			"<< /FT /Ch /T (fruit) /Opt [(Apple) (Pear) (Plum)] /V (Apple) /Subtype /Widget /Rect [50 480 150 540] >>",
			"<< /FT /Btn /Ff 65536 /T (send) /Subtype /Widget /Rect [50 430 130 455] /MK << /CA (Send) >> >>",
			"<< /Type /XObject /Subtype /Form /BBox [0 0 15 15] /Length 0 >>\nstream\n\nendstream",
			"[8 0 R 9 0 R]" };
		// Every character is later written as one ISO-8859-1 byte, so the builder's length is the
		// byte offset that the xref entries need.
		StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
		// offsets[i] holds the byte position of the "i+1 0 obj" line.
		int[] offsets = new int[objs.length];
		for (int i = 0; i < objs.length; i++) {
			offsets[i] = pdf.length();
			pdf.append(i + 1).append(" 0 obj\n").append(objs[i]).append("\nendobj\n");
		}
		// startxref must hold this exact byte offset, or a reader cannot find the table.
		int xref = pdf.length();
		// The count includes the free entry 0, which has generation 65535. Each entry is exactly
		// 20 bytes: a 10-digit offset, space, 5-digit generation, space, type letter, space,
		// newline.
		pdf.append("xref\n0 ").append(objs.length + 1).append("\n0000000000 65535 f \n");
		for (int o : offsets)
			pdf.append(String.format("%010d 00000 n \n", o));
		// Size repeats the xref count, here 15 for 14 objects.
		pdf.append("trailer\n<< /Size ").append(objs.length + 1).append(" /Root 1 0 R >>\nstartxref\n").append(xref).append("\n%%EOF\n");
		Files.write(f.toPath(), pdf.toString().getBytes(StandardCharsets.ISO_8859_1));
		return f;
	}

	/**
	 * ISO-8859-1 maps every byte to one char and back, so binary stream data survives and string
	 * indexes equal byte positions.
	 */
	private static String read(File f) throws Exception {
		return new String(Files.readAllBytes(f.toPath()), StandardCharsets.ISO_8859_1);
	}

	/** The dictionary of the object with the number, as written (the first follows the version, its header hidden). */
	static String object(String pdf, int objNo) {
		// The leading newline anchors the number, so objNo 5 cannot match "\n15 0 obj". The other
		// branch covers an object that follows the version digits at the start of the file with no
		// newline between. (?s) lets the lazy group span lines and stop at the first endobj.
		Matcher m = Pattern.compile("(?s)(?:\n|^[0-9]\\.[0-9])" + objNo + " 0 obj\n(.*?)\nendobj").matcher(pdf);
		assertTrue("object " + objNo, m.find());
		return m.group(1);
	}

	/**
	 * Returns the first number that follows key, with an optional space, and is followed by
	 * generation 0. For example, "Parent 7 0" with key "Parent" gives 7. With "Kids\\[" on a whole
	 * file it takes the first Kids array, which the tests treat as the page tree's.
	 */
	static int ref(String dict, String key) {
		Matcher m = Pattern.compile(key + " ?([0-9]+) 0").matcher(dict);
		assertTrue(key + " in " + dict, m.find());
		return Integer.parseInt(m.group(1));
	}

	@Test
	public void newFieldsOfEachKindAreWrittenWithTheirValuesIntoTheAcroForm() throws Exception {
		File out = new File(tmp.getRoot(), "new.pdf");
		// The document writes to out through its writer, and save is later given the same path.
		PdfDocument doc = new PdfDocument(PdfWriter.fileWriter(out));
		doc.add(new PdfPage(612, 792, PdfMeasurement.MU_POINTS));
		PdfFormTextField t = new PdfFormTextField(new PdfRect(50, 50, 200, 20), "name");
		t.setValue("Alice");
		PdfFormCheckBox c = new PdfFormCheckBox(new PdfRect(50, 100, 15, 15), "agree");
		// A new check box turned on uses its own name as on-state, as the later ASagree/Vagree
		// check expects.
		c.setState(1);
		PdfFormRadioButton r = new PdfFormRadioButton(new PdfRect(50, 150, 15, 15), "colour");
		r.setValue("Blue");
		r.setState(1);
		PdfFormComboBox cb = new PdfFormComboBox(new PdfRect(50, 200, 100, 20), "city");
		cb.addItem("Paris");
		cb.addItem("Rome");
		cb.setValue("Rome");
		PdfFormListBox lb = new PdfFormListBox(new PdfRect(50, 250, 100, 60), "fruit");
		lb.addItem("Apple");
		lb.addItem("Pear");
		lb.addItem("Plum");
		lb.setMultiselect(true);
		// Both chosen items are expected back as a V array together with their zero-based indexes,
		// I[ 1 2].
		lb.setValues(Arrays.asList("Pear", "Plum"));
		PdfFormPushButton pb = new PdfFormPushButton(new PdfRect(50, 350, 80, 25), "send", "Send");
		for (PdfFormField f : new PdfFormField[] { t, c, r, cb, lb, pb })
			doc.addFormField(f, 1);
		// A name that no field has yields an empty list, not null.
		assertEquals(0, doc.getAllFormFields("nope").size());
		doc.save(out.getPath());

		String pdf = read(out);
		String catalog = object(pdf, ref(pdf, "Root"));
		// Group 1 captures the run of " n 0" references inside the catalog's Fields array.
		Matcher fields = Pattern.compile("Fields\\[((?: [0-9]+ 0)+)\\]").matcher(catalog);
		assertTrue(catalog, catalog.contains("AcroForm<<") && fields.find());
		// For example, " 5 0 6 0" trims to "5 0 6 0" and splits on " 0" with an optional trailing
		// space into ["5", "6"]. Java drops the trailing empty piece.
		String[] refs = fields.group(1).trim().split(" 0 ?");
		assertEquals(6, refs.length);
		String page = object(pdf, ref(pdf, "Kids\\["));
		for (String n : refs)
			assertTrue(page, page.matches("(?s).*Annots\\[.* " + n + " 0.*"));
		String all = "";
		for (String n : refs)
			all += object(pdf, Integer.parseInt(n)) + "\n";
		assertTrue(all, all.contains("T(name)") && all.contains("V(Alice)") && all.contains("FTTx"));
		assertTrue(all, all.contains("ASagree") && all.contains("Vagree"));
		assertTrue(all, all.contains("T(colour)") && all.contains("VBlue") && all.contains("Ff 32768"));
		// Opt lists only the two items added, and I[ 1] is Rome's zero-based index.
		assertTrue(all, all.contains("Opt[(Paris)(Rome)]") && all.contains("V(Rome)") && all.contains("I[ 1]"));
		assertTrue(all, all.contains("V[(Pear)(Plum)]") && all.contains("I[ 1 2]"));
		assertTrue(all, all.contains("CA(Send)") && all.contains("Ff 65536"));
		// Splitting with limit -1 keeps trailing empties, so the piece count minus one is the
		// number of occurrences. Six occurrences means one widget per field.
		assertEquals(6, all.split("SubtypeWidget", -1).length - 1);
	}

	@Test
	public void anAppearanceSharedByTwoFieldsIsWrittenOnce() throws Exception {
		File out = new File(tmp.getRoot(), "shared.pdf");
		PdfDocument doc = new PdfDocument(PdfWriter.fileWriter(out));
		doc.add(new PdfPage(612, 792, PdfMeasurement.MU_POINTS));
		// One stream object is handed to both boxes as their rollover appearance.
		PdfAppearanceStream shared = new PdfAppearanceStream(new PdfRect(0, 0, 15, 15));
		for (int i = 0; i < 2; i++) {
			PdfFormCheckBox c = new PdfFormCheckBox(new PdfRect(50 + 30 * i, 100, 15, 15), "box" + i);
			c.setRolloverAppearance(shared);
			doc.addFormField(c, 1);
		}
		doc.save(out.getPath());

		String pdf = read(out);
		// No object may carry number 0, which the xref reserves for the free entry, so the shared
		// stream must have been given a real number.
		assertFalse(pdf, pdf.contains("\n0 0 obj"));
		// Matches the R (rollover) entry of each AP dictionary. Both matches must give the same
		// number, and that object must be defined exactly once.
		Matcher rollovers = Pattern.compile("AP<<R ([0-9]+) 0").matcher(pdf);
		assertTrue(pdf, rollovers.find());
		int n = Integer.parseInt(rollovers.group(1));
		assertTrue(pdf, rollovers.find());
		assertEquals(n, Integer.parseInt(rollovers.group(1)));
		assertEquals(1, pdf.split("\n" + n + " 0 obj", -1).length - 1);
	}

	@Test
	public void fieldsOfAFormMadeElsewhereAreReadSetAndSaved() throws Exception {
		PdfDocument doc = new PdfDocument();
		doc.load(handMadeForm(tmp.newFile("form.pdf")).getPath());
		// Six fields, not seven: the radio group counts once, and its two widgets come back
		// through getChildList.
		List fields = doc.getAllFormFields();
		assertEquals(6, fields.size());
		PdfFormField colour = (PdfFormField) doc.getAllFormFields("colour").get(0);
		// Type code 3 and two children match object 7 with kids 8 and 9, reached through the
		// indirect Kids array in object 14.
		assertEquals(3, colour.getType());
		assertEquals(2, colour.getChildList().size());
		assertEquals("Bob", ((PdfFormField) doc.getAllFormFields("name").get(0)).getValue());
		// The combo's selected values come from its V entry, which is the single string Paris.
		assertEquals(Arrays.asList("Paris"), ((PdfFormComboBox) doc.getAllFormFields("city").get(0)).getSelectedValues());
		assertEquals(1, ((PdfFormField) doc.getAllFormFields("send").get(0)).getType());
		// The page reports six fields even though its Annots lists seven widgets, because the two
		// radio widgets belong to one field.
		assertEquals(6, doc.getPage(1).getAllFormFields().size());
		assertEquals(0, doc.getAllFormFields("nope").size());

		((PdfFormField) doc.getAllFormFields("name").get(0)).setValue("Carol");
		((PdfFormCheckBox) doc.getAllFormFields("agree").get(0)).setState(1);
		((PdfFormRadioButton) colour.getChildList().get(0)).setState(1);
		((PdfFormRadioButton) colour.getChildList().get(1)).setState(1);
		((PdfFormField) doc.getAllFormFields("city").get(0)).setValue("Oslo");
		((PdfFormListBox) doc.getAllFormFields("fruit").get(0)).setValues(Arrays.asList("Pear", "Plum"));
		// Turning both radio kids on leaves only the second, Blue, set; the following checks
		// expect group V Blue and the Red widget's AS Off. The loaded check box takes Yes as its
		// on-state, the name in its AP N dictionary, unlike a new box.
		File out = new File(tmp.getRoot(), "filled.pdf");
		doc.save(out.getPath());

		String pdf = read(out);
		assertTrue(pdf, pdf.contains("V(Carol)"));
		// Expects AS before T in the saved dictionary and V set to the same Yes.
		assertTrue(pdf, pdf.matches("(?s).*ASYes.*T\\(agree\\)VYes.*"));
		assertTrue(pdf, pdf.matches("(?s).*Ff 49152T\\(colour\\)VBlue.*"));
		// the group's other button is turned off
		assertTrue(pdf, pdf.matches("(?s).*ASOff[^\n]*Red.*") && pdf.matches("(?s).*ASBlue[^\n]*Blue.*"));
		// Oslo is index 2 in the original three-item Opt, so I[ 2] is written.
		assertTrue(pdf, pdf.contains("V(Oslo)") && pdf.contains("I[ 2]"));
		assertTrue(pdf, pdf.contains("V[(Pear)(Plum)]") && pdf.contains("I[ 1 2]"));
	}

	@Test
	public void formMadeElsewhereIsDrawnWithNewAppearances() throws Exception {
		PdfDocument doc = new PdfDocument();
		// The handler collects render errors instead of letting them surface, and the test passes
		// only if none arrive.
		final List errors = new java.util.ArrayList();
		doc.setRenderErrorHandler(new PdfRenderErrorHandler() {
			public void onRenderError(Object sender, Throwable error) {
				errors.add(error);
			}
		});
		doc.load(handMadeForm(tmp.newFile("form.pdf")).getPath());
		// Set after loading and before drawing, so the page is drawn with newly made appearances
		// instead of the empty stream 13.
		doc.setOverrideFieldAppearanceStreams(true);
		// The returned image is discarded; only the absence of render errors is checked.
		doc.getPageAsImageIcon(1, 72, 0);
		assertTrue(errors.toString(), errors.isEmpty());
	}

	@Test
	public void newRadioButtonsOfOneNameAreSavedAsOneGroup() throws Exception {
		File out = new File(tmp.getRoot(), "radio.pdf");
		PdfDocument doc = new PdfDocument(PdfWriter.fileWriter(out));
		doc.add(new PdfPage(612, 792, PdfMeasurement.MU_POINTS));
		String[] states = { "Red", "Green", "Blue" };
		PdfFormRadioButton[] buttons = new PdfFormRadioButton[3];
		for (int i = 0; i < 3; i++) {
			// The same name on all three buttons makes them kids of one saved group.
			buttons[i] = new PdfFormRadioButton(new PdfRect(50 + 30 * i, 150, 15, 15), "colour");
			buttons[i].setValue(states[i]);
			doc.addFormField(buttons[i], 1);
		}
		// Turning on button 1 switches button 0 off again, which the assertion confirms before
		// saving.
		buttons[0].setState(1);
		buttons[1].setState(1);
		assertEquals(0, buttons[0].getState());
		doc.save(out.getPath());

		String pdf = read(out);
		Matcher fields = Pattern.compile("Fields\\[((?: [0-9]+ 0)+)\\]").matcher(object(pdf, ref(pdf, "Root")));
		assertTrue(pdf, fields.find());
		String[] refs = fields.group(1).trim().split(" 0 ?");
		// Only the group appears in Fields; the kids are reached through its Kids array.
		assertEquals(1, refs.length);
		String group = object(pdf, Integer.parseInt(refs[0]));
		// The group holds the name and the value of the button that is on, Green, and is not
		// itself a widget.
		assertTrue(group, group.contains("T(colour)") && group.contains("VGreen") && !group.contains("Widget"));
		Matcher kids = Pattern.compile("Kids\\[((?: [0-9]+ 0)+)\\]").matcher(group);
		assertTrue(group, kids.find());
		String[] kidRefs = kids.group(1).trim().split(" 0 ?");
		assertEquals(3, kidRefs.length);
		String page = object(pdf, ref(pdf, "Kids\\["));
		for (int i = 0; i < 3; i++) {
			String kid = object(pdf, Integer.parseInt(kidRefs[i]));
			assertEquals(Integer.parseInt(refs[0]), ref(kid, "Parent"));
			// Each kid carries only its appearance state: Green for the middle kid and Off for the
			// others, with no T and no V of its own.
			assertTrue(kid, kid.contains("AS" + (i == 1 ? "Green" : "Off")) && !kid.contains("T(")
					&& !kid.matches("(?s).*V(Red|Green|Blue|Off).*"));
			// Every kid is also listed in the page's Annots.
			assertTrue(page, page.matches("(?s).*Annots\\[.* " + kidRefs[i] + " 0.*"));
		}
	}
}
