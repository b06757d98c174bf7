/*
 * Loads an AFM (Adobe Font Metrics) text file into memory and answers metric queries from it.
 * initSource opens the file and hands it to parseAfm, which reads the lines once, in section
 * order. Header keywords go into scalar fields, then come per-character records, then optional
 * track kerning, kern pairs and composites. The Boolean done and has flags decide which section
 * blocks run and when each loop stops. The getters and lookup methods scan the filled lists, so
 * they give results only after initSource. getPropertyCount and getPropertyInfo list getter
 * methods by reflection and describe each one through resource lookups.
 */
package com.brinemex.xtremefontengine;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;

import net.sf.retrotranslator.runtime.java.lang._Boolean;
import net.sf.retrotranslator.runtime.java.lang._Double;

class MetricsLoaderB extends Type1Handler implements IType1AFM,
		IType1AFMAttributes {

	/**
	 * Keywords the parser accepts as the first word of a line or field. Token.valueOf throws
	 * IllegalArgumentException for any other word, and that exception ends the whole parse. NULL
	 * is the value kept in defaultToken.
	 */
	public enum Token {
		FontName, FullName, FamilyName, Weight, FontBBox, Version, Notice, EncodingScheme, MappingScheme, 
        StdHW, StdVW, BlendAxisType, BlendDesignMap, BlendDesignPositions, WeightVector, EscChar
	    , CharacterSet, IsBaseFont, Characters, VVector, IsFixedV, CapHeight, XHeight, Ascender
	    , Descender, UnderlinePosition, UnderlineThickness, ItalicAngle, CharWidth, IsFixedPitch
	    , StartDirection, StartCharMetrics, StartFontMetrics, Comment, C, CH, WX
	    , W0X, W1X, WY, W0Y, W1Y, W, W0, W1, VV, N, B
	    , L, EndCharMetrics, StartTrackKern, TrackKern, EndTrackKern, StartKernPairs
	    , StartKernPairs0, StartKernPairs1, KP, KPH, KPX, KPY, EndKernData, EndKernPairs
	    , StartComposites, CC, PCC, EndComposites, NULL;

		/**
		 * Same as valueOf: an unknown name throws IllegalArgumentException and a null name throws
		 * NullPointerException.
		 */
		public static Token toToken(String str) {
			return valueOf(str);
		}
	}

	/**
	 * Holds one record per character-metrics line, in file order. Every lookup below scans this
	 * list from the front and uses the first record that matches.
	 */
	public LinkedList<AfmCharMetrics> charMetricslist;
	/**
	 * The record for the character line being parsed; parseAfm replaces it on each pass of the
	 * per-line loop.
	 */
	public AfmCharMetrics afmcharmetrics;
	/**
	 * The source passed to initSource; its absolute path names the file that is read.
	 */
	private FontSource readerState;

	/**
	 * Null until getPropertyCount fills it; getPropertyInfo uses that null to decide whether to
	 * build it first.
	 */
	private Method[] propertyMethods;
	/**
	 * Filled by getPropertyCount with the same name-sorted getters as propertyMethods.
	 */
	private Method[] sortedPropertyMethods;
	public LinkedList<TrackKernEntry> kernTrackList;
	public LinkedList<CompositeChar> compositeCharList;

	/**
	 * Created empty by the constructor; parseAfm stores its kern groups in kernPairIndex instead.
	 */
	public LinkedList<KernPairData> kernPairList;

	/**
	 * Scratch array for the pieces of a KPH character token; only element 1 is kept.
	 */
	private String[] kphChars;

	final Token defaultToken;

	/**
	 * headerDone is set by StartCharMetrics and is the value initSource returns. inTrackKern
	 * starts true and is cleared by EndTrackKern. The other three end their section loops.
	 */
	private Boolean headerDone, charMetricsDone, inTrackKern, kernDataEnded, compositeDone;
	/**
	 * Set when a section marker follows the one before it; each one gates one section block of
	 * parseAfm.
	 */
	private Boolean hasTrackKern, hasComposites, hasKernPairs;

	CompositePart compositePart;

	TrackKernEntry trackKernEntry;
	CompositeChar currentComposite;

	/**
	 * kernPairGroup collects the KP, KPH, KPX and KPY entries of the open kern group.
	 * kernPairIndex keeps closed groups under the start keyword that opened them.
	 */
	KernPairNode kernPairGroup;
	KernPairData kernPairIndex;

	/**
	 * Created empty by the constructor and changed only by setBlendDesignMap; no parse step adds
	 * to it.
	 */
	private LinkedList<String> blendDesignMap;

	public String fontName;
	private String fullName;
	private String family_name;
	private String weight;
	private String version;
	private String notice;
	private String encodingScheme;
	private int mappingScheme;
	private int stdHW;
	private int stdVW;
	private String[] blendAxisTypes;
	private String[] blendPositions;
	private int[] weightVector;
	private int escChar;
	private String characterSet;
	private int characters;
	private boolean baseFont;
	private int[] vVector;
	private boolean fixedV;
	private float capHeight;
	private float xHeight;
	private float ascender;
	private float descender;
	private int underlinePosition;
	private int underlineThickness;
	private double italicAngle;
	private int[] charWidth;
	private boolean fixedPitch;
	private int direction;
	/**
	 * Stays all zeros unless a FontBBox line supplies the four values.
	 */
	private int[] fontBBox = {0, 0, 0, 0};
	/**
	 * Count read from StartCharMetrics and copied into the record that closes the character
	 * section.
	 */
	private int charMetricsCount;
	/**
	 * Count read from StartTrackKern and copied into every TrackKern entry parsed after it.
	 */
	private int trackKernValue;

	/**
	 * Sets the source, opens its file read-only, parses it, and closes the file in the finally
	 * block, whether parsing returns normally or throws. An IOException propagates to the caller.
	 * The result is true only if the parse reached a StartCharMetrics line.
	 */
	boolean initSource(FontSource readerState, boolean send, boolean rec, boolean cache,
			String remoteIP, String userID, String passwordID) throws IOException {
		this.readerState = readerState;
		// RandomAccessFile.readLine turns each byte into one char with no charset decoding, so
		// non-ASCII bytes come through as Latin-1 characters.
		RandomAccessFile r = new RandomAccessFile(readerState.getAbsoluteFilePath(), "r");
		try {
			// NumberFormatException is a subclass of IllegalArgumentException, so a malformed
			// number also lands in the catch below. The parse stops there and keeps whatever
			// fields were already filled.
			parseAfm(r);
		} catch (IllegalArgumentException e) {
			// a line starts with a word that is no AFM keyword: the parse ends there
		} finally {
			r.close();
		}
		return headerDone;
	}

	/**
	 * Every progress flag starts false except inTrackKern, and every result list starts empty, so
	 * a fresh instance gives no metrics until initSource runs.
	 */
	MetricsLoaderB() {

		blendDesignMap = new LinkedList<String>();

		headerDone = false;
		charMetricsDone = false;
		// Starts true so that the track-kern loop runs once hasTrackKern is set; only EndTrackKern
		// clears it.
		inTrackKern = true;
		kernDataEnded = false;
		compositeDone = false;
		hasTrackKern = false;
		hasComposites = false;
		hasKernPairs = false;

		charMetricslist = new LinkedList<AfmCharMetrics>();
		kernTrackList = new LinkedList<TrackKernEntry>();
		kernPairList = new LinkedList<KernPairData>();
		compositeCharList = new LinkedList<CompositeChar>();

		defaultToken = Token.NULL;
	}

	/**
	 * Parses the open file from its first line in one forward pass. The outer loop body runs at
	 * most once, and each section block hands the next one a line that has already been read.
	 */
	private void parseAfm(RandomAccessFile r) throws IOException {

		StringTokenizer st1 = null;
		String line = null;
		String[] CchmeticsSplit = null;

		// An empty file gives null here, so no block runs and headerDone stays false.
		line = r.readLine();

		// ************ parse font metrics header ******************* //

		while (line != null) {
			// Parses one header line per pass. The line is split on whitespace and its first word
			// picks the field to fill. The loop ends once StartCharMetrics sets headerDone.
			while (!headerDone) {

				try {

					st1 = new StringTokenizer(line);
					// A blank line has no first word, so nextToken throws NoSuchElementException
					// and the handler below moves on to the next line.
					Token tkn = Token.valueOf(st1.nextToken());
					// Keywords with no case here, such as StartFontMetrics, Comment or
					// BlendDesignMap, match nothing; the line is skipped.
					switch (tkn) {

					case FontName:

						// Keeps only the first word after the keyword.
						fontName = st1.nextToken().trim();
						break;

					// Joins the words with no spaces between them. For "FullName Times Roman", the
					// first pass sets "Times" and then appends "Roman", giving "TimesRoman". With
					// one word the second nextToken throws, the handler reads the next line, and
					// fullName stays that word.
					case FullName:
						int j = 1;
						while (st1.hasMoreTokens()) {

							if (fullName == null)
								fullName = st1.nextToken();
							fullName = new StringBuffer().append(fullName)
									.append(st1.nextToken()).toString();
							j++;
						}
						break;

					// Built the same way as fullName: words are joined without separators and a
					// single word is kept as it is.
					case FamilyName:

						j = 1;

						while (st1.hasMoreTokens()) {

							if (family_name == null)
								family_name = st1.nextToken();

							family_name = new StringBuffer().append(
									family_name).append(st1.nextToken())
									.toString();
							j++;
						}

						break;

					case Weight:
						weight = st1.nextToken().trim();
						break;
					// Fills the four slots in order. A short line throws after the slots already
					// filled and leaves the rest as they were.
					case FontBBox:
						j = 0;
						fontBBox[j++] = Integer.parseInt(st1.nextToken());
						fontBBox[j++] = Integer.parseInt(st1.nextToken());
						fontBBox[j++] = Integer.parseInt(st1.nextToken());
						fontBBox[j++] = Integer.parseInt(st1.nextToken());

						break;
					case Version:
						version = st1.nextToken().trim();
						break;
					// Joined like fullName, except that each appended word is trimmed.
					case Notice:
						j = 1;

						while (st1.hasMoreTokens()) {

							if (notice == null)
								notice = st1.nextToken();

							notice = new StringBuffer().append(notice)
									.append(st1.nextToken().trim()).toString();
							j++;
						}
						break;
					case EncodingScheme:
						encodingScheme = st1.nextToken().trim();
						break;

					case MappingScheme:
						mappingScheme = Integer.parseInt(st1.nextToken());
						break;

					case StdHW:
						stdHW = Integer.parseInt(st1.nextToken());

						break;
					case StdVW:
						stdVW = Integer.parseInt(st1.nextToken());
						break;
					// Only the first word after the keyword is stored, in a one-element array.
					case BlendAxisType:
						j = 0;
						blendAxisTypes = new String[1];

						while (j < 1) {

							blendAxisTypes[j++] = st1.nextToken();

						}
						break;
					// Needs exactly five words. With fewer, the array is left partly filled and
					// the line is skipped by the handler.
					case BlendDesignPositions:
						j = 0;
						blendPositions = new String[5];

						while (j < 5) {
							blendPositions[j++] = st1.nextToken();
						}

						break;
					// Only the first value is stored, in a one-element array.
					case WeightVector:
						j = 0;
						weightVector = new int[1];

						while (j < 1) {
							weightVector[j++] = Integer.parseInt(st1
									.nextToken());
						}
						break;

					case EscChar:
						escChar = Integer.parseInt(st1.nextToken());
						break;
					case CharacterSet:
						characterSet = st1.nextToken().trim();
						break;
					case Characters:
						characters = Integer.parseInt(st1.nextToken());
						break;

					// The loop body runs once. The value is true only for the word "true", in any
					// letter case; anything else gives false.
					case IsBaseFont:
						while (true) {
							baseFont = _Boolean.parseBoolean(st1
									.nextToken());
							break;
						}
						break;
					// Two integers; the stored array always has length 2.
					case VVector:
						j = 0;
						vVector = new int[2];
						vVector[j++] = Integer.parseInt(st1.nextToken());
						vVector[j++] = Integer.parseInt(st1.nextToken());
						break;

					case IsFixedV:
						while (true) {

							fixedV = _Boolean
									.parseBoolean(st1.nextToken());
							break;
						}
						break;

					case CapHeight:
						capHeight = Float.parseFloat(st1.nextToken());
						break;
					case XHeight:
						xHeight = Float.parseFloat(st1.nextToken());
						break;
					case Ascender:
						ascender = Float.parseFloat(st1.nextToken());
						break;
					case Descender:
						descender = Float.parseFloat(st1.nextToken());

						break;
					case UnderlinePosition:
						underlinePosition = Integer.parseInt(st1
								.nextToken());
						break;
					case UnderlineThickness:
						underlineThickness = Integer.parseInt(st1
								.nextToken());

						break;
					case ItalicAngle:
						italicAngle = Double.parseDouble(st1.nextToken());

						break;
					// Two integers stored in a new two-element array.
					case CharWidth:
						j = 0;
						charWidth = new int[2];

						charWidth[j++] = Integer.parseInt(st1.nextToken());
						charWidth[j++] = Integer.parseInt(st1.nextToken());
						break;
					case IsFixedPitch:
						fixedPitch = _Boolean.parseBoolean(st1
								.nextToken());
						break;
					case StartDirection:
						direction = Integer.parseInt(st1.nextToken());
						break;

					// Stores the declared count and ends the header loop. The readLine below then
					// leaves the first character line in line.
					case StartCharMetrics:
						charMetricsCount = Integer.parseInt(st1
								.nextToken());
						headerDone = true;
						break;

					}
				} catch (NoSuchElementException e) {
					// The next line is read here and continue skips the read at the bottom, so
					// each failing line advances exactly one line.
					line = r.readLine();
					continue;
				}

				line = r.readLine();

			}

			// ************ parse character metrics contents *****************
			// //

			if (headerDone) {
				// Splits the first character line into fields with a separator string produced by
				// decode. Each field starts with its own keyword.
				String[] charMetrics = line.split(decode(_String.h("")));

				// Each pass builds one record from the fields of the current line, then reads the
				// next line and checks it for section markers.
				while (!charMetricsDone) {
					int j = 0;
					afmcharmetrics = new AfmCharMetrics();
					// Each record gets its own ligature list, which the L fields append to.
					afmcharmetrics.ligatures = new LinkedList<LigaturePair>();
					// i bounds the loop and j indexes the field, and both grow by one each pass.
					// After the handler swaps in a new array, j carries on from the same position
					// in it.
					for (int i = j; i < charMetrics.length; i++) {
						try {
							st1 = new StringTokenizer(charMetrics[j]);
							// An unknown word in a field throws IllegalArgumentException and ends
							// the whole parse, not just this line.
							Token ch = Token.valueOf(st1.nextToken());
							switch (ch) {
							case C:

								afmcharmetrics.CharIndex = Integer.parseInt(st1
										.nextToken());
								break;

							case CH:
								afmcharmetrics.CharInderHex = st1.nextToken();

								break;
							case WX:
								afmcharmetrics.WX = Integer
										.parseInt(st1.nextToken());
								break;
							case W0X:

								afmcharmetrics.W0X = Integer.parseInt(st1
										.nextToken());
								break;

							case W1X:
								afmcharmetrics.W1X = Integer
										.parseInt(st1.nextToken());
								break;
							case WY:
								afmcharmetrics.WY = Integer.parseInt(st1
										.nextToken());
								break;

							case W0Y:

								afmcharmetrics.W0Y = Integer.parseInt(st1
										.nextToken());
								break;
							case W1Y:
								afmcharmetrics.W1Y = Integer
										.parseInt(st1.nextToken());

								break;
							// Fills both slots of the record's existing W array; W0, W1 and VV
							// below work the same way.
							case W:
								afmcharmetrics.W[0] = Integer
										.parseInt(st1.nextToken());
								afmcharmetrics.W[1] = Integer
										.parseInt(st1.nextToken());

								break;
							case W0:

								afmcharmetrics.W0[0] = Integer
										.parseInt(st1.nextToken());
								afmcharmetrics.W0[1] = Integer
										.parseInt(st1.nextToken());

								break;
							case W1:
								afmcharmetrics.W1[0] = Integer
										.parseInt(st1.nextToken());
								afmcharmetrics.W1[1] = Integer
										.parseInt(st1.nextToken());
								break;

							case VV:
								afmcharmetrics.VV[0] = Integer
										.parseInt(st1.nextToken());
								afmcharmetrics.VV[1] = Integer
										.parseInt(st1.nextToken());
								break;
							case N:
								afmcharmetrics.CharName = st1.nextToken();
								break;
							// Stores the character's bounding values in order, four integers in
							// all.
							case B:
								afmcharmetrics.charbounding[0] = Integer
										.valueOf(Integer.parseInt(st1
												.nextToken()));
								afmcharmetrics.charbounding[1] = Integer
										.valueOf(Integer.parseInt(st1
												.nextToken()));
								afmcharmetrics.charbounding[2] = Integer
										.valueOf(Integer.parseInt(st1
												.nextToken()));
								afmcharmetrics.charbounding[3] = Integer
										.valueOf(Integer.parseInt(st1
												.nextToken()));
								break;
							// Reads the successor name first and then the ligature name, and
							// appends the pair to this record's list.
							case L:
								LigaturePair lp = new LigaturePair();

								lp.Successor = st1.nextToken();
								lp.ligature = st1.nextToken();

								afmcharmetrics.ligatures.add(lp);

								break;
							// Marks the section as done; the current record is still appended
							// below.
							case EndCharMetrics:
								afmcharmetrics.ValueOfCharMetrics = charMetricsCount;
								charMetricsDone = true;
								break;
							}
						} catch (NoSuchElementException e) {
							// A field with no words throws NoSuchElementException. The next line
							// is then read and split, and the for loop keeps running over the new
							// array.
							line = r.readLine();
							charMetrics = line.split(decode(WeakIdentityTable.h("")));
						}
						j++;
					}
					// When the line holds the section-end marker, this record carries the declared
					// count and the loop will stop.
					if (line.contains(decode(_String.h("")))) {
						afmcharmetrics.ValueOfCharMetrics = charMetricsCount;
						charMetricsDone = true;
					}
					// The record is added on every pass, including the pass that ends the section.
					charMetricslist.add(afmcharmetrics);
					// The next line is read and split before the marker checks, so each check
					// below looks at the line after the record just stored.
					line = r.readLine();
					charMetrics = line.split(decode(WeakIdentityTable.h("")));
					// On this marker the loop is left at once and one more line is consumed.
					if (line.contains(decode(_String.h("")))) {
						line = r.readLine();
						break;
					}
					// This marker only decides what follows: the line after it selects track
					// kerning or kern pairs. The continue re-enters the loop, which runs again
					// only while charMetricsDone is false.
					if (line.contains(decode(WeakIdentityTable.h("")))) {
						line = r.readLine();
						if (line.contains(decode(_String.h("")))) {
							hasTrackKern = true;
							continue;
						}
						if (line.contains(decode(WeakIdentityTable.h("")))) {
							hasKernPairs = true;
							continue;
						}
						continue;
					}
					// Composites are flagged only once the character section has ended.
					if (charMetricsDone && line.contains(decode(_String.h("")))) {
						hasComposites = true;
					}
				}
			}

			// ************** parse kern track data ****************** //
			if (hasTrackKern) {
				// Splits the current line into fields. The switch below acts on the first word of
				// the whole line, once for each field.
				String[] trackKerning = line.split(decode(WeakIdentityTable.h("")));
				while (inTrackKern) {

					// A new entry for each line. Its own TrackKern list is given the entry itself
					// when a TrackKern line is parsed.
					trackKernEntry = new TrackKernEntry();
					trackKernEntry.TrackKern = new LinkedList<TrackKernEntry>();
					try {
						st1 = new StringTokenizer(line);
						Token trackToken = Token.valueOf(st1.nextToken());

						for (int i = 0; i < trackKerning.length; i++) {
							switch (trackToken) {

							// Stores the count that every later TrackKern entry carries.
							case StartTrackKern:
								trackKernValue = Integer.parseInt(st1
										.nextToken());
								break;
							case TrackKern:
								new TrackKernEntry();
								// Five numbers in file order: degree, minimum point size, minimum
								// kern, maximum point size and maximum kern. getTrackKernData
								// returns them in the same order.
								trackKernEntry.Degree = Double.parseDouble(st1.nextToken());
								trackKernEntry.MinPtsize = Double.parseDouble(st1
										.nextToken());
								trackKernEntry.MinKern = Double.parseDouble(st1.nextToken());
								trackKernEntry.MaxPtsize = Double.parseDouble(st1
										.nextToken());
								trackKernEntry.MaxKern = Double.parseDouble(st1.nextToken());

								trackKernEntry.ValueOfTrackKern = trackKernValue;
								trackKernEntry.TrackKern.add(trackKernEntry);

								kernTrackList.add(trackKernEntry);
								break;
							// Stops the loop after the marker checks at the end of this pass.
							case EndTrackKern:
								inTrackKern = false;
								break;
							}
						}
					} catch (NoSuchElementException e) {
						// The line read here is dropped, so together with the read just below, a
						// line with too few words also skips the line after it.
						r.readLine();
					}
					line = r.readLine();
					trackKerning = line.split(decode(_String.h("")));
					// After EndTrackKern, the following lines decide whether kern pairs or
					// composites come next.
					if (!inTrackKern) {
						if (line.contains(decode(WeakIdentityTable.h(""))))
							hasKernPairs = true;

						line = r.readLine();

						if (line.contains(decode(_String.h(""))))
							hasComposites = true;
						if (line.contains(decode(WeakIdentityTable.h("")))) {
							line = r.readLine();
							break;
						}
					}
				}
			}

			// ************** parse kern pairs data ****************** //
			kernPairGroup = new KernPairNode();
			// A fresh group and index are made even when there are no kern pairs. getKernPairValue
			// needs StartKernPair, which is set only when EndKernPairs closes a group opened by
			// StartKernPairs.
			kernPairIndex = new KernPairData();

			if (hasKernPairs) {

				// Tokenizes the current line on whitespace. kernType records which start keyword
				// opened the group: 1 for StartKernPairs, 2 for StartKernPairs0 and 3 for
				// StartKernPairs1.
				st1 = new StringTokenizer(line);
				Integer kernType = 0;

				// Each pass reads one keyword with its arguments from the tokenizer, then reads
				// the next line and checks it for markers.
				while (!kernDataEnded) {
					try {
						String s = st1.nextToken();
						Token kernToken = Token.valueOf(s);

						switch (kernToken) {

						case StartKernPairs:
							kernType = 1;
							kernPairGroup.StartKernPaircount = Integer
									.parseInt(st1.nextToken());

							// Direction is 0 for StartKernPairs and StartKernPairs0 and 1 for
							// StartKernPairs1.
							kernPairGroup.Direction = 0;
							break;

						case StartKernPairs0:
							kernType = 2;
							kernPairGroup.StartKernPaircount = Integer
									.parseInt(st1.nextToken());

							kernPairGroup.Direction = 0;

							break;
						case StartKernPairs1:

							kernType = 3;

							kernPairGroup.StartKernPaircount = Integer
									.parseInt(st1.nextToken());

							kernPairGroup.Direction = 1;
							break;

						case KP:
							// KP carries both names and both x and y adjustments.
							KerningPair2 KP = new KerningPair2();
							KP.FirstChar = st1.nextToken();
							KP.SecondChar = st1.nextToken();
							KP.NumberX = Integer.parseInt(st1.nextToken());
							KP.NumberY = Integer.parseInt(st1.nextToken());

							kernPairGroup.KPList.add(KP);

							break;
						case KPH:
							// Each character token is split with a decoded separator and only its
							// second piece is kept. A token with one piece throws
							// ArrayIndexOutOfBoundsException, which no handler in this file
							// catches.
							KerningPair2 KPH = new KerningPair2();
							kphChars = st1.nextToken().split(decode(_String.h("")));
							KPH.FirstChar = kphChars[1];
							kphChars = st1.nextToken().split(decode(WeakIdentityTable.h("")));
							KPH.SecondChar = kphChars[1];
							KPH.NumberX = Integer.parseInt(st1.nextToken());
							KPH.NumberY = Integer.parseInt(st1.nextToken());
							kernPairGroup.KPHList.add(KPH);

							break;
						case KPX:
							// KPX sets only NumberX and KPY only NumberY; the other value is not
							// assigned here.
							KerningPair2 KPX = new KerningPair2();
							KPX.FirstChar = st1.nextToken();
							KPX.SecondChar = st1.nextToken();
							KPX.NumberX = Integer.parseInt(st1.nextToken());
							kernPairGroup.KPXList.add(KPX);

							break;
						case KPY:
							KerningPair2 KPY = new KerningPair2();
							KPY.FirstChar = st1.nextToken();
							KPY.SecondChar = st1.nextToken();
							KPY.NumberY = Integer.parseInt(st1.nextToken());

							kernPairGroup.KPYList.add(KPY);

							break;
						case EndKernData:
							kernDataEnded = true;
							break;
						case EndKernPairs:
							// Merges the four lists into KernPairList in a fixed order: KP, KPH,
							// KPX, then KPY.
							for (int i = 0; i < kernPairGroup.KPList.size(); i++) {
								((LinkedList) kernPairGroup.KernPairList)
										.add(kernPairGroup.KPList.get(i));
							}
							for (int i = 0; i < kernPairGroup.KPHList.size(); i++) {
								((LinkedList) kernPairGroup.KernPairList)
										.add(kernPairGroup.KPHList.get(i));
							}
							for (int i = 0; i < kernPairGroup.KPXList.size(); i++) {
								((LinkedList) kernPairGroup.KernPairList)
										.add(kernPairGroup.KPXList.get(i));
							}

							for (int i = 0; i < kernPairGroup.KPYList.size(); i++) {
								((LinkedList) kernPairGroup.KernPairList)
										.add(kernPairGroup.KPYList.get(i));
							}
							// A new node is started only after a StartKernPairs group. After a
							// StartKernPairs0 or StartKernPairs1 group, later pairs keep going
							// into the same node object.
							if (kernType == 1) {
								kernPairIndex.StartKernPair = kernPairGroup;
								kernPairGroup = new KernPairNode();
							} else if (kernType == 2) {
								kernPairIndex.StartKernPair0 = kernPairGroup;
							} else if (kernType == 3) {
								kernPairIndex.StartKernPair1 = kernPairGroup;
							}

							break;

						}
						// The next line is read at once. One marker ends the kern data, and
						// another leads to the line that selects composites or skips one more
						// line.
						line = r.readLine();
						if (line.contains(decode(_String.h("")))) {
							kernDataEnded = true;
						}
						// The tokenizer is rebuilt over the new line with a delimiter set from
						// decode, in place of plain whitespace.
						st1 = new StringTokenizer(line, decode(WeakIdentityTable.h("")));
						if (line.contains(decode(_String.h("")))) {

							inTrackKern = false;

							line = r.readLine();
							if (line.contains(decode(WeakIdentityTable.h("")))) {
								hasComposites = true;
								break;
							}
							if (line.contains(decode(_String.h("")))) {
								line = r.readLine();
								break;
							}
						}

					} catch (NoSuchElementException e) {
						// A keyword with too few arguments skips to the next line.
						line = r.readLine();
						st1 = new StringTokenizer(line, decode(""));
					}
				}
			}

			// ************ parse composite char metrics ****************//
			if (hasComposites) {

				// Splits the first composite line into fields, with CC and PCC as the leading
				// words.
				String[] comp = line.split(decode(WeakIdentityTable.h("")));
				currentComposite = new CompositeChar();

				currentComposite.PCC = new LinkedList<CompositePart>();
				compositePart = new CompositePart();

				int j = 0;

				// Each pass starts a new composite for one line. j is set to 1 when a CC field is
				// seen, so only lines with a CC field are added.
				while (!compositeDone) {
					int i = 0;
					currentComposite = new CompositeChar();

					for (i = 0; i < comp.length; i++) {
						try {
							st1 = new StringTokenizer(comp[i]);
							Token compToken = Token.valueOf(st1.nextToken());
							switch (compToken) {

							case StartComposites:
								currentComposite.ValueOfComposite = Integer
										.parseInt(st1.nextToken());

								break;

							case CC:
								currentComposite.Name = st1.nextToken();
								// Number is the declared part count; getCompositeData sizes its
								// result from it.
								currentComposite.Number = Integer.parseInt(st1
										.nextToken());

								j = 1;

								break;
							case PCC:
								// Each part holds a character name and its x and y offsets.
								CompositePart PCC = new CompositePart();
								PCC.Char = st1.nextToken();
								PCC.DeltaX = Integer.parseInt(st1.nextToken());
								PCC.DeltaY = Integer.parseInt(st1.nextToken());

								currentComposite.PCC.add(PCC);

								break;
							case EndComposites:
								compositeDone = true;
								break;
							}
						} catch (NoSuchElementException e) {
							// A field with no words makes the loop carry on over the next line's
							// fields.
							comp = r.readLine().split(decode(_String.h("")));
						}
					}
					line = r.readLine();
					comp = line.split(decode(WeakIdentityTable.h("")));
					// On this marker, the three lines after it are read and the loop is left.
					if (line.contains(decode(_String.h("")))) {
						line = r.readLine();
						line = r.readLine();
						line = r.readLine();
						break;

					}
					// The composite is added only after the next line has been read and the loop
					// did not leave at the check above.
					if (j == 1) {
						compositeCharList.add(currentComposite);
						j = 0;
					}
				}
			}
			// each section is read once: the lines after them (such as EndFontMetrics) end the parse
			break;
		}
	}

	private String[] afmAttributeNames;

	/************* Implementation of Interface methods *********************/
	public String getFullName() {
		return fullName;
	}

	public String getFamilyName() {
		return family_name;
	}

	public String getFontName() {
		return fontName;
	}

	public String getWeight() {
		return weight;
	}

	public int[] getFontBBox() {
		// Returns the stored array itself, so changes made by the caller change this loader's box.
		return fontBBox;
	}

	public String getVersion() {
		return version;
	}

	public String getNotice() {
		return notice;
	}

	public String getEncodingScheme() {
		return encodingScheme;
	}

	public int getMappingScheme() {
		return mappingScheme;
	}

	public int getStdHW() {
		return stdHW;
	}

	public int getStdVW() {
		return stdVW;
	}

	public String[] getBlendAxisTypes() {
		return blendAxisTypes;
	}

	public String[] getBlendDesignPositions() {
		return blendPositions;
	}

	/**
	 * Returns the stored list, so changes made by the caller are seen here.
	 */
	public LinkedList<String> getBlendDesignMap() {
		return blendDesignMap;
	}

	public int[] getWeightVector() {
		return weightVector;
	}

	public int getEscChar() {
		return escChar;
	}

	public String getCharacterSet() {
		return characterSet;
	}

	public int getCharacters() {
		return characters;
	}

	public boolean isBaseFont() {
		return baseFont;
	}

	public int[] getVVector() {
		return vVector;
	}

	public boolean isFixedV() {
		return fixedV;
	}

	public float getCapHeight() {
		return capHeight;
	}

	public float getXHeight() {
		return xHeight;
	}

	public float getAscender() {
		return ascender;
	}

	public float getDescender() {
		return descender;
	}

	public int getUnderlinePosition() {
		return underlinePosition;
	}

	public int getUnderlineThickness() {
		return underlineThickness;
	}

	/**
	 * Boxes the stored primitive through the Retrotranslator helper.
	 */
	public Double getItalicAngle() {
		return _Double.valueOf(italicAngle);
	}

	public int[] getCharWidth() {
		return charWidth;
	}

	public boolean isFixedPitch() {
		return fixedPitch;
	}

	public int getDirection() {
		return direction;
	}

	public void setFullName(String fullName) {
		this.fullName = fullName;
	}

	public void setFamilyName(String familyName) {
		family_name = familyName;
	}

	public void setFontName(String fontName) {
		this.fontName = fontName;
	}

	public void setWeight(String weight) {
		this.weight = weight;
	}

	public void setFontBBox(int[] fontBBox) {
		// Stores the caller's array without copying it.
		this.fontBBox = fontBBox;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public void setNotice(String notice) {
		this.notice = notice;
	}

	public void setEncodingScheme(String encodingScheme) {
		this.encodingScheme = encodingScheme;
	}

	public void setMappingScheme(int mappingScheme) {
		this.mappingScheme = mappingScheme;
	}

	public void setStdHW(int stdHW) {
		this.stdHW = stdHW;
	}

	public void setStdVW(int stdVW) {
		this.stdVW = stdVW;
	}

	public void setBlendAxisTypes(String[] blendAxisTypes) {
		this.blendAxisTypes = blendAxisTypes;
	}

	public void setBlendDesignPositions(String[] blendDesignPositions) {
		blendPositions = blendDesignPositions;
	}

	public void setBlendDesignMap(LinkedList<String> blendDesignMap) {
		this.blendDesignMap = blendDesignMap;
	}

	public void setWeightVector(int[] weightVector) {
		this.weightVector = weightVector;
	}

	public void setEscChar(int escChar) {
		this.escChar = escChar;
	}

	public void setCharacterSet(String characterSet) {
		this.characterSet = characterSet;
	}

	public void setCharacters(int characters) {
		this.characters = characters;
	}

	public void setBaseFont(boolean isBaseFont) {
		baseFont = isBaseFont;
	}

	public void setvVector(int[] vVector) {
		this.vVector = vVector;
	}

	public void setFixedV(boolean isFixedV) {
		fixedV = isFixedV;
	}

	public void setCapHeight(float capHeight) {
		this.capHeight = capHeight;
	}

	public void setxHeight(float xHeight) {
		this.xHeight = xHeight;
	}

	public void setAscender(float ascender) {
		this.ascender = ascender;
	}

	public void setDescender(float descender) {
		this.descender = descender;
	}

	public void setUnderlinePosition(int underlinePosition) {
		this.underlinePosition = underlinePosition;
	}

	public void setUnderlineThickness(int underlineThickness) {
		this.underlineThickness = underlineThickness;
	}

	public void setItalicAngle(double italicAngle) {
		this.italicAngle = italicAngle;
	}

	public void setCharWidth(int[] charWidth) {
		this.charWidth = charWidth;
	}

	public void setFixedPitch(boolean isFixedPitch) {
		fixedPitch = isFixedPitch;
	}

	public void setDirection(int direction) {
		this.direction = direction;
	}

	/**
	 * Flattens every track entry into five values in parse order. With two entries the result
	 * holds ten values, and entry k sits at indices 5k to 5k+4. No entries gives an empty list.
	 */
	public LinkedList<Double> getTrackKernData() {
		LinkedList<Double> trackkerntemp = new LinkedList<Double>();

		ListIterator<TrackKernEntry> listIterator = kernTrackList
				.listIterator();
		TrackKernEntry temp = null;

		while (listIterator.hasNext()) {
			temp = listIterator.next();

			trackkerntemp.add(temp.Degree);
			trackkerntemp.add(temp.MinPtsize);
			trackkerntemp.add(temp.MinKern);
			trackkerntemp.add(temp.MaxPtsize);
			trackkerntemp.add(temp.MaxKern);

		}
		return trackkerntemp;
	}

	/**
	 * Searches only the group opened by StartKernPairs, in the order KPH, KP, KPX, KPY, using
	 * exact string comparison on both names. Each match adds one inner list: a tag string from
	 * decode, followed by x and y for KPH and KP, x only for KPX, or y only for KPY. If KPX holds
	 * a pair with x = -80 and the same names also appear in KP, the result has two inner lists.
	 */
	public LinkedList<LinkedList<String>> getKernPairValue(String pfirst,
			String pSecond) {

		LinkedList<String> temp = new LinkedList<String>();
		LinkedList<LinkedList<String>> KernPairValue = new LinkedList<LinkedList<String>>();

		ListIterator<KerningPair2> KPHList = kernPairIndex.StartKernPair.KPHList
				.listIterator();
		ListIterator<KerningPair2> KPList = kernPairIndex.StartKernPair.KPList
				.listIterator();
		ListIterator<KerningPair2> KPXList = kernPairIndex.StartKernPair.KPXList
				.listIterator();
		ListIterator<KerningPair2> KPYList = kernPairIndex.StartKernPair.KPYList
				.listIterator();
		KerningPair2 temp1 = null;

		while (KPHList.hasNext()) {
			temp1 = KPHList.next();

			if (temp1.FirstChar.compareTo(pfirst) == 0
					&& temp1.SecondChar.compareTo(pSecond) == 0) {

				// A new inner list is started after each match, so entries never share a list.
				temp.add(decode(_String.h("")));
				temp.add(String.valueOf(temp1.NumberX));
				temp.add(String.valueOf(temp1.NumberY));

				KernPairValue.add(temp);
				temp = new LinkedList<String>();
			}
		}
		while (KPList.hasNext()) {
			temp1 = KPList.next();

			if (temp1.FirstChar.compareTo(pfirst) == 0
					&& temp1.SecondChar.compareTo(pSecond) == 0) {
				temp.add(decode(WeakIdentityTable.h("")));
				temp.add(String.valueOf(temp1.NumberX));
				temp.add(String.valueOf(temp1.NumberY));
				KernPairValue.add(temp);
				temp = new LinkedList<String>();
			}
		}
		while (KPXList.hasNext()) {
			temp1 = KPXList.next();

			if (temp1.FirstChar.compareTo(pfirst) == 0
					&& temp1.SecondChar.compareTo(pSecond) == 0) {
				temp.add(decode(_String.h("")));
				temp.add(String.valueOf(temp1.NumberX));
				KernPairValue.add(temp);
				temp = new LinkedList<String>();
			}

		}
		while (KPYList.hasNext()) {

			temp1 = KPYList.next();

			if (temp1.FirstChar.compareTo(pfirst) == 0
					&& temp1.SecondChar.compareTo(pSecond) == 0) {
				temp.add(decode(WeakIdentityTable.h("")));
				temp.add(String.valueOf(temp1.NumberY));
				KernPairValue.add(temp);
				temp = new LinkedList<String>();
			}
		}
		{
			while (KPHList.hasNext()) {
				temp1 = KPHList.next();

				if (temp1.FirstChar.compareTo(pfirst) == 0
						&& temp1.SecondChar.compareTo(pSecond) == 0) {

					temp.add(decode(_String.h("")));
					temp.add(String.valueOf(temp1.NumberX));
					temp.add(String.valueOf(temp1.NumberY));

					KernPairValue.add(temp);
					temp = new LinkedList<String>();
				}
			}
			while (KPList.hasNext()) {
				temp1 = KPList.next();

				if (temp1.FirstChar.compareTo(pfirst) == 0
						&& temp1.SecondChar.compareTo(pSecond) == 0) {
					temp.add(decode(WeakIdentityTable.h("")));
					temp.add(String.valueOf(temp1.NumberX));
					temp.add(String.valueOf(temp1.NumberY));
					KernPairValue.add(temp);
					temp = new LinkedList<String>();
				}
			}
			while (KPXList.hasNext()) {
				temp1 = KPXList.next();

				if (temp1.FirstChar.compareTo(pfirst) == 0
						&& temp1.SecondChar.compareTo(pSecond) == 0) {
					temp.add(decode(_String.h("")));
					temp.add(String.valueOf(temp1.NumberX));
					KernPairValue.add(temp);
					temp = new LinkedList<String>();
				}

			}
			while (KPYList.hasNext()) {

				temp1 = KPYList.next();

				if (temp1.FirstChar.compareTo(pfirst) == 0
						&& temp1.SecondChar.compareTo(pSecond) == 0) {
					temp.add(decode(WeakIdentityTable.h("")));
					temp.add(String.valueOf(temp1.NumberY));
					KernPairValue.add(temp);
					temp = new LinkedList<String>();
				}
			}
		}
		{
			while (KPHList.hasNext()) {
				temp1 = KPHList.next();

				if (temp1.FirstChar.compareTo(pfirst) == 0
						&& temp1.SecondChar.compareTo(pSecond) == 0) {

					temp.add(decode(_String.h("")));
					temp.add(String.valueOf(temp1.NumberX));
					temp.add(String.valueOf(temp1.NumberY));

					KernPairValue.add(temp);
					temp = new LinkedList<String>();
				}
			}
			while (KPList.hasNext()) {
				temp1 = KPList.next();

				if (temp1.FirstChar.compareTo(pfirst) == 0
						&& temp1.SecondChar.compareTo(pSecond) == 0) {
					temp.add(decode(WeakIdentityTable.h("")));
					temp.add(String.valueOf(temp1.NumberX));
					temp.add(String.valueOf(temp1.NumberY));
					KernPairValue.add(temp);
					temp = new LinkedList<String>();
				}
			}
			while (KPXList.hasNext()) {
				temp1 = KPXList.next();

				if (temp1.FirstChar.compareTo(pfirst) == 0
						&& temp1.SecondChar.compareTo(pSecond) == 0) {
					temp.add(decode(_String.h("")));
					temp.add(String.valueOf(temp1.NumberX));
					KernPairValue.add(temp);
					temp = new LinkedList<String>();
				}

			}
			while (KPYList.hasNext()) {

				temp1 = KPYList.next();

				if (temp1.FirstChar.compareTo(pfirst) == 0
						&& temp1.SecondChar.compareTo(pSecond) == 0) {
					temp.add(decode(WeakIdentityTable.h("")));
					temp.add(String.valueOf(temp1.NumberY));
					KernPairValue.add(temp);
					temp = new LinkedList<String>();
				}
			}
		}
		return KernPairValue;
	}

	/**
	 * Returns the parts of the first composite whose name matches charname, read as a regular
	 * expression. The array holds name, x offset and y offset for each part, and its length is
	 * Number times 3; a Number of 2 gives 6 entries. Returns null when nothing matches.
	 */
	public String[] getCompositeData(String charname) {

		ListIterator<CompositeChar> listIterator = compositeCharList
				.listIterator();

		CompositeChar composite = null;

		while (listIterator.hasNext()) {

			composite = listIterator.next();
			if (composite.Name.matches(charname)) {
				int j = 0;
				String pcc[] = new String[composite.Number * 3];

				ListIterator<CompositePart> temp = composite.PCC
						.listIterator();

				CompositePart temp1 = null;
				while (temp.hasNext()) {
					temp1 = temp.next();
					pcc[j++] = temp1.Char;
					pcc[j++] = String.valueOf(temp1.DeltaX);
					pcc[j++] = String.valueOf(temp1.DeltaY);

				}
				return pcc;
			}
		}
		return null;
	}

	/**
	 * charname is used as a regular expression, so "A." also matches "Ab". Integer.MAX_VALUE means
	 * no record matched.
	 */
	public int getCharIndex(String Pcharname) {

		ListIterator<AfmCharMetrics> temp = charMetricslist
				.listIterator();
		AfmCharMetrics temp1 = null;
		while (temp.hasNext()) {
			temp1 = temp.next();
			if (temp1.CharName.matches(Pcharname))
				return temp1.CharIndex;
		}
		return Integer.MAX_VALUE;
	}

	/**
	 * Compares the stored CH value exactly, as text; returns the first match or null.
	 */
	public String getCharName(String charindex) {
		ListIterator<AfmCharMetrics> temp = charMetricslist
				.listIterator();
		AfmCharMetrics temp1 = null;
		while (temp.hasNext()) {
			temp1 = temp.next();
			if (temp1.CharInderHex.equals(charindex))
				return temp1.CharName;
		}
		return null;
	}

	/**
	 * Matches the decimal C code and returns the first matching name, or null.
	 */
	public String getCharName(int charindex) {
		ListIterator<AfmCharMetrics> temp = charMetricslist
				.listIterator();
		AfmCharMetrics temp1 = null;
		while (temp.hasNext()) {
			temp1 = temp.next();
			if (temp1.CharIndex == charindex)
				return temp1.CharName;
		}
		return null;
	}

	/**
	 * Exact name comparison. The four bounding values are copied into a new array, so the caller
	 * cannot change the stored record through it. Returns null when no name matches.
	 */
	public int[] getCharBounding(String pcharname) {
		AfmCharMetrics temp1 = null;
		int[] temp = new int[4];
		int j = 0;
		ListIterator<AfmCharMetrics> temp2 = charMetricslist
				.listIterator();

		while (temp2.hasNext()) {
			temp1 = temp2.next();

			if (temp1.CharName.compareTo(pcharname) == 0) {
				temp[j++] = temp1.charbounding[0];
				temp[j++] = temp1.charbounding[1];
				temp[j++] = temp1.charbounding[2];
				temp[j++] = temp1.charbounding[3];
				return temp;
			}
		}
		return null;
	}

	/**
	 * Integer.MAX_VALUE marks a missing value, and it is returned both when no name matches and
	 * when the first match has no WX. The search stops at the first regex match even if that
	 * record lacks the value.
	 */
	public int getCharWidth_WX(String charname) {
		ListIterator<AfmCharMetrics> temp = charMetricslist
				.listIterator();
		AfmCharMetrics temp1 = null;
		while (temp.hasNext()) {
			temp1 = temp.next();
			if (temp1.CharName.matches(charname)) {
				if (temp1.WX != Integer.MAX_VALUE)
					return temp1.WX;
				else
					return Integer.MAX_VALUE;
			}
		}
		return Integer.MAX_VALUE;
	}

	/**
	 * Same lookup and sentinel rules as getCharWidth_WX, applied to W0X; the W1X, WY, W0Y and W1Y
	 * versions below differ only in the field read.
	 */
	public int getCharWidth_W0X(String charname) {
		ListIterator<AfmCharMetrics> temp = charMetricslist
				.listIterator();
		AfmCharMetrics temp1 = null;
		while (temp.hasNext()) {
			temp1 = temp.next();
			if (temp1.CharName.matches(charname)) {
				if (temp1.W0X != Integer.MAX_VALUE)
					return temp1.W0X;
				else
					return Integer.MAX_VALUE;
			}
		}
		return Integer.MAX_VALUE;
	}

	public int getCharWidth_W1X(String charname) {
		ListIterator<AfmCharMetrics> temp = charMetricslist
				.listIterator();
		AfmCharMetrics temp1 = null;
		while (temp.hasNext()) {
			temp1 = temp.next();
			if (temp1.CharName.matches(charname)) {
				if (temp1.W1X != Integer.MAX_VALUE)
					return temp1.W1X;
				else
					return Integer.MAX_VALUE;
			}
		}
		return Integer.MAX_VALUE;
	}

	public int getCharWidth_WY(String charname) {
		ListIterator<AfmCharMetrics> temp = charMetricslist
				.listIterator();
		AfmCharMetrics temp1 = null;
		while (temp.hasNext()) {
			temp1 = temp.next();
			if (temp1.CharName.matches(charname)) {
				if (temp1.WY != Integer.MAX_VALUE)
					return temp1.WY;
				else
					return Integer.MAX_VALUE;
			}
		}
		return Integer.MAX_VALUE;
	}

	public int getCharWidth_W0Y(String charname) {
		ListIterator<AfmCharMetrics> temp = charMetricslist
				.listIterator();
		AfmCharMetrics temp1 = null;
		while (temp.hasNext()) {
			temp1 = temp.next();
			if (temp1.CharName.matches(charname)) {
				if (temp1.W0Y != Integer.MAX_VALUE)
					return temp1.W0Y;
				else
					return Integer.MAX_VALUE;
			}
		}
		return Integer.MAX_VALUE;
	}

	public int getCharWidth_W1Y(String charname) {
		ListIterator<AfmCharMetrics> temp = charMetricslist
				.listIterator();
		AfmCharMetrics temp1 = null;
		while (temp.hasNext()) {
			temp1 = temp.next();
			if (temp1.CharName.matches(charname)) {
				if (temp1.W1Y != Integer.MAX_VALUE)
					return temp1.W1Y;
				else
					return Integer.MAX_VALUE;
			}
		}
		return Integer.MAX_VALUE;
	}

	/**
	 * Returns the record's own W array, or null when its first slot holds Integer.MAX_VALUE or no
	 * name matches. W0 and W1 below follow the same rule.
	 */
	public int[] getCharWidth_W(String charname) {
		ListIterator<AfmCharMetrics> temp = charMetricslist
				.listIterator();
		AfmCharMetrics temp1 = null;
		while (temp.hasNext()) {
			temp1 = temp.next();
			if (temp1.CharName.matches(charname)) {
				if (temp1.W[0] != Integer.MAX_VALUE)
					return temp1.W;
				else
					return null;
			}
		}
		return null;
	}

	public int[] getCharWidth_W0(String charname) {
		ListIterator<AfmCharMetrics> temp = charMetricslist
				.listIterator();
		AfmCharMetrics temp1 = null;
		while (temp.hasNext()) {
			temp1 = temp.next();
			if (temp1.CharName.matches(charname)) {
				if (temp1.W0[0] != Integer.MAX_VALUE)
					return temp1.W0;
				else
					return null;
			}
		}
		return null;
	}

	public int[] getCharWidth_W1(String charname) {
		ListIterator<AfmCharMetrics> temp = charMetricslist
				.listIterator();
		AfmCharMetrics temp1 = null;
		while (temp.hasNext()) {
			temp1 = temp.next();
			if (temp1.CharName.matches(charname)) {
				if (temp1.W1[0] != Integer.MAX_VALUE)
					return temp1.W1;
				else
					return null;
			}
		}
		return null;
	}

	/**
	 * Returns the first regex match's VV array as stored, with no sentinel check.
	 */
	public int[] getVVector(String charname) {
		ListIterator<AfmCharMetrics> temp = charMetricslist
				.listIterator();
		AfmCharMetrics temp1 = null;
		while (temp.hasNext()) {
			temp1 = temp.next();
			if (temp1.CharName.matches(charname))
				return temp1.VV;
		}
		return null;
	}

	/**
	 * Picks the first width a matching record has, in priority order. Direction 0 tries W0, W,
	 * W0X, W0Y, WX, WY; direction 1 tries W1, W, W1X, W1Y, WX, WY. An array is returned as stored.
	 * A scalar goes into slot 0 of the fresh array, with slot 1 left at Integer.MAX_VALUE, so a
	 * record with only WX 500 gives {500, MAX_VALUE}.
	 */
	public int[] getCharWidth(String charname, int direction) {
		int[] temp = new int[2];
		temp[0] = Integer.MAX_VALUE;
		temp[1] = Integer.MAX_VALUE;

		ListIterator<AfmCharMetrics> temp1 = charMetricslist
				.listIterator();
		AfmCharMetrics temp2 = null;

		while (temp1.hasNext()) {

			temp2 = temp1.next();

			if (direction == 0) {
				if (temp2.CharName.matches(charname)) {

					if (temp2.W0[0] != Integer.MAX_VALUE) {
						temp = temp2.W0;
						return temp;
					} else if (temp2.W[0] != Integer.MAX_VALUE) {
						temp = temp2.W;
						return temp;
					} else if (temp2.W0X != Integer.MAX_VALUE) {
						temp[0] = temp2.W0X;

						return temp;
					} else if (temp2.W0Y != Integer.MAX_VALUE) {
						temp[0] = temp2.W0Y;

						return temp;
					} else if (temp2.WX != Integer.MAX_VALUE) {
						temp[0] = temp2.WX;

						return temp;
					} else if (temp2.WY != Integer.MAX_VALUE) {
						temp[0] = temp2.WY;

						return temp;
					}
				}
			} else if (direction == 1) {
				if (temp2.CharName.matches(charname)) {

					if (temp2.W1[0] != Integer.MAX_VALUE) {
						temp = temp2.W1;
						return temp;
					} else if (temp2.W[0] != Integer.MAX_VALUE) {
						temp = temp2.W;
						return temp;
					} else if (temp2.W1X != Integer.MAX_VALUE) {
						temp[0] = temp2.W1X;

						return temp;
					} else if (temp2.W1Y != Integer.MAX_VALUE) {
						temp[0] = temp2.W1Y;

						return temp;
					} else if (temp2.WX != Integer.MAX_VALUE) {
						temp[0] = temp2.WX;

						return temp;
					} else if (temp2.WY != Integer.MAX_VALUE) {
						temp[0] = temp2.WY;

						return temp;
					}
				}
			}
		}
		return null;
	}

	/**
	 * Loads a class whose name comes from decode and keeps its declared methods whose names start
	 * with a decoded prefix. They are sorted by name, because getDeclaredMethods returns them in
	 * no set order and a fixed sort keeps property indices stable. Every call rebuilds both arrays
	 * and returns the count.
	 */
	public int getPropertyCount() throws XFEException {

		ArrayList<Method> temporaryList = new ArrayList<Method>();
		try {
			Class<?> cls = Class.forName(decode(WeakIdentityTable.h("")));
			propertyMethods = cls.getDeclaredMethods();

		} catch (SecurityException e) {

			throw new XFEException(ErrorMessages.getString(decode(_String.h(""))));
		} catch (ClassNotFoundException e) {

			throw new XFEException(ErrorMessages.getString(decode(WeakIdentityTable.h(""))));
		}

		List methodList = new ArrayList();
		List<Method> getterListList = new ArrayList<Method>();

		methodList.addAll(Arrays.asList(propertyMethods));

		for (int i = 0; i < methodList.size(); i++) {
			Method getterMethod = (Method) methodList.get(i);

			if (getterMethod.getName().startsWith(decode(_String.h("")))) {
				getterListList.add(getterMethod);
			}

		}

		Collections.sort(getterListList, new Comparator<Object>() {
			public int compare(Object o3, Object o4) {
				String methodName1 = ((Method) o3).getName().trim();
				String methodName2 = ((Method) o4).getName().trim();
				return methodName1.compareTo(methodName2);
			}
		});

		sortedPropertyMethods = new Method[getterListList.size()];
		int t = 0;
		for (int i = 0; i < sortedPropertyMethods.length; i++) {
			sortedPropertyMethods[t++] = (Method) getterListList.get(i);
		}

		propertyMethods = null;

		propertyMethods = new Method[getterListList.size()];
		int counter = 0;
		{
			for (int i = 0; i < getterListList.size(); i++) {
				propertyMethods[counter++] = (Method) getterListList.get(i);
			}
		}
		int count = propertyMethods.length;

		return count;
	}

	/**
	 * Builds the arrays on first use, then invokes the getter at index on this object with no
	 * arguments. Its name is the key for the display text and for the description. An index
	 * outside the array throws ArrayIndexOutOfBoundsException. A getter that does not belong to
	 * this object's class, or that needs arguments, throws IllegalArgumentException, which becomes
	 * an XFEException.
	 */
	public FontPropertyInfo getPropertyInfo(int index) throws XFEException {

		if (propertyMethods == null) {
			getPropertyCount();
		}

		Method method = propertyMethods[index];
		try {
			return new FontPropertyInfo(Messages.getString(method.getName()
					.trim()), method.getReturnType(), method.invoke(this, null),
					PropertyDescriptions.getString(method.getName().trim()));

		} catch (IllegalArgumentException e) {
			throw new XFEException(ErrorMessages.getString(decode(WeakIdentityTable.h(""))));
		} catch (IllegalAccessException e) {
			throw new XFEException(ErrorMessages.getString(decode(_String.h(""))));
		} catch (InvocationTargetException e) {
			throw new XFEException(ErrorMessages.getString(decode(WeakIdentityTable.h(""))));
		}
	}

	// Reverses the alternating XOR masking applied to stored strings, from the last character down.
	public static String decode(String s) {
		int XOR_X = (3 ^ 5) << 4;
		int XOR_Y = ((3 ^ 5) << 4) ^ (1 << 1);
		int XOR_Z = 5 << 4 ^ (2 ^ 5);
		int capacity = s.length();
		char[] chars = new char[capacity];
		int i = capacity - 1;
		// Masks alternate counting from the end of the string: the last char uses XOR_Y and the
		// one before it XOR_X. A length of 3 gives Y, X, Y for indices 2, 1, 0, and a length of 2
		// gives X at 0 and Y at 1.
		while (i >= 0)
		{
		  chars[i] = (char) (s.charAt(i--) ^ XOR_Y);
		  // Stops when an odd-length string runs out in the middle of a pair.
		  if (i < 0) break;
		  chars[i] = (char) (s.charAt(i--) ^ XOR_X);
		}
		
		return new String(chars);
	  }

}
