/*
 * Undoes a PDF predictor on bytes pulled one at a time from a PdfLZWDecoder, and serves the result
 * byte by byte through readChar and lookChar. Whenever the current row is used up, readNextLine
 * fills buffer with the next decoded row. For predictor values of 10 and up, a filter-type byte
 * comes before each row and selects a PNG filter; predictor 2 applies the TIFF horizontal
 * difference after a plain copy. The first bytesPerPixel slots of buffer are never written, so the
 * first pixel of a row sees zero as its left neighbour, and each row is decoded in place over the
 * previous one, which supplies the byte above.
 */
package com.brinemex.pdfone.filters;


class PredictorDecoder
{
	private static int EOF = -1;
	int predictor;
	
	int bitsPerComponent;
	int colors;

        /**
	 * Number of samples per row.
	 */
	int columns;
	
	/**
	 * Number of bytes per pixel, rounded up.
	 */
	int bytesPerPixel;
	int samplesPerRow;
	int rowLength;
	int bufferPos;
	int[] buffer;
	PdfLZWDecoder decoder;
	
	public boolean readNextLine() {
		// prior works as a shift register over the previous row: after the shift in the pixel
		// loop, prior[k] holds the old value of buffer[pixel - k], so prior[bytesPerPixel] is the
		// upper-left byte that the Paeth filter needs.
		int[] prior = new int[Math.max(64, Math.max(bytesPerPixel, colors) + 1)];
		byte color = 0;
		int upper = 0;
		int lower = 0;
		int offset = 0;
		int pixels;
		if( decoder == null ) {
			System.out.println(Bitmap.h(""));
		}
		pixels = 0;
		// lower ends up as the filter to apply: below 10 it is the predictor itself, which falls
		// to the default plain copy, otherwise it is the row's type byte plus 10, so a type byte
		// of 4 selects case 14.
		lower = predictor;
		// from 10 on (the PNG predictors) the filter type of each row is read from the stream
		if(lower >= 10)
		{
			if((upper = decoder.readRawChar()) == EOF)
				return false;
			lower = upper + 10;
		}
		offset = 0;
		// Zeroing the register makes the upper-left neighbour of the first pixel zero.
		for(; offset < bytesPerPixel + 1; prior[offset++] = 0);
		for(int pixel = bytesPerPixel; pixel < rowLength; pixel++)
		{
			for(color = 0; color < bytesPerPixel; prior[bytesPerPixel - color++] = prior[bytesPerPixel - color]);
			prior[0] = buffer[pixel];
			// If the data ends after the first byte of a row, the bytes decoded so far are kept
			// and the row still counts as read.
			if((upper = decoder.readRawChar()) == EOF && pixel > bytesPerPixel)
				break;
			// the data ends where a row would start
			if(upper == EOF)
				return false;
			// Cases 10 to 14 are the PNG None, Sub, Up, Average and Paeth filters; until it is
			// overwritten here, buffer[pixel] still holds the byte from the row above.
			switch(lower)
			{
			case 10: // '\n'
			default:
				buffer[pixel] = upper;
				break;

			case 11: // '\013'
				buffer[pixel] = buffer[pixel - bytesPerPixel] + upper;
				break;

			case 12: // '\f'
				buffer[pixel] = buffer[pixel] + upper;
				break;

			case 13: // '\r'
				// Addition binds tighter than the shift, so this is the mean of left and up, e.g.
				// (10 + 21) >> 1 = 15, plus the byte read.
				buffer[pixel] = (buffer[pixel - bytesPerPixel] + buffer[pixel] >> 1) + upper;
				break;

			case 14:
				int left = buffer[pixel - bytesPerPixel];
				int up = buffer[pixel];
				int upperLeft = prior[bytesPerPixel];
				// The neighbour nearest to left + up - upperLeft wins, with ties going first to
				// left and then to up; for left 50, up 60 and upper-left 40 the estimate is 70,
				// and up, at distance 10, is chosen.
				int estimate = left + up - upperLeft;
				int distLeft = estimate - left;
				if(distLeft < 0)
					distLeft = -distLeft;
				int distUp = estimate - up;
				if(distUp < 0)
					distUp = -distUp;
				int distUpperLeft = estimate - upperLeft;
				if(distUpperLeft < 0)
					distUpperLeft = -distUpperLeft;
				if(distLeft <= distUp && distLeft <= distUpperLeft)
					buffer[pixel] = left + upper;
				else
				if(distUp <= distUpperLeft)
					buffer[pixel] = up + upper;
				else
					buffer[pixel] = upperLeft + upper;
				break;
			}
			// PNG sums are kept modulo 256.
			if(lower >= 10)
				buffer[pixel] &= 0xFF;
		}

		// TIFF predictor
		if(predictor == 2)
			if(bitsPerComponent == 1)
			{
				long bits = buffer[bytesPerPixel - 1];
				offset = bytesPerPixel;
				for(pixels = offset; pixels < rowLength; pixels = offset)
				{
					bits = bits << 8 | buffer[offset];
					buffer[offset] = (int)(buffer[offset] ^ bits >> colors);
					offset += 8;
				}

			} else
			if(bitsPerComponent == 8)
			{
				offset = bytesPerPixel;
				for(pixels = offset; pixels < rowLength; pixels++)
				{
					// Each byte adds the already decoded byte colors positions earlier, modulo
					// 256.
					buffer[offset] = (buffer[offset] + buffer[offset - colors]) & 0xFF;
					offset++;
				}

			} else
			{
				for(int index = 0; index < colors + 1;)
				{
					prior[index++] = 0;
				}

				// For other bit depths each component is unpacked from inBuf, added to its running
				// sum in prior and masked to bitsPerComponent bits, then repacked into r; with 4
				// bits the mask is 15, so a running 12 plus a delta of 7 gives 3.
				long mask = (1 << bitsPerComponent) - 1;
				long inBuf = 0L;
				long r = 0L;
				int inBits = 0;
				int outBits = 0;
				int inPos = bytesPerPixel;
				int outPos = bytesPerPixel;
				for(pixels = 0; pixels < columns; pixels++)
				{
					for(int component = 0; component < colors; component++)
					{
						if(inBits < bitsPerComponent) 
						{
							inBuf = inBuf << 8 | buffer[inPos++] & 0xff;
							inBits += 8;
						}
						prior[component] = (int)(prior[component] + (inBuf >> inBits - bitsPerComponent) & mask);
						inBits -= bitsPerComponent;
						r = r << bitsPerComponent | prior[component];
						outBits += bitsPerComponent;
						if(outBits >= 8)
						{
							buffer[outPos++] = (int) (r >> outBits - 8);
							outBits -= 8;
						}
					}

				}

				if(outBits > 0)
					buffer[outPos] = (int) ((r << 8 - outBits) + (inBuf & (1 << 8 - outBits) - 1));
			}
		// Points one before the first data byte, so the next readChar returns
		// buffer[bytesPerPixel].
		bufferPos = bytesPerPixel - 1;
		return true;
	}

	public int lookChar()
	{
		// Peeks without advancing; a new row is read only once the current one is exhausted.
		if(bufferPos < rowLength - 1 || readNextLine())
			return buffer[bufferPos + 1];
		else
			return EOF;
	}

	public int readChar()
	{
		if(bufferPos < rowLength - 1 || readNextLine())
		{
			return buffer[++bufferPos];
		}
		else {
			return EOF;
		}
	}

	/**
	 * 创建PredictorDecoder对象
	 * @param _decoder 提供原始数据的解码器
	 * @param _predictor 预测器值
	 * @param _colors 颜色分量
	 * @param _columns 每行的采样数
	 * @param _bitPerComp 每个分量的位数
	 */
	public PredictorDecoder(PdfLZWDecoder _decoder, int _predictor, int _colors, int _columns, int _bitPerComp)
	{
		decoder = _decoder;
		predictor = _predictor;
		columns = _columns;
		colors = _colors;
		bitsPerComponent = _bitPerComp;
		if( _columns <= 0 || _colors <= 0 || _bitPerComp <=0  ) {
			System.out.println(CX.h(""));
		}
		samplesPerRow = _columns * _colors;
		// Both sizes round up to whole bytes: 3 colors of 8 bits give 3 bytes per pixel, 5 such
		// columns give 15 row bytes, and with the 3 leading slots rowLength is 18.
		bytesPerPixel = (_colors * _bitPerComp + 7) >> 3;
		rowLength = (samplesPerRow * _bitPerComp + 7) >> 3;
		rowLength += bytesPerPixel;
		if( rowLength <= 0 ) {
			System.out.println(Bitmap.h(""));
		} else {
			try {
				buffer = new int[rowLength];
			}catch(OutOfMemoryError oe){
				oe.printStackTrace();
			}
		}
		// Starting past the end makes the first read load a row.
		bufferPos = rowLength;
	}
}
