/*
 * Carries one glyph's outline data between the code that fills it and the code that reads it:
 * point coordinates, flags, on-curve marks, contour end indices, widths, a point count and a
 * finished GeneralPath. Each setter keeps the array or path it is given, not a copy, so the caller
 * and this object share it.
 */
package com.brinemex.xtremefontengine;

import java.awt.geom.GeneralPath;

final class TrueTypeGlyph {
		float[] coordinates;
		int[] indices;
		/**
		 * Set on its own; nothing here checks it against the array lengths.
		 */
		int count;
		int[] flags;
		int[] contourEnds;
		float[] widths;
		GeneralPath path;
		boolean[] onCurve;
		void setWidths(float[] widths) {
			this.widths = widths;
		}
		int getCount() {
			return count;
		}
		float[] getCoordinates() {
			return coordinates;
		}
		void setContourEnds(int[] contourEnds) {
			this.contourEnds = contourEnds;
		}
		GeneralPath getPath() {
			return path;			
		}		
		int[] getContourEnds() {
			return contourEnds;
		}		
		void setFlags(int[] flags) {
			this.flags = flags;
		}
		void setIndices(int[] indices) {
			this.indices = indices;
		}
		void setCount(int count) {
			this.count = count;
		}
		void setPath(GeneralPath glyfPath) {
			this.path = glyfPath;			
		}		
		float[] getWidths() {
			return widths;
		}
		boolean[] getOnCurve() {
			return onCurve;
		}
		void setCoordinates(float[] coords) {
			this.coordinates = coords;
		}
		int[] getIndices() {
			return indices;
		}
		int[] getFlags() {
			return flags;
		}
		void setOnCurve(boolean[] onCurve) {
			this.onCurve = onCurve;
		}		
	}
