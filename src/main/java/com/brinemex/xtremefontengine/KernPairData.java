/*
 * Holds three kern pair list heads. The constructor creates each one, so none starts out null.
 */
package com.brinemex.xtremefontengine;

class KernPairData {

	public KernPairNode StartKernPair0;
	public KernPairNode StartKernPair1;
	public KernPairNode StartKernPair;

	public KernPairData() {
		StartKernPair = new KernPairNode();
		StartKernPair0 = new KernPairNode();
		StartKernPair1 = new KernPairNode();
	}
	
}
