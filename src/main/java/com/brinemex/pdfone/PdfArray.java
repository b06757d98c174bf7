/*
 * Holds a PDF array as an `ArrayList` of `PdfObject` items. The constructors wrap primitive arrays
 * as `PdfInteger` or `PdfFloat` items; a null primitive array leaves `items` null and `objectType`
 * unset. `write` emits '[' then each item's own output then ']'. `toColor` turns a numeric array
 * of length 1, 3 or 4 into an AWT `Color`.
 */
package com.brinemex.pdfone;

import java.awt.Color;
import java.awt.color.ColorSpace;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class PdfArray extends PdfObject {
    private ArrayList items;

    public PdfArray(int[] a) {
        if (a != null) {
            items = new ArrayList();
            int i = 0;
            while (i < a.length) {
                items.add(new PdfInteger(a[i]));
                i++;
            }
            objectType = 1;
        }
    }

    public PdfArray(float[] a) {
        if (a != null) {
            items = new ArrayList();
            int i = 0;
            while (i < a.length) {
                items.add(new PdfFloat(a[i]));
                i++;
            }
            objectType = 1;
        }
    }

    /**
     * Doubles are narrowed to float, so values keep only float precision.
     */
    public PdfArray(double[] a) {
        if (a != null) {
            items = new ArrayList();
            int i = 0;
            while (i < a.length) {
                items.add(new PdfFloat((float) a[i]));
                i++;
            }
            objectType = 1;
        }
    }

    /**
     * An `ArrayList` argument is kept as-is and shared, so the caller's later changes show here;
     * other lists are copied.
     */
    public PdfArray(List p) {
        if (p instanceof ArrayList) {
            items = (ArrayList) p;
        } else {
            items = new ArrayList(p);
        }
        objectType = 1;
    }

    /**
     * Clones each item, so the copy shares no elements with the original; each item must be a
     * `PdfObject`.
     */
    public Object clone() {
        PdfArray arr = (PdfArray) super.clone();
        Object obj = new ArrayList();
        if (items != null) {
            Iterator it2 = items.iterator();
            while (it2.hasNext()) {
                ((ArrayList) obj).add(((PdfObject) it2.next()).clone());
            }
        }
        arr.items = (ArrayList) obj;
        return arr;
    }

    /**
     * Equal when both item lists are equal element by element, which relies on each item's own
     * `equals`.
     */
    public boolean equals(Object objValue) {
        if (objValue == null || !(objValue instanceof PdfArray)) {
            return false;
        }
        return items.equals(((PdfArray) objValue).items);
    }

    /**
     * Returns the bytes written: 2 for the brackets plus each item's count, so an empty array
     * reports 2.
     */
    protected int write(PdfWriter w) throws IOException {
        DataOutputStream dos = w.getDataOutputStream();
        int nos = 2;
        dos.write(91);
        Iterator it2 = items.iterator();
        while (it2.hasNext()) {
            nos += ((PdfObject) it2.next()).write(w);
        }
        dos.write(93);
        return nos;
    }

    public List getList() {
        return this.items;
    }

    /**
     * One value gives a grey colour (CS_GRAY), three give sRGB, and four are read as CMYK and
     * converted. For example, C 0, M 0.5, Y 1, K 0.2 gives temp 0.8 and RGB (0.8, 0.4, 0). Any
     * other length returns null. Every item must be a `PdfNumber`.
     */
    static Color toColor(PdfArray arrayObj) {
        Color color = null;
        List lst = arrayObj.getList();
        float[] opr = new float[lst.size()];
        int i = 0;
        int j = 0;
        while (i < lst.size()) {
            int i2 = i;
            i++;
            int j2 = j;
            j = j2 + 1;
            opr[i2] = ((PdfNumber) lst.get(j2)).getFloat();
        }
        switch (opr.length) {
            case 1:
                color = new Color(ColorSpace.getInstance(1003), opr, 1.0f);
                break;
            case 3:
                color = new Color(ColorSpace.getInstance(1000), opr, 1.0f);
                break;
            case 4:
                // CMYK to RGB
                float temp = 1.0f - opr[3];
                float[] rgb = new float[]{temp * (1.0f - opr[0]), temp * (1.0f - opr[1]), temp * (1.0f - opr[2])};
                color = new Color(ColorSpace.getInstance(1000), rgb, 1.0f);
                break;
        }
        return color;
    }
}
