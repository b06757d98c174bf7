package com.brinemex.xtremefontengine;

// Maps each table tag's ordinal to its switch case index.
class TrueTypeHandler$1 {

    /**
     * Sized by the enum's value count, so every tag has a slot. Tags not listed below keep 0,
     * which none of the assigned indices use.
     */
    static final int[] tableIds = new int[TableTag.values().length];

    static {
        // Indices start at 1 so that 0 stays distinct from every assigned tag. Reordering the enum
        // changes the ordinals but not these indices.
        TrueTypeHandler$1.tableIds[TableTag.cmap.ordinal()] = 1;
        TrueTypeHandler$1.tableIds[TableTag.glyf.ordinal()] = 2;
        TrueTypeHandler$1.tableIds[TableTag.head.ordinal()] = 3;
        TrueTypeHandler$1.tableIds[TableTag.hhea.ordinal()] = 4;
        TrueTypeHandler$1.tableIds[TableTag.hmtx.ordinal()] = 5;
        TrueTypeHandler$1.tableIds[TableTag.loca.ordinal()] = 6;
        TrueTypeHandler$1.tableIds[TableTag.maxp.ordinal()] = 7;
        TrueTypeHandler$1.tableIds[TableTag.name.ordinal()] = 8;
        TrueTypeHandler$1.tableIds[TableTag.post.ordinal()] = 9;
        TrueTypeHandler$1.tableIds[TableTag.OS2.ordinal()] = 10;
        TrueTypeHandler$1.tableIds[TableTag.cvt.ordinal()] = 11;
        TrueTypeHandler$1.tableIds[TableTag.EBDT.ordinal()] = 12;
        TrueTypeHandler$1.tableIds[TableTag.EBLC.ordinal()] = 13;
        TrueTypeHandler$1.tableIds[TableTag.EBSC.ordinal()] = 14;
        TrueTypeHandler$1.tableIds[TableTag.fpgm.ordinal()] = 15;
        TrueTypeHandler$1.tableIds[TableTag.gasp.ordinal()] = 16;
        TrueTypeHandler$1.tableIds[TableTag.hdmx.ordinal()] = 17;
        TrueTypeHandler$1.tableIds[TableTag.kern.ordinal()] = 18;
        TrueTypeHandler$1.tableIds[TableTag.LTSH.ordinal()] = 19;
        TrueTypeHandler$1.tableIds[TableTag.prep.ordinal()] = 20;
        TrueTypeHandler$1.tableIds[TableTag.PCLT.ordinal()] = 21;
        TrueTypeHandler$1.tableIds[TableTag.VDMX.ordinal()] = 22;
        TrueTypeHandler$1.tableIds[TableTag.vhea.ordinal()] = 23;
        TrueTypeHandler$1.tableIds[TableTag.vmtx.ordinal()] = 24;
    }
}
