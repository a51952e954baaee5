package app.ui.attrs;

/**
 * A final class holding only static fields and no declared constructor, so the language supplies a
 * public no-argument one and any instance carries no state. Reading an int constant here does not
 * run class initialization, because those fields are constant variables. The first read of any
 * array field does run it, and that one step builds all 135 arrays together, since they all share
 * the class's single static initializer.
 */
public final class AttrIds {
    /**
     * Each attrValue field is a static final int set from a literal, so Java copies its value into
     * every class that reads it at build time. If this number changes, classes built against the
     * old value keep using it until they are rebuilt too. The 319 constants run from attrValue001
     * to attrValue319 with no gaps in the numbering.
     */
    public static final int attrValue001 = 20;
    /**
     * Values interleave in runs rather than counting up with the name: attrValue001, attrValue007,
     * attrValue013 and attrValue019 hold 20, 21, 22 and 23, while attrValue002 and attrValue008
     * hold 14 and 15. A name's value therefore cannot be worked out from its number, so look each
     * one up.
     */
    public static final int attrValue002 = 14;
    public static final int attrValue003 = 5;
    public static final int attrValue004 = 7;
    /**
     * Holds 14, the same value as attrValue002. Because the values are not unique, two such
     * constants cannot both be case labels of one switch: a switch with case attrValue002 and case
     * attrValue005 is rejected as a duplicate label. Equal values also cannot tell the two names
     * apart at run time.
     */
    public static final int attrValue005 = 14;
    /**
     * Zero is an ordinary value here and is shared by many constants, for example attrValue026,
     * attrValue029, attrValue046 and attrValue050. Code that reads these cannot use 0 as a marker
     * for "not set" without mixing up that marker with these constants.
     */
    public static final int attrValue006 = 0;
    public static final int attrValue007 = 21;
    public static final int attrValue008 = 15;
    public static final int attrValue009 = 6;
    public static final int attrValue010 = 8;
    public static final int attrValue011 = 15;
    public static final int attrValue012 = 1;
    public static final int attrValue013 = 22;
    public static final int attrValue014 = 16;
    public static final int attrValue015 = 7;
    public static final int attrValue016 = 9;
    public static final int attrValue017 = 16;
    public static final int attrValue018 = 2;
    public static final int attrValue019 = 23;
    public static final int attrValue020 = 17;
    public static final int attrValue021 = 8;
    public static final int attrValue022 = 10;
    public static final int attrValue023 = 17;
    /**
     * The run that gave 20, 21, 22 and 23 at a spacing of six names reaches 24 here, only five
     * names after attrValue019. The spacing between steps is not fixed, which is why the pattern
     * cannot be used to place a new constant.
     */
    public static final int attrValue024 = 24;
    public static final int attrValue025 = 18;
    public static final int attrValue026 = 0;
    public static final int attrValue027 = 9;
    public static final int attrValue028 = 11;
    public static final int attrValue029 = 0;
    public static final int attrValue030 = 18;
    public static final int attrValue031 = 25;
    public static final int attrValue032 = 19;
    public static final int attrValue033 = 1;
    public static final int attrValue034 = 12;
    public static final int attrValue035 = 1;
    public static final int attrValue036 = 19;
    public static final int attrValue037 = 26;
    public static final int attrValue038 = 20;
    public static final int attrValue039 = 2;
    public static final int attrValue040 = 13;
    public static final int attrValue041 = 2;
    public static final int attrValue042 = 20;
    public static final int attrValue043 = 27;
    public static final int attrValue044 = 21;
    public static final int attrValue045 = 3;
    public static final int attrValue046 = 0;
    public static final int attrValue047 = 14;
    public static final int attrValue048 = 3;
    public static final int attrValue049 = 21;
    public static final int attrValue050 = 0;
    public static final int attrValue051 = 28;
    public static final int attrValue052 = 22;
    public static final int attrValue053 = 1;
    public static final int attrValue054 = 15;
    public static final int attrValue055 = 4;
    public static final int attrValue056 = 22;
    public static final int attrValue057 = 1;
    public static final int attrValue058 = 29;
    public static final int attrValue059 = 2;
    public static final int attrValue060 = 16;
    public static final int attrValue061 = 5;
    public static final int attrValue062 = 23;
    public static final int attrValue063 = 2;
    public static final int attrValue064 = 30;
    public static final int attrValue065 = 0;
    public static final int attrValue066 = 0;
    public static final int attrValue067 = 17;
    public static final int attrValue068 = 6;
    public static final int attrValue069 = 24;
    public static final int attrValue070 = 3;
    public static final int attrValue071 = 31;
    public static final int attrValue072 = 1;
    public static final int attrValue073 = 1;
    public static final int attrValue074 = 18;
    public static final int attrValue075 = 7;
    public static final int attrValue076 = 25;
    public static final int attrValue077 = 4;
    public static final int attrValue078 = 32;
    public static final int attrValue079 = 2;
    public static final int attrValue080 = 0;
    public static final int attrValue081 = 19;
    public static final int attrValue082 = 26;
    public static final int attrValue083 = 5;
    public static final int attrValue084 = 33;
    public static final int attrValue085 = 1;
    public static final int attrValue086 = 20;
    public static final int attrValue087 = 27;
    public static final int attrValue088 = 6;
    public static final int attrValue089 = 34;
    public static final int attrValue090 = 0;
    public static final int attrValue091 = 21;
    public static final int attrValue092 = 28;
    public static final int attrValue093 = 7;
    public static final int attrValue094 = 35;
    public static final int attrValue095 = 1;
    public static final int attrValue096 = 0;
    public static final int attrValue097 = 22;
    public static final int attrValue098 = 29;
    public static final int attrValue099 = 8;
    /**
     * With attrValue106 holding 37 and attrValue111 holding 39, this run goes 36, 37, 39. The
     * value 38 is skipped in this run and turns up instead at attrValue152.
     */
    public static final int attrValue100 = 36;
    public static final int attrValue101 = 2;
    public static final int attrValue102 = 1;
    public static final int attrValue103 = 23;
    public static final int attrValue104 = 30;
    public static final int attrValue105 = 9;
    public static final int attrValue106 = 37;
    public static final int attrValue107 = 3;
    public static final int attrValue108 = 24;
    public static final int attrValue109 = 31;
    public static final int attrValue110 = 10;
    /**
     * This value follows 37 at attrValue106, so 38 does not appear in this run. Consecutive
     * members of a run are not guaranteed to differ by one.
     */
    public static final int attrValue111 = 39;
    public static final int attrValue112 = 4;
    public static final int attrValue113 = 0;
    public static final int attrValue114 = 25;
    public static final int attrValue115 = 32;
    public static final int attrValue116 = 11;
    public static final int attrValue117 = 40;
    public static final int attrValue118 = 5;
    public static final int attrValue119 = 1;
    public static final int attrValue120 = 26;
    public static final int attrValue121 = 33;
    public static final int attrValue122 = 12;
    public static final int attrValue123 = 41;
    public static final int attrValue124 = 6;
    public static final int attrValue125 = 2;
    public static final int attrValue126 = 27;
    public static final int attrValue127 = 34;
    public static final int attrValue128 = 13;
    public static final int attrValue129 = 7;
    public static final int attrValue130 = 30;
    public static final int attrValue131 = 35;
    public static final int attrValue132 = 14;
    public static final int attrValue133 = 0;
    public static final int attrValue134 = 8;
    public static final int attrValue135 = 0;
    public static final int attrValue136 = 31;
    public static final int attrValue137 = 0;
    public static final int attrValue138 = 36;
    public static final int attrValue139 = 15;
    public static final int attrValue140 = 1;
    public static final int attrValue141 = 9;
    public static final int attrValue142 = 1;
    public static final int attrValue143 = 32;
    public static final int attrValue144 = 1;
    public static final int attrValue145 = 37;
    public static final int attrValue146 = 16;
    public static final int attrValue147 = 2;
    public static final int attrValue148 = 10;
    public static final int attrValue149 = 2;
    public static final int attrValue150 = 33;
    public static final int attrValue151 = 2;
    /**
     * Holds 38, the value skipped between attrValue106 and attrValue111. Its neighbours belong to
     * other runs, so the value of nearby names says nothing about this one.
     */
    public static final int attrValue152 = 38;
    public static final int attrValue153 = 17;
    public static final int attrValue154 = 3;
    public static final int attrValue155 = 0;
    public static final int attrValue156 = 11;
    public static final int attrValue157 = 34;
    public static final int attrValue158 = 3;
    public static final int attrValue159 = 39;
    public static final int attrValue160 = 18;
    public static final int attrValue161 = 4;
    public static final int attrValue162 = 1;
    public static final int attrValue163 = 12;
    public static final int attrValue164 = 4;
    public static final int attrValue165 = 40;
    public static final int attrValue166 = 19;
    public static final int attrValue167 = 5;
    public static final int attrValue168 = 13;
    public static final int attrValue169 = 0;
    public static final int attrValue170 = 5;
    public static final int attrValue171 = 41;
    public static final int attrValue172 = 20;
    public static final int attrValue173 = 6;
    public static final int attrValue174 = 14;
    public static final int attrValue175 = 1;
    public static final int attrValue176 = 6;
    public static final int attrValue177 = 42;
    public static final int attrValue178 = 0;
    public static final int attrValue179 = 15;
    public static final int attrValue180 = 2;
    public static final int attrValue181 = 7;
    public static final int attrValue182 = 43;
    public static final int attrValue183 = 16;
    public static final int attrValue184 = 3;
    public static final int attrValue185 = 8;
    public static final int attrValue186 = 44;
    public static final int attrValue187 = 0;
    public static final int attrValue188 = 0;
    public static final int attrValue189 = 19;
    public static final int attrValue190 = 4;
    public static final int attrValue191 = 9;
    public static final int attrValue192 = 45;
    public static final int attrValue193 = 0;
    public static final int attrValue194 = 1;
    public static final int attrValue195 = 1;
    public static final int attrValue196 = 20;
    public static final int attrValue197 = 0;
    public static final int attrValue198 = 10;
    public static final int attrValue199 = 46;
    public static final int attrValue200 = 1;
    public static final int attrValue201 = 12;
    public static final int attrValue202 = 47;
    public static final int attrValue203 = 2;
    public static final int attrValue204 = 0;
    public static final int attrValue205 = 0;
    public static final int attrValue206 = 14;
    public static final int attrValue207 = 48;
    public static final int attrValue208 = 3;
    public static final int attrValue209 = 1;
    public static final int attrValue210 = 1;
    public static final int attrValue211 = 49;
    public static final int attrValue212 = 4;
    public static final int attrValue213 = 2;
    public static final int attrValue214 = 0;
    public static final int attrValue215 = 2;
    public static final int attrValue216 = 0;
    public static final int attrValue217 = 50;
    public static final int attrValue218 = 0;
    public static final int attrValue219 = 5;
    public static final int attrValue220 = 1;
    public static final int attrValue221 = 0;
    public static final int attrValue222 = 51;
    public static final int attrValue223 = 1;
    public static final int attrValue224 = 6;
    public static final int attrValue225 = 0;
    public static final int attrValue226 = 2;
    public static final int attrValue227 = 1;
    public static final int attrValue228 = 0;
    public static final int attrValue229 = 52;
    public static final int attrValue230 = 2;
    public static final int attrValue231 = 7;
    public static final int attrValue232 = 1;
    public static final int attrValue233 = 2;
    public static final int attrValue234 = 0;
    public static final int attrValue235 = 1;
    public static final int attrValue236 = 53;
    public static final int attrValue237 = 3;
    public static final int attrValue238 = 8;
    public static final int attrValue239 = 2;
    public static final int attrValue240 = 3;
    public static final int attrValue241 = 2;
    public static final int attrValue242 = 54;
    public static final int attrValue243 = 4;
    public static final int attrValue244 = 9;
    public static final int attrValue245 = 3;
    public static final int attrValue246 = 4;
    public static final int attrValue247 = 3;
    public static final int attrValue248 = 55;
    public static final int attrValue249 = 5;
    public static final int attrValue250 = 10;
    public static final int attrValue251 = 4;
    public static final int attrValue252 = 6;
    public static final int attrValue253 = 0;
    public static final int attrValue254 = 4;
    public static final int attrValue255 = 56;
    public static final int attrValue256 = 6;
    public static final int attrValue257 = 11;
    public static final int attrValue258 = 5;
    public static final int attrValue259 = 7;
    public static final int attrValue260 = 1;
    public static final int attrValue261 = 5;
    public static final int attrValue262 = 59;
    public static final int attrValue263 = 7;
    public static final int attrValue264 = 12;
    public static final int attrValue265 = 6;
    public static final int attrValue266 = 8;
    public static final int attrValue267 = 2;
    public static final int attrValue268 = 6;
    public static final int attrValue269 = 60;
    public static final int attrValue270 = 13;
    public static final int attrValue271 = 7;
    public static final int attrValue272 = 9;
    public static final int attrValue273 = 0;
    public static final int attrValue274 = 3;
    public static final int attrValue275 = 7;
    public static final int attrValue276 = 61;
    public static final int attrValue277 = 14;
    public static final int attrValue278 = 8;
    public static final int attrValue279 = 1;
    public static final int attrValue280 = 4;
    public static final int attrValue281 = 8;
    public static final int attrValue282 = 62;
    public static final int attrValue283 = 0;
    public static final int attrValue284 = 15;
    public static final int attrValue285 = 9;
    public static final int attrValue286 = 0;
    public static final int attrValue287 = 2;
    public static final int attrValue288 = 5;
    public static final int attrValue289 = 9;
    public static final int attrValue290 = 63;
    public static final int attrValue291 = 1;
    public static final int attrValue292 = 16;
    public static final int attrValue293 = 10;
    public static final int attrValue294 = 1;
    public static final int attrValue295 = 3;
    public static final int attrValue296 = 6;
    public static final int attrValue297 = 10;
    public static final int attrValue298 = 64;
    public static final int attrValue299 = 2;
    public static final int attrValue300 = 17;
    public static final int attrValue301 = 11;
    public static final int attrValue302 = 2;
    public static final int attrValue303 = 4;
    public static final int attrValue304 = 7;
    public static final int attrValue305 = 11;
    public static final int attrValue306 = 65;
    public static final int attrValue307 = 18;
    public static final int attrValue308 = 12;
    public static final int attrValue309 = 3;
    public static final int attrValue310 = 5;
    public static final int attrValue311 = 8;
    public static final int attrValue312 = 12;
    /**
     * 66 is the largest value among the int constants, and 0 is the smallest. Many constants
     * repeat values, so the 319 names cover far fewer distinct numbers.
     */
    public static final int attrValue313 = 66;
    public static final int attrValue314 = 19;
    public static final int attrValue315 = 13;
    public static final int attrValue316 = 4;
    public static final int attrValue317 = 6;
    public static final int attrValue318 = 9;
    /**
     * The last constant holds 13, a value it shares with attrValue270 and attrValue315 among
     * others. As with every repeated value here, equal numbers do not make the names
     * interchangeable for a reader of the code.
     */
    public static final int attrValue319 = 13;
    /**
     * The final modifier fixes only the reference. Elements of this array, like those of every
     * array field here, can still be assigned, and all readers share one instance, so a write is
     * seen by every reader. The array has 29 entries in ascending order. For example, index 12
     * holds 2130968975 and index 13 holds 2130969079.
     */
    public static final int[] styleableArray001 = {2130968653, 2130968660, 2130968661, 2130968869, 2130968870, 2130968871, 2130968872, 2130968873, 2130968874, 2130968913, 2130968933, 2130968934, 2130968975, 2130969079, 2130969086, 2130969092, 2130969093, 2130969097, 2130969116, 2130969137, 2130969276, 2130969398, 2130969466, 2130969473, 2130969474, 2130969599, 2130969603, 2130969733, 2130969746};
    /**
     * Has a single entry, so 0 is the only valid index and length is 1. The same value also opens
     * styleableArray040, styleableArray065 and styleableArray096. Any position stored for it is 0
     * here, but not necessarily 0 elsewhere.
     */
    public static final int[] styleableArray002 = {16842931};
    /**
     * Also a one-entry array. Its value, 16843071, reappears inside longer arrays such as
     * styleableArray025 and styleableArray035 at positions other than 0.
     */
    public static final int[] styleableArray003 = {16843071};
    /**
     * An empty array with length 0. Any subscript throws ArrayIndexOutOfBoundsException, and a
     * for-each loop over it runs zero times. Code that reads it must check length before indexing.
     */
    public static final int[] styleableArray004 = new int[0];
    /**
     * Five of its six entries also occur in styleableArray001, but at different positions.
     * 2130969079 sits at index 3 here and at index 13 there, so an index that is valid for one
     * array does not pick out the same value in another. 2130968806, at index 2, is the only entry
     * that styleableArray001 lacks.
     */
    public static final int[] styleableArray005 = {2130968653, 2130968660, 2130968806, 2130969079, 2130969603, 2130969746};
    public static final int[] styleableArray006 = {2130968997, 2130969122};
    /**
     * Eight entries in ascending order, with the one smaller value, 16842994, first and the larger
     * ones after it. That same value is also an entry of styleableArray121 and styleableArray135.
     */
    public static final int[] styleableArray007 = {16842994, 2130968715, 2130968716, 2130969259, 2130969260, 2130969394, 2130969548, 2130969552};
    /**
     * Has the same six entries in the same order as styleableArray116, but the two fields are
     * separate objects. The == test between them is false while Arrays.equals is true, and
     * assigning an element of one leaves the other unchanged.
     */
    public static final int[] styleableArray008 = {16843036, 16843156, 16843157, 16843158, 16843532, 16843533};
    /**
     * 16843161 is the second entry here, the first of styleableArray010 and the only entry of
     * styleableArray117. It has a different index in each of the three arrays.
     */
    public static final int[] styleableArray009 = {16842960, 16843161};
    /**
     * Four entries, the first being 16843161, which also sits at index 1 of styleableArray009. The
     * remaining three are consecutive numbers, but that only describes their order and gives no
     * way to derive a position.
     */
    public static final int[] styleableArray010 = {16843161, 16843849, 16843850, 16843851};
    public static final int[] styleableArray011 = {16842964, 16843919, 16844096, 2130968975, 2130968998, 2130969247, 2130969248, 2130969587};
    public static final int[] styleableArray012 = {2130969581, 2130969582, 2130969584, 2130969585};
    public static final int[] styleableArray013 = {2130969241, 2130969242, 2130969243};
    public static final int[] styleableArray014 = {16843033, 2130969572, 2130969731, 2130969732};
    public static final int[] styleableArray015 = {16843074, 2130969726, 2130969727, 2130969728};
    public static final int[] styleableArray016 = {16842804, 16843117, 16843118, 16843119, 16843120, 16843666, 16843667};
    /**
     * Starts with 16842804, as do styleableArray016, styleableArray026, styleableArray081,
     * styleableArray126 and styleableArray128. The rest ascend through 22 entries in total.
     */
    public static final int[] styleableArray017 = {16842804, 2130968637, 2130968638, 2130968639, 2130968640, 2130968641, 2130968956, 2130968957, 2130968958, 2130968959, 2130968961, 2130968962, 2130968963, 2130968964, 2130968979, 2130969027, 2130969058, 2130969067, 2130969163, 2130969250, 2130969647, 2130969702};
    /**
     * One of the longest arrays, in ascending order, opening with two smaller values before the
     * larger run. Inserting an entry shifts every later entry up by one index. Any position for a
     * later entry that is kept elsewhere would then point at a different value.
     */
    public static final int[] styleableArray018 = {16842839, 16842926, 2130968578, 2130968579, 2130968580, 2130968581, 2130968582, 2130968583, 2130968584, 2130968585, 2130968586, 2130968587, 2130968588, 2130968589, 2130968590, 2130968592, 2130968593, 2130968594, 2130968595, 2130968596, 2130968597, 2130968598, 2130968599, 2130968600, 2130968601, 2130968602, 2130968603, 2130968604, 2130968605, 2130968606, 2130968607, 2130968608, 2130968609, 2130968610, 2130968614, 2130968615, 2130968616, 2130968617, 2130968618, 2130968636, 2130968690, 2130968708, 2130968709, 2130968710, 2130968711, 2130968712, 2130968718, 2130968719, 2130968752, 2130968762, 2130968819, 2130968820, 2130968821, 2130968823, 2130968824, 2130968825, 2130968826, 2130968843, 2130968845, 2130968856, 2130968884, 2130968930, 2130968931, 2130968932, 2130968936, 2130968941, 2130968968, 2130968969, 2130968972, 2130968973, 2130968974, 2130969092, 2130969110, 2130969255, 2130969256, 2130969257, 2130969258, 2130969261, 2130969262, 2130969263, 2130969264, 2130969265, 2130969266, 2130969267, 2130969268, 2130969269, 2130969424, 2130969425, 2130969426, 2130969465, 2130969467, 2130969493, 2130969495, 2130969496, 2130969497, 2130969528, 2130969529, 2130969530, 2130969531, 2130969563, 2130969564, 2130969613, 2130969670, 2130969672, 2130969673, 2130969674, 2130969676, 2130969677, 2130969678, 2130969679, 2130969690, 2130969691, 2130969748, 2130969749, 2130969751, 2130969752, 2130969794, 2130969828, 2130969829, 2130969830, 2130969831, 2130969832, 2130969833, 2130969834, 2130969835, 2130969836, 2130969837};
    public static final int[] styleableArray019 = {2130968654, 2130968665, 2130968666, 2130968668, 2130968669, 2130968670, 2130969094, 2130969095, 2130969344, 2130969404, 2130969792, 2130969793};
    public static final int[] styleableArray020 = {16843065, 2130969084, 2130969117, 2130969355, 2130969541, 2130969543, 2130969760, 2130969763, 2130969765};
    public static final int[] styleableArray021 = {2130968662, 2130968975, 2130969015, 2130969016, 2130969017, 2130969018, 2130969019, 2130969087, 2130969397, 2130969416, 2130969418, 2130969419};
    public static final int[] styleableArray022 = {16843072, 2130969131};
    public static final int[] styleableArray023 = {16843039, 16843040, 16843840, 2130968662, 2130968677, 2130968678, 2130968679, 2130968680, 2130968681, 2130968683, 2130968684, 2130968685, 2130969073, 2130969301, 2130969302, 2130969303, 2130969416, 2130969418, 2130969419, 2130969422, 2130969535, 2130969538};
    public static final int[] styleableArray024 = {2130968619};
    public static final int[] styleableArray025 = {16843071, 16843072, 2130968729, 2130968730, 2130968731, 2130968733, 2130968734, 2130968735, 2130968875, 2130968876, 2130968878, 2130968879, 2130968881};
    /**
     * Ends with the adjacent pair 2130969535, 2130969538, the same pair that makes up all of
     * styleableArray079. Both values appear near the end of the array, so their indexes here are
     * much higher than 0 and 1.
     */
    public static final int[] styleableArray026 = {16842804, 16842901, 16842904, 16842923, 16843039, 16843087, 16843237, 2130968755, 2130968756, 2130968760, 2130968761, 2130968763, 2130968764, 2130968765, 2130968767, 2130968768, 2130968769, 2130968770, 2130968771, 2130968772, 2130968773, 2130968778, 2130968779, 2130968780, 2130968782, 2130968799, 2130968800, 2130968801, 2130968802, 2130968803, 2130968804, 2130968805, 2130968989, 2130969085, 2130969098, 2130969102, 2130969515, 2130969535, 2130969538, 2130969545, 2130969692, 2130969707};
    public static final int[] styleableArray027 = {2130968754, 2130968774, 2130968775, 2130968776, 2130969532, 2130969553, 2130969554};
    public static final int[] styleableArray028 = {2130969118, 2130969120, 2130969121};
    public static final int[] styleableArray029 = {2130968795, 2130968798};
    public static final int[] styleableArray030 = {2130968796, 2130969332, 2130969533};
    public static final int[] styleableArray031 = {2130968810, 2130968811, 2130968812, 2130968882, 2130969000, 2130969001, 2130969002, 2130969003, 2130969004, 2130969005, 2130969006, 2130969007, 2130969014, 2130969069, 2130969347, 2130969523, 2130969525, 2130969588, 2130969733, 2130969735, 2130969736, 2130969743, 2130969747};
    public static final int[] styleableArray032 = {2130969177, 2130969178};
    public static final int[] styleableArray033 = {16843173, 16843551, 16844359, 2130968620, 2130969159};
    public static final int[] styleableArray034 = {16843015, 2130968713, 2130968720, 2130968721};
    /**
     * Shares long runs of entries with styleableArray036 and styleableArray038, but the three are
     * not the same. For example, 2130969197 appears here and is missing from styleableArray038, so
     * an index taken from one of them does not match the others past the first difference.
     */
    public static final int[] styleableArray035 = {16842948, 16842960, 16842972, 16842996, 16842997, 16842999, 16843000, 16843001, 16843002, 16843039, 16843040, 16843071, 16843072, 16843551, 16843552, 16843553, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843701, 16843702, 16843770, 16843840, 2130968624, 2130968625, 2130968672, 2130968673, 2130968674, 2130968748, 2130968864, 2130968865, 2130968954, 2130969038, 2130969039, 2130969040, 2130969041, 2130969042, 2130969043, 2130969044, 2130969045, 2130969046, 2130969047, 2130969048, 2130969049, 2130969050, 2130969052, 2130969053, 2130969054, 2130969055, 2130969056, 2130969075, 2130969179, 2130969180, 2130969181, 2130969182, 2130969183, 2130969184, 2130969185, 2130969186, 2130969187, 2130969188, 2130969189, 2130969190, 2130969191, 2130969192, 2130969193, 2130969194, 2130969195, 2130969196, 2130969197, 2130969198, 2130969199, 2130969200, 2130969201, 2130969202, 2130969203, 2130969204, 2130969205, 2130969206, 2130969207, 2130969208, 2130969209, 2130969210, 2130969211, 2130969212, 2130969213, 2130969214, 2130969215, 2130969216, 2130969217, 2130969218, 2130969219, 2130969220, 2130969221, 2130969222, 2130969223, 2130969224, 2130969227, 2130969228, 2130969229, 2130969230, 2130969231, 2130969232, 2130969233, 2130969234, 2130969235, 2130969239, 2130969246, 2130969388, 2130969389, 2130969432, 2130969458, 2130969463, 2130969486, 2130969487, 2130969488, 2130969768, 2130969770, 2130969772, 2130969800};
    /**
     * Like styleableArray035 it contains the long run from 2130969179 upward. It also adds values
     * such as 16842965 to 16842969 near the start, which shifts every later entry relative to that
     * array.
     */
    public static final int[] styleableArray036 = {16842948, 16842965, 16842966, 16842967, 16842968, 16842969, 16842972, 16842996, 16842997, 16842998, 16842999, 16843000, 16843001, 16843002, 16843039, 16843040, 16843071, 16843072, 16843699, 16843700, 16843701, 16843702, 16843840, 16844091, 16844092, 2130968672, 2130968673, 2130968674, 2130968748, 2130968787, 2130968788, 2130968789, 2130968790, 2130968791, 2130968861, 2130968864, 2130968865, 2130969038, 2130969039, 2130969040, 2130969041, 2130969042, 2130969043, 2130969044, 2130969045, 2130969046, 2130969047, 2130969048, 2130969049, 2130969050, 2130969052, 2130969053, 2130969054, 2130969055, 2130969056, 2130969075, 2130969170, 2130969179, 2130969180, 2130969181, 2130969182, 2130969183, 2130969184, 2130969185, 2130969186, 2130969187, 2130969188, 2130969189, 2130969190, 2130969191, 2130969192, 2130969193, 2130969194, 2130969195, 2130969196, 2130969197, 2130969198, 2130969199, 2130969200, 2130969201, 2130969202, 2130969203, 2130969204, 2130969205, 2130969206, 2130969207, 2130969208, 2130969209, 2130969210, 2130969211, 2130969212, 2130969213, 2130969214, 2130969215, 2130969216, 2130969217, 2130969218, 2130969219, 2130969220, 2130969221, 2130969222, 2130969223, 2130969224, 2130969227, 2130969228, 2130969229, 2130969230, 2130969231, 2130969232, 2130969233, 2130969234, 2130969235, 2130969239, 2130969240, 2130969246};
    public static final int[] styleableArray037 = {2130968867, 2130969462};
    /**
     * Close to styleableArray035, but it adds 16843189, 16843190, 2130968860 and 2130968929 and
     * leaves out 2130969197 and 2130969220. Both arrays ascend, yet matching values fall at
     * different indexes.
     */
    public static final int[] styleableArray038 = {16842948, 16842960, 16842972, 16842996, 16842997, 16842999, 16843000, 16843001, 16843002, 16843039, 16843040, 16843071, 16843072, 16843189, 16843190, 16843551, 16843552, 16843553, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843701, 16843702, 16843770, 16843840, 2130968624, 2130968625, 2130968672, 2130968673, 2130968674, 2130968748, 2130968860, 2130968864, 2130968865, 2130968929, 2130968954, 2130969038, 2130969039, 2130969040, 2130969041, 2130969042, 2130969043, 2130969044, 2130969045, 2130969046, 2130969047, 2130969048, 2130969049, 2130969050, 2130969052, 2130969053, 2130969054, 2130969055, 2130969056, 2130969075, 2130969179, 2130969180, 2130969181, 2130969182, 2130969183, 2130969184, 2130969185, 2130969186, 2130969187, 2130969188, 2130969189, 2130969190, 2130969191, 2130969192, 2130969193, 2130969194, 2130969195, 2130969196, 2130969198, 2130969199, 2130969200, 2130969201, 2130969202, 2130969203, 2130969204, 2130969205, 2130969206, 2130969207, 2130969208, 2130969209, 2130969210, 2130969211, 2130969212, 2130969213, 2130969214, 2130969215, 2130969216, 2130969217, 2130969218, 2130969219, 2130969221, 2130969222, 2130969223, 2130969224, 2130969227, 2130969228, 2130969229, 2130969230, 2130969231, 2130969232, 2130969233, 2130969234, 2130969235, 2130969239, 2130969246, 2130969388, 2130969389, 2130969432, 2130969458, 2130969463, 2130969488, 2130969770, 2130969772};
    public static final int[] styleableArray039 = {2130969158, 2130969586};
    public static final int[] styleableArray040 = {16842931, 2130969173, 2130969174, 2130969175, 2130969226, 2130969237, 2130969238};
    public static final int[] styleableArray041 = {2130968634, 2130968907, 2130968908, 2130968909, 2130968910, 2130968911, 2130968912, 2130968914, 2130968915, 2130968916, 2130969353};
    public static final int[] styleableArray042 = {2130968630, 2130968631, 2130968671, 2130968818, 2130968960, 2130969072, 2130969562, 2130969714};
    /**
     * A single entry, 2130968975, which also occurs in many longer arrays, for example at index 12
     * of styleableArray001. Its index is 0 only in this one-entry array.
     */
    public static final int[] styleableArray043 = {2130968975};
    public static final int[] styleableArray044 = {2130968809, 2130968975, 2130969008, 2130969085, 2130969545, 2130969549};
    public static final int[] styleableArray045 = {2130968675, 2130968676};
    public static final int[] styleableArray046 = {16842766, 2130968662, 2130968663, 2130968689, 2130968975, 2130968989, 2130969020, 2130969021, 2130969085, 2130969096, 2130969346, 2130969472, 2130969515, 2130969535, 2130969538, 2130969545, 2130969787};
    /**
     * Holds only 2130968675, the first of the two entries in styleableArray045. Index 0 gives the
     * same value in both, but index 1 exists only in styleableArray045.
     */
    public static final int[] styleableArray047 = {2130968675};
    public static final int[] styleableArray048 = {2130969148, 2130969251};
    public static final int[] styleableArray049 = {2130969059, 2130969060, 2130969061, 2130969062, 2130969063, 2130969064, 2130969065};
    public static final int[] styleableArray050 = {16844082, 16844083, 16844095, 16844143, 16844144, 2130969057, 2130969066, 2130969067, 2130969068, 2130969777};
    public static final int[] styleableArray051 = {16843017, 16843264, 2130969070};
    public static final int[] styleableArray052 = {16842755, 16842960, 16842961};
    public static final int[] styleableArray053 = {16842755, 16842961};
    public static final int[] styleableArray054 = {16843165, 16843166, 16843169, 16843170, 16843171, 16843172, 16843265, 16843275, 16844048, 16844049, 16844050, 16844051};
    public static final int[] styleableArray055 = {16843173, 16844052};
    public static final int[] styleableArray056 = {2130968622, 2130968686, 2130968707, 2130968883, 2130968903, 2130969111, 2130969112, 2130969113, 2130969114, 2130969414, 2130969517, 2130969518, 2130969519, 2130969802};
    public static final int[] styleableArray057 = {2130969301, 2130969302, 2130969303, 2130969416, 2130969418, 2130969419, 2130969422};
    /**
     * Nineteen entries. Index 1 is 16843552, which styleableArray059 lacks, so from index 1 on the
     * two arrays list different values even though both start with 16843551.
     */
    public static final int[] styleableArray058 = {16843551, 16843552, 16843553, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843770, 16843840, 2130968906, 2130969071, 2130969388, 2130969390, 2130969768, 2130969770, 2130969772};
    /**
     * Same length as styleableArray061, 21, and the same first 16 entries. From index 16 they
     * part: here index 16 is 2130969804 and the last is 2130969808, while styleableArray061 has
     * 2130969803 at index 16 and ends at 2130969807.
     */
    public static final int[] styleableArray059 = {16843551, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843770, 16843840, 2130968906, 2130969071, 2130969388, 2130969390, 2130969770, 2130969772, 2130969804, 2130969805, 2130969806, 2130969807, 2130969808};
    public static final int[] styleableArray060 = {2130968906, 2130968954, 2130969071, 2130969156, 2130969390, 2130969432, 2130969438, 2130969439, 2130969440, 2130969441, 2130969555, 2130969770};
    /**
     * Matches styleableArray059 in length and in its first 16 entries. Its tail runs from
     * 2130969803 to 2130969807 rather than 2130969804 to 2130969808, so a value at the same index
     * is off by one entry between the two.
     */
    public static final int[] styleableArray061 = {16843551, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843770, 16843840, 2130968906, 2130969071, 2130969388, 2130969390, 2130969770, 2130969772, 2130969803, 2130969804, 2130969805, 2130969806, 2130969807};
    public static final int[] styleableArray062 = {2130969071, 2130969390, 2130969391, 2130969392, 2130969406, 2130969408, 2130969409, 2130969774, 2130969775, 2130969776, 2130969796, 2130969797, 2130969798};
    /**
     * Has the long run starting at 2130969179 that styleableArray035 also has, but 2130969213 is
     * missing here. The run therefore shifts by one index past that point relative to the other
     * large arrays.
     */
    public static final int[] styleableArray063 = {16842948, 16842996, 16842997, 16842999, 16843000, 16843001, 16843002, 16843701, 16843702, 2130968672, 2130968673, 2130968674, 2130968748, 2130968864, 2130968865, 2130969075, 2130969179, 2130969180, 2130969181, 2130969182, 2130969183, 2130969184, 2130969185, 2130969186, 2130969187, 2130969188, 2130969189, 2130969190, 2130969191, 2130969192, 2130969193, 2130969194, 2130969195, 2130969196, 2130969197, 2130969198, 2130969199, 2130969200, 2130969201, 2130969202, 2130969203, 2130969204, 2130969205, 2130969206, 2130969207, 2130969208, 2130969209, 2130969210, 2130969211, 2130969212, 2130969214, 2130969215, 2130969216, 2130969217, 2130969218, 2130969219, 2130969220, 2130969221, 2130969222, 2130969223, 2130969224, 2130969227, 2130969228, 2130969229, 2130969230, 2130969231, 2130969232, 2130969233, 2130969234, 2130969235, 2130969239, 2130969246, 2130969345, 2130969349, 2130969354, 2130969358};
    public static final int[] styleableArray064 = {16842927, 16842948, 16843046, 16843047, 16843048, 2130968934, 2130968939, 2130969350, 2130969544};
    public static final int[] styleableArray065 = {16842931, 16842996, 16842997, 16843137};
    public static final int[] styleableArray066 = {2130969115, 2130969119};
    public static final int[] styleableArray067 = {16843436, 16843437};
    public static final int[] styleableArray068 = {2130968655, 2130968656, 2130968657, 2130968658};
    public static final int[] styleableArray069 = {2130969304, 2130969305, 2130969306, 2130969307, 2130969308, 2130969309};
    public static final int[] styleableArray070 = {16843296, 2130969550, 2130969551};
    public static final int[] styleableArray071 = {16842964, 16843191, 16843192, 16843193, 16843194, 16843237, 2130968662, 2130968663, 2130968891, 2130968975, 2130969097, 2130969099, 2130969100, 2130969101, 2130969103, 2130969104, 2130969515, 2130969535, 2130969538, 2130969590, 2130969591};
    public static final int[] styleableArray072 = {2130968753, 2130969532, 2130969554};
    public static final int[] styleableArray073 = {16843277, 2130968918, 2130968919, 2130968920, 2130968921, 2130969403, 2130969494, 2130969838, 2130969839, 2130969840};
    public static final int[] styleableArray074 = {16843191, 16843192, 16843193, 16843194, 2130969129, 2130969141, 2130969142, 2130969149, 2130969150, 2130969154};
    public static final int[] styleableArray075 = {16843237, 2130968732, 2130968755, 2130968757, 2130968758, 2130968759, 2130968760, 2130969515, 2130969535, 2130969538, 2130969583, 2130969590, 2130969591};
    public static final int[] styleableArray076 = {2130968720, 2130968747, 2130969788};
    public static final int[] styleableArray077 = {2130968935, 2130968937, 2130968938, 2130968940, 2130969164};
    /**
     * Its last entry, 2130969788, is also the last of styleableArray076 and the only entry of
     * styleableArray120. It sits at index 1 here, at index 2 there, and at 0 in styleableArray120.
     */
    public static final int[] styleableArray078 = {2130968720, 2130969788};
    /**
     * This pair also appears side by side in styleableArray023, styleableArray026,
     * styleableArray046, styleableArray071, styleableArray075, styleableArray096,
     * styleableArray110 and styleableArray125. In each of those arrays it has its own index, never
     * the 0 and 1 used here.
     */
    public static final int[] styleableArray079 = {2130969535, 2130969538};
    /**
     * Differs from styleableArray081 only at index 0, 16843958 here against 16842804 there.
     * Indexes 1 and 2 hold the same two values in both.
     */
    public static final int[] styleableArray080 = {16843958, 16844159, 2130969250};
    public static final int[] styleableArray081 = {16842804, 16844159, 2130969250};
    public static final int[] styleableArray082 = {2130968797, 2130969157};
    public static final int[] styleableArray083 = {2130969277, 2130969279, 2130969397, 2130969600, 2130969734};
    /**
     * Six entries. The last, 16843232, does not occur in styleableArray085, which goes from
     * 16843231 straight to 16843233, so the two arrays share a prefix but not this value.
     */
    public static final int[] styleableArray084 = {16842766, 16842960, 16843156, 16843230, 16843231, 16843232};
    /**
     * Twenty-three entries, the thirteen smaller values first and then ten larger ones. Note the
     * gap between 16843231 and 16843233 noted for styleableArray084.
     */
    public static final int[] styleableArray085 = {16842754, 16842766, 16842960, 16843014, 16843156, 16843230, 16843231, 16843233, 16843234, 16843235, 16843236, 16843237, 16843375, 2130968591, 2130968611, 2130968613, 2130968621, 2130968868, 2130969103, 2130969104, 2130969405, 2130969542, 2130969754};
    public static final int[] styleableArray086 = {16842926, 16843052, 16843053, 16843054, 16843055, 16843056, 16843057, 2130969471, 2130969593};
    public static final int[] styleableArray087 = {2130969359, 2130969360, 2130969361, 2130969362, 2130969363, 2130969364};
    public static final int[] styleableArray088 = {2130968624, 2130968625, 2130968954, 2130969387, 2130969389, 2130969432, 2130969486, 2130969487, 2130969488, 2130969770};
    public static final int[] styleableArray089 = {2130969407, 2130969410};
    public static final int[] styleableArray090 = {2130968628, 2130968904, 2130969170, 2130969365, 2130969388, 2130969546};
    public static final int[] styleableArray091 = {2130968922, 2130969171};
    public static final int[] styleableArray092 = {2130969644, 2130969645, 2130969646};
    public static final int[] styleableArray093 = {16843093, 16843097, 16843173, 2130969300, 2130969535};
    public static final int[] styleableArray094 = {2130968662, 2130968975, 2130969127, 2130969128, 2130969133, 2130969134, 2130969138, 2130969139, 2130969140, 2130969152, 2130969153, 2130969154, 2130969162, 2130969351};
    public static final int[] styleableArray095 = {2130969078, 2130969136, 2130969352, 2130969416, 2130969422};
    public static final int[] styleableArray096 = {16842931, 16842964, 16842973, 16843039, 2130968692, 2130968937, 2130968938, 2130968966, 2130968975, 2130969078, 2130969128, 2130969130, 2130969132, 2130969133, 2130969134, 2130969135, 2130969140, 2130969141, 2130969142, 2130969143, 2130969144, 2130969145, 2130969146, 2130969147, 2130969151, 2130969154, 2130969155, 2130969351, 2130969535, 2130969538, 2130969594, 2130969595, 2130969596, 2130969597, 2130969755};
    public static final int[] styleableArray097 = {2130968794, 2130969643};
    public static final int[] styleableArray098 = {2130968635, 2130968949, 2130968950, 2130968951, 2130969249, 2130969341, 2130969348, 2130969393, 2130969401, 2130969412, 2130969516, 2130969566, 2130969567, 2130969568, 2130969569, 2130969570, 2130969756, 2130969757, 2130969758};
    public static final int[] styleableArray099 = {16843126, 16843465, 2130969413};
    public static final int[] styleableArray100 = {2130969580};
    public static final int[] styleableArray101 = {16842972, 16843551, 2130969213, 2130969388, 2130969800};
    /**
     * A single entry, 2130969332, which is also index 1 of styleableArray030. Only index 0 is
     * valid here.
     */
    public static final int[] styleableArray102 = {2130969332};
    public static final int[] styleableArray103 = {2130969356, 2130969790};
    public static final int[] styleableArray104 = {2130969415, 2130969421};
    public static final int[] styleableArray105 = {16842948, 16842987, 16842993, 2130969022, 2130969023, 2130969024, 2130969025, 2130969026, 2130969172, 2130969514, 2130969561, 2130969573};
    public static final int[] styleableArray106 = {2130969123};
    public static final int[] styleableArray107 = {2130968682};
    public static final int[] styleableArray108 = {16842970, 16843039, 16843296, 16843364, 2130968799, 2130968859, 2130968923, 2130969074, 2130969105, 2130969169, 2130969489, 2130969490, 2130969526, 2130969527, 2130969598, 2130969607, 2130969801};
    public static final int[] styleableArray109 = {2130968886, 2130968887, 2130968888, 2130968889, 2130968890, 2130968892, 2130968893, 2130968894, 2130968895, 2130968896};
    public static final int[] styleableArray110 = {2130968875, 2130968876, 2130968877, 2130968878, 2130968879, 2130968880, 2130968881, 2130969535, 2130969538, 2130969590, 2130969591};
    public static final int[] styleableArray111 = {16842766, 16842788, 16843078, 16843486, 16843487, 2130969076, 2130969077, 2130969160, 2130969161, 2130969715, 2130969716, 2130969717, 2130969718, 2130969719, 2130969723, 2130969724, 2130969725, 2130969729, 2130969760, 2130969761, 2130969762, 2130969764};
    public static final int[] styleableArray112 = {2130969558, 2130969559, 2130969560};
    public static final int[] styleableArray113 = {16843039, 2130968612, 2130968626, 2130968659, 2130968662, 2130968663, 2130968975, 2130969342};
    public static final int[] styleableArray114 = {16842930, 16843126, 16843131, 16843362, 2130969466};
    public static final int[] styleableArray115 = {16842960, 2130968866};
    /**
     * A separate array object with the same contents as styleableArray008. Writing an element here
     * does not change that array, and the reverse also holds, so the two can drift apart if either
     * is modified.
     */
    public static final int[] styleableArray116 = {16843036, 16843156, 16843157, 16843158, 16843532, 16843533};
    /**
     * One entry, 16843161, the same value that opens styleableArray010. Only index 0 is valid.
     */
    public static final int[] styleableArray117 = {16843161};
    public static final int[] styleableArray118 = {2130968924};
    public static final int[] styleableArray119 = {16843044, 16843045, 16843074, 2130969547, 2130969565, 2130969611, 2130969612, 2130969614, 2130969720, 2130969721, 2130969722, 2130969759, 2130969766, 2130969767};
    public static final int[] styleableArray120 = {2130969788};
    public static final int[] styleableArray121 = {16842754, 16842994, 16843087};
    /**
     * Twenty-six ascending entries from 2130969615 to 2130969642, with 2130969637 and 2130969639
     * left out. A position cannot be found by subtracting the first entry: 2130969638 sits at
     * index 22, not 23.
     */
    public static final int[] styleableArray122 = {2130969615, 2130969616, 2130969617, 2130969618, 2130969619, 2130969620, 2130969621, 2130969622, 2130969623, 2130969624, 2130969625, 2130969626, 2130969627, 2130969628, 2130969629, 2130969630, 2130969631, 2130969632, 2130969633, 2130969634, 2130969635, 2130969636, 2130969638, 2130969640, 2130969641, 2130969642};
    /**
     * Its four larger entries, 2130969058, 2130969067, 2130969647 and 2130969702, all occur in
     * styleableArray017 too. 2130969058 is at index 12 here but at index 16 there.
     */
    public static final int[] styleableArray123 = {16842901, 16842902, 16842903, 16842904, 16842906, 16842907, 16843105, 16843106, 16843107, 16843108, 16843692, 16844165, 2130969058, 2130969067, 2130969647, 2130969702};
    public static final int[] styleableArray124 = {2130969697};
    /**
     * A long ascending array whose entries near the end include the pair 2130969535, 2130969538.
     * Adding or removing any entry moves every later index by one.
     */
    public static final int[] styleableArray125 = {16842766, 16842906, 16843039, 16843071, 16843088, 16843095, 16843098, 2130968696, 2130968697, 2130968698, 2130968699, 2130968700, 2130968701, 2130968702, 2130968703, 2130968704, 2130968705, 2130968706, 2130968897, 2130968898, 2130968899, 2130968900, 2130968901, 2130968902, 2130968981, 2130968982, 2130968983, 2130968984, 2130968985, 2130968986, 2130968990, 2130968991, 2130968992, 2130968993, 2130968994, 2130968995, 2130968996, 2130968999, 2130969080, 2130969081, 2130969082, 2130969083, 2130969088, 2130969089, 2130969090, 2130969091, 2130969427, 2130969428, 2130969429, 2130969430, 2130969431, 2130969459, 2130969460, 2130969461, 2130969468, 2130969469, 2130969470, 2130969535, 2130969538, 2130969575, 2130969576, 2130969577, 2130969578, 2130969579, 2130969604, 2130969605, 2130969606};
    public static final int[] styleableArray126 = {16842804, 2130968987, 2130968988};
    public static final int[] styleableArray127 = {16842927, 16843072, 2130968714, 2130968807, 2130968808, 2130968869, 2130968870, 2130968871, 2130968872, 2130968873, 2130968874, 2130969276, 2130969278, 2130969343, 2130969351, 2130969395, 2130969396, 2130969466, 2130969599, 2130969601, 2130969602, 2130969733, 2130969737, 2130969738, 2130969739, 2130969740, 2130969741, 2130969742, 2130969744, 2130969745};
    public static final int[] styleableArray128 = {16842804, 16842904, 16842965, 16842998, 16843071, 16843072, 16843087, 2130968662};
    /**
     * Twelve entries running from 16843552 to 16843840 and then 2130969768. It starts one value
     * later than styleableArray058, so identical values sit one index lower here.
     */
    public static final int[] styleableArray129 = {16843552, 16843553, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843770, 16843840, 2130969768};
    public static final int[] styleableArray130 = {16842960, 2130968642, 2130968862, 2130968863, 2130968970, 2130969171, 2130969385, 2130969432, 2130969574, 2130969769, 2130969771};
    public static final int[] styleableArray131 = {2130968866, 2130969508, 2130969509, 2130969510, 2130969511};
    public static final int[] styleableArray132 = {16842752, 16842970, 2130969417, 2130969420, 2130969712};
    public static final int[] styleableArray133 = {16842964, 2130968662, 2130968663};
    /**
     * A one-entry array holding 16842948, a value that also opens longer arrays such as
     * styleableArray035 and styleableArray036. Only index 0 is valid.
     */
    public static final int[] styleableArray134 = {16842948};
    /**
     * The last array field, with three ascending entries. Its middle value, 16842994, is also the
     * first entry of styleableArray007 and the second of styleableArray121.
     */
    public static final int[] styleableArray135 = {16842960, 16842994, 16842995};
}
