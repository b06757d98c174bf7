/*
 * Evaluates a single-input, exponent-based colour function that maps one value onto a set of
 * output components, and uses it to convert packed image samples. The constructor fills the
 * inherited domain and the optional range, plus n, C0 and C1, from entries of the given
 * dictionary. getAlternateColorValues does the per-sample math. getAltImageBytes runs it over
 * every sample of a byte buffer.
 */
package com.brinemex.pdfone;

import com.brinemex.pdfone.graphics.PdfBrush;

class DeviceNAlternateSpace extends Function {
    float[] C0, C1;
    PdfDict dict;
    int n;
   
    /**
     * Clamps the first input to domain[0]..domain[1], then computes C0[i] + x^n * (C1[i] - C0[i])
     * for each component. If range is set, each result is clamped to its pair
     * range[2i]..range[2i+1]. Example: C0={0}, C1={1}, n=2 and x=0.5 give 0.25. Only inputData[0]
     * is read, and C1 must be at least as long as C0.
     */
    public float[] getAlternateColorValues(float[] inputData){
        float[] outputData = new float[C0.length];
        float[] inputValues = new float[C0.length];
        float x = inputData[0];
        x = clampMax(clampMin(x, domain[0]), domain[1]);
        // n == 1 skips Math.pow, so x=0.5 gives 0.5 directly.
        if(n == 1){//optimization for n = 1
            for (int i = 0; i < C0.length; ++i) {
                    inputValues[i] = C0[i] + (x * (C1[i] - C0[i]));
                    if(range != null)
                        inputValues[i] = clampMax(clampMin(inputValues[i], range[i*2]), range[(i*2)+1]);
                    outputData[i] = inputValues[i];
            }                    
        }
        else
        for (int i = 0; i < C0.length; ++i) {
                inputValues[i] = C0[i] + (float) Math.pow(x, n) * (C1[i] - C0[i]);
                if (range != null)
                    inputValues[i] = clampMax(clampMin(inputValues[i], range[i * 2]), range[(i * 2) + 1]);                            
                outputData[i] = inputValues[i];
        }                
        return outputData;
    }    
    
    public DeviceNAlternateSpace(PdfDict dict) {
        super();
        this.dict = dict;
        PdfArray domain = (PdfArray) dict.map.get(new PdfName(PdfObject.decodeString("")));
        // The domain holds pairs, so its length divided by two is the number of inputs that
        // getAltImageBytes reads per sample.
        super.domain = new float[domain.getList().size()];
        for (int i = 0; i < domain.getList().size(); ++i) {
                super.domain[i] = ((PdfNumber)domain.getList().get(i)).getFloat();
        }        
        if(dict.map.containsKey(new PdfName(PdfBrush.decodeString("")))) {
            PdfArray range = (PdfArray) dict.map.get(new PdfName(PdfObject.decodeString("")));
            super.range = new float[range.getList().size()];
            for (int i = 0; i < range.getList().size(); ++i) {
                    super.range[i] = ((PdfNumber)range.getList().get(i)).getFloat();
            }
        }
        n = ((PdfNumber)dict.map.get(new PdfName(""))).getInt();        
        if(dict.map.containsKey(new PdfName(PdfBrush.decodeString("")))) {
            PdfArray c0 = (PdfArray) dict.map.get(new PdfName(PdfObject.decodeString("")));
            C0 = new float[c0.getList().size()];
            for (int i = 0; i < c0.getList().size(); ++i) {
                    C0[i] = ((PdfNumber)c0.getList().get(i)).getFloat();
            }
        } else {
            // When the entry is absent, C0 and C1 default to one component each, {0} and {1}, so
            // the function becomes x^n.
            C0 = new float[1];
            C0[0] = 0.0f;            
        }        
        if(dict.map.containsKey(new PdfName(PdfBrush.decodeString("")))) {
            PdfArray c1 = (PdfArray) dict.map.get(new PdfName(PdfObject.decodeString("")));
            C1 = new float[c1.getList().size()];
            for (int i = 0; i < c1.getList().size(); ++i) {
                    C1[i] = ((PdfNumber)c1.getList().get(i)).getFloat();
            }
        } else {
            C1 = new float[1];
            C1[0] = 1.0f;
        }
    }
    
    /**
     * Each loop reads domain.length/2 bytes and scales each by 1/256, so 255 becomes about 0.996.
     * It then writes C0.length output bytes, each scaled by 256. Example: with n=1, C0={0} and
     * C1={1}, the byte 128 gives 0.5, which is written back as 128. The result is sized for one
     * input byte per sample.
     */
    protected byte[] getAltImageBytes(byte[] inputData) {
        byte[] result = new byte[inputData.length * C0.length];
        int index1 = 0, index2 = 0;
        float[] input = new float[domain.length/2];
        float[] output = new float[C0.length];
        float[] outputValues;
        while (index1 < inputData.length) {
            for (int i = 0; i < input.length; i++) {
                input[i] = ((inputData[index1++] & 0xFF)/256f);
            }
            outputValues = getAlternateColorValues(input);
            for (int i = 0; i < outputValues.length; i++) {
                result[index2++] = (byte) (outputValues[i]*256);
            }
        }
        return result;
    }   
}
