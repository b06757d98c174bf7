/*
 * Gathers the text of the page buckets held by PageTextRenderer, in pageBuckets iteration order,
 * as a list of strings, into a Writer, or into a list of pieces. Buckets with a negative pageWidth
 * are skipped. The write and append forms give each bucket the key and maxLineHeight of the
 * previous kept bucket as offsets, starting from zero. They can also add trailing characters at
 * the end.
 */
package com.brinemex.pdfone;


import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

class EntryCollection extends PageTextRenderer {

	EntryCollection(int pageRange, PdfDocument pdfDoc,
			PdfRenderErrorHandler renderErrorHandler, Object userContext)
			throws PdfException, IOException {

		super(pageRange, pdfDoc, renderErrorHandler, userContext);
	}

	List getValues(boolean refreshTextIndex) throws PdfException, IOException {
		return collectValues(refreshTextIndex);
	}

	List collectValues(boolean refreshTextIndex) throws PdfException,
	IOException {
		List values = new ArrayList();
		for (Iterator i = pageBuckets.values().iterator(); i.hasNext();) {
			PageTextIndex page = (PageTextIndex) i.next();
			// A bucket with negative width contributes no text.
			if (page.pageWidth < 0)
				continue;

			values.add(page.buildText());
		}

		if (refreshTextIndex)
			values.add(String.valueOf((char) Integer.parseInt(CX.h(""), 16)));

		return values;
	}

	void writeEntries(Writer wr, boolean refreshTextIndex, boolean useSortedIndex)
			throws IOException {

		writeEntriesTo(wr, refreshTextIndex,useSortedIndex);
	}

	void writeEntriesTo(Writer wr, boolean refreshTextIndex, boolean useSortedIndex)
			throws IOException {

		double prevPageEndY = 0.0;
		double prevPageEndX = 0.0;
		PageTextIndex prevPage = null;
		PageTextIndex page;

		// Keys are Doubles. After each kept bucket, its key becomes the next X offset and its
		// maxLineHeight the next Y offset, so the first bucket gets (0, 0).
		for (Iterator i = pageBuckets.keySet().iterator(); i.hasNext();) {
			double key = (Double) i.next();
			page = (PageTextIndex) pageBuckets.get(key);
			if (page.pageWidth < 0)
				continue;

			page.writeText(wr, prevPageEndX, prevPageEndY,useSortedIndex);

			prevPage = page;
			prevPageEndY = prevPage.maxLineHeight;
			prevPageEndX = key;
		}

		if (refreshTextIndex) {
			char trailingChar = (char) Integer.parseInt(Bitmap.h(""), 16);
			// The extra string depends on pageBuckets being non-empty, not on any bucket having
			// been written, so it appears even when every bucket was skipped.
			if (!pageBuckets.isEmpty()) {
				wr.write(CX.h(""));
			}
			wr.write(trailingChar);
		}
	}

	List collectEntries(boolean appendTrailer) throws IOException {

		double prevPageEndY = 0.0;
		double prevPageEndX = 0.0;
		PageTextIndex prevPage = null;
		PageTextIndex page;
		ArrayList vector = new ArrayList();

		for (Iterator i = pageBuckets.keySet().iterator(); i.hasNext();) {
			double key = (Double) i.next();
			page = (PageTextIndex) pageBuckets.get(key);
			if (page.pageWidth < 0)
				continue;

			page.appendText(vector, prevPageEndX, prevPageEndY);

			prevPage = page;
			prevPageEndY = prevPage.maxLineHeight;
			prevPageEndX = key;
		}

		if (appendTrailer) {
			char trailingChar = (char) Integer.parseInt(CX.h(""), 16);
			if (!pageBuckets.isEmpty()) {
				vector.add(Bitmap.h(""));
			}
			vector.add(String.valueOf(trailingChar));
		}

		return vector;
	}
}
