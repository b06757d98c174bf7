/*
 * Represents a PDF boolean with shared TRUE and FALSE instances. Equality compares the wrapped
 * value, so `new PdfBoolean(true)` equals TRUE. `write` emits a leading space and then the
 * keyword.
 */
package com.brinemex.pdfone;

import java.io.DataOutputStream;
import java.io.IOException;

public class PdfBoolean extends PdfObject {
    public static final PdfBoolean TRUE = new PdfBoolean(true);
    public static final PdfBoolean FALSE = new PdfBoolean(false);
    private boolean value;

    public PdfBoolean(boolean b) {
        this.value = b;
        objectType = 2;
    }

    public Object clone() {
        return (PdfBoolean) super.clone();
    }

    public boolean getBooleanValue() {
        return this.value;
    }

    public boolean equals(Object objValue) {
        return (objValue == null || !(objValue instanceof PdfBoolean)) ? false : this.value == ((PdfBoolean) objValue).value;
    }

    /**
     * Returns 5 for true and 6 for false, counting the leading space.
     */
    protected int write(PdfWriter w) throws IOException {
        int nos = 1;
        DataOutputStream dos = w.getDataOutputStream();
        dos.writeByte(32);
        if (this.value) {
            dos.writeBytes("true");
            return nos + 4;
        }
        dos.writeBytes("false");
        return nos + 5;
    }
}
