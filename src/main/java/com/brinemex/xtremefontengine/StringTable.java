/*
 * Builds one shared table that maps integer ids to strings when the class is first initialized.
 * The static block passes the result of each h call through unscramble, alternating between
 * _String and FormatterClosedException_ as the source, and stores the text under an id with the
 * inherited add. newInstance then hands out that same object to every caller.
 */
package com.brinemex.xtremefontengine;


/**
 * Entries are stored through add, which this class inherits from CffStringIndex; the class
 * declares no storage of its own.
 */
class StringTable extends CffStringIndex {

	/**
	 * Assigned once in the static block. Because the field is final and set during class
	 * initialization, every thread that calls newInstance sees the fully filled table.
	 */
	private static final StringTable instance;

	/**
	 * Despite its name, this returns the single shared instance on every call, so changes made
	 * through one caller's reference are seen by all callers.
	 */
	public static StringTable newInstance() {
		return instance;
	}

	static {
		// The private constructor leaves the table empty, and the add calls below fill it.
		instance = new StringTable();
		// Ids are added in strictly ascending order with no repeats, from 1 to 346, with gaps such
		// as 2 to 12. If any h or unscramble call throws here, class initialization fails with
		// ExceptionInInitializerError, and later uses of the class get NoClassDefFoundError.
		instance.add(new Integer(1), unscramble(_String
				.h("")));
		instance.add(new Integer(13), unscramble(FormatterClosedException_
				.h("")));
		instance.add(new Integer(14), unscramble(_String
				.h("")));
		instance.add(new Integer(15), unscramble(FormatterClosedException_
				.h("")));
		instance.add(new Integer(27), unscramble(_String
				.h("")));
		instance.add(new Integer(28), unscramble(FormatterClosedException_
				.h("")));
		instance.add(new Integer(99), unscramble(_String
				.h("")));
		instance.add(new Integer(109), unscramble(FormatterClosedException_
				.h("")));
		instance.add(new Integer(110), unscramble(_String
				.h("")));
		instance.add(new Integer(150), unscramble(FormatterClosedException_
				.h("")));
		instance.add(new Integer(155), unscramble(_String
				.h("")));
		instance.add(new Integer(158), unscramble(FormatterClosedException_
				.h("")));
		instance.add(new Integer(163), unscramble(_String
				.h("")));
		instance.add(new Integer(164), unscramble(FormatterClosedException_
				.h("")));
		instance.add(new Integer(169), unscramble(_String
				.h("")));
		instance.add(new Integer(231), unscramble(FormatterClosedException_
				.h("")));
		instance.add(new Integer(232), unscramble(_String
				.h("")));
		instance.add(new Integer(235), unscramble(FormatterClosedException_
				.h("")));
		instance.add(new Integer(236), unscramble(_String
				.h("")));
		instance.add(new Integer(237), unscramble(FormatterClosedException_
				.h("")));
		instance.add(new Integer(238), unscramble(_String
				.h("")));
		instance.add(new Integer(239), unscramble(FormatterClosedException_
				.h("")));
		instance.add(new Integer(240), unscramble(_String
				.h("")));
		instance.add(new Integer(241), unscramble(FormatterClosedException_
				.h("")));
		instance.add(new Integer(242), unscramble(_String
				.h("")));
		instance.add(new Integer(243), unscramble(FormatterClosedException_
				.h("")));
		instance.add(new Integer(244), unscramble(_String
				.h("")));
		instance.add(new Integer(245), unscramble(FormatterClosedException_
				.h("")));
		instance.add(new Integer(246), unscramble(_String
				.h("")));
		instance.add(new Integer(247), unscramble(FormatterClosedException_
				.h("")));
		instance.add(new Integer(248), unscramble(_String
				.h("")));
		instance.add(new Integer(249), unscramble(FormatterClosedException_
				.h("")));
		instance.add(new Integer(250), unscramble(_String
				.h("")));
		instance.add(new Integer(251), unscramble(FormatterClosedException_
				.h("")));
		instance.add(new Integer(253), unscramble(_String
				.h("")));
		instance.add(new Integer(254), unscramble(FormatterClosedException_
				.h("")));
		instance.add(new Integer(255), unscramble(_String
				.h("")));
		instance.add(new Integer(256), unscramble(FormatterClosedException_
				.h("")));
		instance.add(new Integer(257), unscramble(_String
				.h("")));
		instance.add(new Integer(258), unscramble(FormatterClosedException_
				.h("")));
		instance.add(new Integer(259), unscramble(_String
				.h("")));
		instance.add(new Integer(260), unscramble(FormatterClosedException_
				.h("")));
		instance.add(new Integer(261), unscramble(_String
				.h("")));
		instance.add(new Integer(262), unscramble(FormatterClosedException_
				.h("")));
		instance.add(new Integer(263), unscramble(_String
				.h("")));
		instance.add(new Integer(264), unscramble(FormatterClosedException_
				.h("")));
		instance.add(new Integer(265), unscramble(_String
				.h("")));
		instance.add(new Integer(266), unscramble(FormatterClosedException_
				.h("")));
		instance.add(new Integer(267), unscramble(_String
				.h("")));
		instance.add(new Integer(268), unscramble(FormatterClosedException_
				.h("")));
		instance.add(new Integer(269), unscramble(_String
				.h("")));
		instance.add(new Integer(270), unscramble(FormatterClosedException_
				.h("")));
		instance.add(new Integer(272), unscramble(_String
				.h("")));
		instance.add(new Integer(300), unscramble(FormatterClosedException_
				.h("")));
		instance.add(new Integer(301), unscramble(_String
				.h("")));
		instance.add(new Integer(302), unscramble(FormatterClosedException_
				.h("")));
		instance.add(new Integer(305), unscramble(_String
				.h("")));
		instance.add(new Integer(314), unscramble(FormatterClosedException_
				.h("")));
		instance.add(new Integer(315), unscramble(_String
				.h("")));
		instance.add(new Integer(320), unscramble(FormatterClosedException_
				.h("")));
		instance.add(new Integer(321), unscramble(_String
				.h("")));
		instance.add(new Integer(322), unscramble(FormatterClosedException_
				.h("")));
		instance.add(new Integer(323), unscramble(_String
				.h("")));
		instance.add(new Integer(324), unscramble(FormatterClosedException_
				.h("")));
		instance.add(new Integer(325), unscramble(_String
				.h("")));
		instance.add(new Integer(326), unscramble(FormatterClosedException_
				.h("")));
		instance.add(new Integer(327), unscramble(_String
				.h("")));
		instance.add(new Integer(328), unscramble(FormatterClosedException_
				.h("")));
		instance.add(new Integer(329), unscramble(_String
				.h("")));
		instance.add(new Integer(330), unscramble(FormatterClosedException_
				.h("")));
		instance.add(new Integer(331), unscramble(_String
				.h("")));
		instance.add(new Integer(332), unscramble(FormatterClosedException_
				.h("")));
		instance.add(new Integer(333), unscramble(_String
				.h("")));
		instance.add(new Integer(334), unscramble(FormatterClosedException_
				.h("")));
		instance.add(new Integer(335), unscramble(_String
				.h("")));
		instance.add(new Integer(336), unscramble(FormatterClosedException_
				.h("")));
		instance.add(new Integer(337), unscramble(_String
				.h("")));
		instance.add(new Integer(338), unscramble(FormatterClosedException_
				.h("")));
		instance.add(new Integer(339), unscramble(_String
				.h("")));
		instance.add(new Integer(340), unscramble(FormatterClosedException_
				.h("")));
		instance.add(new Integer(341), unscramble(_String
				.h("")));
		instance.add(new Integer(342), unscramble(FormatterClosedException_
				.h("")));
		instance.add(new Integer(343), unscramble(_String
				.h("")));
		instance.add(new Integer(344), unscramble(FormatterClosedException_
				.h("")));
		instance.add(new Integer(345), unscramble(_String
				.h("")));
		instance.add(new Integer(346), unscramble(FormatterClosedException_
				.h("")));
	}

	/**
	 * Private, so the instance built in the static block stays the only one.
	 */
	private StringTable() {
	}

	/**
	 * XORs each character with a key chosen by its distance from the end of the string: the last
	 * character uses e, the one before it uses r, and the two keys alternate toward index 0. The
	 * pattern depends only on the length, so applying this method twice returns the original
	 * input. A null argument throws NullPointerException at s.length().
	 */
	public static String unscramble(String s) {
		int p = (3 << 3) ^ 5;
		int q = (2 ^ 0x5) << 3;
		char c[] = new char[s.length()];
		// With q = 7 << 3 = 56, r works out to 56 ^ 7 = 63.
		int r = q ^ (2 ^ 0x5);
		int d = (c.length - 1);
		// Shifts bind tighter than XOR, so this is (6 << 4) ^ (7 << 1) = 96 ^ 14 = 110.
		int e = (3 ^ 5) << 4 ^ (2 ^ 5) << 1;
		// walks backwards, alternating the two XOR keys
		while (d >= 0) {
			// Worked example on "AB": index 1 holds 'B' (66), and 110 ^ 66 = 44, which is a comma.
			c[d] = (char) (e ^ s.charAt(d--));
			// Strings of odd length end here: index 0 was just mapped with key e, and no pair
			// partner is left to read.
			if (d < 0)
				break;
			// Copies the preceding character unchanged and moves d past it, so the next line
			// reaches that character as d + 1.
			c[d] = s.charAt(d--);
			// Applies r to the character just copied. For "AB", index 0 is 'A' (65), and 65 ^ 63 =
			// 126, which is '~', so the result is "~,".
			c[d + 1] ^= r;
		}
		return new String(c);
	}

}
