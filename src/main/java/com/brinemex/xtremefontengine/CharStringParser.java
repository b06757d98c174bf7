/*
 * Turns one glyph's charstring into two parallel lists, path command strings and absolute
 * coordinates, and can then turn those lists into a Java2D GeneralPath. getTwoArrLists stores the
 * font tables, subroutine tables and lenIV on the instance, strips lenIV leading bytes from the
 * named glyph, and passes the rest to runCharString. runCharString pushes operands onto the shared
 * stack through getNumber and, for each operator, moves currentX/currentY and appends points plus
 * one command per segment; subroutine calls splice the subroutine bytes into the array in place,
 * and the accent operators call runCharString again on two other glyphs. getGeneralPath then walks
 * the two lists in step, taking a fixed count of coordinates per command and scaling them by
 * fontSize / fntUnit with y negated.
 */
package com.brinemex.xtremefontengine;

import java.awt.geom.GeneralPath;
import java.awt.geom.IllegalPathStateException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;


/**
 * Parses Type1/CFF/CFF_CID glyph charstrings into path commands and
 * coordinates.
 */

class CharStringParser {

    /**
     * Builds a path from the command and coordinate lists filled by
     * getTwoArrLists, scaled by fontSize / fntUnit.
     */
    public GeneralPath getGeneralPath(String character, float fontSize,
        ArrayList<Float> coordinatesAll, ArrayList<String> commandsAll,
        float fntUnit) {
        new Type1Handler();
        float unit = fntUnit;
        int count = commandsAll.size();
        GeneralPath path = new GeneralPath();
        // coord is the read position in coordinatesAll. Each branch moves it by the number of
        // values its command owns (two for a point, six for a curve), even when nothing is drawn,
        // so commands and coordinates stay aligned.
        int coord = 0;
        // Counts the moves seen so far, so that every move after the first closes the previous
        // subpath before starting a new one.
        int moveCount = 0;
        for (int i = 0; i < count; i++) {
            String command = commandsAll.get(i);
            // This first branch moves to x only, with y pinned to 0, yet still consumes two
            // values. With fntUnit 1000 and fontSize 12, a stored x of 500 becomes 6.0.
            if (command.equals(decode(WeakIdentityTable.h("")))) {
                path.moveTo(coordinatesAll.get(coord).floatValue() / unit * fontSize, 0.0F);
                coord += 2;
            } else if (command.equals(decode(FontFactory.decodeString("")))) {
                // every further move closes the previous subpath first
                if (moveCount >= 1) {
                    path.closePath();
                    // y is negated because charstring y grows upward while Java2D y grows
                    // downward.
                    path.moveTo(coordinatesAll.get(coord).floatValue() / unit * fontSize,
                        coordinatesAll.get(coord + 1).floatValue() / unit * fontSize * -1.0F);
                    coord += 2;
                } else {
                    // Example with fontSize 12 and unit 1000: a stored point (250, 700) maps to
                    // (3.0, -8.4).
                    path.moveTo(coordinatesAll.get(coord).floatValue() / unit * fontSize,
                        coordinatesAll.get(coord + 1).floatValue() / unit * fontSize * -1.0F);
                    coord += 2;
                }
                moveCount++;
            } else if (command.equals(decode(WeakIdentityTable.h("")))) {
                // GeneralPath throws IllegalPathStateException on lineTo before any moveTo. The
                // segment is therefore dropped when there is no current point, but coord still
                // advances past its two values.
                if (path.getCurrentPoint() != null) {
                    path.lineTo(coordinatesAll.get(coord).floatValue() / unit * fontSize,
                        coordinatesAll.get(coord + 1).floatValue() / unit * fontSize * -1.0F);
                }
                coord += 2;
            } else if (command.equals(decode(FontFactory.decodeString("")))) {
                // Same guard as for lines: a curve with no current point is skipped, but its six
                // values are still consumed.
                if (path.getCurrentPoint() != null) {
                    path.curveTo(coordinatesAll.get(coord).floatValue() / unit * fontSize,
                        coordinatesAll.get(coord + 1).floatValue() / unit * fontSize * -1.0F,
                        coordinatesAll.get(coord + 2).floatValue() / unit * fontSize,
                        coordinatesAll.get(coord + 3).floatValue() / unit * fontSize * -1.0F,
                        coordinatesAll.get(coord + 4).floatValue() / unit * fontSize,
                        coordinatesAll.get(coord + 5).floatValue() / unit * fontSize * -1.0F);
                }
                coord += 6;
            } else if (command.equals(decode(WeakIdentityTable.h("")))) {
                // This command consumes a point's two values without drawing anything.
                coord += 2;
            } else if (command.equals(decode(FontFactory.decodeString("")))) {
                // closePath on a path with no segments throws IllegalPathStateException. This
                // branch catches it, so a close that comes before any move leaves the path empty.
                try {
                    path.closePath();
                } catch (IllegalPathStateException ex) {
                }
            } else if (command.equals(decode(WeakIdentityTable.h("")))) {
                // This close has no catch around it, so it needs at least one earlier segment in
                // the path.
                path.closePath();
            }
        }
        // Empty lists give an empty path. Commands that match no branch are skipped and consume no
        // coordinates.
        return path;
    }

    /**
     * Decodes a scrambled string by XOR-ing its characters from the end with
     * two alternating keys.
     */
    public static String decode(String str) {
        // Works from the last character backward: the last character is XORed with lastKey, the
        // one before it with prevKey, and so on, alternating. The key a character gets depends on
        // its distance from the end of the string, not from the start.
        int length = str.length();
        char[] value = new char[length];
        int prevKey = (3 ^ 5) << 4 ^ (3 << 2 ^ 3);
        int lastKey = 5 << 3 ^ 2;
        int j = length - 1;
        while (j >= 0) {
            value[j] = (char) (str.charAt(j) ^ lastKey);
            j--;
            // An odd-length string finishes on index 0 with a lastKey step. This break stops
            // before the prevKey step would read index -1.
            if (j < 0) {
                break;
            }
            value[j] = (char) (str.charAt(j) ^ prevKey);
            j--;
        }
        // XOR undoes itself, so running decode on its own output gives the input back.
        return new String(value);
    }

    /**
     * Creates an operand stack of stackCapacity (100) slots and empty lists. charstrings,
     * subroutines, privateDict and the CFF subroutine tables stay null until getTwoArrLists sets
     * them.
     */
    CharStringParser() {
        lenIV = 0;
        nameToIndex = new HashMap<String, Integer>();
        isCFFnCFFCID = false;
        stackCapacity = 100;
        stack = new double[stackCapacity];
        stackSize = 0;
        // -1 marks that no subpath start is recorded. The closepath handler (op 9) checks
        // lastMoveX for it.
        lastMoveX = -1;
        lastMoveY = -1;
        currentX = 0;
        currentY = 0;
        pointCount = 0;
        argIndex = 0;
        hintCount = 0;
        cffMode = false;
        pendingFloats = new ArrayList<Float>();
        commands = new ArrayList<String>();
        pathFloats = new ArrayList<Float>();
        pendingCommands = new ArrayList<String>();
    }

    /**
     * Takes charstring as byte[]. Parses the byte[] and fills commands and
     * args.
     * 
     */
    private void runCharString(byte[] charstring,
        ArrayList<Float> floats, ArrayList<String> commands) throws IOException {
        // fontData keeps the array passed in. Subroutine calls later replace only the local
        // charstring with spliced copies.
        this.fontData = charstring;
        cffMode = false;
        // first stays true until the first operator other than hintmask, a subroutine call or
        // return. While it is true, a moveto with one extra leading operand (the optional width in
        // Type 2 charstrings) skips that operand.
        boolean first = true;
        int op = 0;
        int j = 0;
        pointCount = 0;
        // CI is the byte offset of the latest operand. A subroutine call splices the subroutine in
        // at CI, so the call's index operand and its opcode are replaced.
        int CI = 0;
        int len = charstring.length;
        // e is the latest pushed operand truncated to int. Type1 subroutine calls use it as the
        // index, and the flex logic tests whether it is 0, 1 or 2.
        int e = 0;
        argIndex = 0;
        hintCount = 0;
        double minY = 1000000;
        double maxY = 0;
        boolean flex = false;

        // Holds the six coordinates of the curve being built. Starting a flex swaps in a 16-slot
        // buffer for the collected flex points.
        pendingPoints = new float[6];
        extent = 100000;

        // CFF charstrings get a fresh stack and start with cffMode on. Type1 charstrings start
        // with it off and turn it on at 12 7 or 13, so the other operators are ignored until one
        // of those runs.
        if (isCFFnCFFCID) {
            stack = new double[stackCapacity];
            stackSize = 0;
            cffMode = true;
        }

        while (j < len) {
            // Bytes 32-255 and byte 28 begin an operand. Bytes 0-31 other than 28 are operators,
            // with 12 as the escape to a second opcode byte.
            int n = (charstring[j] & 0xff);
            if (n > 31 || n == 28) {
                // operand: push it on the stack
                CI = j;
                // Operands beyond stackCapacity raise an IOException instead of writing past the
                // array.
                if (stackSize >= stack.length) {
                    throw new IOException("Charstring operand stack overflow");
                }
                // getNumber writes the value into stack[stackSize] and returns the index just past
                // its encoded bytes.
                j = getNumber(charstring, j, stack, stackSize, debug);
                e = (int) stack[stackSize];
                stackSize++;
                continue;
            }
            j++;
            // prev holds the previous operator so that the Type1 flex test on op 10 can require
            // that the call was not preceded by op 11.
            int prev = op;
            op = n;
            // argIndex restarts at 0 for each operator. The handlers read their operands from
            // argIndex upward and move it as they consume them.
            argIndex = 0;
            if (op == 12) {
                op = (charstring[j] & 0xff);
                j++;
                // 12 7: the top operand becomes the start x, the one below it the start y, and the
                // third from the top goes into extent. The point is also recorded as the subpath
                // start.
                if (op == 7) {
                    currentY = stack[stackSize - 2];
                    currentX = stack[stackSize - 1];
                    lastMoveX = currentX;
                    lastMoveY = currentY;
                    cffMode = true;
                    extent = stack[stackSize - 3];
                    stackSize = 0;
                } else {
                    // Escaped operators other than 12 7 do nothing until cffMode is on.
                    if (cffMode) {
                        if (op == 16) {
                            // collects or flushes the flex points
                            if (flex && pointCount == 14 && e == 0) {
                                flex = false;
                                for (int k = 0; k < 12; k += 6) {
                                    floats.add(pendingPoints[k + 2]);
                                    floats.add(pendingPoints[k + 3]);
                                    floats.add(pendingPoints[k + 4]);
                                    floats.add(pendingPoints[k + 5]);
                                    floats.add(pendingPoints[k + 6]);
                                    floats.add(pendingPoints[k + 7]);
                                    commands.add(CharStringParser
                                        .decode(FontFactory.decodeString("")));
                                }
                            } else if (!flex && e >= 0 && e <= 2) {
                                flex = true;
                                pointCount = 0;
                                pendingPoints = new float[16];
                            }
                            stackSize = 0;
                        } else if (op == 17) {
                            // 12 17 drops the top operand and does nothing when the stack is
                            // empty.
                            if (stackSize > 0) {
                                stackSize--;
                            }
                        } else if (op == 34) {
                            // 12 34: seven operands make two curves. The first uses dx1, then dx2
                            // with dy2, then dx3. The second uses dx4, then dx5 with -dy2
                            // (stack[2]), then dx6, so the pair ends at the starting y.
                            currentX += stack[0];
                            pendingPoints[0] = (float) currentX;
                            pendingPoints[1] = (float) currentY;
                            currentX += stack[1];
                            currentY += stack[2];
                            pendingPoints[2] = (float) currentX;
                            pendingPoints[3] = (float) currentY;
                            currentX += stack[3];
                            pendingPoints[4] = (float) currentX;
                            pendingPoints[5] = (float) currentY;
                            floats.add(pendingPoints[0]);
                            floats.add(pendingPoints[1]);
                            floats.add(pendingPoints[2]);
                            floats.add(pendingPoints[3]);
                            floats.add(pendingPoints[4]);
                            floats.add(pendingPoints[5]);
                            commands.add(CharStringParser
                                .decode(WeakIdentityTable.h("")));
                            currentX += stack[4];
                            pendingPoints[0] = (float) currentX;
                            pendingPoints[1] = (float) currentY;
                            currentX += stack[5];
                            currentY -= stack[2];
                            pendingPoints[2] = (float) currentX;
                            pendingPoints[3] = (float) currentY;
                            currentX += stack[6];
                            pendingPoints[4] = (float) currentX;
                            pendingPoints[5] = (float) currentY;
                            floats.add(pendingPoints[0]);
                            floats.add(pendingPoints[1]);
                            floats.add(pendingPoints[2]);
                            floats.add(pendingPoints[3]);
                            floats.add(pendingPoints[4]);
                            floats.add(pendingPoints[5]);
                            commands.add(CharStringParser
                                .decode(FontFactory.decodeString("")));
                            stackSize = 0;
                        } else if (op == 33) {
                            // 12 33 only clears the operand stack.
                            stackSize = 0;
                        } else if (op == 35) {
                            // 12 35: twelve operands, six relative pairs, make two curves of three
                            // points each. Each point is relative to the previous one, and the
                            // operand at stack[12] is not read.
                            for (int k = 0; k < 12; k += 6) {
                                for (int i1 = 0, i2 = 0; i1 < 6; i1 += 2) {
                                    currentX += stack[k + i2];
                                    currentY += stack[k + i2 + 1];
                                    pendingPoints[i1] = (float) currentX;
                                    pendingPoints[i1 + 1] = (float) currentY;
                                    i2 += 2;
                                }
                                floats.add(pendingPoints[0]);
                                floats.add(pendingPoints[1]);
                                floats.add(pendingPoints[2]);
                                floats.add(pendingPoints[3]);
                                floats.add(pendingPoints[4]);
                                floats.add(pendingPoints[5]);
                                commands.add(CharStringParser
                                    .decode(WeakIdentityTable.h("")));
                            }
                            stackSize = 0;
                        } else if (op == 36) {
                            // 12 36: nine operands make two curves. The final y subtracts dy1 +
                            // dy2 + dy5 (stack[1], stack[3], stack[7]), which brings the end back
                            // to the y where the pair started.
                            currentX += stack[0];
                            currentY += stack[1];
                            pendingPoints[0] = (float) currentX;
                            pendingPoints[1] = (float) currentY;
                            currentX += stack[2];
                            currentY += stack[3];
                            pendingPoints[2] = (float) currentX;
                            pendingPoints[3] = (float) currentY;
                            currentX += stack[4];
                            pendingPoints[4] = (float) currentX;
                            pendingPoints[5] = (float) currentY;
                            floats.add(pendingPoints[0]);
                            floats.add(pendingPoints[1]);
                            floats.add(pendingPoints[2]);
                            floats.add(pendingPoints[3]);
                            floats.add(pendingPoints[4]);
                            floats.add(pendingPoints[5]);
                            commands.add(CharStringParser
                                .decode(FontFactory.decodeString("")));
                            currentX += stack[5];
                            pendingPoints[0] = (float) currentX;
                            pendingPoints[1] = (float) currentY;
                            currentX += stack[6];
                            currentY += stack[7];
                            pendingPoints[2] = (float) currentX;
                            pendingPoints[3] = (float) currentY;
                            currentX += stack[8];
                            currentY -= stack[1] + stack[3] + stack[7];
                            pendingPoints[4] = (float) currentX;
                            pendingPoints[5] = (float) currentY;
                            floats.add(pendingPoints[0]);
                            floats.add(pendingPoints[1]);
                            floats.add(pendingPoints[2]);
                            floats.add(pendingPoints[3]);
                            floats.add(pendingPoints[4]);
                            floats.add(pendingPoints[5]);
                            commands.add(CharStringParser
                                .decode(WeakIdentityTable.h("")));
                            stackSize = 0;
                        } else if (op == 37) {
                            // 12 37: the first five dx/dy pairs are summed to decide whether the
                            // sixth value is an x or a y step. Example: sums dx = 50 and dy = -10
                            // give |50| > |10|, so x += stack[10] and y returns to the starting y
                            // saved in refY.
                            double dx = 0;
                            double dy = 0;
                            int i3;
                            double refX = currentX;
                            double refY = currentY;
                            i3 = 0;
                            for (int i4 = 0; i4 < 10; i4 += 2) {
                                dx += stack[i3];
                                dy += stack[i3 + 1];
                                i3 += 2;
                            }
                            boolean horiz = Math.abs(dx) > Math.abs(dy);
                            i3 = 0;
                            for (int i4 = 0; i4 < 6; i4 += 2) {
                                currentX += stack[i3];
                                currentY += stack[i3 + 1];
                                pendingPoints[i4] = (float) currentX;
                                pendingPoints[i4 + 1] = (float) currentY;
                                i3 += 2;
                            }
                            floats.add(pendingPoints[0]);
                            floats.add(pendingPoints[1]);
                            floats.add(pendingPoints[2]);
                            floats.add(pendingPoints[3]);
                            floats.add(pendingPoints[4]);
                            floats.add(pendingPoints[5]);
                            commands.add(CharStringParser
                                .decode(FontFactory.decodeString("")));
                            i3 = 0;
                            for (int i4 = 0; i4 < 4; i4 += 2) {
                                currentX += stack[i3 + 6];
                                currentY += stack[i3 + 7];
                                pendingPoints[i4] = (float) currentX;
                                pendingPoints[i4 + 1] = (float) currentY;
                                i3 += 2;
                            }
                            if (horiz) {
                                currentX += stack[10];
                                currentY = refY;
                            } else {
                                currentX = refX;
                                currentY += stack[10];
                            }
                            pendingPoints[4] = (float) currentX;
                            pendingPoints[5] = (float) currentY;
                            floats.add(pendingPoints[0]);
                            floats.add(pendingPoints[1]);
                            floats.add(pendingPoints[2]);
                            floats.add(pendingPoints[3]);
                            floats.add(pendingPoints[4]);
                            floats.add(pendingPoints[5]);
                            commands.add(CharStringParser
                                .decode(WeakIdentityTable.h("")));
                            stackSize = 0;
                        } else if (op == 6) {
                            // 12 6 composes an accented glyph from two other glyphs. The accent
                            // offset comes from stack[1] and stack[2], the accent code from
                            // stack[3] and the base code from stack[4].
                            String standardName = "";
                            String placeHolder1 = "";
                            String placeHolder2 = "";
                            String placeHolder3 = "";
                            int baseIdx;
                            int accentIdx;
                            float accentX = (float) stack[argIndex + 1];
                            float accentY = (float) stack[argIndex + 2];

                            Properties prop = new Properties();
                            // The two character codes are looked up as keys in a properties
                            // resource loaded from the classpath, which maps them to glyph names
                            // in charstrings.
                            prop.load(getClass().getResourceAsStream(
                                CharStringParser
                                    .decode(FontFactory.decodeString(""))));
                            // The code is written in base 8 before the lookup. For example, 65
                            // becomes the key "101".
                            String bcname = Integer.toString(
                                (int) stack[argIndex + 4], 8);
                            String acname = Integer.toString(
                                (int) stack[argIndex + 3], 8);
                            bcname = (String) prop.get(bcname);
                            acname = (String) prop.get(acname);

                            byte[] baseChar = (charstrings.get(bcname
                                .trim()));
                            byte[] accentChar = (charstrings
                                .get(acname.trim()));
                            // Each component charstring loses its first lenIV bytes, as the glyph
                            // does in getTwoArrLists.
                            byte decryptedBase[] = new byte[baseChar.length
                                - lenIV];
                            byte decryptedAccent[] = new byte[accentChar.length
                                - lenIV];

                            for (int k = 0; k < decryptedAccent.length; k++) {
                                accentIdx = k + lenIV;
                                decryptedAccent[k] = accentChar[accentIdx];
                            }

                            for (int k = 0; k < decryptedBase.length; k++) {
                                baseIdx = k + lenIV;
                                decryptedBase[k] = baseChar[baseIdx];
                            }
                            charstring = null;
                            charstring = new byte[decryptedBase.length
                                + decryptedAccent.length];

                            // The starting x is saved in bx, and currentY is set to 0 in the same
                            // statement, so by is 0.
                            double bx = currentX;
                            double by = currentY = 0;

                            ArrayList<Float> accArgs = new ArrayList<Float>();
                            ArrayList<String> accComms = new ArrayList<String>();
                            // The recursive call shares this instance's fields (stack,
                            // currentX/currentY, cffMode, flex buffers). The outer loop then
                            // continues with whatever state the inner call leaves, while its own
                            // locals (j, len, first) are untouched.
                            runCharString(decryptedAccent, accArgs,
                                accComms);
                            // A point command with (0, 0) goes into the output ahead of the
                            // accent's segments.
                            commands.add((CharStringParser
                                .decode(WeakIdentityTable.h(""))));
                            floats.add(0.0f);
                            floats.add(0.0f);

                            // Before the base glyph runs, the pen is moved to the accent offset
                            // plus the saved x.
                            currentX = accentX + bx;
                            currentY = by + accentY;

                            ArrayList<Float> baseArgs = new ArrayList<Float>();
                            ArrayList<String> baseComms = new ArrayList<String>();
                            runCharString(decryptedBase, baseArgs,
                                baseComms);
                            // The accent's segments are appended before the base glyph's, after
                            // the leading point.
                            commands.addAll(accComms);
                            floats.addAll(accArgs);
                            commands.addAll(baseComms);
                            floats.addAll(baseArgs);

                            stackSize = 0;

                        } else if (op == 12) {
                            // 12 12 divides the second operand from the top by the top one and
                            // replaces both with the quotient. Example: a stack of [10, 4] becomes
                            // [2.5] with stackSize 1.
                            double hihi = stack[stackSize - 2];
                            double yayx = stack[stackSize - 1];
                            double dd = hihi / yayx;
                            if (stackSize > 0) {
                                stackSize--;
                            }
                            stack[stackSize - 1] = dd;
                        } else if (op == 0) {
                            // An escaped 0 only clears the operand stack.
                            stackSize = 0;
                        } else {
                            stackSize = 0;
                        }
                    }
                }
            } else {
                if (op == 13) {
                    // Op 13 is handled even while cffMode is off. It adds the first operand to
                    // currentX, emits a point with y 0 and turns cffMode on.
                    currentX += stack[0];
                    floats.add((float) currentX);
                    floats.add(0f);
                    commands.add(CharStringParser
                        .decode(FontFactory.decodeString("")));
                    cffMode = true;
                    stackSize = 0;
                } else if (cffMode) {
                    // Op 0 is accepted and ignored, and the operand stack is left as it is.
                    if (op == 0) {
                    } else if (op == 1 | op == 3 | op == 18 | op == 23) {
                        // Stem hints add one hint per operand pair. hintCount later sets how many
                        // mask bytes a hintmask skips.
                        hintCount += stackSize / 2;
                        stackSize = 0;
                    } else if (op == 4) {
                        // While a flex is active, a vmoveto only records its point in
                        // pendingPoints for the flex flush, and no command is emitted.
                        if (flex) {
                            currentY += stack[argIndex];
                            pendingPoints[pointCount] = (float) currentX;
                            pointCount++;
                            pendingPoints[pointCount] = (float) currentY;
                            pointCount++;
                        } else if (first && stackSize == 2) {
                            argIndex++;
                            currentY += stack[argIndex];
                            floats.add((float) currentX);
                            floats.add((float) currentY);
                            commands.add(CharStringParser
                                .decode(WeakIdentityTable.h("")));
                            lastMoveX = currentX;
                            lastMoveY = currentY;
                        } else {
                            currentY += stack[argIndex];
                            floats.add((float) currentX);
                            floats.add((float) currentY);
                            commands.add(CharStringParser
                                .decode(WeakIdentityTable.h("")));
                            lastMoveX = currentX;
                            lastMoveY = currentY;
                        }
                        stackSize = 0;
                    } else if (op == 5) {
                        // Op 5: each operand pair is a line. Example: from (0, 0), operands [10,
                        // 20, 5, -5] emit (10, 20) then (15, 15).
                        n = stackSize / 2;
                        for (; n > 0; n--) {
                            currentX += stack[argIndex];
                            currentY += stack[argIndex + 1];
                            floats.add((float) currentX);
                            floats.add((float) currentY);
                            commands.add(CharStringParser
                                .decode(FontFactory.decodeString("")));
                            argIndex += 2;
                        }
                        stackSize = 0;
                    } else if (op == 6 | op == 7) {
                        // Ops 6 and 7 alternate the axis on each operand, starting with x for 6
                        // and y for 7. Example: op 6 with [30, 40, 50] from (0, 0) emits (30, 0),
                        // (30, 40) and (80, 40).
                        n = 0;
                        boolean horizontal = (op == 6);
                        while (n < stackSize) {
                            if (horizontal) {
                                currentX += stack[n];
                            } else {
                                currentY += stack[n];
                            }
                            floats.add((float) currentX);
                            floats.add((float) currentY);
                            commands.add(CharStringParser
                                .decode(WeakIdentityTable.h("")));
                            horizontal = !horizontal;
                            n++;
                        }
                        stackSize = 0;
                    } else if (op == 8) {
                        // Op 8: each group of six operands is one curve whose three points are
                        // each relative to the previous point. Any leftover operands are ignored.
                        n = stackSize / 6;
                        for (; n > 0; n--) {
                            float[] points = new float[6];
                            currentX += stack[argIndex];
                            currentY += stack[argIndex + 1];
                            points[0] = (float) currentX;
                            points[1] = (float) currentY;
                            currentX += stack[argIndex + 2];
                            currentY += stack[argIndex + 3];
                            points[2] = (float) currentX;
                            points[3] = (float) currentY;
                            currentX += stack[argIndex + 4];
                            currentY += stack[argIndex + 5];
                            points[4] = (float) currentX;
                            points[5] = (float) currentY;
                            floats.add(points[0]);
                            floats.add(points[1]);
                            floats.add(points[2]);
                            floats.add(points[3]);
                            floats.add(points[4]);
                            floats.add(points[5]);
                            commands.add(CharStringParser
                                .decode(FontFactory.decodeString("")));
                            argIndex += 6;
                        }
                        stackSize = 0;
                    } else if (op == 9) {
                        // Op 9 emits the recorded subpath start and then resets lastMoveX to -1,
                        // so the start counts as used.
                        if (lastMoveX != -1) {
                            floats.add((float) lastMoveX);
                        }
                        floats.add((float) lastMoveY);
                        commands.add(CharStringParser
                            .decode(WeakIdentityTable.h("")));
                        lastMoveX = -1;
                        stackSize = 0;
                    } else if (op == 10 | op == 29) {
                        // The Type1 flex path applies only to op 10 with index e of 0, 1 or 2,
                        // when the previous operator was not 11 and more than five operands are on
                        // the stack. Such a call is not spliced; it only starts or ends the flex
                        // collection.
                        if (!isCFFnCFFCID && op == 10 && e >= 0 && e <= 2
                            && prev != 11 && stackSize > 5) {
                            if (flex && pointCount == 14 && e == 0) {
                                flex = false;
                                // i4 takes the values 2 and 8, so the two curves use collected
                                // points two to four and five to seven.
                                for (int i4 = 2; i4 < 14; i4 += 6) {
                                    floats.add(pendingPoints[i4]);
                                    floats.add(pendingPoints[i4 + 1]);
                                    floats.add(pendingPoints[i4 + 2]);
                                    floats.add(pendingPoints[i4 + 3]);
                                    floats.add(pendingPoints[i4 + 4]);
                                    floats.add(pendingPoints[i4 + 5]);
                                    commands.add(CharStringParser
                                        .decode(FontFactory.decodeString("")));
                                }
                            } else if (!flex && e >= 0 && e <= 2) {
                                flex = true; // start of flex
                                pointCount = 0;
                                pendingPoints = new float[16];
                            }
                            stackSize = 0;
                        } else if (isCFFnCFFCID) {
                            GlyphDataTable subrs;
                            // CFF subroutine numbers are biased by table size: 107 below 1240
                            // entries, 1131 below 33900, otherwise 32768. Example: with 500 local
                            // subroutines, operand -107 selects entry 0.
                            if (op == 29) { // 29 is global subr opcode
                                subrs = globalSubrs;
                            } else { // 10 is local subr opcode
                                subrs = localSubrs;
                            }
                            int bias = 0;
                            int count = subrs.getCount();
                            if (count < 1240) {
                                bias = 107;
                            } else if (count < 33900) {
                                bias = 1131;
                            } else {
                                bias = 32768;
                            }
                            byte[] newCharStr = null;
                            int newindex = (int) (bias + stack[stackSize - 1]);
                            // An entry is fetched only when the biased index is below the table's
                            // count.
                            if (newindex < subrs.getCount()) {
                                newCharStr = subrs.getBytes(newindex);
                            }
                            byte[] d = newCharStr;
                            // lenIV is 0 for CFF, so this copy keeps every byte of the subroutine.
                            byte decryptedTmp[] = new byte[d.length - lenIV];
                            for (int k = 0; k < decryptedTmp.length; k++) {
                                int index = k + lenIV;
                                decryptedTmp[k] = d[index];
                            }
                            d = decryptedTmp;
                            byte[] oldArr = charstring;
                            byte[] newArr = null;
                            if (d != null) {
                                // The new array is the bytes before CI, then the subroutine, then
                                // the caller's bytes from j on. The -2 counts the one-byte index
                                // operand and the call opcode between CI and j. Example: [a, b,
                                // 139, 10, c] with CI 2 and j 4 becomes [a, b] + subroutine + [c].
                                int newLen = d.length + oldArr.length - 2;
                                len = len + d.length - 2;
                                newArr = new byte[newLen];
                                System.arraycopy(oldArr, 0, newArr, 0, CI);
                                System.arraycopy(d, 0, newArr, CI, d.length);
                                System.arraycopy(oldArr, j, newArr, CI + d.length,
                                    oldArr.length - j);
                                charstring = newArr;
                                // Parsing resumes at the first subroutine byte. Since the caller's
                                // remaining bytes follow it inline, the return operator (11) needs
                                // no action.
                                j = CI;
                                // Pops the subroutine index so the subroutine sees the caller's
                                // remaining operands.
                                if (stackSize > 0) {
                                    stackSize--;
                                }
                            }
                        } else {
                            // For Type1 fonts the index is e, the last pushed operand. If the
                            // subroutine list or the selected entry is null, the
                            // NullPointerException is caught and the call is skipped.
                            try {

                                int index;
                                byte[] newCharStr = null;

                                if (op == 10) {
                                    // local subroutine
                                    newCharStr = (subroutines.get(e));
                                } else {
                                    newCharStr = (subroutines.get(e));
                                }
                                byte d[] = newCharStr;
                                byte decryptedTmp[] = new byte[d.length - lenIV];
                                for (int k = 0; k < decryptedTmp.length; k++) {
                                    index = k + lenIV;
                                    decryptedTmp[k] = d[index];
                                }
                                d = decryptedTmp;
                                // replace bytes and start executing from the
                                // beginning of subr
                                byte[] oldArr = charstring;
                                byte[] newArr = null;
                                if (d != null) {
                                    // The same splice as the CFF branch: the index operand and
                                    // call opcode (two bytes) are replaced by the subroutine body,
                                    // and parsing continues at CI.
                                    int newLen = d.length + oldArr.length - 2;
                                    len = len + d.length - 2;
                                    newArr = new byte[newLen];
                                    System
                                        .arraycopy(oldArr, 0, newArr, 0, CI);
                                    System.arraycopy(d, 0, newArr, CI, d.length);
                                    System.arraycopy(oldArr, j, newArr, CI
                                        + d.length, oldArr.length - j);
                                    charstring = newArr;
                                    j = CI;
                                    if (stackSize > 0) {
                                        stackSize--;
                                    }
                                }
                            } catch (NullPointerException ex) {

                            }
                        }
                    } else if (op == 11) {
                    } else if (op == 14) {
                        // Op 14 with five operands drops the leading one, and argIndex moves past
                        // it. Four remaining operands make an accented glyph: accent dx, dy, base
                        // code, accent code.
                        if (stackSize == 5) {
                            stackSize--;
                            argIndex++;
                        }
                        if (stackSize == 4) {
                            // The accent position is relative to the current point at the time op
                            // 14 runs.
                            float acx = (float) (currentX + stack[argIndex]);
                            float acy = (float) (currentY + stack[argIndex + 1]);
                            byte[] baseChar = null;
                            byte[] accentChar = null;
                            int i3;
                            int baseIdx;
                            int accentIdx;
                            Properties prop = new Properties();
                            String tmp1 = WeakIdentityTable.h("");
                            tmp1 = decode(tmp1);
                            prop.load(getClass().getResourceAsStream(tmp1));
                            // The same octal-key lookup as 12 6: for example, code 97 becomes the
                            // key "141".
                            String bcname = Integer.toString(
                                (int) stack[argIndex + 3], 8);
                            String acname = Integer.toString(
                                (int) stack[argIndex + 2], 8);
                            bcname = (String) prop.get(bcname);
                            acname = (String) prop.get(acname);
                            // Both component glyphs are parsed from the origin rather than from
                            // the current pen position.
                            currentX = 0;
                            currentY = 0;

                            baseChar = (charstrings.get(bcname.trim()));
                            accentChar = (charstrings.get(acname.trim()));

                            byte decryptedBase[] = new byte[baseChar.length
                                - lenIV];
                            byte decryptedAccent[] = new byte[accentChar.length
                                - lenIV];

                            for (i3 = 0; i3 < decryptedAccent.length; i3++) {
                                accentIdx = i3 + lenIV;
                                decryptedAccent[i3] = accentChar[accentIdx];
                            }

                            for (i3 = 0; i3 < decryptedBase.length; i3++) {
                                baseIdx = i3 + lenIV;
                                decryptedBase[i3] = baseChar[baseIdx];
                            }

                            charstring = null;
                            charstring = new byte[decryptedBase.length
                                + decryptedAccent.length];
                            ArrayList<Float> accArgs = new ArrayList<Float>();
                            ArrayList<String> accComms = new ArrayList<String>();
                            String s = FontFactory.decodeString("");
                            runCharString(decryptedAccent, accArgs,
                                accComms);
                            commands.add(CharStringParser.decode(s));
                            commands.add(CharStringParser
                                .decode(WeakIdentityTable.h("")));

                            // The accent position is stored as the coordinates that follow the
                            // commands added above.
                            floats.add(acx);
                            floats.add(acy);

                            // The base glyph's run starts at the accent position.
                            currentX = acx;
                            currentY = acy;

                            ArrayList<Float> baseArgs = new ArrayList<Float>();
                            ArrayList<String> baseComms = new ArrayList<String>();
                            runCharString(decryptedBase, baseArgs,
                                baseComms);

                            commands.addAll(accComms);
                            floats.addAll(accArgs);
                            commands.addAll(baseComms);
                            floats.addAll(baseArgs);

                            // If the components closed their subpaths, the current point becomes
                            // the recorded subpath start again.
                            if (lastMoveX == -1) {
                                lastMoveX = currentX;
                                lastMoveY = currentY;
                            }

                        } else {
                            // An endchar with any other operand count emits one command and no
                            // coordinates.
                            commands.add(CharStringParser
                                .decode(FontFactory.decodeString("")));
                        }
                        stackSize = 0;
                        // endchar: stop parsing
                        j = len + 1;
                    } else if (op == 16) {
                        // Op 16 only clears the operand stack.
                        stackSize = 0;
                    } else if (op == 19 | op == 20) {
                        // Operands before a hintmask or cntrmask count as further stem pairs. The
                        // mask then takes one byte per eight hints, rounded up. Example: 10 hints
                        // make the loop run for k = 10 and k = 2, skipping two bytes.
                        hintCount += stackSize / 2;
                        // skip the hint mask bytes
                        for (int k = hintCount; k > 0; k -= 8) {
                            j++;
                        }
                        stackSize = 0;
                    } else if (op == 21) {
                        // While a flex is active, an rmoveto only records its point for the flex
                        // flush.
                        if (flex) {
                            currentX += stack[argIndex];
                            currentY += stack[argIndex + 1];
                            pendingPoints[pointCount] = (float) currentX;
                            pointCount++;
                            pendingPoints[pointCount] = (float) currentY;
                            pointCount++;
                        } else if (first && stackSize == 3) {
                            argIndex++;
                            currentX += stack[argIndex];
                            currentY += stack[argIndex + 1];
                            floats.add((float) currentX);
                            floats.add((float) currentY);
                            commands.add(CharStringParser
                                .decode(WeakIdentityTable.h("")));
                            lastMoveX = currentX;
                            lastMoveY = currentY;
                        } else {
                            currentX += stack[argIndex];
                            currentY += stack[argIndex + 1];
                            floats.add((float) currentX);
                            floats.add((float) currentY);
                            commands.add(CharStringParser
                                .decode(WeakIdentityTable.h("")));
                            lastMoveX = currentX;
                            lastMoveY = currentY;
                        }
                        stackSize = 0;
                    } else if (op == 22) {
                        // While a flex is active, an hmoveto records its point with y unchanged.
                        if (flex) {
                            currentX += stack[argIndex];
                            pendingPoints[pointCount] = (float) currentX;
                            pointCount++;
                            pendingPoints[pointCount] = (float) currentY;
                            pointCount++;
                        } else if (first && stackSize == 2) {
                            argIndex++;
                            currentX += stack[argIndex];
                            floats.add((float) currentX);
                            floats.add((float) currentY);
                            commands.add(CharStringParser
                                .decode(FontFactory.decodeString("")));
                            lastMoveX = currentX;
                            lastMoveY = currentY;
                        } else {
                            currentX += stack[argIndex];
                            floats.add((float) currentX);
                            floats.add((float) currentY);
                            commands.add(CharStringParser
                                .decode(FontFactory.decodeString("")));
                            lastMoveX = currentX;
                            lastMoveY = currentY;
                        }
                        stackSize = 0;
                    } else if (op == 24) {
                        // Op 24: (stackSize - 2) / 6 curves followed by one line from the last two
                        // operands. Example: eight operands give one curve and then one line.
                        n = (stackSize - 2) / 6;
                        for (; n > 0; n--) {
                            float[] points = new float[6];
                            currentX += stack[argIndex];
                            currentY += stack[argIndex + 1];
                            points[0] = (float) currentX;
                            points[1] = (float) currentY;
                            currentX += stack[argIndex + 2];
                            currentY += stack[argIndex + 3];
                            points[2] = (float) currentX;
                            points[3] = (float) currentY;
                            currentX += stack[argIndex + 4];
                            currentY += stack[argIndex + 5];
                            points[4] = (float) currentX;
                            points[5] = (float) currentY;
                            floats.add(points[0]);
                            floats.add(points[1]);
                            floats.add(points[2]);
                            floats.add(points[3]);
                            floats.add(points[4]);
                            floats.add(points[5]);
                            commands.add(CharStringParser
                                .decode(WeakIdentityTable.h("")));
                            argIndex += 6;
                        }
                        currentX += stack[argIndex];
                        currentY += stack[argIndex + 1];
                        floats.add((float) currentX);
                        floats.add((float) currentY);
                        commands.add(CharStringParser
                            .decode(FontFactory.decodeString("")));
                        argIndex += 2;
                        stackSize = 0;
                    } else if (op == 25) {
                        // Op 25: (stackSize - 6) / 2 lines followed by one curve from the last six
                        // operands. Example: ten operands give two lines and then a curve.
                        n = (stackSize - 6) / 2;
                        for (; n > 0; n--) {
                            currentX += stack[argIndex];
                            currentY += stack[argIndex + 1];
                            floats.add((float) currentX);
                            floats.add((float) currentY);
                            commands.add(CharStringParser
                                .decode(WeakIdentityTable.h("")));
                            argIndex += 2;
                        }
                        float[] points = new float[6];
                        currentX += stack[argIndex];
                        currentY += stack[argIndex + 1];
                        points[0] = (float) currentX;
                        points[1] = (float) currentY;
                        currentX += stack[argIndex + 2];
                        currentY += stack[argIndex + 3];
                        points[2] = (float) currentX;
                        points[3] = (float) currentY;
                        currentX += stack[argIndex + 4];
                        currentY += stack[argIndex + 5];
                        points[4] = (float) currentX;
                        points[5] = (float) currentY;
                        floats.add(points[0]);
                        floats.add(points[1]);
                        floats.add(points[2]);
                        floats.add(points[3]);
                        floats.add(points[4]);
                        floats.add(points[5]);
                        commands.add(CharStringParser
                            .decode(FontFactory.decodeString("")));
                        argIndex += 6;
                        stackSize = 0;
                    } else if (op == 26 | op == 27) {
                        // Op 26 runs curves along y and op 27 along x. With an odd operand count,
                        // the first operand is an offset on the other axis applied before the
                        // first curve. Each later group of four is an axis step, a dx/dy pair,
                        // then an axis step.
                        boolean vert = (op == 26);
                        if ((stackSize & 1) == 1) {
                            if (vert) {
                                currentX += stack[0];
                            } else {
                                currentY += stack[0];
                            }
                            argIndex++;
                        }
                        while (argIndex < stackSize) {
                            if (vert) {
                                currentY += stack[argIndex];
                            } else {
                                currentX += stack[argIndex];
                            }
                            pendingPoints[0] = (float) currentX;
                            pendingPoints[1] = (float) currentY;
                            currentX += stack[argIndex + 1];
                            currentY += stack[argIndex + 2];
                            pendingPoints[2] = (float) currentX;
                            pendingPoints[3] = (float) currentY;
                            if (vert) {
                                currentY += stack[argIndex + 3];
                            } else {
                                currentX += stack[argIndex + 3];
                            }
                            pendingPoints[4] = (float) currentX;
                            pendingPoints[5] = (float) currentY;
                            argIndex += 4;
                            floats.add(pendingPoints[0]);
                            floats.add(pendingPoints[1]);
                            floats.add(pendingPoints[2]);
                            floats.add(pendingPoints[3]);
                            floats.add(pendingPoints[4]);
                            floats.add(pendingPoints[5]);
                            commands.add(CharStringParser
                                .decode(WeakIdentityTable.h("")));
                        }
                        stackSize = 0;
                    } else if (op == 30 | op == 31) {
                        // Ops 30 and 31 emit curves that start on alternating axes, beginning with
                        // y for 30 and x for 31. When one operand is left after a group of four,
                        // it moves the final point along the other axis.
                        boolean horizontal = (op == 31);
                        while (stackSize >= 4) {
                            stackSize -= 4;
                            if (horizontal) {
                                currentX += stack[argIndex];
                            } else {
                                currentY += stack[argIndex];
                            }
                            pendingPoints[0] = (float) currentX;
                            pendingPoints[1] = (float) currentY;
                            currentX += stack[argIndex + 1];
                            currentY += stack[argIndex + 2];
                            pendingPoints[2] = (float) currentX;
                            pendingPoints[3] = (float) currentY;
                            if (horizontal) {
                                currentY += stack[argIndex + 3];
                                // Example: op 31 with five operands leaves stackSize 1 after the
                                // first group, so the fifth operand adds to x after the y step.
                                if (stackSize == 1) {
                                    currentX += stack[argIndex + 4];
                                }
                            } else {
                                currentX += stack[argIndex + 3];
                                if (stackSize == 1) {
                                    currentY += stack[argIndex + 4];
                                }
                            }
                            pendingPoints[4] = (float) currentX;
                            pendingPoints[5] = (float) currentY;
                            floats.add(pendingPoints[0]);
                            floats.add(pendingPoints[1]);
                            floats.add(pendingPoints[2]);
                            floats.add(pendingPoints[3]);
                            floats.add(pendingPoints[4]);
                            floats.add(pendingPoints[5]);
                            commands.add(CharStringParser
                                .decode(FontFactory.decodeString("")));
                            argIndex += 4;
                            horizontal = !horizontal;
                        }
                        stackSize = 0;
                    } else {
                        stackSize = 0;
                    }
                }
            }
            // minY and maxY keep the lowest and highest currentY reached after each operator.
            if (minY > currentY) {
                minY = currentY;
            }
            if (maxY < currentY) {
                maxY = currentY;
            }
            // the hint mask operator and subroutine calls and returns keep the first-operator state
            if (op != 19 && op != 10 && op != 29 && op != 11) {
                first = false;
            }
        }
    }

    /**
     * Reads the next number from the charstring into the given stack slot
     * and returns the position after it.
     * 
     */
    public final int getNumber(byte[] fontDataAsArray, int pos, double[] values,
        int valuePointer, boolean debug) {
        int i;
        // The first byte picks the encoding: below 28 and 31 are not operands, 28 is a 16-bit
        // signed value, 29 and 255 take four more bytes, 30 is a nibble-coded real, and 32-254 are
        // one- or two-byte integers.
        int b0 = fontDataAsArray[pos] & 0xff;
        if (b0 < 28 | b0 == 31) {
            // No bytes are consumed here, so pos is returned unchanged. runCharString only calls
            // getNumber for bytes it has already classified as operands.
            values[valuePointer] = 0;
        } else if (b0 == 28) {
            // The high byte is not masked, so its sign carries into the result. Example: bytes
            // 0xFF 0x38 give -256 + 56 = -200.
            i = (fontDataAsArray[pos + 1]) << 8;
            i += fontDataAsArray[pos + 2] & 0xff;
            pos += 3;
            values[valuePointer] = i;
        } else if (b0 == 255) {
            if (isCFFnCFFCID) {
                // In CFF, 255 is a 16.16 fixed value. Example: bytes 00 01 80 00 give 1 + 32768 /
                // 65536 = 1.5.
                i = ((fontDataAsArray[pos + 1] & 0xff) << 8)
                    + (fontDataAsArray[pos + 2] & 0xff);
                // For a negative high byte the magnitude is taken and the sign restored below.
                // Example: FF FF 00 00 gives i = 65535, then 1, then -1.
                if (i > 32768) {
                    i = 65536 - i;
                }
                double fraction = ((fontDataAsArray[pos + 3] & 0xff) << 8)
                    + (fontDataAsArray[pos + 4] & 0xff);
                values[valuePointer] = i + (fraction / 65536.0);
                if (fontDataAsArray[pos + 1] < 0) {
                    values[valuePointer] = -values[valuePointer];
                }
            } else {
                // In Type1, 255 introduces a big-endian 32-bit signed integer. Example: 00 00 01
                // 00 gives 256.
                i = ((fontDataAsArray[pos + 1] & 0xff) << 24)
                    + ((fontDataAsArray[pos + 2] & 0xff) << 16)
                    + ((fontDataAsArray[pos + 3] & 0xff) << 8)
                    + ((fontDataAsArray[pos + 4] & 0xff));
                values[valuePointer] = i;
            }
            pos += 5;
        } else if (b0 == 29) {
            // four byte signed
            int v = ((fontDataAsArray[pos + 1] & 0xff) << 24)
                + ((fontDataAsArray[pos + 2] & 0xff) << 16)
                + ((fontDataAsArray[pos + 3] & 0xff) << 8)
                + (fontDataAsArray[pos + 4] & 0xff);
            // Example: bytes 29 followed by FF FF FF FE give -2, since the int shift wraps into
            // the sign bit.
            values[valuePointer] = v;
            pos += 5;
        } else if (b0 == 30)
        // floating point: four bit nibbles
        {
            // Each byte holds two nibbles. Each nibble maps to a character through a decoded
            // lookup string; a 0xf nibble ends the number, and at most 64 characters are kept.
            char[] fstr = new char[65];
            int nibbles = 64;
            boolean done = false;
            pos++;
            int fl = 0;
            // The outer loop runs once; every inner break leads straight to done.
            while (!done) {
                while (fl < nibbles) {
                    int v = (fontDataAsArray[pos++] & 0xff);
                    int nib = (v >> 4) & 0xf;
                    int nib2 = (v & 0xf);
                    if (nib == 0xf) {
                        break;
                    }
                    fstr[fl++] = decode(WeakIdentityTable.h(""))
                        .charAt(nib);
                    if (fl == nibbles) {
                        break;
                    }
                    // After the character for nibble 0xc, a '-' is also appended.
                    if (nib == 0xc) {
                        fstr[fl++] = '-';
                    }
                    if ((fl == nibbles) || (nib2 == 0xf)) {
                        break;
                    }
                    fstr[fl++] = decode(FontFactory.decodeString(""))
                        .charAt(nib2);
                    if (fl == nibbles) {
                        break;
                    }
                    if (nib2 == 0xc) {
                        fstr[fl++] = '-';
                    }
                }
                done = true;
            }

            String fs = new String(fstr, 0, fl);
            // Double.valueOf throws NumberFormatException if the collected text is not a valid
            // number.
            double d = Double.valueOf(fs);
            values[valuePointer] = d;
        } else if (b0 < 247) // neg, pos,
        {
            // The one-byte range maps 32-246 to -107..107. Examples: 32 gives -107, 139 gives 0,
            // 246 gives 107.
            int i3 = b0 - 139;
            values[valuePointer] = i3;
            pos++;
        } else if (b0 < 251) // positive
        {
            int i2 = (int) fontDataAsArray[pos + 1] & 0xff;
            pos += 2;
            // Bytes 247-250 plus one more byte give 108..1131. Examples: 247 0 gives 108, and 250
            // 255 gives 3*256 + 255 + 108 = 1131.
            i2 = ((b0 - 247) << 8) + i2 + 108;
            values[valuePointer] = i2;
        } else // negative
        {
            int i2 = (int) fontDataAsArray[pos + 1] & 0xff;
            pos += 2;
            // Bytes 251-254 mirror the positive range. Examples: 251 0 gives -108, and 254 255
            // gives -1131.
            i2 = -((b0 - 251) << 8) - i2 - 108;
            values[valuePointer] = i2;
        }

        return pos;
    }

    /**
     * The operand stack, shared with the recursive calls for accented glyphs. The CFF path
     * replaces it at the start of each run.
     */
    double stack[];
    /**
     * The number of valid operands. Most operators reset it to 0 after they run.
     */
    int stackSize;
    /**
     * The x of the current subpath start; -1 means none is recorded.
     */
    private double lastMoveX;
    private double lastMoveY;
    /**
     * The absolute pen position. Every emitted coordinate is derived from it.
     */
    private double currentX;
    private double currentY;
    /**
     * The number of values stored in pendingPoints while a flex is being collected; 14 means seven
     * points.
     */
    private int pointCount;
    int argIndex;
    /**
     * The number of stem hints declared so far, which sets the hintmask byte count.
     */
    private int hintCount;
    Map<String, Integer> nameToIndex;
    int stackCapacity;
    /**
     * The number of leading bytes dropped from every charstring and subroutine: the private
     * dictionary value or 4 for Type1, and 0 for CFF.
     */
    int lenIV;
    /**
     * Type1 subroutines, indexed directly by the last operand before a call.
     */
    ArrayList<byte[]> subroutines;
    /**
     * Glyph name to raw charstring. The accent operators also read component glyphs from it.
     */
    Map<String, byte[]> charstrings;
    Map<String, Object> privateDict;
    /**
     * CFF local and global subroutine tables, indexed with the size-dependent bias.
     */
    GlyphDataTable localSubrs;
    GlyphDataTable globalSubrs;
    byte[] fontData;
    ArrayList<String> commands;
    ArrayList<Float> pathFloats;
    /**
     * When false, only the 12 7 and 13 operators are acted on.
     */
    private boolean cffMode;
    ArrayList<Float> pendingFloats;
    ArrayList<String> pendingCommands;
    /**
     * Scratch buffer for the curve being built: 6 values, or 16 while a flex is collected.
     */
    float[] pendingPoints;
    /**
     * Receives an operand from 12 7.
     */
    private double extent;
    /**
     * Selects CFF parsing rules: fixed-point 255 operands, biased subroutine calls, lenIV 0.
     */
    public boolean isCFFnCFFCID;
    boolean debug = false;
    static final int NO_VALUE = -1;
    private boolean unusedFlag;

    
    /**
     * Sets up the per-font state, finds the named glyph and parses it. Returns the command count,
     * and the caller's lists receive the commands and coordinates.
     */
    public int getTwoArrLists(ArrayList<Float> arrListCoordinates,
        ArrayList<String> arrListCommands, String character,
        Map<String, byte[]> charStringsDict,
        ArrayList<byte[]> subroutineDict, boolean isCFFnCFFCID,
        Map<String, Object> privateDict, GlyphDataTable localSubr, GlyphDataTable globalSubr)
        throws XFEException, IOException {
        this.privateDict = privateDict;
        this.localSubrs = localSubr;
        this.globalSubrs = globalSubr;
        // Type1 fonts read lenIV from the private dictionary when a key is present, otherwise they
        // use 4.
        if (!isCFFnCFFCID) {
            String s2 = decode(WeakIdentityTable.h(""));
            if (this.privateDict.containsKey(s2)) {
                s2 = decode(FontFactory.decodeString(""));
                lenIV = ((int) ((Integer) this.privateDict.get(s2)));
            } else {
                lenIV = 4;
            }
            subroutines = subroutineDict;
        } else {
            subroutines = subroutineDict;
        }
        charstrings = charStringsDict;
        this.isCFFnCFFCID = isCFFnCFFCID;
        // CFF charstrings have no leading bytes to strip.
        if (isCFFnCFFCID) {
            lenIV = 0;
        }
        // Both output lists are checked before any parsing starts.
        if (arrListCoordinates == null) {
            throw new NullPointerException();
        }
        if (arrListCommands == null) {
            throw new NullPointerException();
        }
        String name = character;
        // Surrounding whitespace in the glyph name is ignored.
        byte[] cs2 = charStringsDict.get(name.trim());
        if (cs2 == null) {
            // An unknown glyph raises XFEException with a message from ErrorMessages; the lists
            // are left unchanged.
            throw new XFEException(ErrorMessages.getString(
                decode(WeakIdentityTable.h("")) + name.trim()));
        }
        byte[] cs = cs2;
        byte decryptedChar[] = null;
        // A charstring shorter than lenIV makes the array size negative and throws
        // NegativeArraySizeException.
        decryptedChar = new byte[cs.length - lenIV];
        for (int i = 0; i < decryptedChar.length; i++) {
            int ind = i + lenIV;
            decryptedChar[i] = cs[ind];
        }
        // Results are appended to the caller's lists, which are not cleared first.
        runCharString(decryptedChar, arrListCoordinates, arrListCommands);
        // The count includes any commands the list held before this call.
        return arrListCommands.size();
    }
}
