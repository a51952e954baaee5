/*
 * Holds one hundred seventy-one public int arrays as fixed tables of hexadecimal values, with no
 * methods and no other state, so every use of them happens in code that reads these fields
 * directly. Each array is built once when the class is initialized. Every non-empty array lists
 * its values in strictly ascending numeric order with no repeats, and many values recur across
 * several arrays. Five arrays are empty. The final modifier fixes only each field's reference, so
 * an element written through a field is seen by every reader of that field.
 */
package app.binding;

/**
 * Declared final, so it cannot be subclassed; since it declares no constructor, Java supplies a
 * public no-argument one, but every member is static, so an instance gives no access beyond what
 * the class name already does.
 */
public final class StyleableIds {
  /**
   * Twenty-nine values, index 0 holding 0x7f04004d and index 28 holding 0x7f040492. Five of them,
   * 0x7f04004d, 0x7f040054, 0x7f0401f7, 0x7f040403 and 0x7f040492, recur in attrIdArray5.
   */
  public static final int[] attrIdArray1 = {
    0x7f04004d,
      0x7f040054,
      0x7f040055,
      0x7f040125,
      0x7f040126,
      0x7f040127,
      0x7f040128,
      0x7f040129,
      0x7f04012a,
      0x7f040151,
      0x7f040165,
      0x7f040166,
      0x7f04018f,
      0x7f0401f7,
      0x7f0401fe,
      0x7f040204,
      0x7f040205,
      0x7f040209,
      0x7f04021c,
      0x7f040231,
      0x7f0402bc,
      0x7f040336,
      0x7f04037a,
      0x7f040381,
      0x7f040382,
      0x7f0403ff,
      0x7f040403,
      0x7f040485,
      0x7f040492
  };

  /**
   * A single element, so index 0 is the only valid index. The same value opens attrIdArray49,
   * attrIdArray81 and attrIdArray117.
   */
  public static final int[] attrIdArray2 = {
    0x010100b3
  };

  /**
   * One element, 0x0101013f, which also sits at index 0 of attrIdArray29 and at index 11 of
   * attrIdArray42.
   */
  public static final int[] attrIdArray3 = {
    0x0101013f
  };

  /**
   * Zero length: a loop over it runs no times, reading index 0 throws
   * ArrayIndexOutOfBoundsException, and java.util.Arrays.binarySearch on it returns -1 for any
   * key.
   */
  public static final int[] attrIdArray4 = {};

  /**
   * Because the values are ascending, java.util.Arrays.binarySearch works on this array: searching
   * 0x7f0400e6 returns 2, while searching 0x7f040055 (absent here) finds insertion point 2,
   * between 0x7f040054 and 0x7f0400e6, and returns -3. Inserting a value out of order would make
   * such searches unreliable.
   */
  public static final int[] attrIdArray5 = {
    0x7f04004d,
      0x7f040054,
      0x7f0400e6,
      0x7f0401f7,
      0x7f040403,
      0x7f040492
  };

  public static final int[] attrIdArray6 = {
    0x7f0401a5,
      0x7f040222
  };

  public static final int[] attrIdArray7 = {
    0x7f040289
  };

  /**
   * Values beginning 0x0101 come before those beginning 0x7f04 here and in every mixed array,
   * because both ranges are positive ints and 0x010100f2 is smaller than any 0x7f04 value, so
   * ascending order puts one group wholly ahead of the other.
   */
  public static final int[] attrIdArray8 = {
    0x010100f2,
      0x7f04008b,
      0x7f04008c,
      0x7f0402ab,
      0x7f0402ac,
      0x7f040332,
      0x7f0403cc,
      0x7f0403d0
  };

  /**
   * Holds the same six values in the same order as attrIdArray142, but the two are separate
   * objects: attrIdArray9 == attrIdArray142 is false, java.util.Arrays.equals on them is true, and
   * writing into one leaves the other unchanged.
   */
  public static final int[] attrIdArray9 = {
    0x0101011c,
      0x01010194,
      0x01010195,
      0x01010196,
      0x0101030c,
      0x0101030d
  };

  /**
   * Two values; the second, 0x01010199, is also the only element of attrIdArray143 and the first
   * element of attrIdArray11.
   */
  public static final int[] attrIdArray10 = {
    0x010100d0,
      0x01010199
  };

  public static final int[] attrIdArray11 = {
    0x01010199,
      0x01010449,
      0x0101044a,
      0x0101044b
  };

  /**
   * Ten consecutive values, so element i equals 0x7f040043 + i for i from 0 to 9; index 9, for
   * example, gives 0x7f040043 + 9 = 0x7f04004c.
   */
  public static final int[] attrIdArray12 = {
    0x7f040043,
      0x7f040044,
      0x7f040045,
      0x7f040046,
      0x7f040047,
      0x7f040048,
      0x7f040049,
      0x7f04004a,
      0x7f04004b,
      0x7f04004c
  };

  /**
   * Eight values; three from the 0x0101 range come first, then five from the 0x7f04 range,
   * including 0x7f04018f, the only element of attrIdArray54.
   */
  public static final int[] attrIdArray13 = {
    0x010100d4,
      0x0101048f,
      0x01010540,
      0x7f04018f,
      0x7f0401a6,
      0x7f04029f,
      0x7f0402a0,
      0x7f0403f3
  };

  /**
   * Four values; the run jumps from 0x7f0403ee to 0x7f0403f0, leaving out 0x7f0403ef, which
   * appears instead in attrIdArray94.
   */
  public static final int[] attrIdArray14 = {
    0x7f0403ed,
      0x7f0403ee,
      0x7f0403f0,
      0x7f0403f1
  };

  /**
   * Three consecutive values, 0x7f040299 through 0x7f04029b, at indices 0 to 2.
   */
  public static final int[] attrIdArray15 = {
    0x7f040299,
      0x7f04029a,
      0x7f04029b
  };

  /**
   * Empty, like attrIdArray4: length is 0, and any index access throws
   * ArrayIndexOutOfBoundsException.
   */
  public static final int[] attrIdArray16 = {};

  /**
   * Four values: one from the 0x0101 range, then 0x7f0403e4 and the adjacent pair 0x7f040483 and
   * 0x7f040484.
   */
  public static final int[] attrIdArray17 = {
    0x01010119,
      0x7f0403e4,
      0x7f040483,
      0x7f040484
  };

  /**
   * Four values: one from the 0x0101 range followed by the consecutive triple 0x7f04047e to
   * 0x7f040480.
   */
  public static final int[] attrIdArray18 = {
    0x01010142,
      0x7f04047e,
      0x7f04047f,
      0x7f040480
  };

  /**
   * Seven values, all in the 0x0101 range; its first, 0x01010034, also opens attrIdArray20.
   */
  public static final int[] attrIdArray19 = {
    0x01010034,
      0x0101016d,
      0x0101016e,
      0x0101016f,
      0x01010170,
      0x01010392,
      0x01010393
  };

  /**
   * Twenty-two values, opening with 0x01010034 just as attrIdArray19, attrIdArray32,
   * attrIdArray100, attrIdArray156 and attrIdArray158 do. Its last four, 0x7f0401e2 and 0x7f0401eb
   * among them, also end attrIdArray152 in the same order.
   */
  public static final int[] attrIdArray20 = {
    0x01010034,
      0x7f04003d,
      0x7f04003e,
      0x7f04003f,
      0x7f040040,
      0x7f040041,
      0x7f04017c,
      0x7f04017d,
      0x7f04017e,
      0x7f04017f,
      0x7f040181,
      0x7f040182,
      0x7f040183,
      0x7f040184,
      0x7f040193,
      0x7f0401c3,
      0x7f0401e2,
      0x7f0401eb,
      0x7f04024b,
      0x7f0402a2,
      0x7f04042f,
      0x7f040466
  };

  /**
   * The longest array, with 127 elements, so its last index is 126, which holds 0x7f0404ed. The
   * early run skips 0x7f04000f between 0x7f04000e and 0x7f040010; that value appears in
   * attrIdArray104.
   */
  public static final int[] attrIdArray21 = {
    0x01010057,
      0x010100ae,
      0x7f040002,
      0x7f040003,
      0x7f040004,
      0x7f040005,
      0x7f040006,
      0x7f040007,
      0x7f040008,
      0x7f040009,
      0x7f04000a,
      0x7f04000b,
      0x7f04000c,
      0x7f04000d,
      0x7f04000e,
      0x7f040010,
      0x7f040011,
      0x7f040012,
      0x7f040013,
      0x7f040014,
      0x7f040015,
      0x7f040016,
      0x7f040017,
      0x7f040018,
      0x7f040019,
      0x7f04001a,
      0x7f04001b,
      0x7f04001c,
      0x7f04001d,
      0x7f04001e,
      0x7f04001f,
      0x7f040020,
      0x7f040021,
      0x7f040022,
      0x7f040026,
      0x7f040027,
      0x7f040028,
      0x7f040029,
      0x7f04002a,
      0x7f04003c,
      0x7f040072,
      0x7f040084,
      0x7f040085,
      0x7f040086,
      0x7f040087,
      0x7f040088,
      0x7f04008e,
      0x7f04008f,
      0x7f0400b0,
      0x7f0400ba,
      0x7f0400f3,
      0x7f0400f4,
      0x7f0400f5,
      0x7f0400f7,
      0x7f0400f8,
      0x7f0400f9,
      0x7f0400fa,
      0x7f04010b,
      0x7f04010d,
      0x7f040118,
      0x7f040134,
      0x7f040162,
      0x7f040163,
      0x7f040164,
      0x7f040168,
      0x7f04016d,
      0x7f040188,
      0x7f040189,
      0x7f04018c,
      0x7f04018d,
      0x7f04018e,
      0x7f040204,
      0x7f040216,
      0x7f0402a7,
      0x7f0402a8,
      0x7f0402a9,
      0x7f0402aa,
      0x7f0402ad,
      0x7f0402ae,
      0x7f0402af,
      0x7f0402b0,
      0x7f0402b1,
      0x7f0402b2,
      0x7f0402b3,
      0x7f0402b4,
      0x7f0402b5,
      0x7f040350,
      0x7f040351,
      0x7f040352,
      0x7f040379,
      0x7f04037b,
      0x7f040395,
      0x7f040397,
      0x7f040398,
      0x7f040399,
      0x7f0403b8,
      0x7f0403b9,
      0x7f0403ba,
      0x7f0403bb,
      0x7f0403db,
      0x7f0403dc,
      0x7f04040d,
      0x7f040446,
      0x7f040448,
      0x7f040449,
      0x7f04044a,
      0x7f04044c,
      0x7f04044d,
      0x7f04044e,
      0x7f04044f,
      0x7f04045a,
      0x7f04045b,
      0x7f040494,
      0x7f040495,
      0x7f040497,
      0x7f040498,
      0x7f0404c2,
      0x7f0404e4,
      0x7f0404e5,
      0x7f0404e6,
      0x7f0404e7,
      0x7f0404e8,
      0x7f0404e9,
      0x7f0404ea,
      0x7f0404eb,
      0x7f0404ec,
      0x7f0404ed
  };

  /**
   * Twelve values, all in the 0x7f04 range, from 0x7f04004e up to the adjacent pair 0x7f0404c0 and
   * 0x7f0404c1.
   */
  public static final int[] attrIdArray22 = {
    0x7f04004e,
      0x7f040059,
      0x7f04005a,
      0x7f04005c,
      0x7f04005d,
      0x7f04005e,
      0x7f040206,
      0x7f040207,
      0x7f040300,
      0x7f04033c,
      0x7f0404c0,
      0x7f0404c1
  };

  /**
   * Nine values; one from the 0x0101 range leads, followed by eight from the 0x7f04 range ending
   * at 0x7f0404a5.
   */
  public static final int[] attrIdArray23 = {
    0x01010139,
      0x7f0401fc,
      0x7f04021d,
      0x7f04030b,
      0x7f0403c5,
      0x7f0403c7,
      0x7f0404a0,
      0x7f0404a3,
      0x7f0404a5
  };

  /**
   * Twelve values, ending with 0x7f040348, 0x7f04034a and 0x7f04034b, three of the seven values of
   * attrIdArray70.
   */
  public static final int[] attrIdArray24 = {
    0x7f040056,
      0x7f04018f,
      0x7f0401b7,
      0x7f0401b8,
      0x7f0401b9,
      0x7f0401ba,
      0x7f0401bb,
      0x7f0401ff,
      0x7f040335,
      0x7f040348,
      0x7f04034a,
      0x7f04034b
  };

  /**
   * Two values, 0x01010140 and 0x7f04022b.
   */
  public static final int[] attrIdArray25 = {
    0x01010140,
      0x7f04022b
  };

  /**
   * Twenty-two values. Indices 13 to 19 hold exactly the seven values of attrIdArray70 in the same
   * order, and indices 20 and 21 hold the two values of attrIdArray98. The run from 0x7f040065
   * jumps from 0x7f040069 to 0x7f04006b, leaving out 0x7f04006a, the only element of
   * attrIdArray129.
   */
  public static final int[] attrIdArray26 = {
    0x0101011f,
      0x01010120,
      0x01010440,
      0x7f040056,
      0x7f040065,
      0x7f040066,
      0x7f040067,
      0x7f040068,
      0x7f040069,
      0x7f04006b,
      0x7f04006c,
      0x7f04006d,
      0x7f0401f1,
      0x7f0402d5,
      0x7f0402d6,
      0x7f0402d7,
      0x7f040348,
      0x7f04034a,
      0x7f04034b,
      0x7f04034e,
      0x7f0403bf,
      0x7f0403c2
  };

  /**
   * One element, 0x7f04002b.
   */
  public static final int[] attrIdArray27 = {
    0x7f04002b
  };

  public static final int[] attrIdArray28 = {
    0x7f040393,
      0x7f0403c4
  };

  /**
   * Thirteen values. Its tail shares five values with attrIdArray132 but leaves out 0x7f04012d and
   * 0x7f040130, which that array includes.
   */
  public static final int[] attrIdArray29 = {
    0x0101013f,
      0x01010140,
      0x7f040099,
      0x7f04009a,
      0x7f04009b,
      0x7f04009d,
      0x7f04009e,
      0x7f04009f,
      0x7f04012b,
      0x7f04012c,
      0x7f04012e,
      0x7f04012f,
      0x7f040131
  };

  /**
   * Ten consecutive values, so element i is 0x7f0400a1 + i; index 9 is 0x7f0400aa.
   */
  public static final int[] attrIdArray30 = {
    0x7f0400a1,
      0x7f0400a2,
      0x7f0400a3,
      0x7f0400a4,
      0x7f0400a5,
      0x7f0400a6,
      0x7f0400a7,
      0x7f0400a8,
      0x7f0400a9,
      0x7f0400aa
  };

  public static final int[] attrIdArray31 = {
    0x01010108,
      0x7f0400ad,
      0x7f0400ae,
      0x7f0400af
  };

  /**
   * Forty-two values: seven from the 0x0101 range, then thirty-five from the 0x7f04 range, ending
   * with 0x7f0403bf, 0x7f0403c2, 0x7f0403c9, 0x7f04045c and 0x7f04046b.
   */
  public static final int[] attrIdArray32 = {
    0x01010034,
      0x01010095,
      0x01010098,
      0x010100ab,
      0x0101011f,
      0x0101014f,
      0x010101e5,
      0x7f0400b3,
      0x7f0400b4,
      0x7f0400b8,
      0x7f0400b9,
      0x7f0400bb,
      0x7f0400bc,
      0x7f0400bd,
      0x7f0400bf,
      0x7f0400c0,
      0x7f0400c1,
      0x7f0400c2,
      0x7f0400c3,
      0x7f0400c4,
      0x7f0400c5,
      0x7f0400ca,
      0x7f0400cb,
      0x7f0400cc,
      0x7f0400ce,
      0x7f0400df,
      0x7f0400e0,
      0x7f0400e1,
      0x7f0400e2,
      0x7f0400e3,
      0x7f0400e4,
      0x7f0400e5,
      0x7f04019d,
      0x7f0401fd,
      0x7f04020a,
      0x7f04020e,
      0x7f0403ab,
      0x7f0403bf,
      0x7f0403c2,
      0x7f0403c9,
      0x7f04045c,
      0x7f04046b
  };

  /**
   * Seven values; 0x7f0403bc and 0x7f0403d2 also appear in attrIdArray91.
   */
  public static final int[] attrIdArray33 = {
    0x7f0400b2,
      0x7f0400c6,
      0x7f0400c7,
      0x7f0400c8,
      0x7f0403bc,
      0x7f0403d1,
      0x7f0403d2
  };

  /**
   * Fourteen values, with a consecutive stretch from 0x7f040387 to 0x7f04038d.
   */
  public static final int[] attrIdArray34 = {
    0x7f040058,
      0x7f04017b,
      0x7f0402a4,
      0x7f0402a5,
      0x7f040383,
      0x7f040385,
      0x7f040387,
      0x7f040388,
      0x7f040389,
      0x7f04038a,
      0x7f04038b,
      0x7f04038c,
      0x7f04038d,
      0x7f0403f8
  };

  public static final int[] attrIdArray35 = {
    0x7f04021e,
      0x7f040220,
      0x7f040221
  };

  public static final int[] attrIdArray36 = {
    0x7f0400db,
      0x7f0400de
  };

  /**
   * Three values; index 1 holds 0x7f0402f4, the only element of attrIdArray124.
   */
  public static final int[] attrIdArray37 = {
    0x7f0400dc,
      0x7f0402f4,
      0x7f0403bd
  };

  /**
   * Twenty-three values, with a consecutive stretch 0x7f0401a8 to 0x7f0401af at indices 4 to 11.
   */
  public static final int[] attrIdArray38 = {
    0x7f0400ea,
      0x7f0400eb,
      0x7f0400ec,
      0x7f040132,
      0x7f0401a8,
      0x7f0401a9,
      0x7f0401aa,
      0x7f0401ab,
      0x7f0401ac,
      0x7f0401ad,
      0x7f0401ae,
      0x7f0401af,
      0x7f0401b6,
      0x7f0401ed,
      0x7f040303,
      0x7f0403b3,
      0x7f0403b5,
      0x7f0403f4,
      0x7f040485,
      0x7f040487,
      0x7f040488,
      0x7f04048f,
      0x7f040493
  };

  public static final int[] attrIdArray39 = {
    0x7f040259,
      0x7f04025a
  };

  /**
   * Five values; 0x010101a5 at index 0 also appears in attrIdArray66 and attrIdArray114.
   */
  public static final int[] attrIdArray40 = {
    0x010101a5,
      0x0101031f,
      0x01010647,
      0x7f04002c,
      0x7f040247
  };

  public static final int[] attrIdArray41 = {
    0x01010107,
      0x7f040089,
      0x7f040090,
      0x7f040091
  };

  /**
   * One hundred twenty-four values. Indices 0 to 26 match attrIdArray46 value for value, and both
   * arrays end with 0x7f0404a8, 0x7f0404aa, 0x7f0404ac and 0x7f0404c8. Index 34 holds 0x7f040121,
   * right after 0x7f040120.
   */
  public static final int[] attrIdArray42 = {
    0x010100c4,
      0x010100d0,
      0x010100dc,
      0x010100f4,
      0x010100f5,
      0x010100f7,
      0x010100f8,
      0x010100f9,
      0x010100fa,
      0x0101011f,
      0x01010120,
      0x0101013f,
      0x01010140,
      0x0101031f,
      0x01010320,
      0x01010321,
      0x01010322,
      0x01010323,
      0x01010324,
      0x01010325,
      0x01010326,
      0x01010327,
      0x01010328,
      0x010103b5,
      0x010103b6,
      0x010103fa,
      0x01010440,
      0x7f040030,
      0x7f040031,
      0x7f040060,
      0x7f040061,
      0x7f040062,
      0x7f0400ac,
      0x7f040120,
      0x7f040121,
      0x7f04017a,
      0x7f0401ce,
      0x7f0401cf,
      0x7f0401d0,
      0x7f0401d1,
      0x7f0401d2,
      0x7f0401d3,
      0x7f0401d4,
      0x7f0401d5,
      0x7f0401d6,
      0x7f0401d7,
      0x7f0401d8,
      0x7f0401d9,
      0x7f0401da,
      0x7f0401dc,
      0x7f0401dd,
      0x7f0401de,
      0x7f0401df,
      0x7f0401e0,
      0x7f0401f3,
      0x7f04025b,
      0x7f04025c,
      0x7f04025d,
      0x7f04025e,
      0x7f04025f,
      0x7f040260,
      0x7f040261,
      0x7f040262,
      0x7f040263,
      0x7f040264,
      0x7f040265,
      0x7f040266,
      0x7f040267,
      0x7f040268,
      0x7f040269,
      0x7f04026a,
      0x7f04026b,
      0x7f04026c,
      0x7f04026d,
      0x7f04026e,
      0x7f04026f,
      0x7f040270,
      0x7f040271,
      0x7f040272,
      0x7f040273,
      0x7f040274,
      0x7f040275,
      0x7f040276,
      0x7f040277,
      0x7f040278,
      0x7f040279,
      0x7f04027a,
      0x7f04027b,
      0x7f04027c,
      0x7f04027d,
      0x7f04027e,
      0x7f04027f,
      0x7f040280,
      0x7f040281,
      0x7f040282,
      0x7f040283,
      0x7f040284,
      0x7f040285,
      0x7f040286,
      0x7f040287,
      0x7f040288,
      0x7f04028b,
      0x7f04028c,
      0x7f04028d,
      0x7f04028e,
      0x7f04028f,
      0x7f040290,
      0x7f040291,
      0x7f040292,
      0x7f040293,
      0x7f040297,
      0x7f04029e,
      0x7f04032c,
      0x7f04032d,
      0x7f040358,
      0x7f040372,
      0x7f040377,
      0x7f04038e,
      0x7f04038f,
      0x7f040390,
      0x7f0404a8,
      0x7f0404aa,
      0x7f0404ac,
      0x7f0404c8
  };

  /**
   * One hundred fifteen values. Right after its first value it has the run 0x010100d5 to
   * 0x010100d9, and later 0x7f04011d, the only element of attrIdArray171.
   */
  public static final int[] attrIdArray43 = {
    0x010100c4,
      0x010100d5,
      0x010100d6,
      0x010100d7,
      0x010100d8,
      0x010100d9,
      0x010100dc,
      0x010100f4,
      0x010100f5,
      0x010100f6,
      0x010100f7,
      0x010100f8,
      0x010100f9,
      0x010100fa,
      0x0101011f,
      0x01010120,
      0x0101013f,
      0x01010140,
      0x010103b3,
      0x010103b4,
      0x010103b5,
      0x010103b6,
      0x01010440,
      0x0101053b,
      0x0101053c,
      0x7f040060,
      0x7f040061,
      0x7f040062,
      0x7f0400ac,
      0x7f0400d3,
      0x7f0400d4,
      0x7f0400d5,
      0x7f0400d6,
      0x7f0400d7,
      0x7f04011d,
      0x7f040120,
      0x7f040121,
      0x7f0401ce,
      0x7f0401cf,
      0x7f0401d0,
      0x7f0401d1,
      0x7f0401d2,
      0x7f0401d3,
      0x7f0401d4,
      0x7f0401d5,
      0x7f0401d6,
      0x7f0401d7,
      0x7f0401d8,
      0x7f0401d9,
      0x7f0401da,
      0x7f0401dc,
      0x7f0401dd,
      0x7f0401de,
      0x7f0401df,
      0x7f0401e0,
      0x7f0401f3,
      0x7f040252,
      0x7f04025b,
      0x7f04025c,
      0x7f04025d,
      0x7f04025e,
      0x7f04025f,
      0x7f040260,
      0x7f040261,
      0x7f040262,
      0x7f040263,
      0x7f040264,
      0x7f040265,
      0x7f040266,
      0x7f040267,
      0x7f040268,
      0x7f040269,
      0x7f04026a,
      0x7f04026b,
      0x7f04026c,
      0x7f04026d,
      0x7f04026e,
      0x7f04026f,
      0x7f040270,
      0x7f040271,
      0x7f040272,
      0x7f040273,
      0x7f040274,
      0x7f040275,
      0x7f040276,
      0x7f040277,
      0x7f040278,
      0x7f040279,
      0x7f04027a,
      0x7f04027b,
      0x7f04027c,
      0x7f04027d,
      0x7f04027e,
      0x7f04027f,
      0x7f040280,
      0x7f040281,
      0x7f040282,
      0x7f040283,
      0x7f040284,
      0x7f040285,
      0x7f040286,
      0x7f040287,
      0x7f040288,
      0x7f04028b,
      0x7f04028c,
      0x7f04028d,
      0x7f04028e,
      0x7f04028f,
      0x7f040290,
      0x7f040291,
      0x7f040292,
      0x7f040293,
      0x7f040297,
      0x7f040298,
      0x7f04029e
  };

  /**
   * Four consecutive values, 0x7f04039a to 0x7f04039d.
   */
  public static final int[] attrIdArray44 = {
    0x7f04039a,
      0x7f04039b,
      0x7f04039c,
      0x7f04039d
  };

  public static final int[] attrIdArray45 = {
    0x7f040123,
      0x7f040376
  };

  /**
   * One hundred eight values. It lacks 0x7f040121, which attrIdArray42 holds right after
   * 0x7f040120, so every later shared value sits one place earlier; for example 0x7f04017a is at
   * index 34 here and at index 35 in attrIdArray42.
   */
  public static final int[] attrIdArray46 = {
    0x010100c4,
      0x010100d0,
      0x010100dc,
      0x010100f4,
      0x010100f5,
      0x010100f7,
      0x010100f8,
      0x010100f9,
      0x010100fa,
      0x0101011f,
      0x01010120,
      0x0101013f,
      0x01010140,
      0x0101031f,
      0x01010320,
      0x01010321,
      0x01010322,
      0x01010323,
      0x01010324,
      0x01010325,
      0x01010326,
      0x01010327,
      0x01010328,
      0x010103b5,
      0x010103b6,
      0x010103fa,
      0x01010440,
      0x7f040030,
      0x7f040031,
      0x7f040060,
      0x7f040061,
      0x7f040062,
      0x7f0400ac,
      0x7f040120,
      0x7f04017a,
      0x7f0401ce,
      0x7f0401cf,
      0x7f0401d0,
      0x7f0401d1,
      0x7f0401d2,
      0x7f0401d3,
      0x7f0401d4,
      0x7f0401d5,
      0x7f0401d6,
      0x7f0401d7,
      0x7f0401d8,
      0x7f0401d9,
      0x7f0401da,
      0x7f0401dc,
      0x7f0401dd,
      0x7f0401de,
      0x7f0401df,
      0x7f0401e0,
      0x7f0401f3,
      0x7f04025b,
      0x7f04025c,
      0x7f04025d,
      0x7f040261,
      0x7f040265,
      0x7f040266,
      0x7f040267,
      0x7f04026a,
      0x7f04026b,
      0x7f04026c,
      0x7f04026d,
      0x7f04026e,
      0x7f04026f,
      0x7f040270,
      0x7f040271,
      0x7f040272,
      0x7f040273,
      0x7f040274,
      0x7f040275,
      0x7f040278,
      0x7f04027d,
      0x7f04027e,
      0x7f040281,
      0x7f040282,
      0x7f040283,
      0x7f040284,
      0x7f040285,
      0x7f040286,
      0x7f040287,
      0x7f040288,
      0x7f04028b,
      0x7f04028c,
      0x7f04028d,
      0x7f04028e,
      0x7f04028f,
      0x7f040290,
      0x7f040291,
      0x7f040292,
      0x7f040293,
      0x7f040297,
      0x7f04029e,
      0x7f04032c,
      0x7f04032d,
      0x7f04032e,
      0x7f040358,
      0x7f040372,
      0x7f040377,
      0x7f04038e,
      0x7f04038f,
      0x7f040390,
      0x7f0404a8,
      0x7f0404aa,
      0x7f0404ac,
      0x7f0404c8
  };

  /**
   * One hundred twenty-two values. It inserts 0x010101b5 and 0x010101b6 after 0x01010140, so
   * 0x0101031f sits at index 15 here versus index 13 in attrIdArray42 and attrIdArray46.
   */
  public static final int[] attrIdArray47 = {
    0x010100c4,
      0x010100d0,
      0x010100dc,
      0x010100f4,
      0x010100f5,
      0x010100f7,
      0x010100f8,
      0x010100f9,
      0x010100fa,
      0x0101011f,
      0x01010120,
      0x0101013f,
      0x01010140,
      0x010101b5,
      0x010101b6,
      0x0101031f,
      0x01010320,
      0x01010321,
      0x01010322,
      0x01010323,
      0x01010324,
      0x01010325,
      0x01010326,
      0x01010327,
      0x01010328,
      0x010103b5,
      0x010103b6,
      0x010103fa,
      0x01010440,
      0x7f040030,
      0x7f040031,
      0x7f040060,
      0x7f040061,
      0x7f040062,
      0x7f0400ac,
      0x7f04011c,
      0x7f040120,
      0x7f040121,
      0x7f040161,
      0x7f04017a,
      0x7f0401ce,
      0x7f0401cf,
      0x7f0401d0,
      0x7f0401d1,
      0x7f0401d2,
      0x7f0401d3,
      0x7f0401d4,
      0x7f0401d5,
      0x7f0401d6,
      0x7f0401d7,
      0x7f0401d8,
      0x7f0401d9,
      0x7f0401da,
      0x7f0401dc,
      0x7f0401dd,
      0x7f0401de,
      0x7f0401df,
      0x7f0401e0,
      0x7f0401f3,
      0x7f04025b,
      0x7f04025c,
      0x7f04025d,
      0x7f04025e,
      0x7f04025f,
      0x7f040260,
      0x7f040261,
      0x7f040262,
      0x7f040263,
      0x7f040264,
      0x7f040265,
      0x7f040266,
      0x7f040267,
      0x7f040268,
      0x7f040269,
      0x7f04026a,
      0x7f04026b,
      0x7f04026c,
      0x7f04026e,
      0x7f04026f,
      0x7f040270,
      0x7f040271,
      0x7f040272,
      0x7f040273,
      0x7f040274,
      0x7f040275,
      0x7f040276,
      0x7f040277,
      0x7f040278,
      0x7f040279,
      0x7f04027a,
      0x7f04027b,
      0x7f04027c,
      0x7f04027d,
      0x7f04027e,
      0x7f04027f,
      0x7f040280,
      0x7f040281,
      0x7f040282,
      0x7f040283,
      0x7f040285,
      0x7f040286,
      0x7f040287,
      0x7f040288,
      0x7f04028b,
      0x7f04028c,
      0x7f04028d,
      0x7f04028e,
      0x7f04028f,
      0x7f040290,
      0x7f040291,
      0x7f040292,
      0x7f040293,
      0x7f040297,
      0x7f04029e,
      0x7f04032c,
      0x7f04032d,
      0x7f040358,
      0x7f040372,
      0x7f040377,
      0x7f040390,
      0x7f0404aa,
      0x7f0404ac
  };

  public static final int[] attrIdArray48 = {
    0x7f040246,
      0x7f0403f2
  };

  /**
   * Seven values, opening with 0x010100b3, the only element of attrIdArray2.
   */
  public static final int[] attrIdArray49 = {
    0x010100b3,
      0x7f040255,
      0x7f040256,
      0x7f040257,
      0x7f04028a,
      0x7f040295,
      0x7f040296
  };

  /**
   * Eleven values; the run from 0x7f04014b goes up to 0x7f040154 but skips 0x7f040151, which
   * appears in attrIdArray1.
   */
  public static final int[] attrIdArray50 = {
    0x7f04003a,
      0x7f04014b,
      0x7f04014c,
      0x7f04014d,
      0x7f04014e,
      0x7f04014f,
      0x7f040150,
      0x7f040152,
      0x7f040153,
      0x7f040154,
      0x7f040309
  };

  public static final int[] attrIdArray51 = {
    0x7f040149,
      0x7f040179,
      0x7f040258,
      0x7f040384,
      0x7f040386,
      0x7f04038a
  };

  /**
   * Five values; the first four match the start of attrIdArray169, but it ends with 0x7f040174
   * where that array continues with 0x7f040172 and 0x7f040173.
   */
  public static final int[] attrIdArray52 = {
    0x7f04016e,
      0x7f04016f,
      0x7f040170,
      0x7f040171,
      0x7f040174
  };

  public static final int[] attrIdArray53 = {
    0x7f040036,
      0x7f040037,
      0x7f04005f,
      0x7f0400f2,
      0x7f040180,
      0x7f0401f0,
      0x7f0403da,
      0x7f040472
  };

  /**
   * One element, 0x7f04018f, a value that also appears in attrIdArray1, attrIdArray13,
   * attrIdArray24, attrIdArray55, attrIdArray57, attrIdArray90, attrIdArray115, attrIdArray117 and
   * attrIdArray138.
   */
  public static final int[] attrIdArray54 = {
    0x7f04018f
  };

  public static final int[] attrIdArray55 = {
    0x7f0400e9,
      0x7f04018f,
      0x7f0401b0,
      0x7f0401fd,
      0x7f0403c9,
      0x7f0403cd
  };

  /**
   * Two values; the first, 0x7f040063, is also the only element of attrIdArray58.
   */
  public static final int[] attrIdArray56 = {
    0x7f040063,
      0x7f040064
  };

  /**
   * Seventeen values; one from the 0x0101 range leads, and the array ends with 0x7f0404bb.
   */
  public static final int[] attrIdArray57 = {
    0x0101000e,
      0x7f040056,
      0x7f040057,
      0x7f040071,
      0x7f04018f,
      0x7f04019d,
      0x7f0401bc,
      0x7f0401bd,
      0x7f0401fd,
      0x7f040208,
      0x7f040302,
      0x7f040380,
      0x7f0403ab,
      0x7f0403bf,
      0x7f0403c2,
      0x7f0403c9,
      0x7f0404bb
  };

  public static final int[] attrIdArray58 = {
    0x7f040063
  };

  public static final int[] attrIdArray59 = {
    0x7f04023c,
      0x7f0402a3
  };

  /**
   * Seven consecutive values, 0x7f0401e3 to 0x7f0401e9; all fall between 0x7f0401e1 and 0x7f0401ea
   * in attrIdArray61, so none of them appears in that array.
   */
  public static final int[] attrIdArray60 = {
    0x7f0401e3,
      0x7f0401e4,
      0x7f0401e5,
      0x7f0401e6,
      0x7f0401e7,
      0x7f0401e8,
      0x7f0401e9
  };

  /**
   * Ten values: five from the 0x0101 range, then five from the 0x7f04 range.
   */
  public static final int[] attrIdArray61 = {
    0x01010532,
      0x01010533,
      0x0101053f,
      0x0101056f,
      0x01010570,
      0x7f0401e1,
      0x7f0401ea,
      0x7f0401eb,
      0x7f0401ec,
      0x7f0404b1
  };

  public static final int[] attrIdArray62 = {
    0x01010109,
      0x01010200,
      0x7f0401ee
  };

  /**
   * Three values; removing 0x010100d0 gives exactly attrIdArray64.
   */
  public static final int[] attrIdArray63 = {
    0x01010003,
      0x010100d0,
      0x010100d1
  };

  public static final int[] attrIdArray64 = {
    0x01010003,
      0x010100d1
  };

  /**
   * Twelve values, all in the 0x0101 range, ending with the consecutive run 0x01010510 to
   * 0x01010513.
   */
  public static final int[] attrIdArray65 = {
    0x0101019d,
      0x0101019e,
      0x010101a1,
      0x010101a2,
      0x010101a3,
      0x010101a4,
      0x01010201,
      0x0101020b,
      0x01010510,
      0x01010511,
      0x01010512,
      0x01010513
  };

  public static final int[] attrIdArray66 = {
    0x010101a5,
      0x01010514
  };

  public static final int[] attrIdArray67 = {
    0x7f04029c,
      0x7f04029d
  };

  /**
   * Fourteen values, with the consecutive runs 0x7f040217 to 0x7f04021a and 0x7f0403ad to
   * 0x7f0403af.
   */
  public static final int[] attrIdArray68 = {
    0x7f04002e,
      0x7f04006e,
      0x7f040083,
      0x7f040133,
      0x7f040147,
      0x7f040217,
      0x7f040218,
      0x7f040219,
      0x7f04021a,
      0x7f040346,
      0x7f0403ad,
      0x7f0403ae,
      0x7f0403af,
      0x7f0404ca
  };

  public static final int[] attrIdArray69 = {
    0x7f0400cf
  };

  /**
   * Seven values, matching indices 13 to 19 of attrIdArray26 in the same order.
   */
  public static final int[] attrIdArray70 = {
    0x7f0402d5,
      0x7f0402d6,
      0x7f0402d7,
      0x7f040348,
      0x7f04034a,
      0x7f04034b,
      0x7f04034e
  };

  /**
   * Nineteen values. Unlike attrIdArray72 and attrIdArray77, it includes 0x01010320, 0x01010321
   * and 0x7f0404a8.
   */
  public static final int[] attrIdArray71 = {
    0x0101031f,
      0x01010320,
      0x01010321,
      0x01010322,
      0x01010323,
      0x01010324,
      0x01010325,
      0x01010326,
      0x01010327,
      0x01010328,
      0x010103fa,
      0x01010440,
      0x7f04014a,
      0x7f0401ef,
      0x7f04032c,
      0x7f04032e,
      0x7f0404a8,
      0x7f0404aa,
      0x7f0404ac
  };

  /**
   * Twenty-one values; indices 0 to 15 match attrIdArray77. The tails differ: this one runs
   * 0x7f0404cc to 0x7f0404d0 while attrIdArray77 runs 0x7f0404cb to 0x7f0404cf, so 0x7f0404cc is
   * at index 16 here and at index 17 there.
   */
  public static final int[] attrIdArray72 = {
    0x0101031f,
      0x01010322,
      0x01010323,
      0x01010324,
      0x01010325,
      0x01010326,
      0x01010327,
      0x01010328,
      0x010103fa,
      0x01010440,
      0x7f04014a,
      0x7f0401ef,
      0x7f04032c,
      0x7f04032e,
      0x7f0404aa,
      0x7f0404ac,
      0x7f0404cc,
      0x7f0404cd,
      0x7f0404ce,
      0x7f0404cf,
      0x7f0404d0
  };

  /**
   * Empty.
   */
  public static final int[] attrIdArray73 = {};

  /**
   * Empty.
   */
  public static final int[] attrIdArray74 = {};

  /**
   * Empty.
   */
  public static final int[] attrIdArray75 = {};

  /**
   * Twelve values, with the consecutive run 0x7f04035e to 0x7f040361 at indices 6 to 9.
   */
  public static final int[] attrIdArray76 = {
    0x7f04014a,
      0x7f04017a,
      0x7f0401ef,
      0x7f040244,
      0x7f04032e,
      0x7f040358,
      0x7f04035e,
      0x7f04035f,
      0x7f040360,
      0x7f040361,
      0x7f0403d3,
      0x7f0404aa
  };

  public static final int[] attrIdArray77 = {
    0x0101031f,
      0x01010322,
      0x01010323,
      0x01010324,
      0x01010325,
      0x01010326,
      0x01010327,
      0x01010328,
      0x010103fa,
      0x01010440,
      0x7f04014a,
      0x7f0401ef,
      0x7f04032c,
      0x7f04032e,
      0x7f0404aa,
      0x7f0404ac,
      0x7f0404cb,
      0x7f0404cc,
      0x7f0404cd,
      0x7f0404ce,
      0x7f0404cf
  };

  /**
   * Thirteen values, all in the 0x7f04 range, with two consecutive triples near the end.
   */
  public static final int[] attrIdArray78 = {
    0x7f0401ef,
      0x7f04032e,
      0x7f04032f,
      0x7f040330,
      0x7f04033e,
      0x7f040340,
      0x7f040341,
      0x7f0404ae,
      0x7f0404af,
      0x7f0404b0,
      0x7f0404c4,
      0x7f0404c5,
      0x7f0404c6
  };

  /**
   * Seventy-six values. Like attrIdArray42, attrIdArray43, attrIdArray46 and attrIdArray47, it
   * opens with 0x010100c4, and it ends with 0x7f040301, 0x7f040305, 0x7f04030a and 0x7f04030e.
   */
  public static final int[] attrIdArray79 = {
    0x010100c4,
      0x010100f4,
      0x010100f5,
      0x010100f7,
      0x010100f8,
      0x010100f9,
      0x010100fa,
      0x010103b5,
      0x010103b6,
      0x7f040060,
      0x7f040061,
      0x7f040062,
      0x7f0400ac,
      0x7f040120,
      0x7f040121,
      0x7f0401f3,
      0x7f04025b,
      0x7f04025c,
      0x7f04025d,
      0x7f04025e,
      0x7f04025f,
      0x7f040260,
      0x7f040261,
      0x7f040262,
      0x7f040263,
      0x7f040264,
      0x7f040265,
      0x7f040266,
      0x7f040267,
      0x7f040268,
      0x7f040269,
      0x7f04026a,
      0x7f04026b,
      0x7f04026c,
      0x7f04026d,
      0x7f04026e,
      0x7f04026f,
      0x7f040270,
      0x7f040271,
      0x7f040272,
      0x7f040273,
      0x7f040274,
      0x7f040275,
      0x7f040276,
      0x7f040277,
      0x7f040278,
      0x7f040279,
      0x7f04027a,
      0x7f04027b,
      0x7f04027c,
      0x7f04027e,
      0x7f04027f,
      0x7f040280,
      0x7f040281,
      0x7f040282,
      0x7f040283,
      0x7f040284,
      0x7f040285,
      0x7f040286,
      0x7f040287,
      0x7f040288,
      0x7f04028b,
      0x7f04028c,
      0x7f04028d,
      0x7f04028e,
      0x7f04028f,
      0x7f040290,
      0x7f040291,
      0x7f040292,
      0x7f040293,
      0x7f040297,
      0x7f04029e,
      0x7f040301,
      0x7f040305,
      0x7f04030a,
      0x7f04030e
  };

  /**
   * Nine values; 0x010100c4 sits at index 1 here rather than index 0.
   */
  public static final int[] attrIdArray80 = {
    0x010100af,
      0x010100c4,
      0x01010126,
      0x01010127,
      0x01010128,
      0x7f040166,
      0x7f04016b,
      0x7f040306,
      0x7f0403c8
  };

  public static final int[] attrIdArray81 = {
    0x010100b3,
      0x010100f4,
      0x010100f5,
      0x01010181
  };

  public static final int[] attrIdArray82 = {
    0x7f04021b,
      0x7f04021f
  };

  public static final int[] attrIdArray83 = {
    0x010102ac,
      0x010102ad
  };

  public static final int[] attrIdArray84 = {
    0x7f0400d0,
      0x7f040214,
      0x7f040215
  };

  /**
   * Seventeen consecutive values, so element i is 0x7f0402c1 + i; index 16 is 0x7f0402c1 + 16 =
   * 0x7f0402d1.
   */
  public static final int[] attrIdArray85 = {
    0x7f0402c1,
      0x7f0402c2,
      0x7f0402c3,
      0x7f0402c4,
      0x7f0402c5,
      0x7f0402c6,
      0x7f0402c7,
      0x7f0402c8,
      0x7f0402c9,
      0x7f0402ca,
      0x7f0402cb,
      0x7f0402cc,
      0x7f0402cd,
      0x7f0402ce,
      0x7f0402cf,
      0x7f0402d0,
      0x7f0402d1
  };

  /**
   * Twenty-six values, with the consecutive runs 0x7f040092 to 0x7f040098 and 0x7f0404b2 to
   * 0x7f0404b9.
   */
  public static final int[] attrIdArray86 = {
    0x7f04002f,
      0x7f04004e,
      0x7f040092,
      0x7f040093,
      0x7f040094,
      0x7f040095,
      0x7f040096,
      0x7f040097,
      0x7f040098,
      0x7f04024d,
      0x7f04024e,
      0x7f04024f,
      0x7f040250,
      0x7f0402b6,
      0x7f0402d2,
      0x7f0402d3,
      0x7f0404b2,
      0x7f0404b3,
      0x7f0404b4,
      0x7f0404b5,
      0x7f0404b6,
      0x7f0404b7,
      0x7f0404b8,
      0x7f0404b9,
      0x7f0404bd,
      0x7f0404f1
  };

  /**
   * Four consecutive values, 0x7f04004f to 0x7f040052.
   */
  public static final int[] attrIdArray87 = {
    0x7f04004f,
      0x7f040050,
      0x7f040051,
      0x7f040052
  };

  /**
   * Six consecutive values, 0x7f0402d8 to 0x7f0402dd.
   */
  public static final int[] attrIdArray88 = {
    0x7f0402d8,
      0x7f0402d9,
      0x7f0402da,
      0x7f0402db,
      0x7f0402dc,
      0x7f0402dd
  };

  public static final int[] attrIdArray89 = {
    0x01010220,
      0x7f0403ce,
      0x7f0403cf
  };

  /**
   * Twenty-one values, including 0x7f04013b, the value that attrIdArray131 skips.
   */
  public static final int[] attrIdArray90 = {
    0x010100d4,
      0x010101b7,
      0x010101b8,
      0x010101b9,
      0x010101ba,
      0x010101e5,
      0x7f040056,
      0x7f040057,
      0x7f04013b,
      0x7f04018f,
      0x7f040209,
      0x7f04020b,
      0x7f04020c,
      0x7f04020d,
      0x7f04020f,
      0x7f040210,
      0x7f0403ab,
      0x7f0403bf,
      0x7f0403c2,
      0x7f0403f6,
      0x7f0403f7
  };

  public static final int[] attrIdArray91 = {
    0x7f0400b1,
      0x7f0403bc,
      0x7f0403d2
  };

  public static final int[] attrIdArray92 = {
    0x0101020d,
      0x7f040156,
      0x7f040157,
      0x7f040158,
      0x7f040159,
      0x7f04033b,
      0x7f040396,
      0x7f0404ee,
      0x7f0404ef,
      0x7f0404f0
  };

  public static final int[] attrIdArray93 = {
    0x010101b7,
      0x010101b8,
      0x010101b9,
      0x010101ba,
      0x7f040229,
      0x7f040235,
      0x7f040236,
      0x7f04023d,
      0x7f04023e,
      0x7f040242
  };

  /**
   * Thirteen values, including 0x7f0403ef, the value that attrIdArray14 skips.
   */
  public static final int[] attrIdArray94 = {
    0x010101e5,
      0x7f04009c,
      0x7f0400b3,
      0x7f0400b5,
      0x7f0400b6,
      0x7f0400b7,
      0x7f0400b8,
      0x7f0403ab,
      0x7f0403bf,
      0x7f0403c2,
      0x7f0403ef,
      0x7f0403f6,
      0x7f0403f7
  };

  /**
   * Three values; dropping 0x7f0400ab gives attrIdArray97, and attrIdArray149 holds only the last
   * one.
   */
  public static final int[] attrIdArray95 = {
    0x7f040090,
      0x7f0400ab,
      0x7f0404bc
  };

  public static final int[] attrIdArray96 = {
    0x7f040167,
      0x7f040169,
      0x7f04016a,
      0x7f04016c,
      0x7f04024c
  };

  public static final int[] attrIdArray97 = {
    0x7f040090,
      0x7f0404bc
  };

  public static final int[] attrIdArray98 = {
    0x7f0403bf,
      0x7f0403c2
  };

  /**
   * Three values; it differs from attrIdArray100 only at index 0, which holds 0x010104b6 here and
   * 0x01010034 there.
   */
  public static final int[] attrIdArray99 = {
    0x010104b6,
      0x0101057f,
      0x7f0402a2
  };

  public static final int[] attrIdArray100 = {
    0x01010034,
      0x0101057f,
      0x7f0402a2
  };

  public static final int[] attrIdArray101 = {
    0x7f0400dd,
      0x7f040245
  };

  public static final int[] attrIdArray102 = {
    0x7f0402bd,
      0x7f0402bf,
      0x7f040335,
      0x7f040400,
      0x7f040486
  };

  /**
   * Six values. attrIdArray104 shares 0x0101000e, 0x010100d0, 0x01010194, 0x010101de and
   * 0x010101df with it but not 0x010101e0.
   */
  public static final int[] attrIdArray103 = {
    0x0101000e,
      0x010100d0,
      0x01010194,
      0x010101de,
      0x010101df,
      0x010101e0
  };

  /**
   * Twenty-three values; it holds 0x7f04000f, the value that attrIdArray21 skips.
   */
  public static final int[] attrIdArray104 = {
    0x01010002,
      0x0101000e,
      0x010100d0,
      0x01010106,
      0x01010194,
      0x010101de,
      0x010101df,
      0x010101e1,
      0x010101e2,
      0x010101e3,
      0x010101e4,
      0x010101e5,
      0x0101026f,
      0x7f04000f,
      0x7f040023,
      0x7f040025,
      0x7f04002d,
      0x7f040124,
      0x7f04020f,
      0x7f040210,
      0x7f04033d,
      0x7f0403c6,
      0x7f04049a
  };

  public static final int[] attrIdArray105 = {
    0x010100ae,
      0x0101012c,
      0x0101012d,
      0x0101012e,
      0x0101012f,
      0x01010130,
      0x01010131,
      0x7f04037f,
      0x7f0403f9
  };

  /**
   * Six consecutive values, 0x7f04030f to 0x7f040314.
   */
  public static final int[] attrIdArray106 = {
    0x7f04030f,
      0x7f040310,
      0x7f040311,
      0x7f040312,
      0x7f040313,
      0x7f040314
  };

  public static final int[] attrIdArray107 = {
    0x7f040030,
      0x7f040031,
      0x7f04017a,
      0x7f04032b,
      0x7f04032d,
      0x7f040358,
      0x7f04038e,
      0x7f04038f,
      0x7f040390,
      0x7f0404aa
  };

  /**
   * Eight consecutive values, so element i is 0x7f040321 + i for i from 0 to 7.
   */
  public static final int[] attrIdArray108 = {
    0x7f040321,
      0x7f040322,
      0x7f040323,
      0x7f040324,
      0x7f040325,
      0x7f040326,
      0x7f040327,
      0x7f040328
  };

  public static final int[] attrIdArray109 = {
    0x7f04033f,
      0x7f040342
  };

  /**
   * Twenty-five values: nine from the 0x0101 range, then sixteen from the 0x7f04 range.
   */
  public static final int[] attrIdArray110 = {
    0x01010095,
      0x01010096,
      0x01010097,
      0x01010098,
      0x010100af,
      0x0101014f,
      0x01010164,
      0x010103ac,
      0x01010535,
      0x7f04006f,
      0x7f040070,
      0x7f0403b1,
      0x7f040455,
      0x7f040456,
      0x7f040457,
      0x7f040458,
      0x7f040459,
      0x7f040467,
      0x7f040468,
      0x7f040469,
      0x7f04046a,
      0x7f04046c,
      0x7f04046d,
      0x7f04046e,
      0x7f04046f
  };

  public static final int[] attrIdArray111 = {
    0x7f040034,
      0x7f040148,
      0x7f040252,
      0x7f040315,
      0x7f04032c,
      0x7f0403ca
  };

  public static final int[] attrIdArray112 = {
    0x7f04015a,
      0x7f040253
  };

  /**
   * Three consecutive values, 0x7f04042c to 0x7f04042e.
   */
  public static final int[] attrIdArray113 = {
    0x7f04042c,
      0x7f04042d,
      0x7f04042e
  };

  public static final int[] attrIdArray114 = {
    0x01010155,
      0x01010159,
      0x010101a5,
      0x7f0402d4,
      0x7f0403bf
  };

  public static final int[] attrIdArray115 = {
    0x7f040056,
      0x7f04018f,
      0x7f040227,
      0x7f040228,
      0x7f04022d,
      0x7f04022e,
      0x7f040232,
      0x7f040233,
      0x7f040234,
      0x7f040240,
      0x7f040241,
      0x7f040242,
      0x7f04024a,
      0x7f040307
  };

  public static final int[] attrIdArray116 = {
    0x7f0401f6,
      0x7f040230,
      0x7f040308,
      0x7f040348,
      0x7f04034e
  };

  /**
   * Thirty-five values, opening with 0x010100b3 and holding the consecutive run 0x7f040234 to
   * 0x7f04023b.
   */
  public static final int[] attrIdArray117 = {
    0x010100b3,
      0x010100d4,
      0x010100dd,
      0x0101011f,
      0x7f040074,
      0x7f040169,
      0x7f04016a,
      0x7f040186,
      0x7f04018f,
      0x7f0401f6,
      0x7f040228,
      0x7f04022a,
      0x7f04022c,
      0x7f04022d,
      0x7f04022e,
      0x7f04022f,
      0x7f040234,
      0x7f040235,
      0x7f040236,
      0x7f040237,
      0x7f040238,
      0x7f040239,
      0x7f04023a,
      0x7f04023b,
      0x7f04023f,
      0x7f040242,
      0x7f040243,
      0x7f040307,
      0x7f0403bf,
      0x7f0403c2,
      0x7f0403fa,
      0x7f0403fb,
      0x7f0403fc,
      0x7f0403fd,
      0x7f04049b
  };

  public static final int[] attrIdArray118 = {
    0x7f0400da,
      0x7f04042b
  };

  /**
   * Nineteen values, with the runs 0x7f0403de to 0x7f0403e2 and 0x7f04049c to 0x7f04049e.
   */
  public static final int[] attrIdArray119 = {
    0x7f04003b,
      0x7f040175,
      0x7f040176,
      0x7f040177,
      0x7f0402a1,
      0x7f0402fd,
      0x7f040304,
      0x7f040331,
      0x7f040339,
      0x7f040344,
      0x7f0403ac,
      0x7f0403de,
      0x7f0403df,
      0x7f0403e0,
      0x7f0403e1,
      0x7f0403e2,
      0x7f04049c,
      0x7f04049d,
      0x7f04049e
  };

  public static final int[] attrIdArray120 = {
    0x7f040038,
      0x7f04035a,
      0x7f0403b0
  };

  public static final int[] attrIdArray121 = {
    0x01010176,
      0x010102c9,
      0x7f040345
  };

  public static final int[] attrIdArray122 = {
    0x7f0403ec
  };

  public static final int[] attrIdArray123 = {
    0x010100dc,
      0x0101031f,
      0x7f04027d,
      0x7f04032c,
      0x7f0404c8
  };

  /**
   * One element, 0x7f0402f4, which is also index 1 of attrIdArray37.
   */
  public static final int[] attrIdArray124 = {
    0x7f0402f4
  };

  public static final int[] attrIdArray125 = {
    0x7f04030c,
      0x7f0404be
  };

  public static final int[] attrIdArray126 = {
    0x7f040347,
      0x7f04034d
  };

  public static final int[] attrIdArray127 = {
    0x010100c4,
      0x010100eb,
      0x010100f1,
      0x7f0401be,
      0x7f0401bf,
      0x7f0401c0,
      0x7f0401c1,
      0x7f0401c2,
      0x7f040254,
      0x7f0403aa,
      0x7f0403d9,
      0x7f0403e5
  };

  public static final int[] attrIdArray128 = {
    0x7f040223
  };

  /**
   * One element, 0x7f04006a, the value that attrIdArray26 skips.
   */
  public static final int[] attrIdArray129 = {
    0x7f04006a
  };

  /**
   * Seventeen values: four from the 0x0101 range, then thirteen from the 0x7f04 range.
   */
  public static final int[] attrIdArray130 = {
    0x010100da,
      0x0101011f,
      0x01010220,
      0x01010264,
      0x7f0400df,
      0x7f04011b,
      0x7f04015b,
      0x7f0401f2,
      0x7f040211,
      0x7f040251,
      0x7f040391,
      0x7f040392,
      0x7f0403b6,
      0x7f0403b7,
      0x7f0403fe,
      0x7f040407,
      0x7f0404c9
  };

  /**
   * Ten values; the run 0x7f040136 to 0x7f040140 skips 0x7f04013b, so index 5 holds 0x7f04013c
   * rather than 0x7f04013b.
   */
  public static final int[] attrIdArray131 = {
    0x7f040136,
      0x7f040137,
      0x7f040138,
      0x7f040139,
      0x7f04013a,
      0x7f04013c,
      0x7f04013d,
      0x7f04013e,
      0x7f04013f,
      0x7f040140
  };

  /**
   * Eleven values; the first seven run 0x7f04012b to 0x7f040131 with no gap.
   */
  public static final int[] attrIdArray132 = {
    0x7f04012b,
      0x7f04012c,
      0x7f04012d,
      0x7f04012e,
      0x7f04012f,
      0x7f040130,
      0x7f040131,
      0x7f0403bf,
      0x7f0403c2,
      0x7f0403f6,
      0x7f0403f7
  };

  public static final int[] attrIdArray133 = {
    0x7f04008d,
      0x7f040111,
      0x7f0403b2
  };

  public static final int[] attrIdArray134 = {
    0x7f0400d8,
      0x7f04035b,
      0x7f04035c,
      0x7f04035d,
      0x7f0404bf
  };

  /**
   * Fifteen consecutive values, so element i is 0x7f040363 + i; index 14 is 0x7f040371.
   */
  public static final int[] attrIdArray135 = {
    0x7f040363,
      0x7f040364,
      0x7f040365,
      0x7f040366,
      0x7f040367,
      0x7f040368,
      0x7f040369,
      0x7f04036a,
      0x7f04036b,
      0x7f04036c,
      0x7f04036d,
      0x7f04036e,
      0x7f04036f,
      0x7f040370,
      0x7f040371
  };

  /**
   * Twenty-two values: five from the 0x0101 range, then seventeen from the 0x7f04 range.
   */
  public static final int[] attrIdArray136 = {
    0x0101000e,
      0x01010024,
      0x01010146,
      0x010102de,
      0x010102df,
      0x7f0401f4,
      0x7f0401f5,
      0x7f040248,
      0x7f040249,
      0x7f040473,
      0x7f040474,
      0x7f040475,
      0x7f040476,
      0x7f040477,
      0x7f04047b,
      0x7f04047c,
      0x7f04047d,
      0x7f040481,
      0x7f0404a0,
      0x7f0404a1,
      0x7f0404a2,
      0x7f0404a4
  };

  public static final int[] attrIdArray137 = {
    0x7f0403d6,
      0x7f0403d7,
      0x7f0403d8
  };

  public static final int[] attrIdArray138 = {
    0x0101011f,
      0x7f040024,
      0x7f040032,
      0x7f040053,
      0x7f040056,
      0x7f040057,
      0x7f04018f,
      0x7f0402fe
  };

  public static final int[] attrIdArray139 = {
    0x010100b2,
      0x01010176,
      0x0101017b,
      0x01010262,
      0x7f04037a
  };

  /**
   * Eight values; indices 1 to 6 hold exactly the six values of attrIdArray169 in the same order.
   */
  public static final int[] attrIdArray140 = {
    0x7f040155,
      0x7f04016e,
      0x7f04016f,
      0x7f040170,
      0x7f040171,
      0x7f040172,
      0x7f040173,
      0x7f0403f5
  };

  public static final int[] attrIdArray141 = {
    0x010100d0,
      0x7f040122
  };

  /**
   * Same contents as attrIdArray9 but a distinct array object.
   */
  public static final int[] attrIdArray142 = {
    0x0101011c,
      0x01010194,
      0x01010195,
      0x01010196,
      0x0101030c,
      0x0101030d
  };

  public static final int[] attrIdArray143 = {
    0x01010199
  };

  public static final int[] attrIdArray144 = {
    0x7f04015c
  };

  public static final int[] attrIdArray145 = {
    0x7f040039,
      0x7f04034f,
      0x7f040394,
      0x7f0403e3,
      0x7f040482,
      0x7f0404f2
  };

  public static final int[] attrIdArray146 = {
    0x7f040294
  };

  /**
   * Eighteen values, with the consecutive runs 0x7f0402b7 to 0x7f0402bb and 0x7f04039f to
   * 0x7f0403a3.
   */
  public static final int[] attrIdArray147 = {
    0x7f04015d,
      0x7f04015e,
      0x7f040178,
      0x7f0402b7,
      0x7f0402b8,
      0x7f0402b9,
      0x7f0402ba,
      0x7f0402bb,
      0x7f04039f,
      0x7f0403a0,
      0x7f0403a1,
      0x7f0403a2,
      0x7f0403a3,
      0x7f0403a8,
      0x7f0403a9,
      0x7f040408,
      0x7f040409,
      0x7f04040a
  };

  public static final int[] attrIdArray148 = {
    0x01010124,
      0x01010125,
      0x01010142,
      0x7f0403cb,
      0x7f0403dd,
      0x7f04040b,
      0x7f04040c,
      0x7f04040e,
      0x7f040478,
      0x7f040479,
      0x7f04047a,
      0x7f04049f,
      0x7f0404a6,
      0x7f0404a7
  };

  public static final int[] attrIdArray149 = {
    0x7f0404bc
  };

  public static final int[] attrIdArray150 = {
    0x01010002,
      0x010100f2,
      0x0101014f
  };

  /**
   * Twenty-six values. Indices 0 to 21 run without a gap from 0x7f04040f to 0x7f040424, then
   * 0x7f040425 and 0x7f040427 are skipped, so index 22 holds 0x7f040426 and index 23 holds
   * 0x7f040428.
   */
  public static final int[] attrIdArray151 = {
    0x7f04040f,
      0x7f040410,
      0x7f040411,
      0x7f040412,
      0x7f040413,
      0x7f040414,
      0x7f040415,
      0x7f040416,
      0x7f040417,
      0x7f040418,
      0x7f040419,
      0x7f04041a,
      0x7f04041b,
      0x7f04041c,
      0x7f04041d,
      0x7f04041e,
      0x7f04041f,
      0x7f040420,
      0x7f040421,
      0x7f040422,
      0x7f040423,
      0x7f040424,
      0x7f040426,
      0x7f040428,
      0x7f040429,
      0x7f04042a
  };

  /**
   * Sixteen values; the last four match the last four of attrIdArray20.
   */
  public static final int[] attrIdArray152 = {
    0x01010095,
      0x01010096,
      0x01010097,
      0x01010098,
      0x0101009a,
      0x0101009b,
      0x01010161,
      0x01010162,
      0x01010163,
      0x01010164,
      0x010103ac,
      0x01010585,
      0x7f0401e2,
      0x7f0401eb,
      0x7f04042f,
      0x7f040466
  };

  /**
   * Fourteen values, sharing 0x7f04006f, 0x7f040070, 0x7f040467 and 0x7f040468 with
   * attrIdArray110.
   */
  public static final int[] attrIdArray153 = {
    0x01010095,
      0x01010096,
      0x01010097,
      0x0101014f,
      0x01010161,
      0x01010162,
      0x01010163,
      0x01010164,
      0x010103ac,
      0x7f04006f,
      0x7f040070,
      0x7f04045d,
      0x7f040467,
      0x7f040468
  };

  public static final int[] attrIdArray154 = {
    0x7f040461
  };

  /**
   * Sixty-seven values: seven from the 0x0101 range, then sixty from the 0x7f04 range, ending with
   * the triple 0x7f040404 to 0x7f040406.
   */
  public static final int[] attrIdArray155 = {
    0x0101000e,
      0x0101009a,
      0x0101011f,
      0x0101013f,
      0x01010150,
      0x01010157,
      0x0101015a,
      0x7f040078,
      0x7f040079,
      0x7f04007a,
      0x7f04007b,
      0x7f04007c,
      0x7f04007d,
      0x7f04007e,
      0x7f04007f,
      0x7f040080,
      0x7f040081,
      0x7f040082,
      0x7f040141,
      0x7f040142,
      0x7f040143,
      0x7f040144,
      0x7f040145,
      0x7f040146,
      0x7f040195,
      0x7f040196,
      0x7f040197,
      0x7f040198,
      0x7f040199,
      0x7f04019a,
      0x7f04019e,
      0x7f04019f,
      0x7f0401a0,
      0x7f0401a1,
      0x7f0401a2,
      0x7f0401a3,
      0x7f0401a4,
      0x7f0401a7,
      0x7f0401f8,
      0x7f0401f9,
      0x7f0401fa,
      0x7f0401fb,
      0x7f040200,
      0x7f040201,
      0x7f040202,
      0x7f040203,
      0x7f040353,
      0x7f040354,
      0x7f040355,
      0x7f040356,
      0x7f040357,
      0x7f040373,
      0x7f040374,
      0x7f040375,
      0x7f04037c,
      0x7f04037d,
      0x7f04037e,
      0x7f0403bf,
      0x7f0403c2,
      0x7f0403e7,
      0x7f0403e8,
      0x7f0403e9,
      0x7f0403ea,
      0x7f0403eb,
      0x7f040404,
      0x7f040405,
      0x7f040406
  };

  public static final int[] attrIdArray156 = {
    0x01010034,
      0x7f04019b,
      0x7f04019c
  };

  /**
   * Thirty values; indices 5 to 10 hold the consecutive run 0x7f040125 to 0x7f04012a, which also
   * appears in attrIdArray1.
   */
  public static final int[] attrIdArray157 = {
    0x010100af,
      0x01010140,
      0x7f04008a,
      0x7f0400e7,
      0x7f0400e8,
      0x7f040125,
      0x7f040126,
      0x7f040127,
      0x7f040128,
      0x7f040129,
      0x7f04012a,
      0x7f0402bc,
      0x7f0402be,
      0x7f0402ff,
      0x7f040307,
      0x7f040333,
      0x7f040334,
      0x7f04037a,
      0x7f0403ff,
      0x7f040401,
      0x7f040402,
      0x7f040485,
      0x7f040489,
      0x7f04048a,
      0x7f04048b,
      0x7f04048c,
      0x7f04048d,
      0x7f04048e,
      0x7f040490,
      0x7f040491
  };

  public static final int[] attrIdArray158 = {
    0x01010034,
      0x01010098,
      0x010100d5,
      0x010100f6,
      0x0101013f,
      0x01010140,
      0x0101014f,
      0x7f040056
  };

  /**
   * Twelve values; the first nine run 0x01010320 to 0x01010328 without a gap.
   */
  public static final int[] attrIdArray159 = {
    0x01010320,
      0x01010321,
      0x01010322,
      0x01010323,
      0x01010324,
      0x01010325,
      0x01010326,
      0x01010327,
      0x01010328,
      0x010103fa,
      0x01010440,
      0x7f0404a8
  };

  public static final int[] attrIdArray160 = {
    0x010100d0,
      0x7f040042,
      0x7f04011e,
      0x7f04011f,
      0x7f04018a,
      0x7f040253,
      0x7f040329,
      0x7f040358,
      0x7f0403e6,
      0x7f0404a9,
      0x7f0404ab
  };

  /**
   * Five values; 0x7f040122 at index 0 is also index 1 of attrIdArray141.
   */
  public static final int[] attrIdArray161 = {
    0x7f040122,
      0x7f0403a4,
      0x7f0403a5,
      0x7f0403a6,
      0x7f0403a7
  };

  public static final int[] attrIdArray162 = {
    0x7f0403d5,
      0x7f040485
  };

  /**
   * Five values; 0x01010000 at index 0 is the smallest value held by any array in this class.
   */
  public static final int[] attrIdArray163 = {
    0x01010000,
      0x010100da,
      0x7f040349,
      0x7f04034c,
      0x7f040470
  };

  public static final int[] attrIdArray164 = {
    0x010100d4,
      0x7f040056,
      0x7f040057
  };

  public static final int[] attrIdArray165 = {
    0x010100c4
  };

  public static final int[] attrIdArray166 = {
    0x010100d0,
      0x010100f2,
      0x010100f3
  };

  /**
   * Fifteen values, opening with 0x010100d0 and then the pair 0x7f040000 and 0x7f040001.
   */
  public static final int[] attrIdArray167 = {
    0x010100d0,
      0x7f040000,
      0x7f040001,
      0x7f0400d9,
      0x7f04018a,
      0x7f040212,
      0x7f040213,
      0x7f040329,
      0x7f04032e,
      0x7f040343,
      0x7f040358,
      0x7f0403be,
      0x7f0404a9,
      0x7f0404ba,
      0x7f0404c3
  };

  /**
   * Nineteen consecutive values, so element i is 0x7f0404d1 + i; index 18 is 0x7f0404e3.
   */
  public static final int[] attrIdArray168 = {
    0x7f0404d1,
      0x7f0404d2,
      0x7f0404d3,
      0x7f0404d4,
      0x7f0404d5,
      0x7f0404d6,
      0x7f0404d7,
      0x7f0404d8,
      0x7f0404d9,
      0x7f0404da,
      0x7f0404db,
      0x7f0404dc,
      0x7f0404dd,
      0x7f0404de,
      0x7f0404df,
      0x7f0404e0,
      0x7f0404e1,
      0x7f0404e2,
      0x7f0404e3
  };

  public static final int[] attrIdArray169 = {
    0x7f04016e,
      0x7f04016f,
      0x7f040170,
      0x7f040171,
      0x7f040172,
      0x7f040173
  };

  public static final int[] attrIdArray170 = {
    0x7f0404c7
  };

  /**
   * One element, 0x7f04011d, which also appears in attrIdArray43.
   */
  public static final int[] attrIdArray171 = {
    0x7f04011d
  };
}
