package com.brinemex.pdfone;

import com.brinemex.pdfone.filters.PdfCCITT4DecodeFilter;

import java.awt.geom.Point2D;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PdfGotoAction extends PdfAction {

	private int pageNo;
	private int fit = -1;
	private double left, top, zoom, pos;
	private PdfRect rect;
	
	// 0-5: fit types, 6: rectangle, 7: left/top/zoom
	private int destinationType;

	protected PdfGotoAction() {
		super();
	}

	/**
	 * Creates a new {@link PdfGotoAction} to the requested page no.
	 */
	public PdfGotoAction(int pageNo) {
		super();
		actionType = 1;
		destinationType = 5;
		this.pageNo = pageNo;
	}

	/**
	 * Creates a new {@link PdfGotoAction} to the requested page no and
	 * rectangle.
	 */
	public PdfGotoAction(int pageNo, PdfRect rect) {
		super();
		actionType = 1;
		destinationType = 6;
		this.pageNo = pageNo;
		this.rect = rect;
	}

	/**
	 * Creates a new {@link PdfGotoAction} to the requested page no at the
	 * specified <b>x</b> and <b>y</b> coordinates.
	 * 
	 * @param pageNo
	 *            page number to navigate to
	 * @param x
	 *            the left coordinate
	 * @param y
	 *            the top coordinate
	 * @param zoom
	 *            the zoom factor <br>
	 *            0 or less: no zoom is written
	 */
	public PdfGotoAction(int pageNo, double x, double y, double zoom) {
		super();
		actionType = 1;
		destinationType = 7;
		this.pageNo = pageNo;
		this.left = x;
		this.top = y;
		this.zoom = zoom;
	}

	/**
	 * Creates a new {@link PdfGotoAction} to the specified page with the
	 * specified fit.
	 * 
	 * @param pageNo
	 *            page number to navigate to
	 * @param fit
	 *            4 or 5
	 * @throws PdfException
	 *             if an invalid fit is supplied
	 */
	public PdfGotoAction(int pageNo, int fit) throws PdfException {
		super();
		actionType = 1;
		switch (fit) {
		case 4:
			destinationType = 4;
			break;
		case 5:
			destinationType = 5;
			break;
		default:
			throw new PdfException(PdfMessages.getString(PdfGraphicsState.decodeString(""))); //$NON-NLS-1$
		}
		this.pageNo = pageNo;
		this.fit = fit;
	}

	/**
	 * Creates a new {@link PdfGotoAction} to the specified page with the
	 * specified position and fit.
	 * 
	 * @param pageNo
	 *            page number to navigate to
	 * @param pos
	 *            the position
	 * @param fit
	 *            a fit type from 0 to 5
	 * @throws PdfException
	 *             if an invalid fit is supplied
	 */
	public PdfGotoAction(int pageNo, double pos, int fit) throws PdfException {
		super();
		actionType = 1;
		switch (fit) {
		case 0:
			destinationType = 0;
			break;
		case 1:
			destinationType = 1;
			break;
		case 2:
			destinationType = 2;
			break;
		case 3:
			destinationType = 3;
			break;
		case 4:
			destinationType = 4;
			break;
		case 5:
			destinationType = 5;
			break;
		default:
			throw new PdfException(PdfMessages.getString(PdfCCITT4DecodeFilter.decodeString("")));
		}
		this.pageNo = pageNo;
		this.fit = fit;
		this.pos = pos;
	}

	public PdfGotoAction(int pageNo, double x, double y, double width, double height) {
		this(pageNo, new PdfRect(x, y, width, height));
	}

	/**
	 * @return the destination type
	 */
	public synchronized int getDestinationType() {
		return destinationType;
	}

	/**
	 * @return the page no
	 */
	public synchronized int getPageNo() {
		return pageNo;
	}

	/**
	 * @return the left
	 */
	public synchronized double getLeft() {
		return left;
	}

	/**
	 * @return the top
	 */
	public synchronized double getTop() {
		return top;
	}

	/**
	 * @return the zoom
	 */
	public synchronized double getZoom() {
		return zoom;
	}

	/**
	 * @return the pos
	 */
	public synchronized double getPos() {
		return pos;
	}

	/**
	 * @return the rect
	 */
	public synchronized PdfRect getRect() {
		return rect;
	}

	/**
	 * @return the fit
	 */
	public synchronized int getFit() {
		return fit;
	}

	/**
	 * @param destinationType the destinationType to set
	 */
	protected void setDestinationType(int destinationType) {
		this.destinationType = destinationType;
	}

	/**
	 * @param pageNo
	 *            the pageNo to set
	 */
	public synchronized void setPageNo(int pageNo) {
		this.pageNo = pageNo;
	}

	/**
	 * Resets this {@link PdfGotoAction} to the specified rectangle of a page.
	 * 
	 * @param x
	 *            the x-coordinate of the rectangle
	 * @param y
	 *            the y-coordinate of the rectangle
	 * @param width
	 *            the width of the rectangle
	 * @param height
	 *            the height of the rectangle
	 */
	public synchronized void setDestination(double x, double y, double width, double height) {
		setDestination(new PdfRect(x, y, width, height));
	}

	/**
	 * Resets the {@link PdfGotoAction} to the specified {@code x}, {@code y} and
	 * {@code zoom} of a page.
	 * 
	 * @param x
	 *            the left coordinate
	 * @param y
	 *            the top coordinate
	 * @param zoom
	 *            the zoom factor <br>
	 *            0 or less: no zoom is written
	 */
	public synchronized void setDestination(double x, double y, double zoom) {
		this.left = x;
		this.top = y;
		this.zoom = zoom;
		this.destinationType = 7;
		this.fit = -1;
		this.pos = 0;
		this.rect = null;
	}

	/**
	 * Resets the {@link PdfGotoAction} to the specified {@code fit} type
	 * @param fit
	 *            4 or 5
	 * @throws PdfException
	 *             is thrown if {@code fit} parameter is invalid
	 */
	public synchronized void setDestination(int fit) throws PdfException {
		this.fit = fit;
		switch (fit) {
		case 4:
			destinationType = 4;
			break;
		case 5:
			destinationType = 5;
			break;
		default:
			throw new PdfException(PdfMessages.getString(PdfGraphicsState.decodeString("")));
		}
		this.left = 0;
		this.top = 0;
		this.zoom = 0;
		this.pos = 0;
		this.rect = null;
	}

	/**
	 * @param pos
	 *            the position
	 * @param fit
	 *            a fit type from 0 to 5
	 * @throws PdfException
	 *             is thrown if {@code fit} parameter is invalid
	 */
	public synchronized void setDestination(double pos, int fit) throws PdfException {
		this.fit = fit;
		this.pos = pos;

		switch (fit) {
		case 0:
			destinationType = 0;
			break;
		case 1:
			destinationType = 1;
			break;
		case 2:
			destinationType = 2;
			break;
		case 3:
			destinationType = 3;
			break;
		case 4:
			destinationType = 4;
			break;
		case 5:
			destinationType = 5;
			break;
		default:
			throw new PdfException(PdfMessages.getString(PdfCCITT4DecodeFilter.decodeString("")));
		}
		this.left = 0;
		this.top = 0;
		this.zoom = 0;
		this.rect = null;
	}

	/**
	 * Resets the {@link PdfGotoAction} to the specified rectangle on a page.
	 * 
	 * @param rect
	 *            rectangle on the page
	 */
	public synchronized void setDestination(PdfRect rect) {
		this.rect = rect;
		this.destinationType = 6;
		this.fit = -1;
		this.left = 0;
		this.top = 0;
		this.zoom = 0;
		this.pos = 0;
	}

	protected void prepareActionDict() throws PdfException {
		HashMap destObj = new HashMap();
		ArrayList refs = new ArrayList();
		switch (destinationType) {
		case 0:
			refs.add(new PdfName("")); 
			refs.add(new PdfFloat((float) pos));
			break;
		case 1:
			refs.add(new PdfName(""));
			refs.add(new PdfFloat((float) pos));
			break;
		case 2:
			refs.add(new PdfName(""));
			refs.add(new PdfFloat((float) pos));
			break;
		case 3:
			refs.add(new PdfName(""));
			refs.add(new PdfFloat((float) pos));
			break;
		case 4:
			refs.add(new PdfName(""));
			break;
		case 5:
			refs.add(new PdfName(""));
			break;
		case 6:
			refs.add(new PdfName(""));
			refs.add(new PdfFloat((float) rect.x));
			refs.add(new PdfFloat((float) (rect.y + rect.height)));
			refs.add(new PdfFloat((float) (rect.x + rect.width)));
			refs.add(new PdfFloat((float) rect.y));
			break;
		case 7:
			refs.add(new PdfName(""));
			refs.add(new PdfFloat((float) left));
			refs.add(new PdfFloat((float) top));
			if (zoom <= 0) {
				refs.add(new PdfNull());
			} else {
				refs.add(new PdfFloat((float) (zoom / 100)));
			}
			break;
		}
		destObj.put(new PdfName(""), new PdfName("")); //$NON-NLS-1$
		destObj.put(new PdfName(""), new PdfName("")); //$NON-NLS-1$
		destObj.put(new PdfName(""), new PdfArray(refs)); //$NON-NLS-1$
		actionDict = new PdfDict(destObj);
	}

	protected void applyActionPropertiesFrom(PdfStdDocument doc, PdfDict actionDict) throws IOException, PdfException {
		
		PdfObject destObj = (PdfObject) actionDict.dictMap.get(new PdfName("")); //$NON-NLS-1$

		if (destObj == null || destObj instanceof PdfNull) {
			// no destination
			this.pageNo = 0;
		} else {
			List visited = new ArrayList();
			while (!(destObj instanceof PdfArray)) {
				if (destObj == null || visited.contains(destObj)) {
					break;
				}
				visited.add(destObj);
				destObj = doc.reader.resolveObject(destObj);
			}
			if (!(destObj instanceof PdfArray)) {
				// no destination
				this.pageNo = 0;
				super.actionType = 1;
				return;
			}
			PdfArray destArr = (PdfArray) destObj;
			
			ArrayList refs = (ArrayList) destArr.getList();
			if (refs == null || refs.isEmpty()) {
				// no destination
				this.pageNo = 0;
				super.actionType = 1;
				return;
			}

			int pageNo = 0;
			if (refs.get(0) instanceof PdfIndirectReference) {
				pageNo = doc.pageIndRefNos.indexOf((PdfIndirectReference) refs.get(0)) + 1;
			} else if (refs.get(0) instanceof PdfInteger) {
				pageNo = ((PdfInteger) refs.get(0)).getInt() + 1;
				if (pageNo < 0 || pageNo > doc.getPageCount()) {
					pageNo = 0;
				}
			}

			PdfObject destType = null;
			if (refs.size() > 1) {
				destType = (PdfObject) refs.get(1);
			}
			PdfPage page = doc.pageTree.getPage(pageNo);
			if (destType instanceof PdfName) {
				switch (PdfKeyCodes.lookup(((PdfName) destType).getString())) {
				case 32:
					Object newLeft = null;
					Object newTop = null;
					Object newZoom = null;
					if ((2) < refs.size()) {
						newLeft = refs.get(2);
						if ((3) < refs.size()) {
							newTop = refs.get(3);
							if ((4) < refs.size()) {
								newZoom = refs.get(4);
							}
						}
					}
					if (newLeft instanceof PdfNumber) {
						left = ((PdfNumber) newLeft).getVal();
					} else {
						// set to default value
						left = 0.0;
					}
					
					if (newTop instanceof PdfNumber) {
						top = ((PdfNumber) newTop).getVal();
					} else {
						// set to default value
						top = 0.0;
					}
					
					if (newZoom instanceof PdfNumber) {
						zoom = ((PdfNumber) newZoom).getVal();
						zoom = zoom * 100;
					} else {
						// set to default value
						zoom = 0.0;
					}

					Point2D point = this.transformPoint(new Point2D.Double(left, top), page);
					left = point.getX();
					top = point.getY();
					
					this.destinationType = 7;
					this.pageNo = pageNo;
					break;
				case 37:
					Object newX = null;
					Object newY = null;
					Object newX2 = null;
					Object newY2 = null;
					if ((2) < refs.size()) {
						newX = refs.get(2);
						if ((3) < refs.size()) {
							newY = refs.get(3);
							if ((4) < refs.size()) {
								newX2 = refs.get(4);
								if ((5) < refs.size()) {
									newY2 = refs.get(5);
								}
							}
						}
					}
					double x = 0, y = 0, w = 0, h = 0;
					if (newX instanceof PdfNumber) {
						x = ((PdfNumber) newX).getVal();
					}

					if (newY instanceof PdfNumber) {
						y = ((PdfNumber) newY).getVal();
					}

					if (newX2 instanceof PdfNumber) {
						w = ((PdfNumber) newX2).getVal();
					}
					
					if (newY2 instanceof PdfNumber) {
						h = ((PdfNumber) newY2).getVal();
					}
					
					this.destinationType = 6;
					this.pageNo = pageNo;
					rect = transformRect(new PdfRect(x, y, w, h), page);
					break;
				case 33:
					this.pageNo = pageNo;
					this.destinationType = 5;
					this.fit = 5;
					break;
				case 34:
					this.pageNo = pageNo;
					this.destinationType = 4;
					this.fit = 4;
					break;
				case 35:
					Object newPos = null;
					if ((2) < refs.size()) {
						newPos = refs.get(2);
					}
					double pos = 0;
					if (newPos instanceof PdfNumber) {
						pos = ((PdfNumber) newPos).getVal();
					}
					Point2D transformedPoint = transformPoint(new Point2D.Double(0.0, pos), page);
					
					this.pageNo = pageNo;
					this.destinationType = 0;
					this.fit = 0;
					this.pos = transformedPoint.getY();
					break;
				case 38:
					newPos = null;
					if ((2) < refs.size()) {
						newPos = refs.get(2);
					}
					pos = 0;
					if (newPos instanceof PdfNumber) {
						pos = ((PdfNumber) newPos).getVal();
					}
					transformedPoint = transformPoint(new Point2D.Double(0.0, pos), page);

					this.pageNo = pageNo;
					this.destinationType = 1;
					this.fit = 1;
					this.pos = transformedPoint.getY();
					break;
				case 39:
					newPos = null;
					if ((2) < refs.size()) {
						newPos = refs.get(2);
					}
					pos = 0;
					if (newPos instanceof PdfNumber) {
						pos = ((PdfNumber) newPos).getVal();
					}
					transformedPoint = transformPoint(new Point2D.Double(pos, 0.0), page);

					this.pageNo = pageNo;
					this.destinationType = 2;
					this.fit = 2;
					this.pos = transformedPoint.getX();
					break;
				case 36:
					newPos = null;
					if ((2) < refs.size()) {
						newPos = refs.get(2);
					}
					pos = 0;
					if (newPos instanceof PdfNumber) {
						pos = ((PdfNumber) newPos).getVal();
					}
					transformedPoint = transformPoint(new Point2D.Double(pos, 0.0), page);

					this.pageNo = pageNo;
					this.destinationType = 3;
					this.fit = 3;
					this.pos = transformedPoint.getX();
					break;
				default:
					break;
				}
			} else {
				// no fit type: go to the top left of the page
				this.destinationType = 7;
				this.pageNo = pageNo;
				this.left = 0.0;
				this.top = 0.0;
				this.zoom = 0;
			}
		}
		super.actionType = 1;
	}
	
	private Point2D.Double transformPoint(Point2D.Double srcPoint, PageGeometry pageGeometry) {
		double left = srcPoint.x;
		double top = srcPoint.y;
		double newLeft = 0.0, newTop = 0.0;

		double pageGeometryPageHeight = PdfMeasurement.convertToMeasurementUnit(pageGeometry.measurementUnit, pageGeometry.pageHeight);
		double pageGeometryPageWidth = PdfMeasurement.convertToMeasurementUnit(pageGeometry.measurementUnit, pageGeometry.pageWidth);
		if (pageGeometry.rotation % 360 == 0) {
			newLeft = left - pageGeometry.pageCropLeft;
			newTop = pageGeometry.pageHeight - top - pageGeometry.pageCropTop;
		} else {
			switch (pageGeometry.rotation) {
			case 90:
				newLeft = srcPoint.y - pageGeometry.pageCropLeft;
				newTop = srcPoint.x - pageGeometry.pageCropTop;
				break;
			case 180:
				newLeft = pageGeometryPageWidth - left;
				newTop = pageGeometryPageHeight - top;
				break;
			case 270:
				newLeft = pageGeometryPageWidth - top;
				newTop = pageGeometryPageHeight - left;
				break;
			}
		}

		Point2D.Double newPoint = new Point2D.Double(newLeft, newTop);

		return newPoint;
	}

	private PdfRect transformRect(PdfRect srcRect, PageGeometry pageGeometry) {
		
		double x1 = srcRect.x;
		double y1 = srcRect.y;
		double x2 = srcRect.width;
		double y2 = srcRect.height;
		
		double left = 0.0, top = 0.0, width = 0.0, height = 0.0;

		double pageGeometryPageHeight = PdfMeasurement.convertToMeasurementUnit(pageGeometry.measurementUnit, pageGeometry.pageHeight);
		double pageGeometryPageWidth = PdfMeasurement.convertToMeasurementUnit(pageGeometry.measurementUnit, pageGeometry.pageWidth);

		if (pageGeometry.rotation % 360 == 0) {
			left = Math.min(x1, x2) - pageGeometry.pageCropLeft;
			top = pageGeometry.pageHeight - Math.max(y1, y2) - pageGeometry.pageCropTop;
			width = Math.abs(x1 - x2);
			height = Math.abs(y1 - y2);
		} else {
			switch (pageGeometry.rotation) {
			case 90:
				left = Math.min(srcRect.y, srcRect.height) - pageGeometry.pageCropLeft;
				top = Math.min(srcRect.x, srcRect.width) - pageGeometry.pageCropTop;
				width = Math.abs(srcRect.y - srcRect.height);
				height = Math.abs(srcRect.x - srcRect.width);
				break;
			case 180:
				left = pageGeometryPageWidth - x1;
				top = y2;
				width = Math.abs(x1 - x2);
				height = Math.abs(y1 - y2);
				break;
			case 270:
				left = pageGeometryPageWidth - y2;
				top = pageGeometryPageHeight - x1;
				width = Math.abs(y2 - y1);
				height = Math.abs(x2 - x1);
				break;
			}
		}
		PdfRect newRect = new PdfRect(left, top, width, height);

		return newRect;
	}
	
	List transformArray(List dest, PageGeometry geom) {
		ArrayList<PdfObject> newRefs = new ArrayList<PdfObject>(dest);
		if (!(dest.get(0) instanceof PdfName)) {
			return newRefs;
		}
		PdfName destType = (PdfName) dest.get(0);
		int type = PdfKeyCodes.lookup(destType.getString());

		double left, top;
		
		switch (type) {
		case 32:
			left = ((PdfNumber) dest.get(1)).getVal();
			top = ((PdfNumber) dest.get(2)).getVal();

			double newLeft = left + geom.pageCropLeft;
			double newTop = geom.pageHeight - top - geom.pageCropTop;

			newRefs.set(1, new PdfFloat(newLeft));
			newRefs.set(2, new PdfFloat(newTop));
			break;
		case 37:
			double x1 = ((PdfNumber) dest.get(1)).getVal();
			double y1 = ((PdfNumber) dest.get(2)).getVal();
			double width = ((PdfNumber) dest.get(3)).getVal();
			double height = ((PdfNumber) dest.get(4)).getVal();

			newLeft = x1 + geom.pageCropLeft;
			newTop = geom.pageHeight - y1 - geom.pageCropTop;
			double newWidth = width + geom.pageCropLeft;
			double newHeight = geom.pageHeight - height - geom.pageCropTop;

			newRefs.set(1, new PdfFloat(newLeft));
			newRefs.set(2, new PdfFloat(newTop));
			newRefs.set(3, new PdfFloat(newWidth));
			newRefs.set(4, new PdfFloat(newHeight));
			break;
		case 35:
		case 38:
			top = ((PdfNumber) dest.get(1)).getVal();
			newTop = geom.pageHeight - top - geom.pageCropTop;
			newRefs.set(1, new PdfFloat(newTop));
			break;
		case 36:
		case 39:
			left = ((PdfNumber) dest.get(1)).getVal();
			newLeft = left + geom.pageCropLeft;
			newRefs.set(1, new PdfFloat(newLeft));
			break;
		default:
			break;
		}

		return newRefs;
	}
}
