package com.brinemex.xtremefontengine;

/**
 * Data holder for a table of font-wide metrics: signed shorts for sizes and offsets, ints for
 * classes, indices and vertical metrics, longs for the range bit fields, and two arrays. Each
 * field has a getter and setter that store or return it without checks. The arrays are passed in
 * and handed out by reference, so changing an array obtained from a getter changes this table too.
 */
final class Os2Table {
	short type, subscriptXSize, subscriptYSize, subscriptXOffset,
			subscriptYOffset, superscriptXSize, superscriptYSize,
			superscriptXOffset, superscriptYOffset, strikeoutSize,
			strikeoutPosition, familyClass;

	/**
	 * Ten slots, all zero until a caller writes into them or replaces the array through setPanose.
	 */
	int[] panose = new int[10];

	/**
	 * Held as long so that a 32-bit bit field read as unsigned stays non-negative: 0xFFFFFFFFL
	 * keeps the value 4294967295 instead of becoming -1.
	 */
	long unicodeRange1, unicodeRange2, unicodeRange3, unicodeRange4;

	char[] vendID = new char[4];

	/**
	 * Held as int, so unsigned 16-bit values up to 65535 fit without turning negative as they
	 * would in a short.
	 */
	int selection, firstCharIndex, lastCharIndex, typoAscender, typoDescender,
			typoLineGap, winAscent, winDescent, widthClass, weightClass,
			version;

	/**
	 * Long for the same reason as the unicode range fields: a full unsigned 32-bit bit field stays
	 * non-negative.
	 */
	long codePageRange1, codePageRange2;

	/**
	 * A short, so, like the subscript and superscript fields, it holds -32768 to 32767 and wraps
	 * beyond that range.
	 */
	short avgCharWidth;

	public int getWinDescent() {
		return winDescent;
	}

	public long getUnicodeRange2() {
		return unicodeRange2;
	}

	public short getSubscriptYSize() {
		return subscriptYSize;
	}

	public short getStrikeoutPosition() {
		return strikeoutPosition;
	}

	public void setUnicodeRange2(long unicodeRange2) {
		this.unicodeRange2 = unicodeRange2;
	}

	public void setCodePageRange2(long codePageRange2) {
		this.codePageRange2 = codePageRange2;
	}

	/**
	 * Stores the given array itself, not a copy, so later changes to that array show through
	 * getVendID.
	 */
	public void setVendID(char[] vendID) {
		this.vendID = vendID;
	}

	public short getType() {
		return type;
	}

	public long getCodePageRange1() {
		return codePageRange1;
	}

	public short getSubscriptXSize() {
		return subscriptXSize;
	}

	public int getWeightClass() {
		return weightClass;
	}

	public int getTypoAscender() {
		return typoAscender;
	}

	public int getTypoDescender() {
		return typoDescender;
	}

	public long getUnicodeRange3() {
		return unicodeRange3;
	}

	public void setWinAscent(int winAscent) {
		this.winAscent = winAscent;
	}

	public void setWeightClass(int weightClass) {
		this.weightClass = weightClass;
	}

	public short getSuperscriptXOffset() {
		return superscriptXOffset;
	}

	public void setTypoLineGap(int typoLineGap) {
		this.typoLineGap = typoLineGap;
	}

	/**
	 * Returns the live array, so writing into it alters this table.
	 */
	public char[] getVendID() {
		return vendID;
	}

	public void setUnicodeRange1(long unicodeRange1) {
		this.unicodeRange1 = unicodeRange1;
	}

	public long getCodePageRange2() {
		return codePageRange2;
	}

	public void setSuperscriptYSize(short superscriptYSize) {
		this.superscriptYSize = superscriptYSize;
	}

	public void setStrikeoutSize(short strikeoutSize) {
		this.strikeoutSize = strikeoutSize;
	}

	public void setSubscriptXOffset(short subscriptXOffset) {
		this.subscriptXOffset = subscriptXOffset;
	}

	public void setWidthClass(int widthClass) {
		this.widthClass = widthClass;
	}

	public long getUnicodeRange1() {
		return unicodeRange1;
	}

	public short getAvgCharWidth() {
		return avgCharWidth;
	}

	/**
	 * The field initializers allocate the arrays before this empty body runs, so a new table has
	 * ten zero panose slots and four zero vendor chars.
	 */
	public Os2Table() {
		super();
	}

	public void setSuperscriptXSize(short superscriptXSize) {
		this.superscriptXSize = superscriptXSize;
	}

	public void setAvgCharWidth(short avgCharWidth) {
		this.avgCharWidth = avgCharWidth;
	}

	public int getSelection() {
		return selection;
	}

	public void setVersion(int version) {
		this.version = version;
	}

	public void setType(short type) {
		this.type = type;
	}

	public long getUnicodeRange4() {
		return unicodeRange4;
	}

	public int getWinAscent() {
		return winAscent;
	}

	public void setUnicodeRange4(long unicodeRange4) {
		this.unicodeRange4 = unicodeRange4;
	}

	public int getFirstCharIndex() {
		return firstCharIndex;
	}

	public int getVersion() {
		return version;
	}

	public void setSubscriptYSize(short subscriptYSize) {
		this.subscriptYSize = subscriptYSize;
	}

	public void setWinDescent(int winDescent) {
		this.winDescent = winDescent;
	}

	public int getTypoLineGap() {
		return typoLineGap;
	}

	public short getSuperscriptXSize() {
		return superscriptXSize;
	}

	public void setTypoDescender(int typoDescender) {
		this.typoDescender = typoDescender;
	}

	public void setFamilyClass(short familyClass) {
		this.familyClass = familyClass;
	}

	public void setUnicodeRange3(long unicodeRange3) {
		this.unicodeRange3 = unicodeRange3;
	}

	public void setSuperscriptXOffset(short superscriptXOffset) {
		this.superscriptXOffset = superscriptXOffset;
	}

	public void setFirstCharIndex(int firstCharIndex) {
		this.firstCharIndex = firstCharIndex;
	}

	public void setTypoAscender(int typoAscender) {
		this.typoAscender = typoAscender;
	}

	/**
	 * Replaces the ten-slot default with whatever array is given, of any length or null.
	 */
	public void setPanose(int[] panose) {
		this.panose = panose;
	}

	public void setStrikeoutPosition(short strikeoutPosition) {
		this.strikeoutPosition = strikeoutPosition;
	}

	public short getSuperscriptYSize() {
		return superscriptYSize;
	}

	public short getStrikeoutSize() {
		return strikeoutSize;
	}

	public int getWidthClass() {
		return widthClass;
	}

	/**
	 * Returns the stored array itself, not a copy.
	 */
	public int[] getPanose() {
		return panose;
	}

	public void setSubscriptYOffset(short subscriptYOffset) {
		this.subscriptYOffset = subscriptYOffset;
	}

	public void setSubscriptXSize(short subscriptXSize) {
		this.subscriptXSize = subscriptXSize;
	}

	public short getSubscriptYOffset() {
		return subscriptYOffset;
	}

	public void setSuperscriptYOffset(short superscriptYOffset) {
		this.superscriptYOffset = superscriptYOffset;
	}

	public int getLastCharIndex() {
		return lastCharIndex;
	}

	public void setSelection(int selection) {
		this.selection = selection;
	}

	public void setCodePageRange1(long codePageRange1) {
		this.codePageRange1 = codePageRange1;
	}

	public short getFamilyClass() {
		return familyClass;
	}

	public short getSuperscriptYOffset() {
		return superscriptYOffset;
	}

	public short getSubscriptXOffset() {
		return subscriptXOffset;
	}

	public void setLastCharIndex(int lastCharIndex) {
		this.lastCharIndex = lastCharIndex;
	}
}
