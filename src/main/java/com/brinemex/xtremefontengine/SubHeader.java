package com.brinemex.xtremefontengine;

/**
 * A subHeader of a cmap format 2 sub-table.
 */
final class SubHeader {
	int firstCode;
	int entryCount;
	short idDelta;
	int idRangeOffset;

	public int getFirstCode() {
		return firstCode;
	}

	public void setFirstCode(int firstCode) {
		this.firstCode = firstCode;
	}

	public int getEntryCount() {
		return entryCount;
	}

	public void setEntryCount(int entryCount) {
		this.entryCount = entryCount;
	}

	public short getIdDelta() {
		return idDelta;
	}

	public void setIdDelta(short idDelta) {
		this.idDelta = idDelta;
	}

	public int getIdRangeOffset() {
		return idRangeOffset;
	}

	public void setIdRangeOffset(int idRangeOffset) {
		this.idRangeOffset = idRangeOffset;
	}
}
