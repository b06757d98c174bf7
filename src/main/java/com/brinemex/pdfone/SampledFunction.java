/*
 * Evaluates a sampled function. The constructor reads domain, range, size, bit depth, order and
 * optional decode and encode arrays from a stream's dictionary, then unpacks the stream bytes into
 * samples scaled to 0..1. getAlternateColorValues maps each input to a sample position with
 * decodeSample, and interpolate blends the neighbouring samples, rescales them and clamps the
 * result. getAltImageBytes runs this over every pixel of an image buffer.
 */
package com.brinemex.pdfone;

import com.brinemex.pdfone.fdf.FdfParser;
import com.brinemex.pdfone.filters.PdfFilter;
import com.brinemex.pdfone.graphics.PdfBrush;

import java.nio.ByteBuffer;
import java.util.List;

class SampledFunction extends Function{

	int bitsPerSample;
	int order;
	float decode[];
	float encode[];
	float samples[];
	int size[];

	public SampledFunction (PdfStream pdfFunction){
	   PdfArray pdfArray = (PdfArray)((PdfStream)pdfFunction).streamDict.dictMap.get(new PdfName(PdfBrush.decodeString(""))); // domain
	   domain = new float[pdfArray.getList().size()];
       for(int i=0; i < pdfArray.getList().size();++i){
		   domain[i] = ((PdfNumber)pdfArray.getList().get(i)).getFloat();
	   }
       PdfArray range =null;
	   if (pdfFunction.streamDict.dictMap.containsKey(new PdfName(FdfParser.decodeString("")))) {
		   range = (PdfArray)((PdfStream)pdfFunction).streamDict.dictMap.get(new PdfName(PdfBrush.decodeString("")));
		   this.range =  new float[range.getList().size()];
	   }
	   PdfArray rangeArr = range;
	   for(int i=0; i < rangeArr.getList().size();++i){
		   this.range[i] = ((PdfNumber)rangeArr.getList().get(i)).getFloat();
	   }

	   pdfArray = (PdfArray)((PdfStream)pdfFunction).streamDict.dictMap.get(new PdfName(""));
	   size = new int[pdfArray.getList().size()];
	   PdfArray sizeArr = pdfArray;
	   for(int i=0; i < sizeArr.getList().size();++i ){
		   size[i] = ((PdfNumber)sizeArr.getList().get(i)).getInt();
	   }
	   PdfInteger pdfInteger = (PdfInteger)pdfFunction.streamDict.dictMap.get(new PdfName(FdfParser.decodeString("")));
	   bitsPerSample = pdfInteger.getInt();

       if(pdfFunction.streamDict.dictMap.containsKey(new PdfName(PdfBrush.decodeString("")))){
		   pdfInteger = (PdfInteger)pdfFunction.streamDict.dictMap.get(new PdfName(FdfParser.decodeString("")));
	       order = pdfInteger.getInt();
       }
       else
		   order = 1;

	   if(pdfFunction.streamDict.dictMap.containsKey(new PdfName(PdfBrush.decodeString(""))))
	   {
            pdfArray = (PdfArray)((PdfStream)pdfFunction).streamDict.dictMap.get(new PdfName(FdfParser.decodeString("")));
		    decode  =  new float[pdfArray.getList().size()];
			PdfArray decodeArr = pdfArray;
            for(int i=0; i < decodeArr.getList().size();++i){
	              decode[i] = ((PdfNumber)decodeArr.getList().get(i)).getFloat();
	        }
	   }
	   else{
            // Without a decode array each input gets the pair 0, size-1; for size [4, 2] decode
            // becomes [0, 3, 0, 1].
            decode  =  new float[size.length*2];
			int nSample=0;
            for(int i=0; i < decode.length;++i){
                   if (i % 2 == 0)
					   decode[i] = 0;
                   else
					   decode[i] = size[nSample++]-1;
	        }
	   }


        if(pdfFunction.streamDict.dictMap.containsKey(new PdfName(PdfBrush.decodeString("")))){
            pdfArray = (PdfArray)((PdfStream)pdfFunction).streamDict.dictMap.get(new PdfName(FdfParser.decodeString("")));
		    encode  =  new float[pdfArray.getList().size()];
			PdfArray encodeArr = pdfArray;
            for(int i=0; i < encodeArr.getList().size();++i){
	              encode[i] = ((PdfNumber)encodeArr.getList().get(i)).getFloat();
	        }
	    }
	   else{
            // Without an encode array the range values serve as encode.
            encode  =  new float[this.range.length];
            encode  =  this.range;
	   }

       if(pdfFunction.streamDict.dictMap.containsKey(new PdfName(""))){
		    try {
			   PdfFilter.decompress((PdfStream)pdfFunction);
		    }
		   catch(Exception e){
			   // the samples are read from the stream as it is
		   }
	   }

       ByteBuffer buffer = ((PdfStream)pdfFunction).getBuffer();
	   // Samples are packed big-endian at bitsPerSample bits each, and the count is the number of
	   // whole samples the buffer's limit holds: 10 bytes at 4 bits give 20.
	   samples = new float[buffer.limit() * 8 / bitsPerSample];
	   buffer.position(0);
	   long bits = 0;
	   // nBits counts the unread bits held in bits. Bytes are shifted in until one sample fits,
	   // the sample is cut from the top of them and divided by 2^bits-1. With 4 bits and byte
	   // 0xA3, the first pass reads the byte and yields 10/15; the second reads nothing and yields
	   // 3/15.
	   for (int i=0, nBits = 0; i < samples.length;i++){
		  for (; nBits < bitsPerSample; nBits += 8)
			  bits = bits << 8 | (buffer.get() & 0xFF);
		  nBits -= bitsPerSample;
		  samples[i] = (bits >> nBits & (1L << bitsPerSample) - 1) / (float)((1L << bitsPerSample) - 1);
		   }
	}

	/**
	 * Outputs of one sample position sit together, so position p, output c is at p*range+c. x=1.25
	 * with three outputs and c=0 blends 0.75*samples[3] with 0.25*samples[6]; a whole x uses one
	 * sample. The encode and range pairs are chosen by the domain argument.
	 */
	private float interpolate(float x, int domain, int range, int rangeCount ){
       int min = (int)x;
	   if(x-(int)x >0)
           min = (int)x+1;
	   float max = 1-(min-x);
	   int ptr1 = (int)x*range+rangeCount;
	   int ptr2 = (int)min*range+rangeCount;
	   x = (min-x) * samples[ptr1] + max * samples[ptr2];
       x = linearInterpolate(x,0.0f,1.0f,encode[2*domain],encode[2*domain+1]);
	   return   min(max(x,this.range[domain*2]),this.range[domain*2+1]);
	}
	protected byte[] getAltImageBytes(byte[] buffer)
	{
		float inputValues[] = new float[domain.length/2];
		float outputValues[] = new float[range.length/2];
		int temp = 0;
		// One byte per input component in and one per output out: one input and three outputs turn
		// 10 bytes into 30.
		byte imageData[] = new byte[buffer.length/inputValues.length*outputValues.length];
		for(int i=0; i <buffer.length; ){
           for(int j=0; j < inputValues.length; j++,i++){
			   inputValues[j] = (buffer[i]&0xFF)/255f;
		   }
		   float altColorValues[] = getAlternateColorValues(inputValues);
		   for(int j=0; j < altColorValues.length; j++){
			  imageData[temp++] =  (byte)(altColorValues[j]*255);
			}

		 }
		return imageData;
	}
	protected float[] getAlternateColorValues(float input[]){
		float output[] = new float[this.range.length/2];
		int domain = this.domain.length/2;
		int range = this.range.length/2;
		// With fewer outputs than inputs, the inputs are taken in reverse order.
		if(range < domain){
           float reverseEntries[] = new float[input.length];
		   for(int i=0 ; i < reverseEntries.length;++i)
			   reverseEntries[reverseEntries.length-i-1] = input[i];
		   input = reverseEntries;
		}
		float preAltColorSpaceValues[] = new float[domain*2];
        for(int i=0; i < domain; i++){
        	preAltColorSpaceValues[i*2] = decodeSample(input[i], i);
            if( range == domain){
                output[i] = interpolate(preAltColorSpaceValues[i*2],i,range,0);
            }
			else if(domain < range){
                for(int j=0; j < range;++j){
				     output[j] = interpolate(preAltColorSpaceValues[i*2],j,range,j);
			   }
			}
			else if(range < domain){
                for(int j=0; j < range; j++){
				     output[j] = interpolate(preAltColorSpaceValues[i*2],j,range,j);
			   }
			}
		}
		return output;
	}

	private float decodeSample (float x, int domainNumber){
       // The clamp to 0..size-1 keeps the result a valid sample position for interpolate.
       x = min(max(x, domain[domainNumber*2]), domain[domainNumber*2+1]);
       x = linearInterpolate(x, domain[domainNumber*2], domain[domainNumber*2+1], decode[domainNumber*2], decode[domainNumber*2+1]);
	   return min(max(x, 0.0f),size[domainNumber]-1);
	}

}
