/*
 * Builds one shared table when the class is initialized, pairing fixed integer codes with strings
 * produced by a character-level XOR transform, and gives that same table to every caller. The
 * static block creates the instance and passes 165 code and string pairs to the inherited add,
 * running each string through decodeString first. decodeString is a static routine that works on
 * its own; newInstance only returns the prebuilt object. The first call to newInstance triggers
 * class initialization, which the JVM runs once and finishes before the method body runs, so
 * callers always get the table after every pair has been added.
 */
package com.brinemex.xtremefontengine;



/**
 * Singleton table mapping integer codes to names decoded from encoded
 * strings.
 */
class CodeNameTable extends CffStringIndex {

	/**
	 * Sole instance. It is final and assigned in the static block, so every newInstance call
	 * returns this same reference.
	 */
	private static final CodeNameTable instance;

	static {
		// Must be created before any add call, since every following statement calls add on it.
		// Because the constructor is private, this is the only place an instance is made.
		instance = new CodeNameTable();
		// Each pair passes an Integer key and the decodeString result to the inherited add. The
		// argument to decodeString comes alternately from _String.h and AbstractCollection.h,
		// starting with _String for code 1 and switching on every following pair. If a helper or
		// decodeString throws anywhere in this block, class initialization fails with
		// ExceptionInInitializerError, and later uses of the class in the same run fail with
		// NoClassDefFoundError.
		instance.add((new Integer(1)), CodeNameTable
				.decodeString(_String.h("")));
		// Codes below 229 are sparse: 1, 13 to 15, 27, 28, 99, 109, 110, 150, 155, 158, 163, 164
		// and 169, which makes 15 entries before the dense run.
		instance.add((new Integer(13)), CodeNameTable
				.decodeString(AbstractCollection.h("")));
		instance.add((new Integer(14)), CodeNameTable
				.decodeString(_String.h("")));
		instance.add((new Integer(15)), CodeNameTable
				.decodeString(AbstractCollection.h("")));
		instance.add((new Integer(27)), CodeNameTable
				.decodeString(_String.h("")));
		instance.add((new Integer(28)), CodeNameTable
				.decodeString(AbstractCollection.h("")));
		instance.add((new Integer(99)), CodeNameTable
				.decodeString(_String.h("")));
		instance.add((new Integer(109)), CodeNameTable
				.decodeString(AbstractCollection.h("")));
		instance.add((new Integer(110)), CodeNameTable
				.decodeString(_String.h("")));
		instance.add((new Integer(150)), CodeNameTable
				.decodeString(AbstractCollection.h("")));
		instance.add((new Integer(155)), CodeNameTable
				.decodeString(_String.h("")));
		instance.add((new Integer(158)), CodeNameTable
				.decodeString(AbstractCollection.h("")));
		instance.add((new Integer(163)), CodeNameTable
				.decodeString(_String.h("")));
		instance.add((new Integer(164)), CodeNameTable
				.decodeString(AbstractCollection.h("")));
		instance.add((new Integer(169)), CodeNameTable
				.decodeString(_String.h("")));
		// From here the codes run without gaps from 229 to 378, one per statement, which makes 150
		// entries, and the helper class keeps alternating.
		instance.add((new Integer(229)), CodeNameTable
				.decodeString(AbstractCollection.h("")));
		instance.add((new Integer(230)), CodeNameTable
				.decodeString(_String.h("")));
		instance.add((new Integer(231)), CodeNameTable
				.decodeString(AbstractCollection.h("")));
		instance.add((new Integer(232)), CodeNameTable
				.decodeString(_String.h("")));
		instance.add((new Integer(233)), CodeNameTable
				.decodeString(AbstractCollection.h("")));
		instance.add((new Integer(234)), CodeNameTable
				.decodeString(_String.h("")));
		instance.add((new Integer(235)), CodeNameTable
				.decodeString(AbstractCollection.h("")));
		instance.add((new Integer(236)), CodeNameTable
				.decodeString(_String.h("")));
		instance.add((new Integer(237)), CodeNameTable
				.decodeString(AbstractCollection.h("")));
		instance.add((new Integer(238)), CodeNameTable
				.decodeString(_String.h("")));
		instance.add((new Integer(239)), CodeNameTable
				.decodeString(AbstractCollection.h("")));
		instance.add((new Integer(240)), CodeNameTable
				.decodeString(_String.h("")));
		instance.add((new Integer(241)), CodeNameTable
				.decodeString(AbstractCollection.h("")));
		instance.add((new Integer(242)), CodeNameTable
				.decodeString(_String.h("")));
		instance.add((new Integer(243)), CodeNameTable
				.decodeString(AbstractCollection.h("")));
		instance.add((new Integer(244)), CodeNameTable
				.decodeString(_String.h("")));
		instance.add((new Integer(245)), CodeNameTable
				.decodeString(AbstractCollection.h("")));
		instance.add((new Integer(246)), CodeNameTable
				.decodeString(_String.h("")));
		instance.add((new Integer(247)), CodeNameTable
				.decodeString(AbstractCollection.h("")));
		instance.add((new Integer(248)), CodeNameTable
				.decodeString(_String.h("")));
		instance.add((new Integer(249)), CodeNameTable
				.decodeString(AbstractCollection.h("")));
		instance.add((new Integer(250)), CodeNameTable
				.decodeString(_String.h("")));
		instance.add((new Integer(251)), CodeNameTable
				.decodeString(AbstractCollection.h("")));
		instance.add((new Integer(252)), CodeNameTable
				.decodeString(_String.h("")));
		instance.add((new Integer(253)), CodeNameTable
				.decodeString(AbstractCollection.h("")));
		instance.add((new Integer(254)), CodeNameTable
				.decodeString(_String.h("")));
		instance.add((new Integer(255)), CodeNameTable
				.decodeString(AbstractCollection.h("")));
		instance.add((new Integer(256)), CodeNameTable
				.decodeString(_String.h("")));
		instance.add((new Integer(257)), CodeNameTable
				.decodeString(AbstractCollection.h("")));
		instance.add((new Integer(258)), CodeNameTable
				.decodeString(_String.h("")));
		instance.add((new Integer(259)), CodeNameTable
				.decodeString(AbstractCollection.h("")));
		instance.add((new Integer(260)), CodeNameTable
				.decodeString(_String.h("")));
		instance.add((new Integer(261)), CodeNameTable
				.decodeString(AbstractCollection.h("")));
		instance.add((new Integer(262)), CodeNameTable
				.decodeString(_String.h("")));
		instance.add((new Integer(263)), CodeNameTable
				.decodeString(AbstractCollection.h("")));
		instance.add((new Integer(264)), CodeNameTable
				.decodeString(_String.h("")));
		instance.add((new Integer(265)), CodeNameTable
				.decodeString(AbstractCollection.h("")));
		instance.add((new Integer(266)), CodeNameTable
				.decodeString(_String.h("")));
		instance.add((new Integer(267)), CodeNameTable
				.decodeString(AbstractCollection.h("")));
		instance.add((new Integer(268)), CodeNameTable
				.decodeString(_String.h("")));
		instance.add((new Integer(269)), CodeNameTable
				.decodeString(AbstractCollection.h("")));
		instance.add((new Integer(270)), CodeNameTable
				.decodeString(_String.h("")));
		instance.add((new Integer(271)), CodeNameTable
				.decodeString(AbstractCollection.h("")));
		instance.add((new Integer(272)), CodeNameTable
				.decodeString(_String.h("")));
		instance.add((new Integer(273)), CodeNameTable
				.decodeString(AbstractCollection.h("")));
		instance.add((new Integer(274)), CodeNameTable
				.decodeString(_String.h("")));
		instance.add((new Integer(275)), CodeNameTable
				.decodeString(AbstractCollection.h("")));
		instance.add((new Integer(276)), CodeNameTable
				.decodeString(_String.h("")));
		instance.add((new Integer(277)), CodeNameTable
				.decodeString(AbstractCollection.h("")));
		instance.add((new Integer(278)), CodeNameTable
				.decodeString(_String.h("")));
		instance.add((new Integer(279)), CodeNameTable
				.decodeString(AbstractCollection.h("")));
		instance.add((new Integer(280)), CodeNameTable
				.decodeString(_String.h("")));
		instance.add((new Integer(281)), CodeNameTable
				.decodeString(AbstractCollection.h("")));
		instance.add((new Integer(282)), CodeNameTable
				.decodeString(_String.h("")));
		instance.add((new Integer(283)), CodeNameTable
				.decodeString(AbstractCollection.h("")));
		instance.add((new Integer(284)), CodeNameTable
				.decodeString(_String.h("")));
		instance.add((new Integer(285)), CodeNameTable
				.decodeString(AbstractCollection.h("")));
		instance.add((new Integer(286)), CodeNameTable
				.decodeString(_String.h("")));
		instance.add((new Integer(287)), CodeNameTable
				.decodeString(AbstractCollection.h("")));
		instance.add((new Integer(288)), CodeNameTable
				.decodeString(_String.h("")));
		instance.add((new Integer(289)), CodeNameTable
				.decodeString(AbstractCollection.h("")));
		instance.add((new Integer(290)), CodeNameTable
				.decodeString(_String.h("")));
		instance.add((new Integer(291)), CodeNameTable
				.decodeString(AbstractCollection.h("")));
		instance.add((new Integer(292)), CodeNameTable
				.decodeString(_String.h("")));
		instance.add((new Integer(293)), CodeNameTable
				.decodeString(AbstractCollection.h("")));
		instance.add((new Integer(294)), CodeNameTable
				.decodeString(_String.h("")));
		instance.add((new Integer(295)), CodeNameTable
				.decodeString(AbstractCollection.h("")));
		instance.add((new Integer(296)), CodeNameTable
				.decodeString(_String.h("")));
		instance.add((new Integer(297)), CodeNameTable
				.decodeString(AbstractCollection.h("")));
		instance.add((new Integer(298)), CodeNameTable
				.decodeString(_String.h("")));
		instance.add((new Integer(299)), CodeNameTable
				.decodeString(AbstractCollection.h("")));
		instance.add((new Integer(300)), CodeNameTable
				.decodeString(_String.h("")));
		instance.add((new Integer(301)), CodeNameTable
				.decodeString(AbstractCollection.h("")));
		instance.add((new Integer(302)), CodeNameTable
				.decodeString(_String.h("")));
		instance.add((new Integer(303)), CodeNameTable
				.decodeString(AbstractCollection.h("")));
		instance.add((new Integer(304)), CodeNameTable
				.decodeString(_String.h("")));
		instance.add((new Integer(305)), CodeNameTable
				.decodeString(AbstractCollection.h("")));
		instance.add((new Integer(306)), CodeNameTable
				.decodeString(_String.h("")));
		instance.add((new Integer(307)), CodeNameTable
				.decodeString(AbstractCollection.h("")));
		instance.add((new Integer(308)), CodeNameTable
				.decodeString(_String.h("")));
		instance.add((new Integer(309)), CodeNameTable
				.decodeString(AbstractCollection.h("")));
		instance.add((new Integer(310)), CodeNameTable
				.decodeString(_String.h("")));
		instance.add((new Integer(311)), CodeNameTable
				.decodeString(AbstractCollection.h("")));
		instance.add((new Integer(312)), CodeNameTable
				.decodeString(_String.h("")));
		instance.add((new Integer(313)), CodeNameTable
				.decodeString(AbstractCollection.h("")));
		instance.add((new Integer(314)), CodeNameTable
				.decodeString(_String.h("")));
		instance.add((new Integer(315)), CodeNameTable
				.decodeString(AbstractCollection.h("")));
		instance.add((new Integer(316)), CodeNameTable
				.decodeString(_String.h("")));
		instance.add((new Integer(317)), CodeNameTable
				.decodeString(AbstractCollection.h("")));
		instance.add((new Integer(318)), CodeNameTable
				.decodeString(_String.h("")));
		instance.add((new Integer(319)), CodeNameTable
				.decodeString(AbstractCollection.h("")));
		instance.add((new Integer(320)), CodeNameTable
				.decodeString(_String.h("")));
		instance.add((new Integer(321)), CodeNameTable
				.decodeString(AbstractCollection.h("")));
		instance.add((new Integer(322)), CodeNameTable
				.decodeString(_String.h("")));
		instance.add((new Integer(323)), CodeNameTable
				.decodeString(AbstractCollection.h("")));
		instance.add((new Integer(324)), CodeNameTable
				.decodeString(_String.h("")));
		instance.add((new Integer(325)), CodeNameTable
				.decodeString(AbstractCollection.h("")));
		instance.add((new Integer(326)), CodeNameTable
				.decodeString(_String.h("")));
		instance.add((new Integer(327)), CodeNameTable
				.decodeString(AbstractCollection.h("")));
		instance.add((new Integer(328)), CodeNameTable
				.decodeString(_String.h("")));
		instance.add((new Integer(329)), CodeNameTable
				.decodeString(AbstractCollection.h("")));
		instance.add((new Integer(330)), CodeNameTable
				.decodeString(_String.h("")));
		instance.add((new Integer(331)), CodeNameTable
				.decodeString(AbstractCollection.h("")));
		instance.add((new Integer(332)), CodeNameTable
				.decodeString(_String.h("")));
		instance.add((new Integer(333)), CodeNameTable
				.decodeString(AbstractCollection.h("")));
		instance.add((new Integer(334)), CodeNameTable
				.decodeString(_String.h("")));
		instance.add((new Integer(335)), CodeNameTable
				.decodeString(AbstractCollection.h("")));
		instance.add((new Integer(336)), CodeNameTable
				.decodeString(_String.h("")));
		instance.add((new Integer(337)), CodeNameTable
				.decodeString(AbstractCollection.h("")));
		instance.add((new Integer(338)), CodeNameTable
				.decodeString(_String.h("")));
		instance.add((new Integer(339)), CodeNameTable
				.decodeString(AbstractCollection.h("")));
		instance.add((new Integer(340)), CodeNameTable
				.decodeString(_String.h("")));
		instance.add((new Integer(341)), CodeNameTable
				.decodeString(AbstractCollection.h("")));
		instance.add((new Integer(342)), CodeNameTable
				.decodeString(_String.h("")));
		instance.add((new Integer(343)), CodeNameTable
				.decodeString(AbstractCollection.h("")));
		instance.add((new Integer(344)), CodeNameTable
				.decodeString(_String.h("")));
		instance.add((new Integer(345)), CodeNameTable
				.decodeString(AbstractCollection.h("")));
		instance.add((new Integer(346)), CodeNameTable
				.decodeString(_String.h("")));
		instance.add((new Integer(347)), CodeNameTable
				.decodeString(AbstractCollection.h("")));
		instance.add((new Integer(348)), CodeNameTable
				.decodeString(_String.h("")));
		instance.add((new Integer(349)), CodeNameTable
				.decodeString(AbstractCollection.h("")));
		instance.add((new Integer(350)), CodeNameTable
				.decodeString(_String.h("")));
		instance.add((new Integer(351)), CodeNameTable
				.decodeString(AbstractCollection.h("")));
		instance.add((new Integer(352)), CodeNameTable
				.decodeString(_String.h("")));
		instance.add((new Integer(353)), CodeNameTable
				.decodeString(AbstractCollection.h("")));
		instance.add((new Integer(354)), CodeNameTable
				.decodeString(_String.h("")));
		instance.add((new Integer(355)), CodeNameTable
				.decodeString(AbstractCollection.h("")));
		instance.add((new Integer(356)), CodeNameTable
				.decodeString(_String.h("")));
		instance.add((new Integer(357)), CodeNameTable
				.decodeString(AbstractCollection.h("")));
		instance.add((new Integer(358)), CodeNameTable
				.decodeString(_String.h("")));
		instance.add((new Integer(359)), CodeNameTable
				.decodeString(AbstractCollection.h("")));
		instance.add((new Integer(360)), CodeNameTable
				.decodeString(_String.h("")));
		instance.add((new Integer(361)), CodeNameTable
				.decodeString(AbstractCollection.h("")));
		instance.add((new Integer(362)), CodeNameTable
				.decodeString(_String.h("")));
		instance.add((new Integer(363)), CodeNameTable
				.decodeString(AbstractCollection.h("")));
		instance.add((new Integer(364)), CodeNameTable
				.decodeString(_String.h("")));
		instance.add((new Integer(365)), CodeNameTable
				.decodeString(AbstractCollection.h("")));
		instance.add((new Integer(366)), CodeNameTable
				.decodeString(_String.h("")));
		instance.add((new Integer(367)), CodeNameTable
				.decodeString(AbstractCollection.h("")));
		instance.add((new Integer(368)), CodeNameTable
				.decodeString(_String.h("")));
		instance.add((new Integer(369)), CodeNameTable
				.decodeString(AbstractCollection.h("")));
		instance.add((new Integer(370)), CodeNameTable
				.decodeString(_String.h("")));
		instance.add((new Integer(371)), CodeNameTable
				.decodeString(AbstractCollection.h("")));
		instance.add((new Integer(372)), CodeNameTable
				.decodeString(_String.h("")));
		instance.add((new Integer(373)), CodeNameTable
				.decodeString(AbstractCollection.h("")));
		instance.add((new Integer(374)), CodeNameTable
				.decodeString(_String.h("")));
		instance.add((new Integer(375)), CodeNameTable
				.decodeString(AbstractCollection.h("")));
		instance.add((new Integer(376)), CodeNameTable
				.decodeString(_String.h("")));
		instance.add((new Integer(377)), CodeNameTable
				.decodeString(AbstractCollection.h("")));
		// Last pair and highest key. It uses _String because it is the 165th pair, an odd position
		// in the alternation that began with _String for code 1.
		instance.add((new Integer(378)), CodeNameTable
				.decodeString(_String.h("")));
	}

	/**
	 * Private and empty, so no code outside this class can create a second table, and all contents
	 * come from the static block.
	 */
	private CodeNameTable() {
	}

	// Walks the string from its end, XOR-ing characters alternately with two keys.
	public static String decodeString(String str) {
		// (5 << 4) ^ (4 << 1) is 80 ^ 8 = 88. It is applied to the second-to-last character and
		// then to every second character before it.
		int secondKey = (5 << 4) ^ (4 << 1);
		// A null str throws NullPointerException here, before any array is allocated.
		int length = str.length();
		// The output array is sized from the input, so the returned string always has exactly as
		// many chars as str.
		char[] chars = new char[length];
		// Starting at the last index means each position's key depends on its distance from the
		// end, not from the start.
		int i = length - 1;
		// (4 << 4) ^ (5 << 1) is 64 ^ 10 = 74. It is applied to the last character and then to
		// every second character before it.
		int firstKey = (4 << 4) ^ (5 << 1);
		
		// Each pass handles up to two characters, one with firstKey and then one with secondKey.
		// For a length of 4, indices 3 and 1 get 74 and indices 2 and 0 get 88. For a length of 3,
		// indices 2 and 0 get 74 and index 1 gets 88. So the key used at index 0 depends on
		// whether the length is odd or even.
		while (i >= 0) {
			// Both keys are below 128, so the XOR flips only bits in the low seven bits of each
			// char. Characters at 128 or above stay at or above 128, and the cast back to char
			// loses nothing.
			chars[i] = (char)(str.charAt(i) ^ firstKey);
			--i;
			
			// This guard is needed for odd lengths. For a length of 3, the second pass writes
			// index 0 with firstKey and leaves i at -1, so without this check charAt(-1) would
			// throw StringIndexOutOfBoundsException.
			if (i >= 0) {
				chars[i] = (char)(str.charAt(i) ^ secondKey);
				--i;
			}
		}
		// Each position's key depends only on the length and the index, and XOR with the same key
		// undoes itself. So passing the returned string back through decodeString gives the
		// original input.
		return new String(chars);
	}

	/**
	 * Despite its name, this creates nothing and returns the single prebuilt table. Every caller
	 * gets the same reference, so any change one caller makes through it is visible to all the
	 * others.
	 */
	public static CodeNameTable newInstance() {
		return instance;
	}

}
