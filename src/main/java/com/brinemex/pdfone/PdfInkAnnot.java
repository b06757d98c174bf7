/*
 * Models an ink annotation whose strokes are held as a jagged array of x/y coordinates, one row
 * per stroke. Constructors and the setVertices overloads fill that array, and
 * applyAnnotPropertiesFrom rebuilds it from a source dictionary by flipping y values against the
 * page height. encode runs the strokes through transformVertices for the page rotation, writes
 * them into annotDict, and then puts back the vertices the caller gave. The transparency level is
 * stored as it is and checked against 0..1 only in set, which also writes it out.
 */
package com.brinemex.pdfone;

import com.brinemex.pdfone.fdf.FdfParser;

import java.awt.Color;
import java.awt.Rectangle;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

public class PdfInkAnnot extends PdfMarkupAnnotBase 
{

	/**
	 * Copies every stroke into new arrays so the clone and this annotation never share coordinate
	 * rows; when vertices is null the clone keeps the field as super.clone left it.
	 */
	public Object clone()
	{
		PdfInkAnnot inkAnnot = (PdfInkAnnot) super.clone();
		if(vertices != null)
		{
			inkAnnot.vertices= new double[vertices.length][];
			for(int i=0; i<vertices.length; i++)
			{
				inkAnnot.vertices[i] = new double[vertices[i].length];
				for(int j=0; j<vertices[i].length; j++)
				{
					inkAnnot.vertices[i][j] = vertices[i][j];
				}
			}	
		}
		return inkAnnot;
	}
	
	/**
	 * Starts with an all-zero rectangle, and setVertices keeps a reference to the caller's nested
	 * array rather than a copy.
	 */
	public PdfInkAnnot( double[][] vertices, java.awt.Color c ) throws IOException, PdfException{
		super( new PdfRect(0,0,0,0), c );
		setVertices(vertices);
		super.annotType = 4;
	}

	public PdfInkAnnot( double[][] vertices, int flags, java.awt.Color c ) throws IOException, PdfException{
		super( new PdfRect(0,0,0,0), flags, c );
		setVertices(vertices);
		super.annotType = 4;
	}
	
	/**
	 * Each setRect override only adds synchronization on this annotation around the base setter.
	 */
	public synchronized void setRect(PdfRect r, int mu) {
		super.setRect(r, mu);
	}
	
	protected void set(PdfStdDocument csd, PdfStdDocument dest)
		throws IOException, PdfException 
	{
		// The base class fills annotDict first; the transparency check then rejects any level
		// outside 0..1, such as 1.2, with a PdfException before the entry is written.
		super.set(csd, dest);
		if (transparency < 0f || transparency > 1f)
			throw(new PdfException(PdfMessages.getString(FdfParser.decodeString(""))));
		
		annotDict.getMap().put(new PdfName(""), new PdfFloat(transparency));
		
	}

	public PdfInkAnnot( PdfRect r, String subject, String contents, String title, java.awt.Color c ) throws IOException, PdfException{
		super( r, subject, contents, title, c );
		super.annotType = 4;
	}
	
	public PdfInkAnnot(PdfRect r, int flags) throws IOException, PdfException {
		super(r, flags);
		super.annotType = 4;
	}
	
	void applyAnnotPropertiesFrom(PdfDict srcDict, PageGeometry srcPage)
		throws IOException, PdfException 
	{		
		int key = -1;
		// Common annotation keys are applied by the base class before this loop handles the
		// ink-specific ones.
		super.applyAnnotPropertiesFrom(srcDict, srcPage);
		Map map = srcDict.getMap();
		
		for ( Iterator itr = map.keySet().iterator(); itr.hasNext(); ){
			PdfObject keyObj = (PdfObject) itr.next();
			PdfObject valObj = (PdfObject) map.get(keyObj);			
			// Values are resolved through the origin document's reader, so an indirect reference
			// is compared by the object it points to, and PdfNull values are skipped.
			PdfObject resolvedValObj = srcPage.originDoc.reader.resolveObject( valObj );
			
			if ( resolvedValObj instanceof PdfNull )
				continue;

			String name = ((PdfName) keyObj).getString();			

			switch(PdfKeyCodes.lookup(name)) {
				case 113: // vertices
					if (!(resolvedValObj instanceof PdfArray))
						continue;
					// vertices are either a flat array of numbers or an array of arrays
					additionalEntries.remove(keyObj);
					// Only the first element is checked to choose between the flat and nested
					// layouts, so the array must not be empty.
					ArrayList innerList = (ArrayList)((PdfArray)resolvedValObj).getList();
					PdfObject initialVal = (PdfObject)innerList.get(0);
					double vertex1D;
					int size = innerList.size();
					
					if(initialVal instanceof PdfNumber)
					{
						// Even indexes keep x and odd indexes become pageHeight minus y; on a
						// 792-high page [10, 700] becomes [10, 92], which setVertices(double[])
						// then stores as a single stroke.
						double[] vertices1D = new double[size];
						for( int i = 0; i < size; i++ )
						{
							vertex1D = ((PdfNumber)innerList.get(i)).getVal();
							// y values are flipped against the page height
							vertices1D[i] = ((i%2)==0)? vertex1D : 
								(srcPage.pageHeight - vertex1D);
						}
						setVertices(vertices1D);
					} 
					else if(initialVal instanceof PdfArray) 
					{
						// Each inner array becomes one stroke, and odd positions within it are
						// flipped against the page height in the same way.
						double[][] vertices2D = new double[size][];
						for(int i=0; i<size; i++)
						{
							ArrayList pointPair = (ArrayList)((PdfArray)innerList.get(i)).getList();
							int pointPairSize = pointPair.size();
							double[] vertex2D = new double[pointPairSize];
							for(int j=0; j<pointPairSize; j++)
							{
								vertex1D = ((PdfNumber)pointPair.get(j)).getVal();
								vertex2D[j] = ((j%2)==0)? vertex1D : 
									(srcPage.pageHeight - vertex1D);
							}
							vertices2D[i] = vertex2D;
						}
						setVertices(vertices2D);
					}
					break;
				case 76: // transparency
					float transparencyLevel;
					additionalEntries.remove(keyObj);
					// A value outside 0..1 is not passed to setTransparency, so transparency keeps
					// its previous value, which is 1 by default.
					transparencyLevel = ((PdfNumber) resolvedValObj).getFloat();
					if(transparencyLevel < 0f || transparencyLevel > 1f)
						transparencyLevel = 1f;
					else
						setTransparency(transparencyLevel);
					break;
				default:	
					// Keys that are not known are kept. A direct object (objNumber 0) is stored
					// resolved, while an indirect one keeps its original reference.
					if (!knownKeys.containsKey(name)){
						additionalEntries.put( keyObj, ( resolvedValObj.objNumber == 0 )? resolvedValObj : valObj );
					}
			}
		}
	}
	
	/**
	 * vertices stays null here, so encode writes no stroke entry until setVertices is called.
	 */
	public PdfInkAnnot() {
		super.annotType = 4;
		super.annotRect = new PdfRect(0, 0, 0, 0);
	}

	public PdfInkAnnot( double[] vertices, int flags, java.awt.Color c ) throws IOException, PdfException{
		super( new PdfRect(0,0,0,0), flags, c );
		setVertices(vertices);
		super.annotType = 4;
	}

	public PdfInkAnnot( double[] vertices, String subject, String contents, String title ) throws IOException, PdfException{
		super( new PdfRect(0,0,0,0), subject, contents, title );
		setVertices(vertices);
		super.annotType = 4;
	}

	public PdfInkAnnot( double[] vertices, String subject, String contents, String title, int flags, java.awt.Color c ) throws IOException, PdfException{
		super( new PdfRect(0,0,0,0), subject, contents, title, flags, c );
		setVertices(vertices);
		super.annotType = 4;
	}

	public PdfInkAnnot( double[][] vertices, String subject, String contents, String title, int flags, java.awt.Color c ) throws IOException, PdfException{
		super( new PdfRect(0,0,0,0), subject, contents, title, flags, c );
		setVertices(vertices);
		super.annotType = 4;
	}
	
	public synchronized float getTransparency() {
	
		return transparency;
	}

	public PdfInkAnnot( double[][] vertices, String subject, String contents, String title ) throws IOException, PdfException{
		super( new PdfRect(0,0,0,0), subject, contents, title );
		setVertices(vertices);
		super.annotType = 4;
	}

	public PdfInkAnnot( PdfRect r, String subject, String contents, String title ) throws IOException, PdfException{
		super( r, subject, contents, title );
		super.annotType = 4;
	}
	
	public synchronized void setRect(double x, double y, double width, double height) {
		super.setRect(x, y, width, height);
	}

	public PdfInkAnnot( PdfRect r, String subject, String contents, String title, int flags ) throws IOException, PdfException{
		super( r, subject, contents, title, flags );
		super.annotType = 4;
	}
	
	public synchronized void setRect(double x, double y, double width, double height, int mu) {
		super.setRect(x, y, width, height, mu);
	}
	
	/**
	 * Each coordinate passes through PdfMeasurement.convertToPdfUnit into new arrays, so later
	 * changes to the caller's array have no effect here.
	 */
	public synchronized void setVertices(double[][] vertices, int measurementUnit)
			throws PdfException {
		this.vertices = new double[vertices.length][];
		for(int i=0; i<vertices.length; i++)
		{
			this.vertices[i] = new double[vertices[i].length];
			for(int j=0; j<vertices[i].length; j++)
				this.vertices[i][j] = PdfMeasurement.convertToPdfUnit(measurementUnit,
						vertices[i][j]);
		}
	}
	
	protected PdfAnnot encode(PageGeometry pageGeom)
			throws PdfException 
	{
		// The base class encodes the shared annotation entries before the ink strokes are checked
		// and added.
		super.encode(pageGeom);

		// vertex coordinates must come in x/y pairs
		if(vertices != null && vertices.length == 1)
		{
			if(vertices == null )
			{
				throw new PdfException(PdfMessages
						.getString(PdfViewerPageDisplaySettings.decodeString("")));
			}
			else{
				if((vertices[0].length % 2) != 0)
					throw new PdfException(PdfMessages
					.getString(PdfViewerPageDisplaySettings.decodeString("")));
			}
		}
		else if(vertices != null && vertices.length == 2)
		{
			
			if(vertices == null )
			{
				throw new PdfException(PdfMessages.getString(FdfParser.decodeString("")));
			}
			else
			if((vertices[0].length % 2) != 0 || (vertices[1].length % 2) != 0) {
				throw new PdfException(PdfMessages.getString(FdfParser.decodeString("")));
			}
		}
		// transformVertices replaces the field with page-space coordinates, so the caller's array
		// is saved here and restored just before returning; this keeps repeated encodes from
		// transforming coordinates twice.
		double[][] vert = vertices;

		java.util.HashMap map = (java.util.HashMap) annotDict.getMap();
		map.put(new PdfName(""),
				new PdfName(""));

		// Read before transformVertices runs, so it is used only for the y flip on unrotated
		// pages.
		double pageHeight = pageGeom.pageHeight;
		
		if(vertices != null)
		{
			transformVertices(pageGeom);
			ArrayList array0 = new ArrayList();
			ArrayList array1 = null;
			// For a 90, 180 or 270 rotation the transformed values are written as they are; for
			// rotation 0 the odd entries are written as pageHeight minus y, so on a 792-high page
			// a y of 200 becomes 592.
			if( pageGeom.rotation% 360 != 0 )
			{
				switch( pageGeom.rotation )
				{
					case 90:
					case 180:
					case 270:
					{
						for(int i=0; i<vertices.length; i++ )
						{
							ArrayList pointPair = new ArrayList();
							for( int j = 0; j < vertices[i].length; j++ )
							{
								PdfFloat vertex = new PdfFloat(vertices[i][j]);
								pointPair.add(vertex);
							}
							PdfArray pointArr = new PdfArray(pointPair);
							array0.add(pointArr);
						}
						break;
					}
					
				}
			}
			else
			{
				for(int i=0; i<vertices.length; i++ )
				{
					ArrayList pointPair = new ArrayList();
					for( int j = 0; j < vertices[i].length; j++ )
					{
						PdfFloat vertex = new PdfFloat(( j%2 == 0 )? vertices[i][j] : pageHeight - vertices[i][j]);
						pointPair.add(vertex);
					}
					PdfArray pointArr = new PdfArray(pointPair);
					array0.add(pointArr);
				}
			}
			// Written as an array of arrays with one PdfFloat array per stroke, even when only one
			// stroke is stored.
			map.put(new PdfName(""),
				new PdfArray(array0));
		}
		vertices = vert;
		return this;
	}// end of encode

	public PdfInkAnnot( double[] vertices, String subject, String contents, String title, int flags ) throws IOException, PdfException{
		super( new PdfRect(0,0,0,0), subject, contents, title, flags );
		setVertices(vertices);
		super.annotType = 4;
	}

	public PdfInkAnnot( PdfRect r, String subject, String contents, String title, int flags, java.awt.Color c, double[][] vertices ) throws IOException, PdfException{
		super( r, subject, contents, title, flags, c );
		// Keeps the given array as it is, with no copy and no unit conversion.
		this.vertices = vertices;
		super.annotType = 4;
	}
	
	public synchronized void setRect(Rectangle r) {
		super.setRect(r);
	}
	
	public PdfInkAnnot( double[][] vertices, int flags ) throws IOException, PdfException{
		super( new PdfRect(0,0,0,0), flags );
		setVertices(vertices);
		super.annotType = 4;
	}
	
	/**
	 * Stores the reference, so changes the caller makes later show up in getVertices and in the
	 * next encode.
	 */
	public synchronized void setVertices(double[][] vertices) {
		this.vertices = vertices;
	}

	public PdfInkAnnot( PdfRect r, java.awt.Color c ) throws IOException, PdfException{
		super( r, c );
		super.annotType = 4;
	}

	public PdfInkAnnot( double[] vertices, java.awt.Color c ) throws IOException, PdfException{
		super( new PdfRect(0,0,0,0), c );
		setVertices(vertices);
		super.annotType = 4;
	}
	
	/**
	 * Wraps the flat array as the only stroke and shares the caller's array.
	 */
	public synchronized void setVertices(double[] vertices) {
		this.vertices = new double[1][];
		this.vertices[0] = vertices;
	}
	
	public PdfInkAnnot( double[] vertices, int flags ) throws IOException, PdfException{
		super( new PdfRect(0,0,0,0), flags );
		setVertices(vertices);
		super.annotType = 4;
	}
	
	/**
	 * Returns the internal array itself, not a copy.
	 */
	public synchronized double[][] getVertices() {
		return vertices;
	}
	
	public PdfInkAnnot( double[] vertices, String subject, String contents, String title, java.awt.Color c ) throws IOException, PdfException{
		super( new PdfRect(0,0,0,0), subject, contents, title, c );
		setVertices(vertices);
		super.annotType = 4;
	}
	
	public PdfInkAnnot( PdfRect r, String subject, String contents, String title, int flags, java.awt.Color c ) throws IOException, PdfException{
		super( r, subject, contents, title, flags, c );
		super.annotType = 4;
	}
	
	public synchronized void setRect(PdfRect r) {
		super.setRect(r);
	}
	
	/**
	 * No range check happens here, and an out-of-range level is rejected only when set runs.
	 */
	public synchronized void setTransparency(float transparecyLevel) {
		this.transparency = transparecyLevel;
	}

	public PdfInkAnnot( double[][] vertices, String subject, String contents, String title, int flags ) throws IOException, PdfException{
		super( new PdfRect(0,0,0,0), subject, contents, title, flags );
		setVertices(vertices);
		super.annotType = 4;
	}
	
	public PdfInkAnnot(PdfRect r, int flags, Color c)
			throws IOException, PdfException 
	{
		super(r, flags, c);
		super.annotType = 4;
	}

	/**
	 * Builds a new array in which every stroke must have an even length, or a PdfException is
	 * thrown. Each pair goes through pageGeom.toPdfPoint and is then adjusted for the rotation: 90
	 * swaps x and y, 180 mirrors x against pageWidth, and 270 mirrors both and swaps them.
	 */
	private void transformVertices(PageGeometry pageGeom) throws PdfException
	{
		double[][] verticesCopy = new double[vertices.length][];
		PdfPoint trPoint = null;
		for(int i=0; i<vertices.length; i++)
		{
			//throw exception if not in pairs
			if((vertices[i].length % 2) != 0)
				throw new PdfException(PdfMessages.getString(PdfViewerPageDisplaySettings.decodeString("")));
			int j = 0;
			verticesCopy[i] = new double[vertices[i].length];
			if( pageGeom.rotation% 360 != 0 )
			{
				switch( pageGeom.rotation )
				{
					case 90:
					{
						while( j < vertices[i].length )
						{
							// Reading j+1 stays in bounds because the stroke length was checked to
							// be even above.
							trPoint = pageGeom.toPdfPoint( new PdfPoint(vertices[i][j] , vertices[i][j+1]) );
							verticesCopy[i][j++] = trPoint.y;
							verticesCopy[i][j++] = trPoint.x;
						}
						break;
					}
					case 180:
					{
						while( j < vertices[i].length )
						{
							trPoint = pageGeom.toPdfPoint( new PdfPoint(vertices[i][j] , vertices[i][j+1]) );
							// On a 612-wide page, a transformed x of 100 is stored as 512.
							verticesCopy[i][j++] = pageGeom.pageWidth - trPoint.x;
							verticesCopy[i][j++] = trPoint.y;
						}
						break;
					}
					case 270:
					{
						while( j < vertices[i].length )
						{
							trPoint = pageGeom.toPdfPoint( new PdfPoint(vertices[i][j] , vertices[i][j+1]) );
							verticesCopy[i][j++] = pageGeom.pageHeight - trPoint.y;
							verticesCopy[i][j++] = pageGeom.pageWidth - trPoint.x;
						}
						break;
					}
				}
			}
			else
			{
				while( j < vertices[i].length )
				{
					trPoint = pageGeom.toPdfPoint( new PdfPoint(vertices[i][j] , vertices[i][j+1]) );
					verticesCopy[i][j++] = trPoint.x;
					verticesCopy[i][j++] = trPoint.y;
				}
			}
		}
		// Replaces the field, so encode must restore the caller's array afterwards.
		vertices = verticesCopy;
	}
	
	/**
	 * Converts a flat array into one new stroke of the same length, in PDF units.
	 */
	public synchronized void setVertices(double[] vertices, int measurementUnit) {
		this.vertices = new double[1][vertices.length];
		for(int i=0; i<vertices.length; i++)
			this.vertices[0][i] = PdfMeasurement.convertToPdfUnit(measurementUnit,
					vertices[i]);
	}

	public PdfInkAnnot( double[][] vertices, String subject, String contents, String title, java.awt.Color c ) throws IOException, PdfException{
		super( new PdfRect(0,0,0,0), subject, contents, title, c );
		setVertices(vertices);
		super.annotType = 4;
	}
	
	/**
	 * Each row is one stroke of alternating x and y values; the rows may differ in length.
	 */
	private double vertices[][];
	/**
	 * Starts at 1 and is package-private, so set and same-package code read it directly.
	 */
	float transparency = 1f;
}
