/*
 * Declares 454 named int compile-time constants for other code to read; nothing here runs or holds
 * changing state. The letter groups A to L and the Lower-prefixed a to z each have an unsuffixed
 * member plus suffixes 0 to 7, while M to Z stop at suffix 6. Sort the names by suffix level
 * (none, then 0 to 7), then lower-case before upper-case, then by letter, and the values rise
 * strictly from 2131361805 to 2131363115, so no two are equal. javac copies such constants into
 * each class that reads them, so a changed number reaches a caller only after that caller is
 * recompiled.
 */
package app.binding;

/**
 * The class is final, so it cannot be subclassed, and it declares no methods. Every field is a
 * static final int with a literal initializer, so each can also serve as a switch case label. The
 * largest value stays below Integer.MAX_VALUE (2147483647) by more than 16 million, so none is
 * negative.
 */
public final class ResourceIds {
    /**
     * The nine A constants rise from 2131361941 to 2131363070, a span of 1129. resIdA sits just
     * one above resIdLowerZ (2131361940), the top of the unsuffixed lower-case run.
     */
    public static final int resIdA = 2131361941;
    /**
     * The upper-case suffix-0 values start here at 2131362017 and climb letter by letter to
     * resIdZ0 at 2131362077. resIdA0 is two above resIdLowerZ0, the last lower-case suffix-0
     * value.
     */
    public static final int resIdA0 = 2131362017;
    public static final int resIdA1 = 2131362179;
    public static final int resIdA2 = 2131362366;
    public static final int resIdA3 = 2131362582;
    public static final int resIdA4 = 2131362767;
    public static final int resIdA5 = 2131362911;
    public static final int resIdA6 = 2131362988;
    /**
     * resIdA7 (2131363070) is the lowest upper-case suffix-7 value and sits one above resIdLowerZ7
     * (2131363069).
     */
    public static final int resIdA7 = 2131363070;
    /**
     * The B group runs from 2131361942 to 2131363080. Each B value is above the A value with the
     * same suffix, for example resIdB0 at 2131362020 against resIdA0 at 2131362017, a gap of 3.
     */
    public static final int resIdB = 2131361942;
    public static final int resIdB0 = 2131362020;
    public static final int resIdB1 = 2131362180;
    public static final int resIdB2 = 2131362369;
    public static final int resIdB3 = 2131362589;
    public static final int resIdB4 = 2131362768;
    public static final int resIdB5 = 2131362912;
    public static final int resIdB6 = 2131362989;
    public static final int resIdB7 = 2131363080;
    /**
     * The C group runs from 2131361943 to 2131363081, a span of 1138, the same span as B, D and E.
     * resIdB7 through resIdE7 step up by exactly one each.
     */
    public static final int resIdC = 2131361943;
    public static final int resIdC0 = 2131362021;
    public static final int resIdC1 = 2131362181;
    public static final int resIdC2 = 2131362370;
    public static final int resIdC3 = 2131362604;
    public static final int resIdC4 = 2131362772;
    public static final int resIdC5 = 2131362914;
    public static final int resIdC6 = 2131362992;
    public static final int resIdC7 = 2131363081;
    /**
     * The D group runs from 2131361944 to 2131363082. resIdD1 (2131362187) lies six above resIdC1
     * (2131362181), so values within one suffix level are not evenly spaced.
     */
    public static final int resIdD = 2131361944;
    public static final int resIdD0 = 2131362022;
    public static final int resIdD1 = 2131362187;
    public static final int resIdD2 = 2131362371;
    public static final int resIdD3 = 2131362605;
    public static final int resIdD4 = 2131362776;
    public static final int resIdD5 = 2131362915;
    public static final int resIdD6 = 2131362993;
    public static final int resIdD7 = 2131363082;
    /**
     * The E group runs from 2131361945 to 2131363083. resIdE4 (2131362794) is 18 above resIdD4
     * (2131362776), tied with resIdH4 for the widest step at upper-case suffix 4.
     */
    public static final int resIdE = 2131361945;
    public static final int resIdE0 = 2131362023;
    public static final int resIdE1 = 2131362194;
    public static final int resIdE2 = 2131362372;
    public static final int resIdE3 = 2131362609;
    public static final int resIdE4 = 2131362794;
    public static final int resIdE5 = 2131362917;
    public static final int resIdE6 = 2131362994;
    public static final int resIdE7 = 2131363083;
    /**
     * The F group opens at 2131361947, two above resIdE rather than one, and ends at resIdF7
     * (2131363096), 13 above resIdE7.
     */
    public static final int resIdF = 2131361947;
    public static final int resIdF0 = 2131362024;
    public static final int resIdF1 = 2131362195;
    public static final int resIdF2 = 2131362373;
    public static final int resIdF3 = 2131362614;
    public static final int resIdF4 = 2131362795;
    public static final int resIdF5 = 2131362919;
    public static final int resIdF6 = 2131362995;
    public static final int resIdF7 = 2131363096;
    /**
     * The G group runs from 2131361948 to 2131363098, a span of 1150, matching H and I.
     */
    public static final int resIdG = 2131361948;
    public static final int resIdG0 = 2131362025;
    public static final int resIdG1 = 2131362196;
    public static final int resIdG2 = 2131362374;
    public static final int resIdG3 = 2131362618;
    public static final int resIdG4 = 2131362796;
    public static final int resIdG5 = 2131362920;
    public static final int resIdG6 = 2131362996;
    public static final int resIdG7 = 2131363098;
    /**
     * The H group runs from 2131361949 to 2131363099. resIdH4 (2131362814) is 18 above resIdG4
     * (2131362796).
     */
    public static final int resIdH = 2131361949;
    public static final int resIdH0 = 2131362026;
    public static final int resIdH1 = 2131362199;
    public static final int resIdH2 = 2131362375;
    public static final int resIdH3 = 2131362619;
    public static final int resIdH4 = 2131362814;
    public static final int resIdH5 = 2131362921;
    public static final int resIdH6 = 2131362997;
    public static final int resIdH7 = 2131363099;
    public static final int resIdI = 2131361950;
    public static final int resIdI0 = 2131362035;
    public static final int resIdI1 = 2131362201;
    public static final int resIdI2 = 2131362376;
    public static final int resIdI3 = 2131362620;
    public static final int resIdI4 = 2131362821;
    public static final int resIdI5 = 2131362922;
    public static final int resIdI6 = 2131362999;
    public static final int resIdI7 = 2131363100;
    /**
     * The J group runs from 2131361952 to 2131363101, a span of 1149 shared with F and K. resIdJ
     * begins two above resIdI.
     */
    public static final int resIdJ = 2131361952;
    public static final int resIdJ0 = 2131362036;
    public static final int resIdJ1 = 2131362202;
    public static final int resIdJ2 = 2131362377;
    public static final int resIdJ3 = 2131362621;
    public static final int resIdJ4 = 2131362831;
    public static final int resIdJ5 = 2131362924;
    public static final int resIdJ6 = 2131363001;
    public static final int resIdJ7 = 2131363101;
    /**
     * The K group runs from 2131361953 to 2131363102. resIdK6 (2131363004) is three above resIdJ6
     * (2131363001).
     */
    public static final int resIdK = 2131361953;
    public static final int resIdK0 = 2131362040;
    public static final int resIdK1 = 2131362203;
    public static final int resIdK2 = 2131362378;
    public static final int resIdK3 = 2131362622;
    public static final int resIdK4 = 2131362833;
    public static final int resIdK5 = 2131362925;
    public static final int resIdK6 = 2131363004;
    public static final int resIdK7 = 2131363102;
    /**
     * The L group runs from 2131361954 to 2131363115, a span of 1161, the widest of any upper-case
     * group.
     */
    public static final int resIdL = 2131361954;
    public static final int resIdL0 = 2131362050;
    public static final int resIdL1 = 2131362204;
    public static final int resIdL2 = 2131362379;
    public static final int resIdL3 = 2131362623;
    public static final int resIdL4 = 2131362835;
    public static final int resIdL5 = 2131362926;
    public static final int resIdL6 = 2131363005;
    /**
     * resIdL7 (2131363115) is the largest value in the class, 1310 above the smallest,
     * resIdLowerA. The 38 suffix-7 constants (26 lower-case and 12 upper-case) all lie between
     * 2131363030 and this value.
     */
    public static final int resIdL7 = 2131363115;
    /**
     * The M group holds eight constants, resIdM through resIdM6, from 2131361955 to 2131363006, a
     * span of 1051. From here to Z, no group goes past suffix 6.
     */
    public static final int resIdM = 2131361955;
    public static final int resIdM0 = 2131362051;
    public static final int resIdM1 = 2131362205;
    public static final int resIdM2 = 2131362380;
    public static final int resIdM3 = 2131362624;
    public static final int resIdM4 = 2131362836;
    public static final int resIdM5 = 2131362927;
    public static final int resIdM6 = 2131363006;
    /**
     * The N group runs from 2131361957 to 2131363007. resIdN2 (2131362383) is three above resIdM2
     * (2131362380).
     */
    public static final int resIdN = 2131361957;
    public static final int resIdN0 = 2131362052;
    public static final int resIdN1 = 2131362206;
    public static final int resIdN2 = 2131362383;
    public static final int resIdN3 = 2131362625;
    public static final int resIdN4 = 2131362838;
    public static final int resIdN5 = 2131362930;
    public static final int resIdN6 = 2131363007;
    /**
     * The O group runs from 2131361958 to 2131363011. resIdO2 (2131362401) sits 18 above resIdN2,
     * the widest step at upper-case suffix 2.
     */
    public static final int resIdO = 2131361958;
    public static final int resIdO0 = 2131362053;
    public static final int resIdO1 = 2131362207;
    public static final int resIdO2 = 2131362401;
    public static final int resIdO3 = 2131362626;
    public static final int resIdO4 = 2131362855;
    public static final int resIdO5 = 2131362931;
    public static final int resIdO6 = 2131363011;
    /**
     * The P group runs from 2131361959 to 2131363014, a span of 1055.
     */
    public static final int resIdP = 2131361959;
    public static final int resIdP0 = 2131362054;
    public static final int resIdP1 = 2131362208;
    public static final int resIdP2 = 2131362403;
    public static final int resIdP3 = 2131362628;
    public static final int resIdP4 = 2131362858;
    public static final int resIdP5 = 2131362932;
    public static final int resIdP6 = 2131363014;
    /**
     * The Q group runs from 2131361960 to 2131363016. resIdQ4 (2131362862) is four above resIdP4
     * (2131362858).
     */
    public static final int resIdQ = 2131361960;
    public static final int resIdQ0 = 2131362055;
    public static final int resIdQ1 = 2131362209;
    public static final int resIdQ2 = 2131362404;
    public static final int resIdQ3 = 2131362630;
    public static final int resIdQ4 = 2131362862;
    public static final int resIdQ5 = 2131362933;
    public static final int resIdQ6 = 2131363016;
    /**
     * The R group runs from 2131361961 to 2131363019, a span of 1058, equal to the S span.
     */
    public static final int resIdR = 2131361961;
    public static final int resIdR0 = 2131362056;
    public static final int resIdR1 = 2131362210;
    public static final int resIdR2 = 2131362405;
    public static final int resIdR3 = 2131362631;
    public static final int resIdR4 = 2131362864;
    public static final int resIdR5 = 2131362934;
    public static final int resIdR6 = 2131363019;
    /**
     * The S group runs from 2131361962 to 2131363020. resIdS2 (2131362408) is three above resIdR2
     * (2131362405).
     */
    public static final int resIdS = 2131361962;
    public static final int resIdS0 = 2131362057;
    public static final int resIdS1 = 2131362211;
    public static final int resIdS2 = 2131362408;
    public static final int resIdS3 = 2131362634;
    public static final int resIdS4 = 2131362865;
    public static final int resIdS5 = 2131362935;
    public static final int resIdS6 = 2131363020;
    /**
     * The T group runs from 2131361963 to 2131363022. resIdT0 (2131362066) is nine above resIdS0
     * (2131362057).
     */
    public static final int resIdT = 2131361963;
    public static final int resIdT0 = 2131362066;
    public static final int resIdT1 = 2131362212;
    public static final int resIdT2 = 2131362412;
    public static final int resIdT3 = 2131362635;
    public static final int resIdT4 = 2131362866;
    public static final int resIdT5 = 2131362936;
    public static final int resIdT6 = 2131363022;
    /**
     * The U group runs from 2131361964 to 2131363023, a span of 1059, as for T, V and W.
     */
    public static final int resIdU = 2131361964;
    public static final int resIdU0 = 2131362067;
    public static final int resIdU1 = 2131362215;
    public static final int resIdU2 = 2131362414;
    public static final int resIdU3 = 2131362637;
    public static final int resIdU4 = 2131362867;
    public static final int resIdU5 = 2131362939;
    public static final int resIdU6 = 2131363023;
    /**
     * The V group runs from 2131361965 to 2131363024. resIdV3 (2131362641) lies four above resIdU3
     * (2131362637).
     */
    public static final int resIdV = 2131361965;
    public static final int resIdV0 = 2131362068;
    public static final int resIdV1 = 2131362216;
    public static final int resIdV2 = 2131362415;
    public static final int resIdV3 = 2131362641;
    public static final int resIdV4 = 2131362870;
    public static final int resIdV5 = 2131362940;
    public static final int resIdV6 = 2131363024;
    /**
     * The W group runs from 2131361966 to 2131363025. resIdW3 (2131362644) is three above resIdV3.
     */
    public static final int resIdW = 2131361966;
    public static final int resIdW0 = 2131362069;
    public static final int resIdW1 = 2131362217;
    public static final int resIdW2 = 2131362417;
    public static final int resIdW3 = 2131362644;
    public static final int resIdW4 = 2131362874;
    public static final int resIdW5 = 2131362942;
    public static final int resIdW6 = 2131363025;
    /**
     * The X group runs from 2131361967 to 2131363027, a span of 1060, as for Y and Z.
     */
    public static final int resIdX = 2131361967;
    public static final int resIdX0 = 2131362070;
    public static final int resIdX1 = 2131362218;
    public static final int resIdX2 = 2131362418;
    public static final int resIdX3 = 2131362645;
    public static final int resIdX4 = 2131362875;
    public static final int resIdX5 = 2131362943;
    public static final int resIdX6 = 2131363027;
    /**
     * The Y group runs from 2131361968 to 2131363028. resIdY1 (2131362233) is 15 above resIdX1
     * (2131362218).
     */
    public static final int resIdY = 2131361968;
    public static final int resIdY0 = 2131362073;
    public static final int resIdY1 = 2131362233;
    public static final int resIdY2 = 2131362430;
    public static final int resIdY3 = 2131362652;
    public static final int resIdY4 = 2131362876;
    public static final int resIdY5 = 2131362945;
    public static final int resIdY6 = 2131363028;
    /**
     * The Z group runs from 2131361969 to 2131363029. resIdZ6 is the largest suffix-6 value, one
     * below resIdLowerA7 (2131363030).
     */
    public static final int resIdZ = 2131361969;
    public static final int resIdZ0 = 2131362077;
    public static final int resIdZ1 = 2131362244;
    public static final int resIdZ2 = 2131362431;
    public static final int resIdZ3 = 2131362653;
    public static final int resIdZ4 = 2131362877;
    public static final int resIdZ5 = 2131362947;
    public static final int resIdZ6 = 2131363029;
    /**
     * The lower-case groups use the Lower prefix, and each holds nine constants: an unsuffixed one
     * plus suffixes 0 to 7. resIdLowerA (2131361805) is the smallest value in the class, and the a
     * group rises to 2131363030, a span of 1225.
     */
    public static final int resIdLowerA = 2131361805;
    public static final int resIdLowerA0 = 2131361970;
    public static final int resIdLowerA1 = 2131362078;
    public static final int resIdLowerA2 = 2131362248;
    public static final int resIdLowerA3 = 2131362432;
    public static final int resIdLowerA4 = 2131362655;
    public static final int resIdLowerA5 = 2131362878;
    public static final int resIdLowerA6 = 2131362949;
    public static final int resIdLowerA7 = 2131363030;
    /**
     * The b group runs from 2131361806 to 2131363031, a span of 1225, the same as the a and d
     * groups.
     */
    public static final int resIdLowerB = 2131361806;
    public static final int resIdLowerB0 = 2131361972;
    public static final int resIdLowerB1 = 2131362079;
    public static final int resIdLowerB2 = 2131362266;
    public static final int resIdLowerB3 = 2131362433;
    public static final int resIdLowerB4 = 2131362664;
    public static final int resIdLowerB5 = 2131362879;
    public static final int resIdLowerB6 = 2131362950;
    public static final int resIdLowerB7 = 2131363031;
    /**
     * The c group runs from 2131361811 to 2131363034. resIdLowerC starts five above resIdLowerB.
     */
    public static final int resIdLowerC = 2131361811;
    public static final int resIdLowerC0 = 2131361973;
    public static final int resIdLowerC1 = 2131362082;
    public static final int resIdLowerC2 = 2131362267;
    public static final int resIdLowerC3 = 2131362438;
    public static final int resIdLowerC4 = 2131362665;
    public static final int resIdLowerC5 = 2131362880;
    public static final int resIdLowerC6 = 2131362952;
    public static final int resIdLowerC7 = 2131363034;
    /**
     * The d group runs from 2131361812 to 2131363037. resIdLowerD5 (2131362885) is five above
     * resIdLowerC5 (2131362880).
     */
    public static final int resIdLowerD = 2131361812;
    public static final int resIdLowerD0 = 2131361974;
    public static final int resIdLowerD1 = 2131362083;
    public static final int resIdLowerD2 = 2131362268;
    public static final int resIdLowerD3 = 2131362439;
    public static final int resIdLowerD4 = 2131362666;
    public static final int resIdLowerD5 = 2131362885;
    public static final int resIdLowerD6 = 2131362953;
    public static final int resIdLowerD7 = 2131363037;
    /**
     * The e group begins at 2131361850, 38 above resIdLowerD, the widest step among the lower-case
     * unsuffixed values, and ends at 2131363038.
     */
    public static final int resIdLowerE = 2131361850;
    public static final int resIdLowerE0 = 2131361975;
    public static final int resIdLowerE1 = 2131362084;
    public static final int resIdLowerE2 = 2131362269;
    public static final int resIdLowerE3 = 2131362440;
    public static final int resIdLowerE4 = 2131362674;
    public static final int resIdLowerE5 = 2131362887;
    public static final int resIdLowerE6 = 2131362954;
    public static final int resIdLowerE7 = 2131363038;
    /**
     * The f group runs from 2131361873 to 2131363039, a span of 1166. resIdLowerF starts 23 above
     * resIdLowerE.
     */
    public static final int resIdLowerF = 2131361873;
    public static final int resIdLowerF0 = 2131361976;
    public static final int resIdLowerF1 = 2131362087;
    public static final int resIdLowerF2 = 2131362272;
    public static final int resIdLowerF3 = 2131362441;
    public static final int resIdLowerF4 = 2131362677;
    public static final int resIdLowerF5 = 2131362888;
    public static final int resIdLowerF6 = 2131362955;
    public static final int resIdLowerF7 = 2131363039;
    /**
     * The g group runs from 2131361889 to 2131363040, a span of 1151.
     */
    public static final int resIdLowerG = 2131361889;
    public static final int resIdLowerG0 = 2131361977;
    public static final int resIdLowerG1 = 2131362088;
    public static final int resIdLowerG2 = 2131362273;
    public static final int resIdLowerG3 = 2131362442;
    public static final int resIdLowerG4 = 2131362679;
    public static final int resIdLowerG5 = 2131362889;
    public static final int resIdLowerG6 = 2131362956;
    public static final int resIdLowerG7 = 2131363040;
    /**
     * The h group runs from 2131361895 to 2131363041. resIdLowerH6 (2131362962) is six above
     * resIdLowerG6 (2131362956).
     */
    public static final int resIdLowerH = 2131361895;
    public static final int resIdLowerH0 = 2131361978;
    public static final int resIdLowerH1 = 2131362089;
    public static final int resIdLowerH2 = 2131362274;
    public static final int resIdLowerH3 = 2131362446;
    public static final int resIdLowerH4 = 2131362680;
    public static final int resIdLowerH5 = 2131362890;
    public static final int resIdLowerH6 = 2131362962;
    public static final int resIdLowerH7 = 2131363041;
    /**
     * The i group runs from 2131361896 to 2131363042. resIdLowerI1 (2131362099) is ten above
     * resIdLowerH1 (2131362089).
     */
    public static final int resIdLowerI = 2131361896;
    public static final int resIdLowerI0 = 2131361979;
    public static final int resIdLowerI1 = 2131362099;
    public static final int resIdLowerI2 = 2131362275;
    public static final int resIdLowerI3 = 2131362448;
    public static final int resIdLowerI4 = 2131362681;
    public static final int resIdLowerI5 = 2131362892;
    public static final int resIdLowerI6 = 2131362964;
    public static final int resIdLowerI7 = 2131363042;
    /**
     * The j group runs from 2131361899 to 2131363044, a span of 1145.
     */
    public static final int resIdLowerJ = 2131361899;
    public static final int resIdLowerJ0 = 2131361980;
    public static final int resIdLowerJ1 = 2131362103;
    public static final int resIdLowerJ2 = 2131362276;
    public static final int resIdLowerJ3 = 2131362449;
    public static final int resIdLowerJ4 = 2131362682;
    public static final int resIdLowerJ5 = 2131362893;
    public static final int resIdLowerJ6 = 2131362965;
    public static final int resIdLowerJ7 = 2131363044;
    /**
     * The k group runs from 2131361922 to 2131363045. resIdLowerK starts 23 above resIdLowerJ.
     */
    public static final int resIdLowerK = 2131361922;
    public static final int resIdLowerK0 = 2131361981;
    public static final int resIdLowerK1 = 2131362104;
    public static final int resIdLowerK2 = 2131362277;
    public static final int resIdLowerK3 = 2131362452;
    public static final int resIdLowerK4 = 2131362693;
    public static final int resIdLowerK5 = 2131362894;
    public static final int resIdLowerK6 = 2131362966;
    public static final int resIdLowerK7 = 2131363045;
    /**
     * The l group runs from 2131361925 to 2131363047, a span of 1122, the narrowest lower-case
     * span.
     */
    public static final int resIdLowerL = 2131361925;
    public static final int resIdLowerL0 = 2131361983;
    public static final int resIdLowerL1 = 2131362109;
    public static final int resIdLowerL2 = 2131362278;
    public static final int resIdLowerL3 = 2131362456;
    public static final int resIdLowerL4 = 2131362698;
    public static final int resIdLowerL5 = 2131362895;
    public static final int resIdLowerL6 = 2131362968;
    public static final int resIdLowerL7 = 2131363047;
    /**
     * The m group runs from 2131361926 to 2131363050. resIdLowerM2 (2131362291) is 13 above
     * resIdLowerL2 (2131362278).
     */
    public static final int resIdLowerM = 2131361926;
    public static final int resIdLowerM0 = 2131361984;
    public static final int resIdLowerM1 = 2131362110;
    public static final int resIdLowerM2 = 2131362291;
    public static final int resIdLowerM3 = 2131362461;
    public static final int resIdLowerM4 = 2131362701;
    public static final int resIdLowerM5 = 2131362897;
    public static final int resIdLowerM6 = 2131362970;
    public static final int resIdLowerM7 = 2131363050;
    /**
     * The n group runs from 2131361927 to 2131363051, a span of 1124, which every group from m
     * through s shares.
     */
    public static final int resIdLowerN = 2131361927;
    public static final int resIdLowerN0 = 2131361987;
    public static final int resIdLowerN1 = 2131362117;
    public static final int resIdLowerN2 = 2131362308;
    public static final int resIdLowerN3 = 2131362463;
    public static final int resIdLowerN4 = 2131362707;
    public static final int resIdLowerN5 = 2131362898;
    public static final int resIdLowerN6 = 2131362973;
    public static final int resIdLowerN7 = 2131363051;
    /**
     * The o group runs from 2131361928 to 2131363052. resIdLowerO1 (2131362127) lies ten above
     * resIdLowerN1 (2131362117).
     */
    public static final int resIdLowerO = 2131361928;
    public static final int resIdLowerO0 = 2131361988;
    public static final int resIdLowerO1 = 2131362127;
    public static final int resIdLowerO2 = 2131362310;
    public static final int resIdLowerO3 = 2131362467;
    public static final int resIdLowerO4 = 2131362717;
    public static final int resIdLowerO5 = 2131362899;
    public static final int resIdLowerO6 = 2131362974;
    public static final int resIdLowerO7 = 2131363052;
    /**
     * The p group runs from 2131361929 to 2131363053. resIdLowerP2 (2131362320) is ten above
     * resIdLowerO2 (2131362310).
     */
    public static final int resIdLowerP = 2131361929;
    public static final int resIdLowerP0 = 2131361989;
    public static final int resIdLowerP1 = 2131362137;
    public static final int resIdLowerP2 = 2131362320;
    public static final int resIdLowerP3 = 2131362470;
    public static final int resIdLowerP4 = 2131362718;
    public static final int resIdLowerP5 = 2131362900;
    public static final int resIdLowerP6 = 2131362975;
    public static final int resIdLowerP7 = 2131363053;
    /**
     * The q group runs from 2131361930 to 2131363054. resIdLowerQ0 (2131361991) is two above
     * resIdLowerP0.
     */
    public static final int resIdLowerQ = 2131361930;
    public static final int resIdLowerQ0 = 2131361991;
    public static final int resIdLowerQ1 = 2131362140;
    public static final int resIdLowerQ2 = 2131362322;
    public static final int resIdLowerQ3 = 2131362471;
    public static final int resIdLowerQ4 = 2131362719;
    public static final int resIdLowerQ5 = 2131362901;
    public static final int resIdLowerQ6 = 2131362976;
    public static final int resIdLowerQ7 = 2131363054;
    /**
     * The r group runs from 2131361931 to 2131363055. resIdLowerR3 (2131362500) is 29 above
     * resIdLowerQ3 (2131362471).
     */
    public static final int resIdLowerR = 2131361931;
    public static final int resIdLowerR0 = 2131361992;
    public static final int resIdLowerR1 = 2131362141;
    public static final int resIdLowerR2 = 2131362327;
    public static final int resIdLowerR3 = 2131362500;
    public static final int resIdLowerR4 = 2131362732;
    public static final int resIdLowerR5 = 2131362902;
    public static final int resIdLowerR6 = 2131362977;
    public static final int resIdLowerR7 = 2131363055;
    /**
     * The s group runs from 2131361932 to 2131363056. resIdLowerS3 (2131362553) is 53 above
     * resIdLowerR3, the widest step between neighbouring lower-case groups at any suffix level.
     */
    public static final int resIdLowerS = 2131361932;
    public static final int resIdLowerS0 = 2131361993;
    public static final int resIdLowerS1 = 2131362142;
    public static final int resIdLowerS2 = 2131362331;
    public static final int resIdLowerS3 = 2131362553;
    public static final int resIdLowerS4 = 2131362735;
    public static final int resIdLowerS5 = 2131362903;
    public static final int resIdLowerS6 = 2131362978;
    public static final int resIdLowerS7 = 2131363056;
    /**
     * The t group runs from 2131361933 to 2131363060. resIdLowerT7 is four above resIdLowerS7.
     */
    public static final int resIdLowerT = 2131361933;
    public static final int resIdLowerT0 = 2131361994;
    public static final int resIdLowerT1 = 2131362143;
    public static final int resIdLowerT2 = 2131362332;
    public static final int resIdLowerT3 = 2131362554;
    public static final int resIdLowerT4 = 2131362743;
    public static final int resIdLowerT5 = 2131362904;
    public static final int resIdLowerT6 = 2131362979;
    public static final int resIdLowerT7 = 2131363060;
    /**
     * The u group runs from 2131361934 to 2131363062, a span of 1128.
     */
    public static final int resIdLowerU = 2131361934;
    public static final int resIdLowerU0 = 2131361996;
    public static final int resIdLowerU1 = 2131362145;
    public static final int resIdLowerU2 = 2131362336;
    public static final int resIdLowerU3 = 2131362555;
    public static final int resIdLowerU4 = 2131362758;
    public static final int resIdLowerU5 = 2131362905;
    public static final int resIdLowerU6 = 2131362980;
    public static final int resIdLowerU7 = 2131363062;
    /**
     * The v group runs from 2131361935 to 2131363065. resIdLowerV1 (2131362165) is 20 above
     * resIdLowerU1 (2131362145).
     */
    public static final int resIdLowerV = 2131361935;
    public static final int resIdLowerV0 = 2131361997;
    public static final int resIdLowerV1 = 2131362165;
    public static final int resIdLowerV2 = 2131362352;
    public static final int resIdLowerV3 = 2131362556;
    public static final int resIdLowerV4 = 2131362759;
    public static final int resIdLowerV5 = 2131362906;
    public static final int resIdLowerV6 = 2131362981;
    public static final int resIdLowerV7 = 2131363065;
    /**
     * The w group runs from 2131361936 to 2131363066, a span of 1130, as for the v and x groups.
     */
    public static final int resIdLowerW = 2131361936;
    public static final int resIdLowerW0 = 2131361998;
    public static final int resIdLowerW1 = 2131362167;
    public static final int resIdLowerW2 = 2131362353;
    public static final int resIdLowerW3 = 2131362564;
    public static final int resIdLowerW4 = 2131362760;
    public static final int resIdLowerW5 = 2131362907;
    public static final int resIdLowerW6 = 2131362983;
    public static final int resIdLowerW7 = 2131363066;
    /**
     * The x group runs from 2131361937 to 2131363067. resIdLowerX3 (2131362570) is six above
     * resIdLowerW3 (2131362564).
     */
    public static final int resIdLowerX = 2131361937;
    public static final int resIdLowerX0 = 2131361999;
    public static final int resIdLowerX1 = 2131362168;
    public static final int resIdLowerX2 = 2131362354;
    public static final int resIdLowerX3 = 2131362570;
    public static final int resIdLowerX4 = 2131362761;
    public static final int resIdLowerX5 = 2131362908;
    public static final int resIdLowerX6 = 2131362985;
    public static final int resIdLowerX7 = 2131363067;
    /**
     * The y group begins at 2131361939, two above resIdLowerX, and ends at 2131363068.
     */
    public static final int resIdLowerY = 2131361939;
    public static final int resIdLowerY0 = 2131362000;
    public static final int resIdLowerY1 = 2131362169;
    public static final int resIdLowerY2 = 2131362358;
    public static final int resIdLowerY3 = 2131362571;
    public static final int resIdLowerY4 = 2131362762;
    public static final int resIdLowerY5 = 2131362909;
    public static final int resIdLowerY6 = 2131362986;
    public static final int resIdLowerY7 = 2131363068;
    /**
     * The z group runs from 2131361940 to 2131363069. resIdLowerZ0 (2131362015) is 15 above
     * resIdLowerY0 and two below resIdA0; likewise, each lower-case suffix level ends below the
     * first upper-case value with the same suffix.
     */
    public static final int resIdLowerZ = 2131361940;
    public static final int resIdLowerZ0 = 2131362015;
    public static final int resIdLowerZ1 = 2131362174;
    public static final int resIdLowerZ2 = 2131362365;
    public static final int resIdLowerZ3 = 2131362577;
    public static final int resIdLowerZ4 = 2131362764;
    public static final int resIdLowerZ5 = 2131362910;
    public static final int resIdLowerZ6 = 2131362987;
    /**
     * resIdLowerZ7 (2131363069) is the top lower-case value and lies one below resIdA7, which
     * opens the upper-case suffix-7 run.
     */
    public static final int resIdLowerZ7 = 2131363069;
}
