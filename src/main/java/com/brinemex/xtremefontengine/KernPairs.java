package com.brinemex.xtremefontengine;

class KernPairs {

	public KernPairNode StartKernPair0;
	public KernPairNode StartKernPair1;
	public KernPairNode StartKernPair;

	public KernPairs() {
		StartKernPair = new KernPairNode();
		StartKernPair0 = new KernPairNode();
		StartKernPair1 = new KernPairNode();
	}
	
}
