/*
 * Pairs an int id with a name, both fixed by the protected constructor and read through getters;
 * toString joins the id and name between decoded text pieces.
 */
package com.brinemex.xtremefontengine;


class SidName
{
    int sid;

    String name;

    public String toString()
    {
        StringBuffer buffer;
        (buffer = new StringBuffer()).append(decode(IllegalFormatException_.h("")));
        buffer.append(this.sid);
        buffer.append(decode(FormatterClosedException_.h("")));
        buffer.append(this.name);
        buffer.append(decode(""));
        return buffer.toString();
    }

    public int getSID() {
        return this.sid;
    }

    public String getName() {
        return this.name;
    }

    protected SidName(final int sid, final String name) {
        this.sid = sid;
        this.name = name;
    }

/**
 * Decodes an obfuscated string, XOR-ing characters from the end with two alternating keys.
 */
public static String decode(
        String coded) {
    // The keys are d0 = 16 ^ (3 ^ 5) = 22 and dd0 = ((2 ^ 5) << 3) ^ 2 = 58; the last character
    // gets 22 and the one before it 58, alternating toward index 0.
    int s1 = 3;
    int s2 = 5;
    int d3 = s1^s2;
    int d2 = 2<<3;
    int d0 = d2^d3;
    int l = coded.length();
    char[] out = new char[l];
    int x1 = 2;
    int y1 = 5;
    int d5 = x1^y1;
    int d4 = d5<<3;
    int dd0 = d4^x1;
    for (int k = l-1; k >= 0; k--) {
        out[k] = (char)(coded.charAt(k)^d0);
        k--;
        if (k < 0) break;
        out[k] = (char)(coded.charAt(k)^dd0);
    }

    return new String(out);
}

}
