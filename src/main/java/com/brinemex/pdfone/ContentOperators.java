/*
 * Maps the operator tokens of a PDF content stream, such as BT, Tj, re or cm, to small integer
 * codes so that a token can be handled as an int instead of compared as a string. Each token has a
 * String constant and a matching int constant. initOperatorMap pairs every one of the 73 strings
 * with its int code in a single static HashMap, which is filled once when the class is
 * initialized. getOperatorVal is the only lookup: it normalises one prefixed form of BDC and
 * returns the code, or -1 for any token not in the table.
 */
package com.brinemex.pdfone;

import java.util.HashMap;

/**
 * Holds two parallel sets of constants, the OPTR_CS_* token spellings and the CS_* codes, paired
 * by their suffixes. Keys are case-sensitive, so pairs like rg/RG, s/S and f/F are separate
 * entries with different codes.
 */
final class ContentOperators {

	// <graphics object operator>
	public final static String OPTR_CS_BX =  "BX";
	
	public final static String OPTR_CS_BI =  "BI";
	
	public final static String OPTR_CS_EX =  "EX";
	
	public final static String OPTR_CS_ID =  "ID";
	
	public final static String OPTR_CS_EI =  "EI";
	
	public final static String OPTR_CS_BeginText =  "BT";
	
	public final static String OPTR_CS_EndText =  "ET";
	
	// <path construction operator>
	public final static String OPTR_CS_MovePoint =  "m";
	
	public final static String OPTR_CS_Line =  "l";

	public final static String OPTR_CS_ClosePath =  "h";

	public final static String OPTR_CS_Rectangle =  "re";

	// <colour operator>	
	public final static String OPTR_CS_rg =  "rg";
	
	public final static String OPTR_CS_g =  "g";
	
	public final static String OPTR_CS_BrushColor_k =  "k";
	
	public final static String OPTR_CS_Glevel_G =  "G";

	public final static String OPTR_CS_ColorSpace_Stroke =  "CS";
	
	public final static String OPTR_CS_ColorSpace_cs =  "cs";
	
	public final static String OPTR_CS_SetColorSpace_Stroke =  "SC";
	
	public final static String OPTR_CS_SetColorSpace_Fill =  "sc";
	
	public final static String OPTR_CS_NonStrokeColor_scn =  "scn";
	
	public final static String OPTR_CS_StrokeColor_SCN =  "SCN";
	
	public final static String OPTR_CS_nRG =  "RG";

	public final static String OPTR_CS_PenColor_K =  "K";

	// <general graphics state operator>	
	public final static String OPTR_CS_TransformationMatrix =  "cm";

	/**
	 * d0 and d1 differ from the dash token d only by their digit, and each of the three is its own
	 * key in the map.
	 */
	public final static String OPTR_CS_D1 =  "d1";

	public final static String OPTR_CS_D0 =  "d0";
	
	/**
	 * T* keeps its asterisk as part of the key, so the lookup must receive both characters
	 * together.
	 */
	public final static String OPTR_CS_Transformation_TAsterix =  "T*";
	
	public final static String OPTR_CS_Width =  "w";
	
	public final static String OPTR_CS_SaveGS =  "q";
	
	public final static String OPTR_CS_Pathflatness =  "i";
	
	public final static String OPTR_CS_RestoreGS =  "Q";

	public final static String OPTR_CS_GrpahicalState_gs =  "gs";

	public final static String OPTR_CS_LineJoin =  "j";
	
	public final static String OPTR_CS_LineCapStyle =  "J";
		
	public final static String OPTR_CS_MeterLimit =  "M";
	
	public final static String OPTR_CS_DashPattern =  "d";

	// <painting operator>	
	public final static String OPTR_CS_FillPath_F =  "F";
	
	public final static String OPTR_CS_FillPath =  "f";
	
	/**
	 * The even-odd and alternate variants carry the asterisk in the token itself: f* maps to 42
	 * and f to 40, so if the asterisk were split off before lookup, f would be found and 40
	 * returned instead.
	 */
	public final static String OPTR_CS_FillPathEvenOdd =  "f*";
	
	public final static String OPTR_CS_StrokePath = "S";
		
	public final static String OPTR_CS_StrokePath_s =  "s";
	
	public final static String OPTR_CS_EndPath =  "n";

	public final static String OPTR_CS_ClippingAlternate =  "W*";

	public final static String OPTR_CS_ClippingWinding =  "W";
	
	public final static String OPTR_CS_CloseFillStrokePath_Even =  "b*";
	
	public final static String OPTR_CS_CurveTo_y =  "y";
	
	public final static String OPTR_CS_CurveTo_v =  "v";
	
	public final static String OPTR_CS_CurveTo_c =  "c";
	
	public final static String OPTR_CS_FillStrokePath_Even =  "B*";

	public final static String OPTR_CS_FillStrokePath_b =  "b";
	
	public final static String OPTR_CS_FillStrokePath =  "B";
	
	// <marked content operator>
	public final static String OPTR_CS_MP =  "MP";
	
	public final static String OPTR_CS_DP =  "DP";
	
	public final static String OPTR_CS_BMC =  "BMC";
	
	public final static String OPTR_CS_BDC =  "BDC";
	
	public final static String OPTR_CS_EMC =  "EMC";
	
	public final static String OPTR_CS_InvokeXObj =  "Do";
	

	// <text matrix operator>
	public final static String OPTR_CS_TextPosition =  "Td";
	
	public final static String OPTR_CS_TextPosition_TD =  "TD";
	
	public final static String OPTR_CS_TextLead = 	"TL";
	
	public final static String OPTR_CS_TextMatrix =  "Tm";

	// <text operator>
	public final static String OPTR_CS_TextFont =  "Tf";
	
	public final static String OPTR_CS_ShowText =  "Tj";
	
	/**
	 * The single-quote operator is a one-character token and maps to code 24.
	 */
	public final static String OPTR_CS_Single_Quote =  "'";

	/**
	 * Escaped in the Java source, this is the one-character token made of a double quote, mapped
	 * to code 25.
	 */
	public final static String OPTR_CS_Double_Quote =  "\"";
	
	public final static String OPTR_CS_ShowText_TJ =  "TJ";
	
	public final static String OPTR_CS_ShadingPattern_sh =  "sh";
	
	public final static String OPTR_CS_TextRise_Ts =  "Ts";
	
	public final static String OPTR_CS_TextRendering =  "Tr";
	
	public final static String OPTR_CS_TextCharSpace_Tc =  "Tc";
	
	public final static String OPTR_CS_WordSpace_Tw =  "Tw";
	
	public final static String OPTR_CS_HorizontalScale_Tz =  "Tz";
	
	public final static String OPTR_CS_RI =  "ri";
	
	// values of the identifiers for the operators
	public final static int CS_BX = 1;

	/**
	 * As static final literals these are compile-time constants that javac copies into the classes
	 * using them, so changing a value requires those classes to be recompiled.
	 */
	public final static int CS_BI = 2;

	public final static int CS_EMC = 3;

	public final static int CS_EX = 4;

	public final static int CS_ID = 5;

	public final static int CS_D0 = 6;

	public final static int CS_D1 = 7;

	public final static int CS_BMC = 8;

	public final static int CS_BDC = 9;

	public final static int CS_DP = 10;

	public final static int CS_EI = 11;

	public final static int CS_MP = 12;

	public final static int CS_BeginText = 13;

	public final static int CS_EndText = 14;

	public final static int CS_TextPosition = 15;

	public final static int CS_TextPosition_TD = 16;

	public final static int CS_TextMatrix = 17;

	public final static int CS_TextLead = 18;

	public final static int CS_TransformationMatrix = 19;

	public final static int CS_TextRendering = 20;

	public final static int CS_TextFont = 21;

	public final static int CS_ShowText = 22;

	public final static int CS_ShowText_TJ = 23;

	public final static int CS_Single_Quote = 24;

	public final static int CS_Double_Quote = 25;

	public final static int CS_rg = 26;

	public final static int CS_nRG = 27;

	public final static int CS_g = 28;

	public final static int CS_Glevel_G = 29;

	public final static int CS_Width = 30;

	public final static int CS_ColorSpace_Stroke = 31;

	public final static int CS_ColorSpace_cs = 32;

	public final static int CS_SetColorSpace_Stroke = 33;

	public final static int CS_SetColorSpace_Fill = 34;

	public final static int CS_SaveGS = 35;

	public final static int CS_RestoreGS = 36;

	public final static int CS_Rectangle = 37;

	public final static int CS_EndPath = 38;

	public final static int CS_ClosePath = 39;

	public final static int CS_FillPath = 40;

	public final static int CS_FillPath_F = 41;

	public final static int CS_FillPathEvenOdd = 42;

	public final static int CS_MovePoint = 43;

	public final static int CS_Line = 44;

	public final static int CS_InvokeXObj = 45;

	public final static int CS_FillStrokePath = 46;

	public final static int CS_FillStrokePath_b = 47;

	public final static int CS_CloseFillStrokePath_Even = 48;

	public final static int CS_FillStrokePath_Even = 49;

	public final static int CS_TextCharSpace_Tc = 50;

	public final static int CS_StrokePath = 51;

	public final static int CS_StrokePath_s = 52;

	public final static int CS_CurveTo_c = 53;

	public final static int CS_CurveTo_y = 54;

	public final static int CS_CurveTo_v = 55;

	public final static int CS_HorizontalScale_Tz = 56;

	public final static int CS_PenColor_K = 57;

	public final static int CS_BrushColor_k = 58;

	public final static int CS_StrokeColor_SCN = 59;

	public final static int CS_NonStrokeColor_scn = 60;

	public final static int CS_Transformation_TAsterix = 61;

	public final static int CS_WordSpace_Tw = 62;

	public final static int CS_LineJoin = 63;

	public final static int CS_LineCapStyle = 64;

	public final static int CS_ClippingWinding = 65;

	public final static int CS_ClippingAlternate = 66;

	public final static int CS_DashPattern = 67;

	public final static int CS_MeterLimit = 68;

	public final static int CS_Pathflatness = 69;

	public final static int CS_GrpahicalState_gs = 70;

	public final static int CS_TextRise_Ts = 71;

	public final static int CS_ShadingPattern_sh = 72;

	/**
	 * ri has the last code. A new operator needs both a new pair of constants and a put in
	 * initOperatorMap, otherwise getOperatorVal returns -1 for it.
	 */
	public final static int CS_RI = 73;
	
	// Operator to Code Mapping Table
	private static HashMap operatorCodes = null;

	/**
	 * Private and empty so that no instances exist. Because the class is also final, every member
	 * is used statically.
	 */
	private ContentOperators() {
	
	}

	/**
	 * Builds a fresh map with one entry per token, pairing each of the 73 strings with the int
	 * constant of the same suffix. Every key is distinct, so no put overwrites another. Calling
	 * the method again would replace the map with an equal one.
	 */
	private static void initOperatorMap() {
		operatorCodes = new HashMap();

		// graphics object operator
		operatorCodes.put(OPTR_CS_BX, new Integer(CS_BX));
		operatorCodes.put(OPTR_CS_BI, new Integer(CS_BI));
		operatorCodes.put(OPTR_CS_EMC, new Integer(CS_EMC));
		operatorCodes.put(OPTR_CS_EX, new Integer(CS_EX));
		operatorCodes.put(OPTR_CS_ID, new Integer(CS_ID));
		operatorCodes.put(OPTR_CS_D0, new Integer(CS_D0));
		operatorCodes.put(OPTR_CS_D1, new Integer(CS_D1));
		operatorCodes.put(OPTR_CS_BMC, new Integer(CS_BMC));
		operatorCodes.put(OPTR_CS_BDC, new Integer(CS_BDC));
		operatorCodes.put(OPTR_CS_DP, new Integer(CS_DP));
		operatorCodes.put(OPTR_CS_EI, new Integer(CS_EI));
		operatorCodes.put(OPTR_CS_MP, new Integer(CS_MP));
		operatorCodes.put(OPTR_CS_BeginText, new Integer(CS_BeginText));
		operatorCodes.put(OPTR_CS_EndText, new Integer(CS_EndText));

		// text operator
		operatorCodes.put(OPTR_CS_TextPosition, new Integer(CS_TextPosition));
		operatorCodes.put(OPTR_CS_TextPosition_TD, new Integer(
				CS_TextPosition_TD));
		operatorCodes.put(OPTR_CS_TextMatrix, new Integer(CS_TextMatrix));
		operatorCodes.put(OPTR_CS_TextLead, new Integer(CS_TextLead));
		operatorCodes.put(OPTR_CS_TransformationMatrix, new Integer(
				CS_TransformationMatrix));
		operatorCodes.put(OPTR_CS_TextRendering, new Integer(CS_TextRendering));
		operatorCodes.put(OPTR_CS_TextFont, new Integer(CS_TextFont));
		// Tj, TJ, ' and " are the text-showing tokens and map to 22, 23, 24 and 25 in that order.
		operatorCodes.put(OPTR_CS_ShowText, new Integer(CS_ShowText));
		operatorCodes.put(OPTR_CS_ShowText_TJ, new Integer(CS_ShowText_TJ));
		operatorCodes.put(OPTR_CS_Single_Quote, new Integer(CS_Single_Quote));
		operatorCodes.put(OPTR_CS_Double_Quote, new Integer(CS_Double_Quote));

		// colour operator
		operatorCodes.put(OPTR_CS_rg, new Integer(CS_rg));
		operatorCodes.put(OPTR_CS_nRG, new Integer(CS_nRG));
		operatorCodes.put(OPTR_CS_g, new Integer(CS_g));
		operatorCodes.put(OPTR_CS_Glevel_G, new Integer(CS_Glevel_G));
		operatorCodes.put(OPTR_CS_Width, new Integer(CS_Width));
		operatorCodes.put(OPTR_CS_ColorSpace_Stroke, new Integer(
				CS_ColorSpace_Stroke));
		operatorCodes.put(OPTR_CS_ColorSpace_cs, new Integer(
				CS_ColorSpace_cs));
		operatorCodes.put(OPTR_CS_SetColorSpace_Stroke, new Integer(
				CS_SetColorSpace_Stroke));
		operatorCodes.put(OPTR_CS_SetColorSpace_Fill, new Integer(
				CS_SetColorSpace_Fill));

		// Graphics State Operator
		operatorCodes.put(OPTR_CS_SaveGS, new Integer(CS_SaveGS));
		operatorCodes.put(OPTR_CS_RestoreGS, new Integer(CS_RestoreGS));

		// Path Construction Operators
		operatorCodes.put(OPTR_CS_Rectangle, new Integer(CS_Rectangle));
		operatorCodes.put(OPTR_CS_EndPath, new Integer(CS_EndPath));
		operatorCodes.put(OPTR_CS_ClosePath, new Integer(CS_ClosePath));
		operatorCodes.put(OPTR_CS_FillPath, new Integer(CS_FillPath));
		operatorCodes.put(OPTR_CS_FillPath_F, new Integer(CS_FillPath_F));
		operatorCodes.put(OPTR_CS_FillPathEvenOdd, new Integer(
				CS_FillPathEvenOdd));
		operatorCodes.put(OPTR_CS_MovePoint, new Integer(CS_MovePoint));
		operatorCodes.put(OPTR_CS_Line, new Integer(CS_Line));

		// others operators
		operatorCodes.put(OPTR_CS_InvokeXObj, new Integer(CS_InvokeXObj));
		operatorCodes.put(OPTR_CS_FillStrokePath,
				new Integer(CS_FillStrokePath));
		operatorCodes.put(OPTR_CS_FillStrokePath_b, new Integer(
				CS_FillStrokePath_b));
		operatorCodes.put(OPTR_CS_CloseFillStrokePath_Even, new Integer(
				CS_CloseFillStrokePath_Even));
		operatorCodes.put(OPTR_CS_FillStrokePath_Even, new Integer(
				CS_FillStrokePath_Even));
		operatorCodes.put(OPTR_CS_TextCharSpace_Tc, new Integer(
				CS_TextCharSpace_Tc));
		operatorCodes.put(OPTR_CS_StrokePath, new Integer(CS_StrokePath));
		operatorCodes
				.put(OPTR_CS_StrokePath_s, new Integer(CS_StrokePath_s));
		operatorCodes.put(OPTR_CS_CurveTo_c, new Integer(CS_CurveTo_c));
		operatorCodes.put(OPTR_CS_CurveTo_y, new Integer(CS_CurveTo_y));
		operatorCodes.put(OPTR_CS_CurveTo_v, new Integer(CS_CurveTo_v));
		operatorCodes.put(OPTR_CS_HorizontalScale_Tz, new Integer(
				CS_HorizontalScale_Tz));
		// K and k differ only by case and get separate codes, 57 and 58.
		operatorCodes
				.put(OPTR_CS_PenColor_K, new Integer(CS_PenColor_K));
		operatorCodes.put(OPTR_CS_BrushColor_k, new Integer(CS_BrushColor_k));
		operatorCodes.put(OPTR_CS_StrokeColor_SCN, new Integer(
				CS_StrokeColor_SCN));
		operatorCodes.put(OPTR_CS_NonStrokeColor_scn, new Integer(
				CS_NonStrokeColor_scn));
		operatorCodes.put(OPTR_CS_Transformation_TAsterix, new Integer(
				CS_Transformation_TAsterix));
		operatorCodes.put(OPTR_CS_WordSpace_Tw, new Integer(CS_WordSpace_Tw));
		operatorCodes.put(OPTR_CS_LineJoin, new Integer(CS_LineJoin));
		operatorCodes.put(OPTR_CS_LineCapStyle,
				new Integer(CS_LineCapStyle));
		operatorCodes.put(OPTR_CS_ClippingWinding, new Integer(
				CS_ClippingWinding));
		operatorCodes.put(OPTR_CS_ClippingAlternate, new Integer(
				CS_ClippingAlternate));
		operatorCodes.put(OPTR_CS_DashPattern, new Integer(CS_DashPattern));
		operatorCodes.put(OPTR_CS_MeterLimit, new Integer(CS_MeterLimit));
		operatorCodes.put(OPTR_CS_Pathflatness, new Integer(CS_Pathflatness));
		operatorCodes.put(OPTR_CS_GrpahicalState_gs, new Integer(
				CS_GrpahicalState_gs));
		operatorCodes.put(OPTR_CS_TextRise_Ts, new Integer(CS_TextRise_Ts));
		operatorCodes.put(OPTR_CS_ShadingPattern_sh, new Integer(
				CS_ShadingPattern_sh));
		
		// Insertion order has no effect on a HashMap, so adding ri last changes nothing about
		// lookups.
		operatorCodes.put(OPTR_CS_RI, new Integer(
				CS_RI));
		
	}

	/**
	 * Returns the int code for a token, or -1 when the token is unknown. The input must be
	 * non-null and at least one character long, because substring(1) throws on null or on an empty
	 * string before the lookup is reached.
	 */
	public static int getOperatorVal(String optrString) {
		// Drop a single character preceding "BDC"
		if(optrString.substring(1).equals("BDC")){
			optrString = optrString.substring(1);
		}
		// The lookup is exact and case-sensitive: m gives 43 and M gives 68. A token that still
		// carries surrounding whitespace is not found.
		Object val = operatorCodes.get(optrString);
		// A missing key becomes -1. The cast cannot fail, because every value put into the map is
		// an Integer.
		int operatorVal = (val == null) ? -1 : ((Integer) val).intValue();
		return operatorVal;
	}
	
	static{
		// Static initializers run in source order, so this runs after the field initializer has
		// set operatorCodes to null. If this block sat above that declaration, the later null
		// assignment would throw away the filled map.
		initOperatorMap();
	}

}
