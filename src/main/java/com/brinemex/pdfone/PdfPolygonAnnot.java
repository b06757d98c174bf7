package com.brinemex.pdfone;

import java.awt.Color;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Represents a Polygon annotation.
 */
public class PdfPolygonAnnot extends PdfPolylineAnnot {

    /**
     * Defaults are false and 0 until set by a setter, a constructor or applyAnnotPropertiesFrom.
     */
    private boolean cloudy;
    private int cloudIntensity;
    
	/**
	 * Creates a <code>PdfPolygonAnnot</code> instance.
	 */
	public PdfPolygonAnnot(PdfRect r, String subject, String contents, String title) throws IOException, PdfException {
		super(r, subject, contents, title);
		// This is assigned after the superclass constructor so that this type code is the one that
		// remains.
		annotType = 64;
	}

    /**
     * Sets the cloudIntensity property. Values outside 0 to 2 are ignored.
     * @param cloudIntensity Can have value 0, 1 or 2.
     */
	public synchronized void setCloudIntensity(int cloudIntensity) {
		// Out-of-range values are dropped silently and the previous intensity is kept. For
		// example, 3 leaves an intensity of 1 unchanged.
		if (cloudIntensity >= 0 && cloudIntensity <= 2) {
			this.cloudIntensity = cloudIntensity;
		}
	}
	
	/**
	 * Creates a <code>PdfPolygonAnnot</code> instance.
	 */
	public PdfPolygonAnnot(PdfRect r, int flags) throws IOException, PdfException {
		super(r, flags);
		annotType = 64;
	}

	/**
	 * Creates a <code>PdfPolygonAnnot</code> instance.
	 */
	public PdfPolygonAnnot(double vertices[], Color c) throws IOException, PdfException {
		super(vertices, c);
		annotType = 64;
	}

    /**
     * Returns cloudIntensity property of the polygon annotation.
     * @return Can be 0, 1 or 2.
     */
	public synchronized int getCloudIntensity() {
		return cloudIntensity;
	}

	/**
	 * Creates a <code>PdfPolygonAnnot</code> instance.
	 */
	public PdfPolygonAnnot(double vertices[], int flags, Color c) throws IOException, PdfException {
		super(vertices, flags, c);
		annotType = 64;
	}

	public Object clone() {		
		return (PdfPolygonAnnot)super.clone();
	}
	
	/**
	 * Creates a <code>PdfPolygonAnnot</code> instance.
	 */
	public PdfPolygonAnnot(PdfRect r, int flags, Color c) throws IOException, PdfException {
		super(r, flags, c);
		annotType = 64;
	}

	/**
	 * Creates a <code>PdfPolygonAnnot</code> instance.
	 */
	public PdfPolygonAnnot(PdfRect r, Color c) throws IOException, PdfException {
		super(r, c);
		annotType = 64;
	}

    /**
     * Sets the cloudy property of polygon annotation. Defaults to false.
     * @param cloudy true if a cloud border effect should be applied to the polygon.
     */
	public synchronized void setCloudy(boolean cloudy) {
		this.cloudy = cloudy;
	}

	/**
	 * Creates a <code>PdfPolygonAnnot</code> instance.
	 */
	public PdfPolygonAnnot(double vertices[], String subject, String contents, String title, int flags) throws IOException, PdfException {
		super(vertices, subject, contents, title, flags);
		annotType = 64;
	}

	/**
	 * Creates a <code>PdfPolygonAnnot</code> instance.
	 */
	public PdfPolygonAnnot(PdfRect r, String subject, String contents, String title, int flags)	throws IOException, PdfException {
		super(r, subject, contents, title, flags);
		annotType = 64;
	}

	/**
	 * Creates a <code>PdfPolygonAnnot</code> instance.
	 */
	public PdfPolygonAnnot(double vertices[], String subject, String contents, String title, int flags, Color c) throws IOException, PdfException {
		super(vertices, subject, contents, title, flags, c);
		annotType = 64;
	}

	/**
	 * Creates a <code>PdfPolygonAnnot</code> instance.
	 */
	public PdfPolygonAnnot(double vertices[],String subject, String contents, String title) throws IOException, PdfException {
		super(vertices, subject, contents, title);
		annotType = 64;
	}

	/**
	 * The superclass must encode first so that annotDict holds the shared entries before the
	 * Polygon-specific ones are changed.
	 */
	protected PdfAnnot encode(PageGeometry geometry) throws PdfException {
		super.encode(geometry);
		HashMap dictMap = (HashMap)annotDict.getMap();
		// This is set after super.encode so it replaces any Subtype the superclass put in the map.
		dictMap.put(new PdfName("Subtype"), new PdfName("Polygon"));
		
		HashMap borderEffectMap = new HashMap();
		// A BE entry is added only when cloudy. The intensity is written only together with style
		// C.
		if (isCloudy()) {
			borderEffectMap.put(new PdfName("S"), new PdfName("C"));
			borderEffectMap.put(new PdfName("I"), new PdfInteger(getCloudIntensity()));
			dictMap.put(new PdfName("BE"), new PdfDict(borderEffectMap));			
		}
		// Removes any LE entry left after the superclass encoding, so a Polygon dictionary never
		// carries one.
		dictMap.remove(new PdfName("LE"));
		return this;
	}

	/**
	 * Creates a <code>PdfPolygonAnnot</code> instance.
	 */
	public PdfPolygonAnnot(double vertices[], int flags) throws IOException, PdfException {
		super(vertices, flags);
		annotType = 64;
	}

    /**
     * Returns cloudy property of the polygon annotation.
     * @return true if a cloud border effect should be applied to the polygon.
     */
	public synchronized boolean isCloudy() {
		return cloudy;
	}

    /**
     * Creates a <code>PdfPolygonAnnot</code> instance.
     * @param vertices vertices of the annotation
     * @param subject subject of the annotation (markup annotation property)
     * @param contents contents of the annotation
     * @param title title of the annotation (markup annotation property)
     * @param flags annotation flags
     * @param c colour for the annotation
     * @param isCloudy isCloudy border effect
     * @param cloudIntensity cloudIntensity of the border effect
     */
	public PdfPolygonAnnot(double vertices[], String subject, String contents, String title, int flags, Color c, boolean isCloudy, int cloudIntensity) throws IOException, PdfException {
		super(vertices, subject, contents, title, flags, c);
		// When isCloudy is false the cloudIntensity argument is ignored and the intensity stays 0.
		if (isCloudy) {	
			cloudy = isCloudy;
			this.cloudIntensity = cloudIntensity;
		}
		annotType = 64;
	}

    /**
     * Creates a <code>PdfPolygonAnnot</code> instance.
     * @param r rectangle of the annotation
     * @param subject subject of the annotation (markup annotation property)
     * @param contents contents of the annotation
     * @param title title of the annotation (markup annotation property)
     * @param flags annotation flags
     * @param c colour for the annotation
     * @param isCloudy isCloudy border effect
     * @param cloudIntensity cloudIntensity of the border effect
     */
	public PdfPolygonAnnot(PdfRect r, String subject, String contents, String title, int flags, Color c, boolean isCloudy, int cloudIntensity) throws IOException, PdfException {
		super(r, subject, contents, title, flags, c);
		if (isCloudy) {	
			cloudy = isCloudy;
			this.cloudIntensity = cloudIntensity;
		}
		annotType = 64;
	}

	/**
	 * Creates a <code>PdfPolygonAnnot</code> instance.
	 */
	public PdfPolygonAnnot(double vertices[], String subject, String contents, String title, Color c) throws IOException, PdfException {
		super(vertices,subject,contents,title, c);
		annotType = 64;
	}

	/**
	 * Creates a <code>PdfPolygonAnnot</code> instance.
	 */
	public PdfPolygonAnnot(PdfRect r, String subject, String contents, String title, int flags, Color c) throws IOException, PdfException {
		super(r, subject, contents, title, flags, c);
		annotType = 64;
	}

	/**
	 * Reads the superclass entries first, then picks up the border effect dictionary and keeps any
	 * other unhandled keys for pass-through.
	 */
	void applyAnnotPropertiesFrom(PdfDict annotDict, PageGeometry geometry) throws IOException, PdfException {
		super.applyAnnotPropertiesFrom(annotDict, geometry);
		HashMap dictMap = (HashMap)annotDict.getMap();
		Iterator keys = dictMap.keySet().iterator();
		PdfObject borderEffect = null;
		int nameCode = -1;
		while (keys.hasNext()) {
			PdfObject key = (PdfObject)keys.next();
			PdfObject value = (PdfObject)dictMap.get(key);
			// Values are resolved first so that indirect references are read through to the object
			// they point to.
			PdfObject next = geometry.originDoc.reader.resolveObject(value);
			// Null values are skipped entirely, so they neither set properties nor end up in
			// additionalEntries.
			if (next instanceof PdfNull) continue;
			switch (nameCode = PdfKeyCodes.lookup(((PdfName)key).getString())) {
				case 134:
				if (next instanceof PdfDict) {
					// The dictionary is turned into the cloudy and intensity properties and taken
					// out of the raw entries, so encode rebuilds it from those properties instead
					// of copying it.
					additionalEntries.remove(key);
					borderEffect = next;
					Iterator beKeys = ((PdfDict)borderEffect).getMap().keySet().iterator();
					while (beKeys.hasNext()) {
						PdfObject beKey = (PdfObject)beKeys.next();
						PdfObject beValue = (PdfObject)(((PdfDict)borderEffect).getMap().get(beKey));
						PdfObject beNext = geometry.originDoc.reader.resolveObject(beValue);
						switch (PdfKeyCodes.lookup(((PdfName)beKey).getString())) {
							case 96:
							if (((PdfName)beNext).getString().equals("C")) {
								setCloudy(true);
							}						
							case 85:
							if (beNext instanceof PdfNumber) {
								setCloudIntensity((int)((PdfNumber)beNext).getVal());
							}							
						}
					}
				}
				break;
				default:
				// Keys listed in knownKeys are never carried over as raw entries.
				if (!knownKeys.containsKey(((PdfName)key).getString())) {
					// Indirect values are kept as the original reference (non-zero object number);
					// direct values are stored in resolved form.
					additionalEntries.put(key, next.objNumber != 0 ? value : next);
				}
				break;
			}			
		}
	}

	/**
	 * Creates a <code>PdfPolygonAnnot</code> instance.
	 */
	public PdfPolygonAnnot() {
		annotType = 64;
		// Starts with a zero-size rectangle at the origin and skips the superclass initialisation
		// used by the other constructors.
		annotRect = new PdfRect(0.0, 0.0, 0.0, 0.0);		
	}

	/**
	 * Creates a <code>PdfPolygonAnnot</code> instance.
	 */
	public PdfPolygonAnnot(PdfRect r, String subject, String contents, String title, Color c) throws IOException, PdfException {
		super(r, subject, contents, title, c);
		annotType = 64;
	}
}
