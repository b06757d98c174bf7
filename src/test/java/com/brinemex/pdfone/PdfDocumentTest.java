/*
 * Runs whole-document cases: new documents saved three ways, and ghostscript files, also repacked
 * by qpdf into object streams, opened six ways. Further cases cover incremental updates appended
 * by hand, a hand-built page tree with inherited MediaBox, bad input, appending, inserting,
 * deleting and extracting pages, images spread over pages, and trial mode. Saved output is read
 * back without the library: objects splits the bytes into numbered objects, pageContents walks
 * catalog, page tree and Contents to each page's inflated content, and pageTexts keeps the strings
 * each page shows. Outside tools run through run, which fails the test on a non-zero exit.
 */
package com.brinemex.pdfone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.Inflater;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Documents made, opened, changed and saved as a user does it. Input comes from ghostscript and qpdf or is written
 * here; what the library writes is checked in its bytes, since its hidden strings (header, keywords, name prefix)
 * keep other readers out.
 */
public class PdfDocumentTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Notice text drawn on pages in trial mode; pageTexts drops it, and the trial test counts it.
	 */
	private static final String TRIAL = "This document was created using Example Toolkit Java Trial";

	/**
	 * Merges stderr into stdout and reads all of it before waiting, so a chatty tool cannot block.
	 * On a non-zero exit the output becomes the failure message; otherwise it is the result.
	 */
	private static String run(String... cmd) throws Exception {
		Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
		String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.ISO_8859_1);
		assertEquals(out, 0, p.waitFor());
		return out;
	}

	/** A ghostscript PDF 1.4 with a page per size (w h pairs) that says "word n", with an author and subject. */
	private File gs(String word, int... sizes) throws Exception {
		// Each w,h pair sets the page size before its page, and the text sits at 20,20. For
		// example, 595 842 300 400 gives 'Page 1' on a 595 by 842 page and 'Page 2' on a 300 by
		// 400 page.
		StringBuilder ps = new StringBuilder("%!PS\n");
		for (int i = 0; i < sizes.length; i += 2)
			ps.append("<< /PageSize [" + sizes[i] + " " + sizes[i + 1] + "] >> setpagedevice ")
				.append("/Helvetica findfont 20 scalefont setfont 20 20 moveto (" + word + " " + (i / 2 + 1) + ") show showpage\n");
		File in = tmp.newFile(word + ".ps"), out = new File(tmp.getRoot(), word + ".pdf");
		Files.write(in.toPath(), ps.toString().getBytes(StandardCharsets.ISO_8859_1));
		// The -c DOCINFO pdfmark runs before the file, giving each output the author and subject
		// the loading tests expect; level 1.4 keeps a classic xref table.
		run("gs", "-q", "-dNOPAUSE", "-dBATCH", "-sDEVICE=pdfwrite", "-dCompatibilityLevel=1.4", "-sOutputFile=" + out,
			"-c", "[ /Author (GS Author) /Subject (GS Subject) /DOCINFO pdfmark", "-f", in.getPath());
		return out;
	}

	/** The same file with an xref stream and object streams (PDF 1.5). */
	private File packed(File pdf) throws Exception {
		File out = new File(tmp.getRoot(), "packed-" + pdf.getName());
		// qpdf's generate mode moves objects into object streams and writes an xref stream, which
		// is why the loaded version reads 1.5.
		run("qpdf", "--object-streams=generate", pdf.getPath(), out.getPath());
		return out;
	}

	private static PdfDocument open(File f) throws Exception {
		PdfDocument d = new PdfDocument();
		d.load(f);
		return d;
	}

	private static String latin1(byte[] b) {
		return new String(b, StandardCharsets.ISO_8859_1);
	}

	/** The objects of a file the library wrote, by number. */
	private static Map<Integer, String> objects(byte[] pdf) {
		Map<Integer, String> objs = new HashMap<Integer, String>();
		// An object either directly follows the version digits that start the library's output or
		// starts a new line. The lazy body stops at the first newline-endobj, and a number seen
		// twice keeps its last body.
		Matcher m = Pattern.compile("(?:^1\\.\\d|\n)(\\d+) 0 obj\n(.*?)\nendobj", Pattern.DOTALL).matcher(latin1(pdf));
		while (m.find())
			objs.put(Integer.valueOf(m.group(1)), m.group(2));
		return objs;
	}

	private static String find(Map<Integer, String> objs, String part) {
		// HashMap order is unspecified, so part should match a single object; no match fails with
		// every body in the message.
		for (String o : objs.values())
			if (o.contains(part))
				return o;
		throw new AssertionError("no object with " + part + " in " + objs.values());
	}

	private static List<Integer> refs(String array) {
		List<Integer> l = new ArrayList<Integer>();
		// Takes every other token of a reference list, e.g. '5 0 8 0' gives 5 and 8; a lone last
		// token is ignored.
		String[] t = array.trim().split("\\s+");
		for (int i = 0; i + 1 < t.length; i += 2)
			l.add(Integer.valueOf(t[i]));
		return l;
	}

	/** The (inflated) data of a stream object. */
	private static String data(String obj) throws Exception {
		// Data starts after stream CRLF and ends at the last CRLF endstream; it is inflated only
		// when the dictionary before it names FlateDecode.
		int s = obj.indexOf("stream\r\n") + 8;
		byte[] raw = obj.substring(s, obj.lastIndexOf("\r\nendstream")).getBytes(StandardCharsets.ISO_8859_1);
		if (!obj.substring(0, s).contains("FlateDecode"))
			return latin1(raw);
		Inflater inf = new Inflater();
		inf.setInput(raw);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		// Inflates 4 KB at a time until the zlib stream reports its end.
		while (!inf.finished())
			out.write(buf, 0, inf.inflate(buf));
		return latin1(out.toByteArray());
	}

	/** The content of each page, in the order of the page tree. */
	private static List<String> pageContents(byte[] pdf) throws Exception {
		Map<Integer, String> objs = objects(pdf);
		List<String> pages = new ArrayList<String>();
		// The catalog's Pages reference starts a depth-first walk, so pages come out in page-tree
		// order.
		Matcher root = Pattern.compile("Pages (\\d+) 0").matcher(find(objs, "TypeCatalog"));
		assertTrue(root.find());
		addPages(objs, Integer.parseInt(root.group(1)), pages);
		return pages;
	}

	private static void addPages(Map<Integer, String> objs, int num, List<String> pages) throws Exception {
		String node = objs.get(num);
		Matcher m = Pattern.compile("Kids\\[([^\\]]*)\\]").matcher(node);
		// A Pages node recurses into each kid in Kids order; anything else is treated as a leaf
		// page.
		if (node.contains("TypePages") && m.find()) {
			for (int kid : refs(m.group(1)))
				addPages(objs, kid, pages);
			return;
		}
		StringBuilder content = new StringBuilder();
		// Contents is either an array of references or one reference such as '12 0'. The streams
		// are joined in order, and a page without Contents gives an empty string.
		m = Pattern.compile("Contents(?:\\[([^\\]]*)\\]| (\\d+ 0))").matcher(node);
		if (m.find())
			for (int c : refs(m.group(1) != null ? m.group(1) : m.group(2)))
				content.append(data(objs.get(c)));
		pages.add(content.toString());
	}

	/** The text each page shows, the trial notice left out. */
	private static List<String> pageTexts(byte[] pdf) throws Exception {
		List<String> texts = new ArrayList<String>();
		for (String c : pageContents(pdf)) {
			StringBuilder t = new StringBuilder();
			// Joins every parenthesised literal string in the content, in order, leaving out the
			// notice.
			Matcher m = Pattern.compile("\\(([^)]*)\\)").matcher(c);
			while (m.find())
				if (!m.group(1).equals(TRIAL))
					t.append(m.group(1));
			texts.add(t.toString());
		}
		return texts;
	}

	private static String utf16(String s) {
		// A byte order mark plus UTF-16BE bytes read as Latin-1, so 'A' becomes the four chars FE
		// FF 00 41, to compare with the raw info strings.
		return latin1(("\ufeff" + s).getBytes(StandardCharsets.UTF_16BE));
	}

	private static PdfDocument twoPages() throws Exception {
		PdfDocument d = new PdfDocument();
		d.setAuthor("Ann Author");
		d.setSubject("Two pages");
		// Layout 2 and mode 1 are checked in the catalog as TwoColumnLeft and UseOutlines.
		d.setPageLayout(2);
		d.setPageMode(1);
		for (String s : new String[] {"first", "second"}) {
			PdfPage p = new PdfPage();
			// Each page shows one word at 72,72, so pageTexts expects first and second.
			p.writeText(s, 72, 72);
			d.add(p);
		}
		return d;
	}

	@Test
	public void newDocumentIsSavedToAFileAStreamAndThroughAWriter() throws Exception {
		File f = new File(tmp.getRoot(), "new.pdf"), w = new File(tmp.getRoot(), "writer.pdf");
		// Saving by path must return a value above zero.
		assertTrue(twoPages().save(f.getPath()) > 0);
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		twoPages().save(stream);
		PdfWriter writer = PdfWriter.fileWriter(w);
		PdfDocument d = twoPages();
		d.setWriter(writer);
		d.write();
		d.close();
		// Once a document has written and closed through this writer, building another document on
		// it throws PdfException.
		try {
			new PdfDocument(writer);
			fail("a writer serves one document");
		} catch (PdfException expected) {
		}

		// The three outputs must agree on catalog settings, two page objects at the default 612 by
		// 792, their texts, and UTF-16 author and subject.
		for (byte[] pdf : Arrays.asList(Files.readAllBytes(f.toPath()), stream.toByteArray(), Files.readAllBytes(w.toPath()))) {
			Map<Integer, String> objs = objects(pdf);
			String catalog = find(objs, "TypeCatalog");
			assertTrue(catalog, catalog.contains("PageLayoutTwoColumnLeft") && catalog.contains("PageModeUseOutlines"));
			// Count and Kids are written with no space between them.
			assertTrue(find(objs, "TypePages").contains("Count 2Kids["));
			int pageDicts = 0;
			for (String o : objs.values())
				if (o.contains("TypePage") && !o.contains("TypePages") && o.contains("MediaBox[ 0 0 612 792]"))
					pageDicts++;
			assertEquals(2, pageDicts);
			assertEquals(Arrays.asList("first", "second"), pageTexts(pdf));
			String info = find(objs, "Author(");
			assertTrue(info, info.contains("Author(" + utf16("Ann Author") + ")") && info.contains("Subject(" + utf16("Two pages") + ")"));
		}
	}

	@Test
	public void pdfsOfOtherToolsOpenByNameFileStreamAndBytes() throws Exception {
		File plain = gs("Page", 595, 842, 300, 400, 612, 792);
		// The same three-page file is read as ghostscript wrote it and as qpdf repacked it.
		for (File f : new File[] {plain, packed(plain)}) {
			byte[] bytes = Files.readAllBytes(f.toPath());
			List<PdfDocument> docs = new ArrayList<PdfDocument>();
			// Six documents: loaded by path, by File, from a FileInputStream, from an InputStream
			// and from bytes, plus one built on a file reader.
			docs.add(new PdfDocument());
			docs.get(0).load(f.getPath());
			docs.add(open(f));
			try (FileInputStream in = new FileInputStream(f)) {
				docs.add(new PdfDocument());
				docs.get(2).load(in);
			}
			try (InputStream in = new FileInputStream(f)) {
				docs.add(new PdfDocument());
				docs.get(3).load(in);
			}
			docs.add(new PdfDocument());
			docs.get(4).load(bytes);
			docs.add(new PdfDocument(PdfReader.fileReader(f)));
			for (PdfDocument d : docs) {
				assertEquals(3, d.getPageCount());
				assertEquals(f == plain ? "1.4" : "1.5", d.getVersion());
				assertEquals("GS Author", d.getAuthor());
				assertEquals("GS Subject", d.getSubject());
				d.getModifiedDate(); // the date pattern is hidden: no date comes back, but reading one must not fail
				// Sizes come from each ghostscript page's MediaBox: 595 wide, then 300 by 400,
				// then 612 wide.
				assertEquals(595, d.getPage(1).getWidth(), 0.01);
				assertEquals(400, d.getPage(2).getHeight(), 0.01);
				assertEquals(612, d.getPage(3).getWidth(), 0.01);
			}
		}
	}

	/** Appends an update that gives the file a new author and drops the second page, in a classic xref section or an xref stream. */
	private File update(File pdf, boolean xrefStream) throws Exception {
		// qpdf prints the resolved trailer and objects, so numbers are found even in the packed
		// file, where objects sit inside object streams.
		String trailer = run("qpdf", "--show-object=trailer", pdf.getPath());
		int root = num(trailer, "/Root (\\d+)"), info = num(trailer, "/Info (\\d+)"), size = num(trailer, "/Size (\\d+)");
		int pages = num(run("qpdf", "--show-object=" + root, pdf.getPath()), "/Pages (\\d+)");
		// Captures the first and third kid references; the second is matched but not captured, so
		// it is dropped.
		Matcher kids = Pattern.compile("/Kids \\[ (\\d+ 0 R) \\d+ 0 R (\\d+ 0 R) \\]").matcher(run("qpdf", "--show-object=" + pages, pdf.getPath()));
		assertTrue(kids.find());
		byte[] old = Files.readAllBytes(pdf.toPath());
		String s = latin1(old);
		// The last startxref gives the previous section's offset for /Prev.
		int prev = num(s.substring(s.lastIndexOf("startxref")), "(\\d+)");
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(old);
		// Writing the objects in rising number order keeps both xref forms listing their one-entry
		// subsections in order.
		int[] nums = info < pages ? new int[] {info, pages} : new int[] {pages, info};
		// at holds each new object's byte offset in the updated file, taken before the object is
		// written.
		int[] at = new int[2];
		for (int i = 0; i < 2; i++) {
			at[i] = out.size();
			// Reusing the number with generation 0 overrides the old object: the new Info holds
			// only an author, and the new Pages lists two kids with Count 2.
			out.write((nums[i] + " 0 obj\n" + (nums[i] == info ? "<< /Author (Updated) >>"
				: "<< /Type /Pages /Kids [" + kids.group(1) + " " + kids.group(2) + "] /Count 2 >>") + "\nendobj\n").getBytes(StandardCharsets.ISO_8859_1));
		}
		// The xref section or stream begins here, at the offset startxref will name.
		int xref = out.size();
		if (xrefStream) {
			ByteArrayOutputStream rows = new ByteArrayOutputStream();
			// W [1 4 2] gives 7-byte rows: type 1, the offset in four big-endian bytes, and
			// generation 0 in two. For example, offset 70000 is 0, 1, 17, 112; three rows make the
			// Length of 21.
			for (int o : new int[] {at[0], at[1], xref})
				rows.write(new byte[] {1, (byte) (o >> 24), (byte) (o >> 16), (byte) (o >> 8), (byte) o, 0, 0});
			// The xref stream takes the next free number, size, so Size grows by one and Index
			// covers the two changed objects and the stream itself.
			out.write((size + " 0 obj\n<< /Type /XRef /Size " + (size + 1) + " /Index [" + nums[0] + " 1 " + nums[1] + " 1 " + size
				+ " 1] /W [1 4 2] /Root " + root + " 0 R /Info " + info + " 0 R /Prev " + prev + " /Length 21 >>\nstream\n")
				.getBytes(StandardCharsets.ISO_8859_1));
			out.write(rows.toByteArray());
			out.write("\nendstream\nendobj\n".getBytes(StandardCharsets.ISO_8859_1));
		} else {
			// The classic form adds no object, so Size stays the same; each entry is a 10-digit
			// offset, generation 00000 and n.
			out.write(String.format("xref\n%d 1\n%010d 00000 n \n%d 1\n%010d 00000 n \ntrailer\n<< /Size %d /Root %d 0 R /Info %d 0 R /Prev %d >>\n",
				nums[0], at[0], nums[1], at[1], size, root, info, prev).getBytes(StandardCharsets.ISO_8859_1));
		}
		out.write(("startxref\n" + xref + "\n%%EOF\n").getBytes(StandardCharsets.ISO_8859_1));
		File f = new File(tmp.getRoot(), "updated-" + pdf.getName());
		Files.write(f.toPath(), out.toByteArray());
		// qpdf's check must pass, so a failed load points at the library rather than at a broken
		// file.
		run("qpdf", "--check", f.getPath());
		return f;
	}

	private static int num(String s, String regex) {
		// Returns the first group of the first match; with no match, the test fails and shows the
		// searched text.
		Matcher m = Pattern.compile(regex).matcher(s);
		assertTrue(s, m.find());
		return Integer.parseInt(m.group(1));
	}

	@Test
	public void incrementalUpdatesOverrideTheObjectsBeforeThem() throws Exception {
		File plain = gs("Page", 595, 842, 300, 400, 612, 792);
		// Both updates drop the second page and rename the author, so the former third page, 612
		// wide, becomes page 2.
		for (File f : new File[] {update(plain, false), update(packed(plain), true)}) {
			PdfDocument d = open(f);
			assertEquals(2, d.getPageCount());
			assertEquals("Updated", d.getAuthor());
			assertEquals(612, d.getPage(2).getWidth(), 0.01);
		}
	}

	@Test
	public void pagesInheritTheMediaBoxOfTheirPageTreeNodes() throws Exception {
		// Object 2 is the root node with 612 by 792, and object 3 beneath it gives 200 by 300.
		// Page 4 inherits from 3, page 5 has its own 100 by 150, and page 6 inherits from 2.
		String[] objs = {"<< /Type /Catalog /Pages 2 0 R /Version /1.6 >>",
			"<< /Type /Pages /Kids [3 0 R 6 0 R] /Count 3 /MediaBox [0 0 612 792] >>",
			"<< /Type /Pages /Parent 2 0 R /Kids [4 0 R 5 0 R] /Count 2 /MediaBox [0 0 200 300] >>",
			"<< /Type /Page /Parent 3 0 R >>", "<< /Type /Page /Parent 3 0 R /MediaBox [0 0 100 150] >>",
			"<< /Type /Page /Parent 2 0 R >>"};
		StringBuilder pdf = new StringBuilder("%PDF-1.3\n");
		StringBuilder xref = new StringBuilder("xref\n0 7\n0000000000 65535 f \n");
		// Each offset is taken before the object is appended; all the text is ASCII, so the char
		// count equals the byte offset.
		for (int i = 0; i < objs.length; i++) {
			xref.append(String.format("%010d 00000 n \n", pdf.length()));
			pdf.append(i + 1).append(" 0 obj\n").append(objs[i]).append("\nendobj\n");
		}
		int start = pdf.length();
		// startxref points at the xref keyword; Size 7 counts object 0, the head of the free list.
		pdf.append(xref).append("trailer\n<< /Size 7 /Root 1 0 R >>\nstartxref\n" + start + "\n%%EOF\n");
		PdfDocument d = new PdfDocument(PdfReader.memoryReader(pdf.toString().getBytes(StandardCharsets.ISO_8859_1)));
		// Kids order 3 then 6, with 3 holding 4 and 5, gives pages 4, 5, 6.
		assertEquals(3, d.getPageCount());
		double[] sizes = {200, 300, 100, 150, 612, 792};
		for (int i = 0; i < 3; i++) {
			assertEquals(sizes[2 * i], d.getPage(i + 1).getWidth(), 0.01);
			assertEquals(sizes[2 * i + 1], d.getPage(i + 1).getHeight(), 0.01);
		}
		// the catalog's version stands over the header's, and is written when the document is saved
		assertEquals("1.6", d.getVersion());
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		d.save(out);
		// The saved output starts with the version digits themselves, as objects expects.
		assertTrue(latin1(out.toByteArray()).startsWith("1.6"));
	}

	@Test
	public void aMissingFileOrAFileThatIsNoPdfEndsInAnException() throws Exception {
		// A file that does not exist surfaces as FileNotFoundException, not as
		// PdfBadFileException.
		try {
			new PdfDocument().load(new File(tmp.getRoot(), "missing.pdf"));
			fail();
		} catch (FileNotFoundException expected) {
		}
		File text = tmp.newFile("text.pdf");
		Files.write(text.toPath(), "just some words\nno pdf here\n".getBytes(StandardCharsets.ISO_8859_1));
		// Plain text, an empty file and three bytes each go through a different load overload, and
		// each must give PdfBadFileException.
		for (Object in : new Object[] {text.getPath(), tmp.newFile("empty.pdf"), new byte[] {1, 2, 3}}) {
			try {
				PdfDocument d = new PdfDocument();
				if (in instanceof String)
					d.load((String) in);
				else if (in instanceof File)
					d.load((File) in);
				else
					d.load((byte[]) in);
				fail();
			} catch (PdfBadFileException expected) {
			}
		}
	}

	@Test
	public void pagesAddedToAndDeletedFromAnOpenedDocumentAreSaved() throws Exception {
		File plain = gs("Page", 595, 842, 595, 842, 595, 842);
		PdfDocument d = open(plain);
		// The new page goes after the three loaded ones.
		PdfPage p = new PdfPage();
		p.writeText("added", 72, 72);
		d.add(p);
		assertEquals(4, d.getPageCount());
		File out = new File(tmp.getRoot(), "added.pdf");
		d.save(out);
		byte[] pdf = Files.readAllBytes(out.toPath());
		assertTrue(find(objects(pdf), "TypePages").contains("Count 4Kids["));
		assertEquals(Arrays.asList("Page 1", "Page 2", "Page 3", "added"), pageTexts(pdf));

		d = open(packed(plain));
		// ALL deletes every page, leaving a count of zero before the new page is added.
		d.deletePages("ALL");
		assertEquals(0, d.getPageCount());
		p = new PdfPage();
		p.writeText("only", 72, 72);
		d.add(p);
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		d.save(stream);
		pdf = stream.toByteArray();
		assertEquals(Arrays.asList("only"), pageTexts(pdf));
		assertTrue(find(objects(pdf), "TypePages").contains("Count 1Kids["));
		// find throws if no XRef-type object exists, so this asserts that saving the repacked
		// document writes an xref stream.
		find(objects(pdf), "TypeXRef");
	}

	@Test
	public void pagesAreAppendedInsertedAndExtracted() throws Exception {
		File pages = gs("Page", 595, 842, 595, 842, 595, 842), other = gs("Other", 300, 400, 300, 400);
		PdfDocument d = open(pages);
		// Pages of another loaded document go after the last page; the source here is the packed
		// file.
		d.appendPagesFrom(open(packed(other)), "ALL");
		File out = new File(tmp.getRoot(), "appended.pdf");
		d.save(out);
		assertEquals(Arrays.asList("Page 1", "Page 2", "Page 3", "Other 1", "Other 2"), pageTexts(Files.readAllBytes(out.toPath())));

		d = open(pages);
		// The last argument is the page to insert after: 1 puts Other 1 and Other 2 between Page 1
		// and Page 2.
		d.insertPagesFrom(other.getPath(), "ALL", 1);
		d.save(out = new File(tmp.getRoot(), "inserted.pdf"));
		byte[] pdf = Files.readAllBytes(out.toPath());
		assertEquals(Arrays.asList("Page 1", "Other 1", "Other 2", "Page 2", "Page 3"), pageTexts(pdf));
		// The inserted pages keep their 300 by 400 MediaBox.
		assertTrue(latin1(pdf).contains("MediaBox[ 0 0 300 400]"));
		try {
			open(pages).insertPagesFrom(other.getPath(), "ALL", 4);
			fail("there is no page 4 to insert after");
		} catch (PdfException expected) {
		}

		out = new File(tmp.getRoot(), "extracted.pdf");
		// Extracts every page of the packed file into a new file with the version string 1.4.
		open(packed(pages)).extractPagesTo(out.getPath(), "ALL", "1.4", false);
		assertEquals(Arrays.asList("Page 1", "Page 2", "Page 3"), pageTexts(Files.readAllBytes(out.toPath())));
	}

	/** How many times each page draws an image: its names are numbers. */
	private static List<Integer> imagesPerPage(PdfDocument d) throws Exception {
		// Saves the document and counts the numeric names in each page's content, e.g. a page
		// naming /3 twice counts 2. Splitting with -1 keeps trailing empties, so the count is
		// exact.
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		d.save(out);
		List<Integer> counts = new ArrayList<Integer>();
		for (String c : pageContents(out.toByteArray()))
			counts.add(c.split("/\\d+", -1).length - 1);
		return counts;
	}

	@Test
	public void imagesDrawnOnAllPagesGoOnToTheFollowingPages() throws Exception {
		// 1800 points tall, 100 points down: the image of page 1 runs over pages 1, 2 and a new page 3, and the one of
		// page 2 goes after it, from page 3 to 5
		PdfDocument d = new PdfDocument();
		d.add(new PdfPage());
		d.add(new PdfPage());
		// The image is placed at 50,100, 100 wide and 1800 tall, on every page.
		d.drawImage(PdfImage.create(new BufferedImage(10, 300, BufferedImage.TYPE_INT_RGB)), 50, 100, 100, 1800, "ALL");
		assertEquals(Arrays.asList(1, 1, 2, 1, 1), imagesPerPage(d));
		// below a page's writable area, without pagination: on the next page, or on a new page after the last
		d = new PdfDocument();
		d.add(new PdfPage());
		d.add(new PdfPage());
		d.setAutoPaginate(false);
		// y 900 lies below the end of a 792-point page.
		d.drawImage(PdfImage.create(new BufferedImage(10, 10, BufferedImage.TYPE_INT_RGB)), 50, 900, 100, 100, "ALL");
		assertEquals(Arrays.asList(0, 1, 1), imagesPerPage(d));
	}

	@Test
	public void aMadeUpKeyLeavesTrialModeAndSavedPagesCarryTheTrialNotice() throws Exception {
		// Activating with a made-up key and code must leave the library unlicensed and still in
		// trial mode.
		PDFOne.activate("1A2B:3C4D:5E6F", "ABCDEFGHIJKLMNOPQRSTS");
		assertFalse(PDFOne.isLicensed());
		assertTrue(PDFOne.isTrialMode());
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		twoPages().save(out);
		String first = pageContents(out.toByteArray()).get(0);
		// Splitting the first page's content on the notice literal counts its occurrences, and
		// there must be two.
		assertEquals(2, first.split(Pattern.quote("(" + TRIAL + ")"), -1).length - 1);
		// The saved file must also name Helvetica-Bold as a base font.
		assertTrue(latin1(out.toByteArray()).contains("BaseFontHelvetica-Bold"));
	}
}
