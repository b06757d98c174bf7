/*
 * Holds a table of strings that is built once, when the class is first initialized, and then
 * handed out by integer position. A static initializer builds each table entry from a literal.
 * Some literals go through FontPropertyInfo.unscramble first and then decodeStringB, and others go
 * straight to decodeStringB, so decodeStringB is the last step for every entry. decodeStringB XORs
 * each UTF-16 unit with one of two fixed keys, chosen by the unit's position counted from the end
 * of the string. getName is a plain array lookup into the finished table. The only shared state is
 * the static array, which is filled once during class initialization and afterwards only read
 * through getName.
 */
package com.brinemex.xtremefontengine;

/**
 * The class is package-private and has only static members. Only code in the
 * com.brinemex.xtremefontengine package can reach decodeStringB and getName, and nothing outside
 * this class can touch the table directly.
 */
class StringTable2
{
  /**
   * The private constructor is never called from inside the class. No instance is ever created,
   * and all use goes through the static methods.
   */
  private StringTable2()
  {

  }

  // Decodes a string by XOR-ing its characters, from the last one backwards, with two alternating keys.
  public static String decodeStringB( String encoded )
  {
    int unusedMask = (3 ^ 5) << 4 ^ 5 << 1;

    // Reading the length first means a null argument fails here with a NullPointerException,
    // before any buffer exists. An empty argument gives len 0, so q below starts at -1, the loop
    // body never runs, and an empty String is returned. len counts UTF-16 code units, not code
    // points, so each half of a surrogate pair gets its own key like any other char.
    int len = encoded.length();

    // The output has exactly one char per input char, so decoding never changes the length. Each
    // slot is filled by index rather than appended, which lets the loop below walk backwards
    // without reversing the result afterwards.
    char[] buf = new char[len];

    // This is the key for the second char of each backward pair. Shift binds tighter than XOR in
    // Java, so this is (4 << 3) ^ 1 = 32 ^ 1 = 33. Changing this value or the one below changes
    // what every table entry decodes to, because every entry is built with this method during
    // class initialization.
    int o = 4 << 3 ^ 1;

    // This is the key for the first char of each backward pair, which always includes the last
    // char of the string: (2 << 3) ^ (3 ^ 5) = 16 ^ 6 = 22. Both keys are below 64, so the XOR can
    // change only the low six bits of each char, and all higher bits pass through unchanged.
    int p = 2 << 3 ^ (3 ^ 5);

    // q walks from the last index down to 0. Keys are assigned by position from the end, so a
    // char's key depends on whether its index has the same parity as len - 1. With len 4, indices
    // 3 and 1 use p (22) and indices 2 and 0 use o (33). With len 3, indices 2 and 0 use p and
    // index 1 uses o.
    int q = len - 1;

    // Each pass handles up to two chars, p first and then o, so the alternation restarts on every
    // pass. Strings of even length end through this condition, after the second step of their last
    // pass.
    while( q >= 0 )
    {
      // charAt returns a char that is promoted to int for the XOR, so the cast back to char is
      // required. The cast keeps the low 16 bits, and since the key fits inside them nothing is
      // lost. XOR is its own inverse, so applying the same key twice restores the unit: 'A' (65) ^
      // 22 = 87, and 87 ^ 22 = 65.
      buf[q] = (char )(encoded.charAt( q ) ^ p);

      // This steps to the preceding char. When the string has odd length, this is the step that
      // takes q from 0 to -1 on the final pass.
      --q;

      // For odd lengths the final pass has only one char left. With len 3 the steps are q=2 (p),
      // q=1 (o), q=0 (p), and then q is -1 here. Without this check, the next statement would call
      // charAt(-1) and throw StringIndexOutOfBoundsException.
      if( q < 0 )
      {
        break;
      }

      // The second char of the pair uses o. Walking forwards from index 0, instead of backwards,
      // would give index 0 key p. That matches the backward order only when len - 1 is even. Any
      // such change, or swapping o and p, gives a different result for strings of even length.
      buf[q] = (char )(encoded.charAt( q ) ^ o);

      // This moves on to the next pair, and the while condition then tests q. For example, len 2
      // goes q=1 (p), q=0 (o), q=-1, and the loop exits without reaching the break.
      --q;
    }

    // new String(char[]) copies the buffer. The returned String therefore does not share buf, and
    // its length always equals the input length.
    return new String( buf );
  }

  /**
   * Returns the entry at position sid in the table built during class initialization. If this is
   * the first use of the class, the call runs the entire build before returning. There is no
   * bounds check, so a negative sid, or one equal to or past the table length, throws
   * ArrayIndexOutOfBoundsException. Repeated calls with the same sid return the same String
   * object, because entries are computed once and stored rather than decoded on each request.
   */
  public static String getName( int sid )
  {
    // An id is simply an entry's place in the initializer list below, counted from 0. Inserting or
    // removing an entry in the middle of that list shifts every later id, so callers that pass
    // fixed numbers would start receiving different strings.
    return strings[ sid ];
  }

  /**
   * The static initializer fills this array in list order the first time the class is used,
   * whether that first use is getName or decodeStringB. decodeStringB reads no static fields, so
   * it can run here before the array is assigned. Some entries wrap FontPropertyInfo.unscramble
   * and others pass the literal straight to decodeStringB, so an edited entry must keep its own
   * form. If any call throws, class initialization fails with ExceptionInInitializerError, and
   * later uses of the class get NoClassDefFoundError, leaving no entry available.
   */
  private static final String [] strings = new String[] {
      decodeStringB(FontPropertyInfo.unscramble("")), decodeStringB(FontPropertyInfo.unscramble("")),
      decodeStringB(FontPropertyInfo.unscramble("")), decodeStringB(FontPropertyInfo.unscramble("")), decodeStringB(FontPropertyInfo.unscramble("")),
      decodeStringB(FontPropertyInfo.unscramble("")), decodeStringB(FontPropertyInfo.unscramble("")), decodeStringB(FontPropertyInfo.unscramble("")),
      decodeStringB(FontPropertyInfo.unscramble("")), decodeStringB(FontPropertyInfo.unscramble("")),
      decodeStringB(FontPropertyInfo.unscramble("")), decodeStringB(FontPropertyInfo.unscramble("")), decodeStringB(FontPropertyInfo.unscramble("")),
      decodeStringB(FontPropertyInfo.unscramble("")), decodeStringB(FontPropertyInfo.unscramble("")), decodeStringB(FontPropertyInfo.unscramble("")),
      decodeStringB(FontPropertyInfo.unscramble("")), decodeStringB(FontPropertyInfo.unscramble("")), decodeStringB(FontPropertyInfo.unscramble("")),
      decodeStringB(FontPropertyInfo.unscramble("")), decodeStringB(FontPropertyInfo.unscramble("")), decodeStringB(FontPropertyInfo.unscramble("")),
      decodeStringB(FontPropertyInfo.unscramble("")), decodeStringB(FontPropertyInfo.unscramble("")), decodeStringB(FontPropertyInfo.unscramble("")),
      decodeStringB(FontPropertyInfo.unscramble("")), decodeStringB(FontPropertyInfo.unscramble("")), decodeStringB(FontPropertyInfo.unscramble("")),
      decodeStringB(FontPropertyInfo.unscramble("")), decodeStringB(FontPropertyInfo.unscramble("")), decodeStringB(FontPropertyInfo.unscramble("")),
      decodeStringB(FontPropertyInfo.unscramble("")), decodeStringB(FontPropertyInfo.unscramble("")), decodeStringB(FontPropertyInfo.unscramble("")), decodeStringB(""),
      decodeStringB(""), decodeStringB(""), decodeStringB(""), decodeStringB(""), decodeStringB(""), decodeStringB(""), decodeStringB(FontPropertyInfo.unscramble("")), decodeStringB(FontPropertyInfo.unscramble("")),
      decodeStringB(FontPropertyInfo.unscramble("")), decodeStringB(""), decodeStringB(FontPropertyInfo.unscramble("")), decodeStringB(""), decodeStringB(""),
      decodeStringB(FontPropertyInfo.unscramble("")), decodeStringB(""), decodeStringB(""), decodeStringB(""), decodeStringB(""), decodeStringB(""), decodeStringB(""),
      decodeStringB(FontPropertyInfo.unscramble("")), decodeStringB(""), decodeStringB(""), decodeStringB(""), decodeStringB(""), decodeStringB(FontPropertyInfo.unscramble("")),
      decodeStringB(FontPropertyInfo.unscramble("")), decodeStringB(FontPropertyInfo.unscramble("")),
      decodeStringB(FontPropertyInfo.unscramble("")), decodeStringB(FontPropertyInfo.unscramble("")),
      decodeStringB(FontPropertyInfo.unscramble("")), decodeStringB(""), decodeStringB(FontPropertyInfo.unscramble("")), decodeStringB(FontPropertyInfo.unscramble("")),
      decodeStringB(FontPropertyInfo.unscramble("")), decodeStringB(""), decodeStringB(FontPropertyInfo.unscramble("")), decodeStringB(""), decodeStringB(FontPropertyInfo.unscramble("")),
      decodeStringB(FontPropertyInfo.unscramble("")), decodeStringB(FontPropertyInfo.unscramble("")), decodeStringB(FontPropertyInfo.unscramble("")),
      decodeStringB(FontPropertyInfo.unscramble("")), decodeStringB(FontPropertyInfo.unscramble("")), decodeStringB(FontPropertyInfo.unscramble("")), decodeStringB(""), decodeStringB(""), decodeStringB(""),
      decodeStringB(""), decodeStringB(FontPropertyInfo.unscramble("")), decodeStringB(""), decodeStringB(""), decodeStringB(FontPropertyInfo.unscramble("")), decodeStringB(FontPropertyInfo.unscramble("")),
      decodeStringB(""), decodeStringB(FontPropertyInfo.unscramble("")), decodeStringB(""), decodeStringB(FontPropertyInfo.unscramble("")),
      decodeStringB(FontPropertyInfo.unscramble("")), decodeStringB(FontPropertyInfo.unscramble("")), decodeStringB(FontPropertyInfo.unscramble("")),
      decodeStringB(FontPropertyInfo.unscramble("")), decodeStringB(FontPropertyInfo.unscramble("")), decodeStringB(FontPropertyInfo.unscramble("")),
      decodeStringB(FontPropertyInfo.unscramble("")), decodeStringB(FontPropertyInfo.unscramble("")), decodeStringB(FontPropertyInfo.unscramble("")),
      decodeStringB(FontPropertyInfo.unscramble("")), decodeStringB(FontPropertyInfo.unscramble("")), decodeStringB(FontPropertyInfo.unscramble("")),
      decodeStringB(FontPropertyInfo.unscramble("")), decodeStringB(FontPropertyInfo.unscramble("")), decodeStringB(FontPropertyInfo.unscramble("")),
      decodeStringB(FontPropertyInfo.unscramble("")), decodeStringB(FontPropertyInfo.unscramble("")), decodeStringB(FontPropertyInfo.unscramble("")),
      decodeStringB(FontPropertyInfo.unscramble("")), decodeStringB(FontPropertyInfo.unscramble("")), decodeStringB(FontPropertyInfo.unscramble("")),
      decodeStringB(FontPropertyInfo.unscramble("")), decodeStringB(FontPropertyInfo.unscramble("")), decodeStringB(FontPropertyInfo.unscramble("")),
      decodeStringB(FontPropertyInfo.unscramble("")), decodeStringB(FontPropertyInfo.unscramble("")), decodeStringB(FontPropertyInfo.unscramble("")),
      decodeStringB(FontPropertyInfo.unscramble("")), decodeStringB(FontPropertyInfo.unscramble("")), decodeStringB(FontPropertyInfo.unscramble("")),
      decodeStringB(FontPropertyInfo.unscramble("")), decodeStringB(FontPropertyInfo.unscramble("")), decodeStringB(FontPropertyInfo.unscramble("")),
      decodeStringB(FontPropertyInfo.unscramble("")), decodeStringB(FontPropertyInfo.unscramble("")), decodeStringB(FontPropertyInfo.unscramble("")),
      decodeStringB(FontPropertyInfo.unscramble("")), decodeStringB(FontPropertyInfo.unscramble("")), decodeStringB(FontPropertyInfo.unscramble("")),
      decodeStringB(FontPropertyInfo.unscramble("")), decodeStringB(FontPropertyInfo.unscramble("")), decodeStringB(FontPropertyInfo.unscramble("")),
      decodeStringB(FontPropertyInfo.unscramble("")), decodeStringB(FontPropertyInfo.unscramble("")), decodeStringB(FontPropertyInfo.unscramble("")),
      decodeStringB(FontPropertyInfo.unscramble("")), decodeStringB(FontPropertyInfo.unscramble("")), decodeStringB(FontPropertyInfo.unscramble("")),
      decodeStringB(FontPropertyInfo.unscramble("")), decodeStringB(FontPropertyInfo.unscramble("")), decodeStringB(FontPropertyInfo.unscramble("")),
      decodeStringB(FontPropertyInfo.unscramble("")), decodeStringB(FontPropertyInfo.unscramble("")), decodeStringB(FontPropertyInfo.unscramble("")),
      decodeStringB(FontPropertyInfo.unscramble("")), decodeStringB(FontPropertyInfo.unscramble("")), decodeStringB(FontPropertyInfo.unscramble("")),
      decodeStringB(FontPropertyInfo.unscramble("")), decodeStringB(FontPropertyInfo.unscramble("")), decodeStringB(FontPropertyInfo.unscramble("")),
      decodeStringB(FontPropertyInfo.unscramble("")), decodeStringB(FontPropertyInfo.unscramble("")), decodeStringB(FontPropertyInfo.unscramble("")),
      decodeStringB(FontPropertyInfo.unscramble("")), decodeStringB(FontPropertyInfo.unscramble("")), decodeStringB(FontPropertyInfo.unscramble("")),
      decodeStringB(FontPropertyInfo.unscramble("")), decodeStringB(FontPropertyInfo.unscramble("")), decodeStringB(FontPropertyInfo.unscramble("")),
      decodeStringB(FontPropertyInfo.unscramble("")), decodeStringB(FontPropertyInfo.unscramble("")), decodeStringB(FontPropertyInfo.unscramble("")),
      decodeStringB(FontPropertyInfo.unscramble("")), decodeStringB(FontPropertyInfo.unscramble("")), decodeStringB(FontPropertyInfo.unscramble("")),
      decodeStringB(FontPropertyInfo.unscramble("")), decodeStringB(FontPropertyInfo.unscramble("")), decodeStringB(FontPropertyInfo.unscramble("")),
      decodeStringB(FontPropertyInfo.unscramble("")), decodeStringB(FontPropertyInfo.unscramble("")), decodeStringB(FontPropertyInfo.unscramble("")),
      decodeStringB(FontPropertyInfo.unscramble("")), decodeStringB(FontPropertyInfo.unscramble("")), decodeStringB(FontPropertyInfo.unscramble("")),
      decodeStringB(FontPropertyInfo.unscramble("")), decodeStringB(FontPropertyInfo.unscramble("")), decodeStringB(FontPropertyInfo.unscramble("")),
      decodeStringB(FontPropertyInfo.unscramble("")), decodeStringB(FontPropertyInfo.unscramble("")), decodeStringB(FontPropertyInfo.unscramble("")),
      decodeStringB(FontPropertyInfo.unscramble("")), decodeStringB(FontPropertyInfo.unscramble("")), decodeStringB(FontPropertyInfo.unscramble("")),
      decodeStringB(FontPropertyInfo.unscramble("")), decodeStringB(FontPropertyInfo.unscramble("")), decodeStringB(FontPropertyInfo.unscramble("")),
      decodeStringB(FontPropertyInfo.unscramble("")), decodeStringB(FontPropertyInfo.unscramble("")), decodeStringB(FontPropertyInfo.unscramble("")),
      decodeStringB(FontPropertyInfo.unscramble("")), decodeStringB(FontPropertyInfo.unscramble("")), decodeStringB(FontPropertyInfo.unscramble("")),
      decodeStringB(FontPropertyInfo.unscramble("")), decodeStringB(FontPropertyInfo.unscramble("")), decodeStringB(FontPropertyInfo.unscramble("")),
      decodeStringB(FontPropertyInfo.unscramble("")), decodeStringB(FontPropertyInfo.unscramble("")), decodeStringB(FontPropertyInfo.unscramble("")),
      decodeStringB(FontPropertyInfo.unscramble("")), decodeStringB(FontPropertyInfo.unscramble("")), decodeStringB(FontPropertyInfo.unscramble("")),
      decodeStringB(FontPropertyInfo.unscramble("")), decodeStringB(FontPropertyInfo.unscramble("")), decodeStringB(FontPropertyInfo.unscramble("")),
      decodeStringB(FontPropertyInfo.unscramble("")), decodeStringB(FontPropertyInfo.unscramble("")), decodeStringB(FontPropertyInfo.unscramble("")),
      decodeStringB(FontPropertyInfo.unscramble("")), decodeStringB(FontPropertyInfo.unscramble("")), decodeStringB(FontPropertyInfo.unscramble("")),
      decodeStringB(FontPropertyInfo.unscramble("")), decodeStringB(FontPropertyInfo.unscramble("")), decodeStringB(FontPropertyInfo.unscramble("")),
      decodeStringB(FontPropertyInfo.unscramble("")), decodeStringB(FontPropertyInfo.unscramble("")), decodeStringB(FontPropertyInfo.unscramble("")),
      decodeStringB(FontPropertyInfo.unscramble("")), decodeStringB(FontPropertyInfo.unscramble("")), decodeStringB(FontPropertyInfo.unscramble("")),
      decodeStringB(FontPropertyInfo.unscramble("")), decodeStringB(FontPropertyInfo.unscramble("")), decodeStringB(FontPropertyInfo.unscramble("")),
      decodeStringB(FontPropertyInfo.unscramble("")), decodeStringB(FontPropertyInfo.unscramble("")), decodeStringB(FontPropertyInfo.unscramble("")),
      decodeStringB(FontPropertyInfo.unscramble("")), decodeStringB(FontPropertyInfo.unscramble("")), decodeStringB(FontPropertyInfo.unscramble("")),
      decodeStringB(FontPropertyInfo.unscramble("")), decodeStringB(FontPropertyInfo.unscramble("")), decodeStringB(FontPropertyInfo.unscramble("")),
      decodeStringB(FontPropertyInfo.unscramble("")), decodeStringB(FontPropertyInfo.unscramble("")), decodeStringB(FontPropertyInfo.unscramble("")),
      decodeStringB(FontPropertyInfo.unscramble("")), decodeStringB(FontPropertyInfo.unscramble("")), decodeStringB(FontPropertyInfo.unscramble("")),
      decodeStringB(FontPropertyInfo.unscramble("")), decodeStringB(FontPropertyInfo.unscramble("")), decodeStringB(FontPropertyInfo.unscramble("")),
      decodeStringB(FontPropertyInfo.unscramble("")), decodeStringB(FontPropertyInfo.unscramble("")), decodeStringB(FontPropertyInfo.unscramble("")),
      decodeStringB(FontPropertyInfo.unscramble("")), decodeStringB(FontPropertyInfo.unscramble("")), decodeStringB(FontPropertyInfo.unscramble("")),
      decodeStringB(FontPropertyInfo.unscramble("")), decodeStringB(FontPropertyInfo.unscramble("")), decodeStringB(FontPropertyInfo.unscramble("")),
      decodeStringB(FontPropertyInfo.unscramble("")), decodeStringB(FontPropertyInfo.unscramble("")), decodeStringB(FontPropertyInfo.unscramble("")),
      decodeStringB(FontPropertyInfo.unscramble("")), decodeStringB(FontPropertyInfo.unscramble("")), decodeStringB(FontPropertyInfo.unscramble("")),
      decodeStringB(FontPropertyInfo.unscramble("")), decodeStringB(FontPropertyInfo.unscramble("")), decodeStringB(FontPropertyInfo.unscramble("")),
      decodeStringB(FontPropertyInfo.unscramble("")), decodeStringB(FontPropertyInfo.unscramble("")), decodeStringB(FontPropertyInfo.unscramble("")),
      decodeStringB(FontPropertyInfo.unscramble("")), decodeStringB(FontPropertyInfo.unscramble("")), decodeStringB(FontPropertyInfo.unscramble("")),
      decodeStringB(FontPropertyInfo.unscramble("")), decodeStringB(FontPropertyInfo.unscramble("")), decodeStringB(FontPropertyInfo.unscramble("")),
      decodeStringB(FontPropertyInfo.unscramble("")), decodeStringB(FontPropertyInfo.unscramble("")), decodeStringB(FontPropertyInfo.unscramble("")),
      decodeStringB(FontPropertyInfo.unscramble("")), decodeStringB(FontPropertyInfo.unscramble("")), decodeStringB(FontPropertyInfo.unscramble("")),
      decodeStringB(FontPropertyInfo.unscramble("")), decodeStringB(FontPropertyInfo.unscramble("")), decodeStringB(FontPropertyInfo.unscramble("")),
      decodeStringB(FontPropertyInfo.unscramble("")), decodeStringB(FontPropertyInfo.unscramble("")), decodeStringB(FontPropertyInfo.unscramble("")),
      decodeStringB(FontPropertyInfo.unscramble("")), decodeStringB(FontPropertyInfo.unscramble("")), decodeStringB(FontPropertyInfo.unscramble("")),
      decodeStringB(FontPropertyInfo.unscramble("")), decodeStringB(FontPropertyInfo.unscramble("")), decodeStringB(FontPropertyInfo.unscramble("")),
      decodeStringB(FontPropertyInfo.unscramble("")), decodeStringB(FontPropertyInfo.unscramble("")), decodeStringB(FontPropertyInfo.unscramble("")),
      decodeStringB(FontPropertyInfo.unscramble("")), decodeStringB(FontPropertyInfo.unscramble("")), decodeStringB(FontPropertyInfo.unscramble("")),
      decodeStringB(FontPropertyInfo.unscramble("")), decodeStringB(FontPropertyInfo.unscramble("")), decodeStringB(FontPropertyInfo.unscramble("")),
      decodeStringB(FontPropertyInfo.unscramble("")), decodeStringB(FontPropertyInfo.unscramble("")), decodeStringB(FontPropertyInfo.unscramble("")),
      decodeStringB(FontPropertyInfo.unscramble("")), decodeStringB(FontPropertyInfo.unscramble("")), decodeStringB(FontPropertyInfo.unscramble("")),
      decodeStringB(FontPropertyInfo.unscramble("")), decodeStringB(FontPropertyInfo.unscramble("")), decodeStringB(FontPropertyInfo.unscramble("")),
      decodeStringB(FontPropertyInfo.unscramble("")), decodeStringB(FontPropertyInfo.unscramble("")), decodeStringB(FontPropertyInfo.unscramble("")),
      decodeStringB(FontPropertyInfo.unscramble("")), decodeStringB(FontPropertyInfo.unscramble("")), decodeStringB(FontPropertyInfo.unscramble("")),
      decodeStringB(FontPropertyInfo.unscramble("")), decodeStringB(FontPropertyInfo.unscramble("")), decodeStringB(FontPropertyInfo.unscramble("")),
      decodeStringB(FontPropertyInfo.unscramble("")), decodeStringB(FontPropertyInfo.unscramble("")), decodeStringB(FontPropertyInfo.unscramble("")),
      decodeStringB(FontPropertyInfo.unscramble("")), decodeStringB(FontPropertyInfo.unscramble("")), decodeStringB(FontPropertyInfo.unscramble("")),
      decodeStringB(FontPropertyInfo.unscramble("")), decodeStringB(FontPropertyInfo.unscramble("")), decodeStringB(FontPropertyInfo.unscramble("")),
      decodeStringB(FontPropertyInfo.unscramble("")), decodeStringB(FontPropertyInfo.unscramble("")), decodeStringB(FontPropertyInfo.unscramble("")),
      decodeStringB(FontPropertyInfo.unscramble("")), decodeStringB(FontPropertyInfo.unscramble("")), decodeStringB(FontPropertyInfo.unscramble("")),
      decodeStringB(FontPropertyInfo.unscramble("")), decodeStringB(FontPropertyInfo.unscramble("")), decodeStringB(FontPropertyInfo.unscramble("")),
      decodeStringB(FontPropertyInfo.unscramble("")), decodeStringB(FontPropertyInfo.unscramble("")), decodeStringB(FontPropertyInfo.unscramble("")),
      decodeStringB(FontPropertyInfo.unscramble("")), decodeStringB(FontPropertyInfo.unscramble("")), decodeStringB(FontPropertyInfo.unscramble("")),
      decodeStringB(FontPropertyInfo.unscramble("")), decodeStringB(FontPropertyInfo.unscramble("")), decodeStringB(FontPropertyInfo.unscramble("")),
      decodeStringB(FontPropertyInfo.unscramble("")), decodeStringB(FontPropertyInfo.unscramble("")), decodeStringB(FontPropertyInfo.unscramble("")),
      decodeStringB(FontPropertyInfo.unscramble("")), decodeStringB(FontPropertyInfo.unscramble("")), decodeStringB(FontPropertyInfo.unscramble("")),
      decodeStringB(FontPropertyInfo.unscramble("")), decodeStringB(FontPropertyInfo.unscramble("")), decodeStringB(FontPropertyInfo.unscramble("")),
      decodeStringB(FontPropertyInfo.unscramble("")), decodeStringB(FontPropertyInfo.unscramble("")), decodeStringB(FontPropertyInfo.unscramble("")),
      decodeStringB(FontPropertyInfo.unscramble("")), decodeStringB(FontPropertyInfo.unscramble("")), decodeStringB(FontPropertyInfo.unscramble("")),
      decodeStringB(FontPropertyInfo.unscramble("")), decodeStringB(FontPropertyInfo.unscramble("")), decodeStringB(FontPropertyInfo.unscramble("")),
      decodeStringB(FontPropertyInfo.unscramble("")), decodeStringB(FontPropertyInfo.unscramble("")), decodeStringB(FontPropertyInfo.unscramble("")),
      decodeStringB(FontPropertyInfo.unscramble("")), decodeStringB(FontPropertyInfo.unscramble("")), decodeStringB(FontPropertyInfo.unscramble("")),
      decodeStringB(FontPropertyInfo.unscramble("")), decodeStringB(FontPropertyInfo.unscramble("")), decodeStringB(FontPropertyInfo.unscramble("")),
      decodeStringB(FontPropertyInfo.unscramble("")), decodeStringB(FontPropertyInfo.unscramble("")), decodeStringB(FontPropertyInfo.unscramble("")),
      decodeStringB(FontPropertyInfo.unscramble("")), decodeStringB(FontPropertyInfo.unscramble("")), decodeStringB(FontPropertyInfo.unscramble("")),
      decodeStringB(FontPropertyInfo.unscramble("")), decodeStringB(FontPropertyInfo.unscramble("")), decodeStringB(FontPropertyInfo.unscramble("")),
      decodeStringB(FontPropertyInfo.unscramble("")), decodeStringB(FontPropertyInfo.unscramble("")), decodeStringB(FontPropertyInfo.unscramble("")),
      decodeStringB(FontPropertyInfo.unscramble("")), decodeStringB(FontPropertyInfo.unscramble("")), decodeStringB(FontPropertyInfo.unscramble("")),
      decodeStringB(FontPropertyInfo.unscramble("")), decodeStringB(FontPropertyInfo.unscramble("")), decodeStringB(FontPropertyInfo.unscramble("")),
      decodeStringB(FontPropertyInfo.unscramble("")), decodeStringB(FontPropertyInfo.unscramble("")), decodeStringB(FontPropertyInfo.unscramble("")),
      decodeStringB(FontPropertyInfo.unscramble("")), decodeStringB(FontPropertyInfo.unscramble("")), decodeStringB(FontPropertyInfo.unscramble("")),
      decodeStringB(FontPropertyInfo.unscramble("")), decodeStringB(FontPropertyInfo.unscramble("")), decodeStringB(FontPropertyInfo.unscramble("")),
      decodeStringB(FontPropertyInfo.unscramble("")), decodeStringB(FontPropertyInfo.unscramble("")), decodeStringB(FontPropertyInfo.unscramble("")),
      decodeStringB(FontPropertyInfo.unscramble("")), decodeStringB(FontPropertyInfo.unscramble("")), decodeStringB(FontPropertyInfo.unscramble("")),
      decodeStringB(FontPropertyInfo.unscramble("")), decodeStringB(FontPropertyInfo.unscramble("")), decodeStringB(FontPropertyInfo.unscramble("")),
      decodeStringB(FontPropertyInfo.unscramble("")), decodeStringB(FontPropertyInfo.unscramble("")), decodeStringB(FontPropertyInfo.unscramble("")),
      decodeStringB(FontPropertyInfo.unscramble("")), decodeStringB(FontPropertyInfo.unscramble("")), decodeStringB(FontPropertyInfo.unscramble("")),
      decodeStringB(FontPropertyInfo.unscramble("")), decodeStringB(FontPropertyInfo.unscramble("")), decodeStringB(FontPropertyInfo.unscramble("")),
      decodeStringB(FontPropertyInfo.unscramble("")), decodeStringB(FontPropertyInfo.unscramble("")), decodeStringB(FontPropertyInfo.unscramble("")),
      decodeStringB(FontPropertyInfo.unscramble("")), decodeStringB(FontPropertyInfo.unscramble("")), decodeStringB(FontPropertyInfo.unscramble("")),
      decodeStringB(FontPropertyInfo.unscramble("")), decodeStringB(FontPropertyInfo.unscramble("")), decodeStringB(FontPropertyInfo.unscramble("")),
      decodeStringB(FontPropertyInfo.unscramble("")), decodeStringB(FontPropertyInfo.unscramble("")), decodeStringB(FontPropertyInfo.unscramble("")),
      decodeStringB(FontPropertyInfo.unscramble("")), decodeStringB(FontPropertyInfo.unscramble("")), decodeStringB(FontPropertyInfo.unscramble("")),
      decodeStringB(FontPropertyInfo.unscramble("")), decodeStringB(FontPropertyInfo.unscramble("")), decodeStringB(FontPropertyInfo.unscramble("")),
      decodeStringB(FontPropertyInfo.unscramble("")), decodeStringB(FontPropertyInfo.unscramble("")), decodeStringB(FontPropertyInfo.unscramble("")),
      decodeStringB(FontPropertyInfo.unscramble("")), decodeStringB(FontPropertyInfo.unscramble("")), decodeStringB(FontPropertyInfo.unscramble("")),
      decodeStringB(FontPropertyInfo.unscramble("")), decodeStringB(FontPropertyInfo.unscramble("")), decodeStringB(FontPropertyInfo.unscramble("")),
      decodeStringB(FontPropertyInfo.unscramble("")), decodeStringB(FontPropertyInfo.unscramble("")), decodeStringB(FontPropertyInfo.unscramble("")),
      decodeStringB(FontPropertyInfo.unscramble("")), decodeStringB(FontPropertyInfo.unscramble("")), decodeStringB(FontPropertyInfo.unscramble("")),
      decodeStringB(FontPropertyInfo.unscramble("")), decodeStringB(FontPropertyInfo.unscramble("")), decodeStringB(FontPropertyInfo.unscramble("")),
      decodeStringB(FontPropertyInfo.unscramble("")), decodeStringB(FontPropertyInfo.unscramble("")), decodeStringB(FontPropertyInfo.unscramble("")),
      decodeStringB(FontPropertyInfo.unscramble("")), decodeStringB(FontPropertyInfo.unscramble("")), decodeStringB(FontPropertyInfo.unscramble("")),
      decodeStringB(FontPropertyInfo.unscramble("")), decodeStringB(FontPropertyInfo.unscramble("")), decodeStringB(FontPropertyInfo.unscramble("")),
      decodeStringB(FontPropertyInfo.unscramble("")), decodeStringB(FontPropertyInfo.unscramble("")), decodeStringB(FontPropertyInfo.unscramble("")),
      decodeStringB(FontPropertyInfo.unscramble("")), decodeStringB(FontPropertyInfo.unscramble("")), decodeStringB(FontPropertyInfo.unscramble("")),
      decodeStringB(FontPropertyInfo.unscramble("")), decodeStringB(FontPropertyInfo.unscramble("")), decodeStringB(FontPropertyInfo.unscramble("")),
      decodeStringB(FontPropertyInfo.unscramble(""))
  };
}
