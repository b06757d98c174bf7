/*
 * Carries a glyph outline as a java.awt.geom.GeneralPath together with its horizontal and vertical
 * advance values. The outline stays null until set, and setters store values without checks.
 */
package com.brinemex.xtremefontengine;

import java.awt.geom.GeneralPath;

final class GlyphPath {

	int advanceWidth;
	int advanceHeight;
	GeneralPath outline;

	GlyphPath() {
	}

	void setAdvanceWidth(int advanceWidth) {
		this.advanceWidth = advanceWidth;
	}

	GeneralPath getOutline() {
		return this.outline;
	}

	void setAdvanceHeight(int advanceHeight) {
		this.advanceHeight = advanceHeight;
	}

	int getAdvanceWidth() {
		return this.advanceWidth;
	}

	int getAdvanceHeight() {
		return this.advanceHeight;
	}

	void setOutline(GeneralPath outline) {
		this.outline = outline;
	}

}
