/*
 * Builds one shared table that pairs each code from 0 to 255 with an int value, filled once when
 * the class loads and handed out by newInstance. The static block makes 256 add calls, one per
 * code in rising order, and 91 codes get 0. The values 229 to 378 go to 150 codes, one each and
 * rising with the code, while the other 15 codes get values outside that run. How lookups read
 * these pairs is left to EncodingTable, which receives every entry through add.
 */
package com.brinemex.xtremefontengine;

/**
 * Declares no fields of its own, so all pairs pass through the inherited add.
 */
class StandardEncodingTable extends EncodingTable {
    
    /**
     * Created eagerly while the class initialises; because this field is declared above the static
     * block, it is set before the block's add calls run, and moving the block above it would leave
     * instance null there and throw NullPointerException.
     */
    private static final StandardEncodingTable instance = new StandardEncodingTable();

    /**
     * Private, so no code outside this class can create a second table, and newInstance is the
     * only way to get one.
     */
    private StandardEncodingTable() {
    	
    }

    /**
     * Returns the same object on every call despite its name, so any change made to it is seen by
     * every other caller.
     */
    public static StandardEncodingTable newInstance() {
    	return instance;
    }

    static {


        // Codes 0 to 31 all take 0, as do 127 to 160 and several printable codes below. Each new
        // Integer call makes a distinct box, unlike Integer.valueOf, which may return a cached one
        // for small values.
        instance.add(new Integer(0), new Integer(0) );
        instance.add(new Integer(1), new Integer(0) );
        instance.add(new Integer(2), new Integer(0) );
        instance.add(new Integer(3), new Integer(0) );
        instance.add(new Integer(4), new Integer(0) );
        instance.add(new Integer(5), new Integer(0) );
        instance.add(new Integer(6), new Integer(0) );
        instance.add(new Integer(7), new Integer(0) );
        instance.add(new Integer(8), new Integer(0) );
        instance.add(new Integer(9), new Integer(0) );
        instance.add(new Integer(10), new Integer(0) );
        instance.add(new Integer(11), new Integer(0) );
        instance.add(new Integer(12), new Integer(0) );
        instance.add(new Integer(13), new Integer(0) );
        instance.add(new Integer(14), new Integer(0) );
        instance.add(new Integer(15), new Integer(0) );
        instance.add(new Integer(16), new Integer(0) );
        instance.add(new Integer(17), new Integer(0) );
        instance.add(new Integer(18), new Integer(0) );
        instance.add(new Integer(19), new Integer(0) );
        instance.add(new Integer(20), new Integer(0) );
        instance.add(new Integer(21), new Integer(0) );
        instance.add(new Integer(22), new Integer(0) );
        instance.add(new Integer(23), new Integer(0) );
        instance.add(new Integer(24), new Integer(0) );
        instance.add(new Integer(25), new Integer(0) );
        instance.add(new Integer(26), new Integer(0) );
        instance.add(new Integer(27), new Integer(0) );
        instance.add(new Integer(28), new Integer(0) );
        instance.add(new Integer(29), new Integer(0) );
        instance.add(new Integer(30), new Integer(0) );
        instance.add(new Integer(31), new Integer(0) );
        // Space is the only code paired with 1.
        instance.add(new Integer(32), new Integer(1) );
        // The rising run starts here at 229; 35 is left out with 0, so 36 takes 231 right after
        // 34's 230.
        instance.add(new Integer(33), new Integer(229) ); // !
        instance.add(new Integer(34), new Integer(230) ); // "
        instance.add(new Integer(35), new Integer(0) ); // #
        instance.add(new Integer(36), new Integer(231) ); // $
        instance.add(new Integer(37), new Integer(232) ); // %
        instance.add(new Integer(38), new Integer(233) ); // &
        instance.add(new Integer(39), new Integer(234) ); // '
        instance.add(new Integer(40), new Integer(235) ); // (
        instance.add(new Integer(41), new Integer(236) ); // )
        instance.add(new Integer(42), new Integer(237) ); // *
        instance.add(new Integer(43), new Integer(238) ); // +
        // Comma, hyphen and period take 13, 14 and 15, outside the run, which resumes at 48.
        instance.add(new Integer(44), new Integer(13) ); // ,
        instance.add(new Integer(45), new Integer(14) ); // -
        instance.add(new Integer(46), new Integer(15) ); // .
        // Slash takes 99, also outside the run.
        instance.add(new Integer(47), new Integer(99) ); // /
        // Digits follow value = code + 191, so 48 gives 239 and 57 gives 248.
        instance.add(new Integer(48), new Integer(239) ); // 0
        instance.add(new Integer(49), new Integer(240) ); // 1
        instance.add(new Integer(50), new Integer(241) ); // 2
        instance.add(new Integer(51), new Integer(242) ); // 3
        instance.add(new Integer(52), new Integer(243) ); // 4
        instance.add(new Integer(53), new Integer(244) ); // 5
        instance.add(new Integer(54), new Integer(245) ); // 6
        instance.add(new Integer(55), new Integer(246) ); // 7
        instance.add(new Integer(56), new Integer(247) ); // 8
        instance.add(new Integer(57), new Integer(248) ); // 9
        // Colon and semicolon take 27 and 28; the run skips them and goes on from 248 to 249 at
        // code 60.
        instance.add(new Integer(58), new Integer(27) ); // :
        instance.add(new Integer(59), new Integer(28) ); // ;
        instance.add(new Integer(60), new Integer(249) ); // <
        instance.add(new Integer(61), new Integer(250) ); // =
        instance.add(new Integer(62), new Integer(251) ); // >
        instance.add(new Integer(63), new Integer(252) ); // ?
        // @ takes 0 like the control codes, so a 0 result cannot by itself tell a printable code
        // from a control code.
        instance.add(new Integer(64), new Integer(0) ); // @
        // A to E continue the run with 253 to 257, that is code + 188.
        instance.add(new Integer(65), new Integer(253) ); // A
        instance.add(new Integer(66), new Integer(254) ); // B
        instance.add(new Integer(67), new Integer(255) ); // C
        instance.add(new Integer(68), new Integer(256) ); // D
        instance.add(new Integer(69), new Integer(257) ); // E
        // 70 to 72 take 0 and the run resumes at 258 on code 73, so later letters no longer follow
        // code + 188.
        instance.add(new Integer(70), new Integer(0) ); // F
        instance.add(new Integer(71), new Integer(0) ); // G
        instance.add(new Integer(72), new Integer(0) ); // H
        instance.add(new Integer(73), new Integer(258) ); // I
        instance.add(new Integer(74), new Integer(0) ); // J
        instance.add(new Integer(75), new Integer(0) ); // K
        // L to O take 259 to 262 and R to T take 263 to 265, each stretch one past the last, with
        // 74, 75, 80 and 81 at 0.
        instance.add(new Integer(76), new Integer(259) ); // L
        instance.add(new Integer(77), new Integer(260) ); // M
        instance.add(new Integer(78), new Integer(261) ); // N
        instance.add(new Integer(79), new Integer(262) ); // O
        instance.add(new Integer(80), new Integer(0) ); // P
        instance.add(new Integer(81), new Integer(0) ); // Q
        instance.add(new Integer(82), new Integer(263) ); // R
        instance.add(new Integer(83), new Integer(264) ); // S
        instance.add(new Integer(84), new Integer(265) ); // T
        // U takes 0, so V takes 266 right after T's 265.
        instance.add(new Integer(85), new Integer(0) ); // U
        instance.add(new Integer(86), new Integer(266) ); // V
        // W and X take 109 and 110, outside the run; Y picks the run up again at 267, one past V's
        // 266.
        instance.add(new Integer(87), new Integer(109) ); // W
        instance.add(new Integer(88), new Integer(110) ); // X
        instance.add(new Integer(89), new Integer(267) ); // Y
        instance.add(new Integer(90), new Integer(268) ); // Z
        instance.add(new Integer(91), new Integer(269) ); // [
        // Backslash takes 0, yet the run still goes on from 269 at [ to 270 at ].
        instance.add(new Integer(92), new Integer(0) ); // \
        // From ] to ~ each code takes code + 177, so 93 gives 270, 97 gives 274 and 126 gives 303.
        instance.add(new Integer(93), new Integer(270) ); // ]
        instance.add(new Integer(94), new Integer(271) ); // ^
        instance.add(new Integer(95), new Integer(272) ); // _
        instance.add(new Integer(96), new Integer(273) ); // `
        instance.add(new Integer(97), new Integer(274) ); // a
        instance.add(new Integer(98), new Integer(275) ); // b
        instance.add(new Integer(99), new Integer(276) ); // c
        instance.add(new Integer(100), new Integer(277) ); // d
        instance.add(new Integer(101), new Integer(278) ); // e
        instance.add(new Integer(102), new Integer(279) ); // f
        instance.add(new Integer(103), new Integer(280) ); // g
        instance.add(new Integer(104), new Integer(281) ); // h
        instance.add(new Integer(105), new Integer(282) ); // i
        instance.add(new Integer(106), new Integer(283) ); // j
        instance.add(new Integer(107), new Integer(284) ); // k
        instance.add(new Integer(108), new Integer(285) ); // l
        instance.add(new Integer(109), new Integer(286) ); // m
        instance.add(new Integer(110), new Integer(287) ); // n
        instance.add(new Integer(111), new Integer(288) ); // o
        instance.add(new Integer(112), new Integer(289) ); // p
        instance.add(new Integer(113), new Integer(290) ); // q
        instance.add(new Integer(114), new Integer(291) ); // r
        instance.add(new Integer(115), new Integer(292) ); // s
        instance.add(new Integer(116), new Integer(293) ); // t
        instance.add(new Integer(117), new Integer(294) ); // u
        instance.add(new Integer(118), new Integer(295) ); // v
        instance.add(new Integer(119), new Integer(296) ); // w
        instance.add(new Integer(120), new Integer(297) ); // x
        instance.add(new Integer(121), new Integer(298) ); // y
        instance.add(new Integer(122), new Integer(299) ); // z
        instance.add(new Integer(123), new Integer(300) ); // {
        instance.add(new Integer(124), new Integer(301) ); // |
        instance.add(new Integer(125), new Integer(302) ); // }
        instance.add(new Integer(126), new Integer(303) ); // ~
        // Codes 127 to 160, thirty-four in all, take 0.
        instance.add(new Integer(127), new Integer(0) );
        instance.add(new Integer(128), new Integer(0) );
        instance.add(new Integer(129), new Integer(0) );
        instance.add(new Integer(130), new Integer(0) );
        instance.add(new Integer(131), new Integer(0) );
        instance.add(new Integer(132), new Integer(0) );
        instance.add(new Integer(133), new Integer(0) );
        instance.add(new Integer(134), new Integer(0) );
        instance.add(new Integer(135), new Integer(0) );
        instance.add(new Integer(136), new Integer(0) );
        instance.add(new Integer(137), new Integer(0) );
        instance.add(new Integer(138), new Integer(0) );
        instance.add(new Integer(139), new Integer(0) );
        instance.add(new Integer(140), new Integer(0) );
        instance.add(new Integer(141), new Integer(0) );
        instance.add(new Integer(142), new Integer(0) );
        instance.add(new Integer(143), new Integer(0) );
        instance.add(new Integer(144), new Integer(0) );
        instance.add(new Integer(145), new Integer(0) );
        instance.add(new Integer(146), new Integer(0) );
        instance.add(new Integer(147), new Integer(0) );
        instance.add(new Integer(148), new Integer(0) );
        instance.add(new Integer(149), new Integer(0) );
        instance.add(new Integer(150), new Integer(0) );
        instance.add(new Integer(151), new Integer(0) );
        instance.add(new Integer(152), new Integer(0) );
        instance.add(new Integer(153), new Integer(0) );
        instance.add(new Integer(154), new Integer(0) );
        instance.add(new Integer(155), new Integer(0) );
        instance.add(new Integer(156), new Integer(0) );
        instance.add(new Integer(157), new Integer(0) );
        instance.add(new Integer(158), new Integer(0) );
        instance.add(new Integer(159), new Integer(0) );
        instance.add(new Integer(160), new Integer(0) );
        // The run resumes at 304 on 161, one past ~'s 303.
        instance.add(new Integer(161), new Integer(304) ); // ¡
        instance.add(new Integer(162), new Integer(305) ); // ¢
        instance.add(new Integer(163), new Integer(306) ); // £
        // 164 and 165 take 0, so 166 takes 307, one past 163's 306.
        instance.add(new Integer(164), new Integer(0) ); // ¤
        instance.add(new Integer(165), new Integer(0) ); // ¥
        instance.add(new Integer(166), new Integer(307) ); // ¦
        instance.add(new Integer(167), new Integer(308) ); // §
        instance.add(new Integer(168), new Integer(309) ); // ¨
        instance.add(new Integer(169), new Integer(310) ); // ©
        instance.add(new Integer(170), new Integer(311) ); // ª
        // 171 takes 0 between 170's 311 and 172's 312; 173 and 174 also take 0 before 175 gets
        // 313.
        instance.add(new Integer(171), new Integer(0) ); // «
        instance.add(new Integer(172), new Integer(312) ); // ¬
        instance.add(new Integer(173), new Integer(0) );
        instance.add(new Integer(174), new Integer(0) ); // ®
        instance.add(new Integer(175), new Integer(313) ); // ¯
        // 176, 177, 180 and 181 take 0, leaving 178 and 179 with 314 and 315 and 182 to 184 with
        // 316 to 318.
        instance.add(new Integer(176), new Integer(0) ); // °
        instance.add(new Integer(177), new Integer(0) ); // ±
        instance.add(new Integer(178), new Integer(314) ); // ²
        instance.add(new Integer(179), new Integer(315) ); // ³
        instance.add(new Integer(180), new Integer(0) ); // ´
        instance.add(new Integer(181), new Integer(0) ); // µ
        instance.add(new Integer(182), new Integer(316) ); // ¶
        instance.add(new Integer(183), new Integer(317) ); // ·
        instance.add(new Integer(184), new Integer(318) ); // ¸
        instance.add(new Integer(185), new Integer(0) ); // ¹
        instance.add(new Integer(186), new Integer(0) ); // º
        instance.add(new Integer(187), new Integer(0) ); // »
        // 188, 189 and 190 take 158, 155 and 163, out of order and outside the run, which resumes
        // at 319 on 191 after 318 on 184, with 185 to 187 at 0.
        instance.add(new Integer(188), new Integer(158) ); // ¼
        instance.add(new Integer(189), new Integer(155) ); // ½
        instance.add(new Integer(190), new Integer(163) ); // ¾
        instance.add(new Integer(191), new Integer(319) ); // ¿
        instance.add(new Integer(192), new Integer(320) ); // À
        instance.add(new Integer(193), new Integer(321) ); // Á
        instance.add(new Integer(194), new Integer(322) ); // Â
        instance.add(new Integer(195), new Integer(323) ); // Ã
        instance.add(new Integer(196), new Integer(324) ); // Ä
        instance.add(new Integer(197), new Integer(325) ); // Å
        // 198 and 199 take 0, so 200 takes 326 right after 197's 325.
        instance.add(new Integer(198), new Integer(0) ); // Æ
        instance.add(new Integer(199), new Integer(0) ); // Ç
        instance.add(new Integer(200), new Integer(326) ); // È
        // 201, 202 and 203 take 150, 164 and 169, outside the run.
        instance.add(new Integer(201), new Integer(150) ); // É
        instance.add(new Integer(202), new Integer(164) ); // Ê
        instance.add(new Integer(203), new Integer(169) ); // Ë
        // From 204 to 254 each code takes code + 123, so 204 gives 327, 233 gives 356 and 254
        // gives 377.
        instance.add(new Integer(204), new Integer(327) ); // Ì
        instance.add(new Integer(205), new Integer(328) ); // Í
        instance.add(new Integer(206), new Integer(329) ); // Î
        instance.add(new Integer(207), new Integer(330) ); // Ï
        instance.add(new Integer(208), new Integer(331) ); // Ð
        instance.add(new Integer(209), new Integer(332) ); // Ñ
        instance.add(new Integer(210), new Integer(333) ); // Ò
        instance.add(new Integer(211), new Integer(334) ); // Ó
        instance.add(new Integer(212), new Integer(335) ); // Ô
        instance.add(new Integer(213), new Integer(336) ); // Õ
        instance.add(new Integer(214), new Integer(337) ); // Ö
        // 215 and 247 keep the code + 123 rule like their neighbours: 215 gives 338 and 247 gives
        // 370.
        instance.add(new Integer(215), new Integer(338) ); // ×
        instance.add(new Integer(216), new Integer(339) ); // Ø
        instance.add(new Integer(217), new Integer(340) ); // Ù
        instance.add(new Integer(218), new Integer(341) ); // Ú
        instance.add(new Integer(219), new Integer(342) ); // Û
        instance.add(new Integer(220), new Integer(343) ); // Ü
        instance.add(new Integer(221), new Integer(344) ); // Ý
        instance.add(new Integer(222), new Integer(345) ); // Þ
        instance.add(new Integer(223), new Integer(346) ); // ß
        instance.add(new Integer(224), new Integer(347) ); // à
        instance.add(new Integer(225), new Integer(348) ); // á
        instance.add(new Integer(226), new Integer(349) ); // â
        instance.add(new Integer(227), new Integer(350) ); // ã
        instance.add(new Integer(228), new Integer(351) ); // ä
        instance.add(new Integer(229), new Integer(352) ); // å
        instance.add(new Integer(230), new Integer(353) ); // æ
        instance.add(new Integer(231), new Integer(354) ); // ç
        instance.add(new Integer(232), new Integer(355) ); // è
        instance.add(new Integer(233), new Integer(356) ); // é
        instance.add(new Integer(234), new Integer(357) ); // ê
        instance.add(new Integer(235), new Integer(358) ); // ë
        instance.add(new Integer(236), new Integer(359) ); // ì
        instance.add(new Integer(237), new Integer(360) ); // í
        instance.add(new Integer(238), new Integer(361) ); // î
        instance.add(new Integer(239), new Integer(362) ); // ï
        instance.add(new Integer(240), new Integer(363) ); // ð
        instance.add(new Integer(241), new Integer(364) ); // ñ
        instance.add(new Integer(242), new Integer(365) ); // ò
        instance.add(new Integer(243), new Integer(366) ); // ó
        instance.add(new Integer(244), new Integer(367) ); // ô
        instance.add(new Integer(245), new Integer(368) ); // õ
        instance.add(new Integer(246), new Integer(369) ); // ö
        instance.add(new Integer(247), new Integer(370) ); // ÷
        instance.add(new Integer(248), new Integer(371) ); // ø
        instance.add(new Integer(249), new Integer(372) ); // ù
        instance.add(new Integer(250), new Integer(373) ); // ú
        instance.add(new Integer(251), new Integer(374) ); // û
        instance.add(new Integer(252), new Integer(375) ); // ü
        instance.add(new Integer(253), new Integer(376) ); // ý
        instance.add(new Integer(254), new Integer(377) ); // þ
        // 255 ends the table with 378, the highest value; with it every code from 0 to 255 has had
        // exactly one add call, and none repeats.
        instance.add(new Integer(255), new Integer(378) );
    }

}
