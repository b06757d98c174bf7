/*
 * Builds, once in the static initializer when the class is first used, a fixed int for each of 24
 * TableTag constants, so code holding a tag can get a stable small number with
 * tableIds[tag.ordinal()] and branch on it. The array and the enum are tied only through
 * ordinal(). A tag added to the enum gets a slot automatically, because the array is sized from
 * values(), but that slot reads 0 until a line for the tag is added here.
 */
package com.brinemex.xtremefontengine;

// Maps each table tag's ordinal to its switch case index.
class TableTagIds {

    /**
     * Sized by the enum's value count, so every tag has a slot. Tags not listed below keep 0,
     * which none of the assigned indices use.
     */
    static final int[] tableIds = new int[TableTag.values().length];

    static {
        // Indices start at 1 so that 0 stays distinct from every assigned tag. Reordering the enum
        // changes the ordinals but not these indices.
        TableTagIds.tableIds[TableTag.cmap.ordinal()] = 1;
        TableTagIds.tableIds[TableTag.glyf.ordinal()] = 2;
        TableTagIds.tableIds[TableTag.head.ordinal()] = 3;
        TableTagIds.tableIds[TableTag.hhea.ordinal()] = 4;
        TableTagIds.tableIds[TableTag.hmtx.ordinal()] = 5;
        TableTagIds.tableIds[TableTag.loca.ordinal()] = 6;
        TableTagIds.tableIds[TableTag.maxp.ordinal()] = 7;
        TableTagIds.tableIds[TableTag.name.ordinal()] = 8;
        TableTagIds.tableIds[TableTag.post.ordinal()] = 9;
        TableTagIds.tableIds[TableTag.OS2.ordinal()] = 10;
        TableTagIds.tableIds[TableTag.cvt.ordinal()] = 11;
        TableTagIds.tableIds[TableTag.EBDT.ordinal()] = 12;
        TableTagIds.tableIds[TableTag.EBLC.ordinal()] = 13;
        TableTagIds.tableIds[TableTag.EBSC.ordinal()] = 14;
        TableTagIds.tableIds[TableTag.fpgm.ordinal()] = 15;
        TableTagIds.tableIds[TableTag.gasp.ordinal()] = 16;
        TableTagIds.tableIds[TableTag.hdmx.ordinal()] = 17;
        TableTagIds.tableIds[TableTag.kern.ordinal()] = 18;
        TableTagIds.tableIds[TableTag.LTSH.ordinal()] = 19;
        TableTagIds.tableIds[TableTag.prep.ordinal()] = 20;
        TableTagIds.tableIds[TableTag.PCLT.ordinal()] = 21;
        TableTagIds.tableIds[TableTag.VDMX.ordinal()] = 22;
        TableTagIds.tableIds[TableTag.vhea.ordinal()] = 23;
        // vmtx gets 24, the highest index, so every assigned value lies in 1 to 24; looking up a
        // tag left out of this list gives 0.
        TableTagIds.tableIds[TableTag.vmtx.ordinal()] = 24;
    }
}
