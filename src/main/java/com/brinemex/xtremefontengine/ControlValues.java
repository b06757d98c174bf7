package com.brinemex.xtremefontengine;

/**
 * The control value table ('cvt ').
 */
final class ControlValues {

	short[] controlValues;

	public void setControlValues(short[] controlValues) {
		this.controlValues = controlValues;
	}

	public short[] getControlValues() {
		return controlValues;
	}
}
