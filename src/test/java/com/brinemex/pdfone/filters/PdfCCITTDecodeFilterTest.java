/*
 * Draws a 1901x48 black-and-white test image and encodes it with the JDK TIFF writer as Group 4,
 * Group 3 one- and two-dimensional, and byte-aligned Modified Huffman. encode pulls the single
 * strip's bytes out of the written TIFF, and those bytes go to PdfCCITTDecodeFilter with the
 * matching k, alignment and polarity settings. assertDecodes reads the decoder output one byte at
 * a time, each row padded to whole bytes, compares every bit with the source pixel, and then
 * requires end of data.
 */
package com.brinemex.pdfone.filters;

import static org.junit.Assert.assertEquals;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.ImageTypeSpecifier;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.plugins.tiff.BaselineTIFFTagSet;
import javax.imageio.plugins.tiff.TIFFDirectory;
import javax.imageio.plugins.tiff.TIFFField;
import javax.imageio.plugins.tiff.TIFFTag;
import javax.imageio.stream.ImageOutputStream;

import org.junit.Test;

/**
 * Decodes fax images that the JDK's TIFF writer encoded, pixel by pixel.
 */
public class PdfCCITTDecodeFilterTest
{
	/* Wider than 1792 so that the full-width bar and blank rows need the extended make-up codes. */
	private static final int WIDTH = 1901, HEIGHT = 48;

	private static BufferedImage image()
	{
		BufferedImage img = new BufferedImage(WIDTH, HEIGHT, BufferedImage.TYPE_BYTE_BINARY);
		Graphics2D g = img.createGraphics();
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, WIDTH, HEIGHT);
		g.setColor(Color.BLACK);
		g.setStroke(new BasicStroke(3));
		// The ovals vary in size and height so that rows have many short runs of both colours.
		for (int i = 0; i < 60; i++)
			g.drawOval(4 + 23 * i, 2 + i % 5, 8 + i % 17, 30 - i % 11);
		for (int x = 0; x < 200; x += 4 + x % 3)
			g.drawLine(1400 + x, 0, 1440 + x + x % 7, 36);
		// Rows 38 to 41 are a single black run 1901 pixels long.
		g.fillRect(0, 38, WIDTH, 4);
		g.fillPolygon(new int[] { 1650, 1850, 1750 }, new int[] { 2, 2, 36 }, 3);
		// A 3-pixel black column on the right edge makes every row end in black.
		g.fillRect(WIDTH - 3, 0, 3, HEIGHT);
		// a white pixel coded VL3 against a black change beyond a narrow white gap of the line above
		g.fillRect(100, 44, 12, 1);
		g.fillRect(114, 44, 6, 1);
		g.fillRect(100, 45, 10, 1);
		g.fillRect(111, 45, 9, 1);
		g.dispose();
		return img;
	}

	/* Encodes the image as a one-strip TIFF and returns the strip's bytes. */
	private static byte[] encode(BufferedImage img, String compression, int t4Options) throws Exception
	{
		ImageWriter writer = ImageIO.getImageWritersByFormatName("tiff").next();
		ImageWriteParam param = writer.getDefaultWriteParam();
		param.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
		param.setCompressionType(compression);
		// Starts from the writer's default metadata for this image and compression.
		TIFFDirectory dir = TIFFDirectory.createFromMetadata(
			writer.getDefaultImageMetadata(new ImageTypeSpecifier(img), param));
		BaselineTIFFTagSet tags = BaselineTIFFTagSet.getInstance();
		// Setting rows per strip to the full height keeps the image in one strip, as the offset
		// check below requires.
		dir.addTIFFField(new TIFFField(tags.getTag(BaselineTIFFTagSet.TAG_ROWS_PER_STRIP), TIFFTag.TIFF_LONG, 1, new long[] { HEIGHT }));
		// A negative t4Options leaves the T4Options tag out.
		if (t4Options >= 0)
			dir.addTIFFField(new TIFFField(tags.getTag(BaselineTIFFTagSet.TAG_T4_OPTIONS), TIFFTag.TIFF_LONG, 1, new long[] { t4Options }));
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ImageOutputStream out = ImageIO.createImageOutputStream(bytes);
		writer.setOutput(out);
		writer.write(null, new IIOImage(img, null, dir.getAsMetadata()), param);
		out.close();
		byte[] tiff = bytes.toByteArray();

		ImageReader reader = ImageIO.getImageReadersByFormatName("tiff").next();
		reader.setInput(ImageIO.createImageInputStream(new ByteArrayInputStream(tiff)));
		// The file is read back to find where the writer put the strip and how long it is.
		IIOMetadata meta = reader.getImageMetadata(0);
		TIFFDirectory written = TIFFDirectory.createFromMetadata(meta);
		TIFFField offsets = written.getTIFFField(BaselineTIFFTagSet.TAG_STRIP_OFFSETS);
		assertEquals(1, offsets.getCount());
		if (t4Options >= 0)
			assertEquals(t4Options, written.getTIFFField(BaselineTIFFTagSet.TAG_T4_OPTIONS).getAsLong(0));
		int offset = offsets.getAsInt(0);
		int length = written.getTIFFField(BaselineTIFFTagSet.TAG_STRIP_BYTE_COUNTS).getAsInt(0);
		byte[] strip = new byte[length];
		System.arraycopy(tiff, offset, strip, 0, length);
		return strip;
	}

	private static void assertDecodes(BufferedImage img, byte[] strip, int k, boolean byteAlign, int rows, boolean blackIs1)
	{
		PdfCCITTDecodeFilter decoder = new PdfCCITTDecodeFilter(ByteBuffer.wrap(strip), k, false, byteAlign, WIDTH, rows, true, blackIs1);
		for (int y = 0; y < HEIGHT; y++)
		{
			int data = 0;
			// Each row is 1904 bits (238 bytes), and the 3 padding bits past column 1900 are read
			// but not checked.
			for (int x = 0; x < (WIDTH + 7) / 8 * 8; x++)
			{
				if ((x & 7) == 0)
					data = decoder.getChar();
				if (x >= WIDTH)
					continue;
				boolean black = (img.getRGB(x, y) & 0xFFFFFF) == 0;
				// Bits are taken most significant first: column 0 of each byte is bit 7.
				int bit = (data >> (7 - (x & 7))) & 1;
				// With blackIs1 false a black pixel must decode as 0, with true as 1.
				assertEquals("pixel " + x + "," + y, black == blackIs1 ? 1 : 0, bit);
			}
		}
		// After the last row the decoder must report end of data.
		assertEquals(-1, decoder.getChar());
	}

	@Test
	public void decodesGroup4() throws Exception
	{
		BufferedImage img = image();
		// k = -1 selects pure two-dimensional Group 4 coding.
		assertDecodes(img, encode(img, "CCITT T.6", -1), -1, false, HEIGHT, false);
	}

	@Test
	public void decodesGroup3OneDimensional() throws Exception
	{
		BufferedImage img = image();
		// T4Options 0 gives one-dimensional lines, matched by k = 0.
		assertDecodes(img, encode(img, "CCITT T.4", 0), 0, false, HEIGHT, false);
	}

	/* Two-dimensional lines, fill bits before each EOL so that it ends on a byte boundary;
	   more rows asked for than there are, so the RTC must end the image. */
	@Test
	public void decodesGroup3TwoDimensionalEolAligned() throws Exception
	{
		BufferedImage img = image();
		// Options 5 sets the two-dimensional and fill-bit flags, matched by k = 1 and byteAlign
		// true; asking for 49 rows makes the end-of-data sequence stop decoding after 48.
		assertDecodes(img, encode(img, "CCITT T.4", 5), 1, true, HEIGHT + 1, false);
	}

	/* Modified Huffman without EOLs, every row starting on a byte boundary. */
	@Test
	public void decodesByteAlignedRowsBlackIs1() throws Exception
	{
		BufferedImage img = image();
		// Byte-aligned RLE rows are decoded with k = 0 and byteAlign true, and blackIs1 true flips
		// the expected bits.
		assertDecodes(img, encode(img, "CCITT RLE", -1), 0, true, HEIGHT, true);
	}
}
