package com.brinemex.pdfone;

import java.io.DataOutputStream;
import java.io.IOException;

/**
 * The class that holds the PDF float data object.
 */
public class PdfFloat extends PdfObject implements PdfNumber {
	/* the float value */
	private float value;

    @Override
    public Object clone()
    {
        return (PdfFloat) super.clone();
    }

    public double getVal() {
        return value;
    }

	/**
	 * Creates this object from a <code>float</code>.
	 *
	 * @param f the value of this object
	 */
	public PdfFloat(float f)
	{
		this.value = f;
		this.objectType = 4;
	}
	
	public PdfFloat(double f) {
		this.value = (float) f;
		this.objectType = 4;
	}
	
	/**
	 * Returns <code>true</code> if the specified object is a
	 * <code>PdfFloat</code> with the same value.
	 * @param o the object to compare with this object
	 * @return <code>true</code> if the values are equal.
	 */
	public boolean equals(Object o) {
		if((o == null) || !(o instanceof PdfFloat)) return false;
		if(this.value == ((PdfFloat)o).value) {
			return true;
		}
		return false;
	}

	/**
	 * Gets the <code>float</code> value, assuming that this object
	 * represents one.
	 *
	 * @return a <code>float</code>
	 */
	public float getFloat()
	{
		return value;
	}

	/**
	 * Returns the number as it is written, preceded by a space.
	 */
	public String toString() {
		return ' ' + PdfWriter.formatFloat(value);
	}
	
	/**
	 * Writes this object in PDF format using the specified writer.
	 *
	 * @param writer the PDF writer
	 * 
	 * @return number of bytes written.
	 * @throws IOException Error while writing to PDF.
	 */
	@Override
	protected int write(PdfWriter writer) throws IOException {
		DataOutputStream ostr = writer.getDataOutputStream();
		String floatval = PdfWriter.formatFloat(value);
		// separate the number from the preceding token with a single space
		floatval = ' ' + floatval;
		ostr.writeBytes(floatval);
		return (floatval.length());
	}

	@Override
	public int getInt() {
		return (int)value;
	}

	@Override
	public long getLong() {
		return (long)value;
	}
}
