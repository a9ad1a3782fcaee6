/*
 * Holds only data: integer position constants and fixed integer arrays, with no methods and no
 * instance state, and the abstract modifier keeps the class itself from being instantiated. A
 * caller reads one of the arrays and indexes it with one of the position constants. No constant
 * names the array it belongs to, so a value means something only next to the array a caller pairs
 * it with. The position constants are compile-time constant variables, so javac copies their
 * values into each caller and a changed value needs those callers recompiled, while the arrays are
 * read at run time through a shared reference. Position values run from 0 to 74 and the arrays
 * hold between 1 and 75 entries.
 */
package app.res2;

/**
 * Index constants and attribute id arrays for styled attribute lookups.
 */
public abstract class ResourceIds {

    /**
     * Names are numbered in sequence but values are not: values climb in interleaved runs, for
     * example INDEX_3, INDEX_9 and INDEX_15 are 1, 2, 3 while INDEX_6, INDEX_12 and INDEX_18 are
     * 41, 42, 43. Values also repeat, as INDEX_4 and INDEX_9 are both 2, so trace a use by name,
     * never by value.
     */
    public static final int INDEX_1 = 22;
    public static final int INDEX_2 = 16;
    public static final int INDEX_3 = 1;
    public static final int INDEX_4 = 2;
    public static final int INDEX_5 = 19;
    public static final int INDEX_6 = 41;
    public static final int INDEX_7 = 23;
    public static final int INDEX_8 = 17;
    public static final int INDEX_9 = 2;
    public static final int INDEX_10 = 3;
    public static final int INDEX_11 = 20;
    public static final int INDEX_12 = 42;
    public static final int INDEX_13 = 24;
    public static final int INDEX_14 = 18;
    public static final int INDEX_15 = 3;
    public static final int INDEX_16 = 4;
    public static final int INDEX_17 = 21;
    public static final int INDEX_18 = 43;
    public static final int INDEX_19 = 25;
    public static final int INDEX_20 = 19;
    public static final int INDEX_21 = 4;
    public static final int INDEX_22 = 5;
    public static final int INDEX_23 = 22;
    public static final int INDEX_24 = 44;
    public static final int INDEX_25 = 26;
    public static final int INDEX_26 = 20;
    public static final int INDEX_27 = 5;
    public static final int INDEX_28 = 6;
    public static final int INDEX_29 = 23;
    public static final int INDEX_30 = 45;
    public static final int INDEX_31 = 27;
    public static final int INDEX_32 = 21;
    /**
     * First constant holding 0; position 0 is in range for every array in this class, because each
     * array has at least one entry.
     */
    public static final int INDEX_33 = 0;
    public static final int INDEX_34 = 6;
    public static final int INDEX_35 = 7;
    public static final int INDEX_36 = 24;
    public static final int INDEX_37 = 46;
    public static final int INDEX_38 = 22;
    public static final int INDEX_39 = 1;
    public static final int INDEX_40 = 7;
    public static final int INDEX_41 = 8;
    public static final int INDEX_42 = 25;
    public static final int INDEX_43 = 47;
    public static final int INDEX_44 = 23;
    public static final int INDEX_45 = 2;
    public static final int INDEX_46 = 8;
    public static final int INDEX_47 = 9;
    public static final int INDEX_48 = 26;
    public static final int INDEX_49 = 48;
    public static final int INDEX_50 = 24;
    public static final int INDEX_51 = 3;
    public static final int INDEX_52 = 9;
    public static final int INDEX_53 = 49;
    public static final int INDEX_54 = 25;
    public static final int INDEX_55 = 4;
    /**
     * New runs start at 0 here (INDEX_56, INDEX_58, later INDEX_67) while older runs keep
     * climbing, for example INDEX_57, INDEX_62 and INDEX_68 are 50, 51 and 52.
     */
    public static final int INDEX_56 = 0;
    public static final int INDEX_57 = 50;
    public static final int INDEX_58 = 0;
    public static final int INDEX_59 = 26;
    public static final int INDEX_60 = 5;
    public static final int INDEX_61 = 2;
    public static final int INDEX_62 = 51;
    public static final int INDEX_63 = 1;
    public static final int INDEX_64 = 27;
    public static final int INDEX_65 = 6;
    public static final int INDEX_66 = 3;
    public static final int INDEX_67 = 0;
    public static final int INDEX_68 = 52;
    public static final int INDEX_69 = 2;
    public static final int INDEX_70 = 28;
    public static final int INDEX_71 = 7;
    public static final int INDEX_72 = 4;
    public static final int INDEX_73 = 1;
    public static final int INDEX_74 = 53;
    public static final int INDEX_75 = 3;
    public static final int INDEX_76 = 29;
    public static final int INDEX_77 = 8;
    public static final int INDEX_78 = 0;
    public static final int INDEX_79 = 5;
    public static final int INDEX_80 = 2;
    public static final int INDEX_81 = 54;
    public static final int INDEX_82 = 4;
    public static final int INDEX_83 = 30;
    public static final int INDEX_84 = 9;
    public static final int INDEX_85 = 1;
    public static final int INDEX_86 = 6;
    public static final int INDEX_87 = 3;
    public static final int INDEX_88 = 55;
    public static final int INDEX_89 = 5;
    public static final int INDEX_90 = 31;
    public static final int INDEX_91 = 10;
    public static final int INDEX_92 = 2;
    public static final int INDEX_93 = 4;
    public static final int INDEX_94 = 56;
    public static final int INDEX_95 = 6;
    public static final int INDEX_96 = 32;
    public static final int INDEX_97 = 11;
    public static final int INDEX_98 = 3;
    public static final int INDEX_99 = 5;
    public static final int INDEX_100 = 57;
    public static final int INDEX_101 = 7;
    public static final int INDEX_102 = 33;
    public static final int INDEX_103 = 12;
    public static final int INDEX_104 = 6;
    public static final int INDEX_105 = 58;
    public static final int INDEX_106 = 8;
    public static final int INDEX_107 = 34;
    public static final int INDEX_108 = 13;
    public static final int INDEX_109 = 0;
    public static final int INDEX_110 = 7;
    public static final int INDEX_111 = 59;
    public static final int INDEX_112 = 9;
    public static final int INDEX_113 = 35;
    public static final int INDEX_114 = 14;
    public static final int INDEX_115 = 0;
    public static final int INDEX_116 = 1;
    public static final int INDEX_117 = 8;
    public static final int INDEX_118 = 60;
    public static final int INDEX_119 = 10;
    public static final int INDEX_120 = 36;
    public static final int INDEX_121 = 15;
    public static final int INDEX_122 = 1;
    public static final int INDEX_123 = 2;
    public static final int INDEX_124 = 9;
    public static final int INDEX_125 = 61;
    public static final int INDEX_126 = 11;
    public static final int INDEX_127 = 37;
    public static final int INDEX_128 = 16;
    public static final int INDEX_129 = 3;
    public static final int INDEX_130 = 10;
    public static final int INDEX_131 = 62;
    public static final int INDEX_132 = 12;
    /**
     * The run that reached 37 at INDEX_127 continues with 39 here and 40 at INDEX_140, so this run
     * has no 38; the value 38 is held by INDEX_293 in a later run.
     */
    public static final int INDEX_133 = 39;
    public static final int INDEX_134 = 17;
    public static final int INDEX_135 = 0;
    public static final int INDEX_136 = 4;
    public static final int INDEX_137 = 11;
    /**
     * After 62 at INDEX_131 this run jumps to 65, and no constant in this class holds 63 or 64.
     */
    public static final int INDEX_138 = 65;
    public static final int INDEX_139 = 13;
    public static final int INDEX_140 = 40;
    public static final int INDEX_141 = 18;
    public static final int INDEX_142 = 1;
    public static final int INDEX_143 = 5;
    public static final int INDEX_144 = 12;
    public static final int INDEX_145 = 66;
    public static final int INDEX_146 = 14;
    public static final int INDEX_147 = 41;
    public static final int INDEX_148 = 19;
    public static final int INDEX_149 = 6;
    public static final int INDEX_150 = 13;
    public static final int INDEX_151 = 67;
    public static final int INDEX_152 = 15;
    public static final int INDEX_153 = 21;
    public static final int INDEX_154 = 7;
    public static final int INDEX_155 = 14;
    public static final int INDEX_156 = 68;
    public static final int INDEX_157 = 16;
    public static final int INDEX_158 = 22;
    public static final int INDEX_159 = 0;
    public static final int INDEX_160 = 8;
    public static final int INDEX_161 = 15;
    public static final int INDEX_162 = 69;
    public static final int INDEX_163 = 17;
    public static final int INDEX_164 = 23;
    public static final int INDEX_165 = 1;
    public static final int INDEX_166 = 9;
    public static final int INDEX_167 = 16;
    public static final int INDEX_168 = 70;
    public static final int INDEX_169 = 18;
    public static final int INDEX_170 = 0;
    public static final int INDEX_171 = 3;
    public static final int INDEX_172 = 17;
    public static final int INDEX_173 = 71;
    public static final int INDEX_174 = 19;
    public static final int INDEX_175 = 1;
    public static final int INDEX_176 = 0;
    /**
     * INDEX_176 and INDEX_177 both hold 0 yet are separate constants; changing one leaves the
     * other and its users untouched.
     */
    public static final int INDEX_177 = 0;
    public static final int INDEX_178 = 18;
    public static final int INDEX_179 = 72;
    public static final int INDEX_180 = 0;
    public static final int INDEX_181 = 20;
    public static final int INDEX_182 = 1;
    public static final int INDEX_183 = 19;
    public static final int INDEX_184 = 73;
    public static final int INDEX_185 = 1;
    public static final int INDEX_186 = 21;
    public static final int INDEX_187 = 0;
    public static final int INDEX_188 = 2;
    public static final int INDEX_189 = 20;
    /**
     * The largest value in the class, 74, is valid only for an array of at least 75 entries;
     * STYLEABLE_69 has exactly 75, so this is its last position, and any other array here would
     * throw ArrayIndexOutOfBoundsException at it.
     */
    public static final int INDEX_190 = 74;
    public static final int INDEX_191 = 2;
    public static final int INDEX_192 = 22;
    public static final int INDEX_193 = 1;
    public static final int INDEX_194 = 3;
    public static final int INDEX_195 = 0;
    public static final int INDEX_196 = 21;
    public static final int INDEX_197 = 3;
    public static final int INDEX_198 = 24;
    public static final int INDEX_199 = 2;
    public static final int INDEX_200 = 4;
    public static final int INDEX_201 = 1;
    public static final int INDEX_202 = 0;
    public static final int INDEX_203 = 22;
    public static final int INDEX_204 = 0;
    public static final int INDEX_205 = 4;
    public static final int INDEX_206 = 5;
    public static final int INDEX_207 = 2;
    public static final int INDEX_208 = 1;
    public static final int INDEX_209 = 23;
    public static final int INDEX_210 = 1;
    public static final int INDEX_211 = 5;
    public static final int INDEX_212 = 0;
    public static final int INDEX_213 = 3;
    public static final int INDEX_214 = 2;
    public static final int INDEX_215 = 24;
    public static final int INDEX_216 = 2;
    public static final int INDEX_217 = 6;
    public static final int INDEX_218 = 0;
    public static final int INDEX_219 = 4;
    public static final int INDEX_220 = 3;
    public static final int INDEX_221 = 25;
    public static final int INDEX_222 = 7;
    public static final int INDEX_223 = 0;
    public static final int INDEX_224 = 2;
    public static final int INDEX_225 = 4;
    public static final int INDEX_226 = 26;
    public static final int INDEX_227 = 8;
    public static final int INDEX_228 = 1;
    public static final int INDEX_229 = 4;
    public static final int INDEX_230 = 5;
    public static final int INDEX_231 = 27;
    public static final int INDEX_232 = 9;
    public static final int INDEX_233 = 3;
    public static final int INDEX_234 = 0;
    public static final int INDEX_235 = 7;
    public static final int INDEX_236 = 6;
    public static final int INDEX_237 = 28;
    public static final int INDEX_238 = 10;
    public static final int INDEX_239 = 4;
    public static final int INDEX_240 = 1;
    public static final int INDEX_241 = 7;
    public static final int INDEX_242 = 29;
    public static final int INDEX_243 = 11;
    public static final int INDEX_244 = 5;
    public static final int INDEX_245 = 1;
    public static final int INDEX_246 = 8;
    public static final int INDEX_247 = 30;
    public static final int INDEX_248 = 12;
    public static final int INDEX_249 = 6;
    public static final int INDEX_250 = 2;
    public static final int INDEX_251 = 0;
    public static final int INDEX_252 = 9;
    public static final int INDEX_253 = 31;
    public static final int INDEX_254 = 13;
    public static final int INDEX_255 = 7;
    public static final int INDEX_256 = 0;
    public static final int INDEX_257 = 3;
    public static final int INDEX_258 = 10;
    public static final int INDEX_259 = 32;
    public static final int INDEX_260 = 14;
    public static final int INDEX_261 = 8;
    public static final int INDEX_262 = 4;
    public static final int INDEX_263 = 11;
    public static final int INDEX_264 = 33;
    public static final int INDEX_265 = 15;
    public static final int INDEX_266 = 9;
    public static final int INDEX_267 = 5;
    public static final int INDEX_268 = 12;
    public static final int INDEX_269 = 34;
    public static final int INDEX_270 = 16;
    public static final int INDEX_271 = 10;
    public static final int INDEX_272 = 7;
    public static final int INDEX_273 = 0;
    public static final int INDEX_274 = 13;
    public static final int INDEX_275 = 35;
    public static final int INDEX_276 = 17;
    public static final int INDEX_277 = 11;
    public static final int INDEX_278 = 0;
    public static final int INDEX_279 = 8;
    public static final int INDEX_280 = 14;
    public static final int INDEX_281 = 36;
    public static final int INDEX_282 = 18;
    public static final int INDEX_283 = 12;
    public static final int INDEX_284 = 1;
    public static final int INDEX_285 = 9;
    public static final int INDEX_286 = 15;
    public static final int INDEX_287 = 37;
    public static final int INDEX_288 = 19;
    public static final int INDEX_289 = 13;
    public static final int INDEX_290 = 2;
    public static final int INDEX_291 = 10;
    public static final int INDEX_292 = 16;
    public static final int INDEX_293 = 38;
    public static final int INDEX_294 = 20;
    public static final int INDEX_295 = 14;
    public static final int INDEX_296 = 0;
    public static final int INDEX_297 = 17;
    public static final int INDEX_298 = 39;
    public static final int INDEX_299 = 21;
    public static final int INDEX_300 = 15;
    public static final int INDEX_301 = 0;
    public static final int INDEX_302 = 1;
    public static final int INDEX_303 = 18;
    /**
     * The last constant, 40, is in range only for arrays with at least 41 entries: STYLEABLE_10
     * (42), STYLEABLE_61 (41) and STYLEABLE_69 (75).
     */
    public static final int INDEX_304 = 40;


    /**
     * Each array field is final only as a reference: any code can still write an element, and
     * every reader then sees that write, so contents must be treated as read-only. This array has
     * 9 entries in ascending numeric order, so positions 0 to 8 are valid; INDEX_34 (6) falls
     * inside, while INDEX_1 (22) would throw ArrayIndexOutOfBoundsException.
     */
    public static final int[] STYLEABLE_1 = new int[] {
            0x010100d4, 0x0101048f, 0x01010540, 0x7f040206, 0x7f040224,
            0x7f04045b, 0x7f04045c, 0x7f04045d, 0x7f0405cb
    };

    /**
     * Four entries, so only positions 0 to 3 read from it; a value such as INDEX_16 (4) is already
     * one past the end.
     */
    public static final int[] STYLEABLE_2 = new int[] {
            0x7f0405c2, 0x7f0405c3, 0x7f0405c7, 0x7f0405c8
    };

    public static final int[] STYLEABLE_3 = new int[] {
            0x7f040457, 0x7f040458, 0x7f040459
    };

    /**
     * 28 entries, positions 0 to 27; INDEX_1 (22) reads its 23rd entry, 0x7f0404bf.
     */
    public static final int[] STYLEABLE_4 = new int[] {
            0x7f040053, 0x7f040062, 0x7f04006c, 0x7f04006d, 0x7f04006e,
            0x7f04006f, 0x7f040070, 0x7f040071, 0x7f040073, 0x7f040074,
            0x7f040075, 0x7f040076, 0x7f040077, 0x7f040078, 0x7f040079,
            0x7f04007a, 0x7f04007b, 0x7f04007c, 0x7f04007d, 0x7f040326,
            0x7f040327, 0x7f04040f, 0x7f0404bf, 0x7f0404c3, 0x7f040515,
            0x7f040517, 0x7f0406e5, 0x7f0406e6
    };

    /**
     * 16 entries; its one entry with the smaller prefix sorts first, so position 0 holds
     * 0x01010139 and the rest follow in ascending order.
     */
    public static final int[] STYLEABLE_5 = new int[] {
            0x01010139, 0x7f040317, 0x7f0403d5, 0x7f0403d8, 0x7f0403dd,
            0x7f0404cd, 0x7f040594, 0x7f040596, 0x7f0406bf, 0x7f0406c2,
            0x7f0406d3, 0x7f0406ef, 0x7f0406f5, 0x7f0406f7, 0x7f0406f8,
            0x7f0406f9
    };

    /**
     * 17 entries. 0x7f04006a sits at position 1 here but at position 3 in STYLEABLE_8, so a
     * position that finds an id in one array cannot be reused for another array without checking.
     */
    public static final int[] STYLEABLE_6 = new int[] {
            0x7f04003f, 0x7f04006a, 0x7f040206, 0x7f040246, 0x7f040247,
            0x7f040248, 0x7f040249, 0x7f04024a, 0x7f04024b, 0x7f04024c,
            0x7f04031b, 0x7f0404c9, 0x7f04050e, 0x7f040523, 0x7f040525,
            0x7f040526, 0x7f040565
    };

    public static final int[] STYLEABLE_7 = new int[] {
            0x01010140, 0x7f040165, 0x7f0403ea, 0x7f04057c, 0x7f040587
    };

    /**
     * 25 entries; its first five match STYLEABLE_60 position for position (0 to 4), so a position
     * below 5 reads the same id from either array, while from position 5 on the two differ.
     */
    public static final int[] STYLEABLE_8 = new int[] {
            0x0101011f, 0x01010120, 0x01010440, 0x7f04006a, 0x7f040084,
            0x7f040085, 0x7f040086, 0x7f040087, 0x7f040088, 0x7f040089,
            0x7f04008b, 0x7f04008c, 0x7f04008d, 0x7f04008e, 0x7f0402af,
            0x7f040481, 0x7f040482, 0x7f040483, 0x7f040523, 0x7f040525,
            0x7f040526, 0x7f04052a, 0x7f04057c, 0x7f040587, 0x7f040593
    };

    /**
     * Eleven consecutive values stepping by one, so position p holds 0x7f0400cb + p; position 3,
     * for example, gives 0x7f0400ce and position 10 gives the last, 0x7f0400d5.
     */
    public static final int[] STYLEABLE_9 = new int[] {
            0x7f0400cb, 0x7f0400cc, 0x7f0400cd, 0x7f0400ce, 0x7f0400cf,
            0x7f0400d0, 0x7f0400d1, 0x7f0400d2, 0x7f0400d3, 0x7f0400d4,
            0x7f0400d5
    };

    /**
     * 42 entries, the second-longest array; INDEX_6 (41) reads its last position, 0x7f040673.
     */
    public static final int[] STYLEABLE_10 = new int[] {
            0x01010034, 0x01010095, 0x01010098, 0x010100ab, 0x0101011f,
            0x0101014f, 0x010101e5, 0x7f0400e1, 0x7f0400e2, 0x7f0400e6,
            0x7f0400e7, 0x7f0400ea, 0x7f0400eb, 0x7f0400ec, 0x7f0400ee,
            0x7f0400ef, 0x7f0400f0, 0x7f0400f1, 0x7f0400f2, 0x7f0400f3,
            0x7f0400f4, 0x7f0400f9, 0x7f0400fa, 0x7f0400fb, 0x7f0400fd,
            0x7f04010c, 0x7f04010d, 0x7f04010e, 0x7f04010f, 0x7f040110,
            0x7f040111, 0x7f040112, 0x7f040218, 0x7f040318, 0x7f0403c1,
            0x7f0403c6, 0x7f040567, 0x7f04057c, 0x7f040587, 0x7f040599,
            0x7f040657, 0x7f040673
    };

    /**
     * Seven entries; 0x7f0405a6 closes it at position 6 and also closes STYLEABLE_33, at position
     * 7 there.
     */
    public static final int[] STYLEABLE_11 = new int[] {
            0x7f0400e0, 0x7f0400f5, 0x7f0400f6, 0x7f0400f7, 0x7f040579,
            0x7f0405a5, 0x7f0405a6
    };

    public static final int[] STYLEABLE_12 = new int[] {
            0x7f0403d4, 0x7f0403d7, 0x7f0403d9, 0x7f0403db, 0x7f0403dc
    };

    public static final int[] STYLEABLE_13 = new int[] {
            0x7f040108, 0x7f04010b
    };

    public static final int[] STYLEABLE_14 = new int[] {
            0x7f040109, 0x7f0404a3, 0x7f04057a
    };

    /**
     * 33 entries, positions 0 to 32; the first six step by one from 0x7f040118, so position 5
     * holds 0x7f04011d.
     */
    public static final int[] STYLEABLE_15 = new int[] {
            0x7f040118, 0x7f040119, 0x7f04011a, 0x7f04011b, 0x7f04011c,
            0x7f04011d, 0x7f04018d, 0x7f04022f, 0x7f040230, 0x7f040231,
            0x7f040232, 0x7f040233, 0x7f040234, 0x7f040235, 0x7f040236,
            0x7f040237, 0x7f040238, 0x7f040239, 0x7f040245, 0x7f040286,
            0x7f0404c2, 0x7f04056e, 0x7f040570, 0x7f0405cc, 0x7f0405d7,
            0x7f0405d9, 0x7f04069d, 0x7f04069f, 0x7f0406a0, 0x7f0406a7,
            0x7f0406a8, 0x7f0406ab, 0x7f0406b2
    };

    public static final int[] STYLEABLE_16 = new int[] {
            0x7f040419, 0x7f04041a
    };

    public static final int[] STYLEABLE_17 = new int[] {
            0x7f04006a, 0x7f040523, 0x7f04052a
    };

    public static final int[] STYLEABLE_18 = new int[] {
            0x7f040117, 0x7f040206, 0x7f04023b, 0x7f04023c, 0x7f040318,
            0x7f040599, 0x7f04059d
    };

    /**
     * Two entries; its first, 0x7f040082, is also the only entry of STYLEABLE_21.
     */
    public static final int[] STYLEABLE_19 = new int[] {
            0x7f040082, 0x7f040083
    };

    public static final int[] STYLEABLE_20 = new int[] {
            0x0101000e, 0x7f04006a, 0x7f04006b, 0x7f040095, 0x7f040206,
            0x7f040218, 0x7f04024d, 0x7f04024e, 0x7f040318, 0x7f040328,
            0x7f0404c1, 0x7f040548, 0x7f040567, 0x7f04057c, 0x7f040587,
            0x7f040599, 0x7f0406e1
    };

    /**
     * A single entry, so position 0 is the only valid one and every non-zero position constant
     * overruns it.
     */
    public static final int[] STYLEABLE_21 = new int[] {
            0x7f040082
    };

    /**
     * Five entries; the run 0x7f04047f, 0x7f040481, 0x7f040482, 0x7f040483 fills positions 1 to 4
     * here but 0 to 3 in STYLEABLE_25, one lower because this array leads with 0x7f04006a.
     */
    public static final int[] STYLEABLE_22 = new int[] {
            0x7f04006a, 0x7f04047f, 0x7f040481, 0x7f040482, 0x7f040483
    };

    public static final int[] STYLEABLE_23 = new int[] {
            0x7f040323, 0x7f040460
    };

    public static final int[] STYLEABLE_24 = new int[] {
            0x01010109, 0x01010200, 0x7f040288
    };

    /**
     * Nine entries; it shares the run described above at positions 0 to 3, then continues with
     * five larger ids.
     */
    public static final int[] STYLEABLE_25 = new int[] {
            0x7f04047f, 0x7f040481, 0x7f040482, 0x7f040483, 0x7f040523,
            0x7f040525, 0x7f040526, 0x7f040528, 0x7f04052a
    };

    public static final int[] STYLEABLE_26 = new int[] {
            0x7f0403d3, 0x7f0403da, 0x7f0406cf, 0x7f0406d1, 0x7f0406d2
    };

    public static final int[] STYLEABLE_27 = new int[] {
            0x7f04016c, 0x7f04016d, 0x7f04017c, 0x7f0403d8, 0x7f0403dc
    };

    public static final int[] STYLEABLE_28 = new int[] {
            0x7f040063, 0x7f040064, 0x7f040065, 0x7f040066, 0x7f04006a
    };

    public static final int[] STYLEABLE_29 = new int[] {
            0x7f040484, 0x7f040485, 0x7f040486, 0x7f040487, 0x7f040488,
            0x7f040489
    };

    public static final int[] STYLEABLE_30 = new int[] {
            0x01010220, 0x0101048c, 0x7f0401fe, 0x7f0405a0, 0x7f0405a1,
            0x7f0405a2, 0x7f0405a3
    };

    /**
     * 24 entries; the four ids 0x010101b7 to 0x010101ba fill positions 2 to 5 here and positions 0
     * to 3 of STYLEABLE_35, so the same id differs in position by two between them.
     */
    public static final int[] STYLEABLE_31 = new int[] {
            0x010100d4, 0x01010106, 0x010101b7, 0x010101b8, 0x010101b9,
            0x010101ba, 0x010101e5, 0x7f04006a, 0x7f04006b, 0x7f040197,
            0x7f040206, 0x7f0403c0, 0x7f0403c2, 0x7f0403c4, 0x7f0403c5,
            0x7f0403c7, 0x7f0403c8, 0x7f04051f, 0x7f040567, 0x7f04057c,
            0x7f040587, 0x7f0405ce, 0x7f0405cf, 0x7f0406b1
    };

    /**
     * Six entries; 0x7f04057c is at position 4 here but position 5 in STYLEABLE_33, because that
     * array adds 0x7f040579 before it.
     */
    public static final int[] STYLEABLE_32 = new int[] {
            0x0101000e, 0x01010113, 0x7f0400b6, 0x7f0403df, 0x7f04057c,
            0x7f040587
    };

    /**
     * Eight entries; it shares positions 0, 1 and 3 with STYLEABLE_32 and shifts the later shared
     * ids one position higher.
     */
    public static final int[] STYLEABLE_33 = new int[] {
            0x0101000e, 0x01010113, 0x7f0400df, 0x7f0403df, 0x7f040579,
            0x7f04057c, 0x7f040587, 0x7f0405a6
    };

    public static final int[] STYLEABLE_34 = new int[] {
            0x0101020d, 0x7f04006a, 0x7f0401c3, 0x7f0401c4, 0x7f0401c5,
            0x7f0401c6, 0x7f040514, 0x7f040558, 0x7f040705, 0x7f040706,
            0x7f040707
    };

    /**
     * Ten entries; the four smallest ids come first, matching positions 2 to 5 of STYLEABLE_31.
     */
    public static final int[] STYLEABLE_35 = new int[] {
            0x010101b7, 0x010101b8, 0x010101b9, 0x010101ba, 0x7f0403e7,
            0x7f0403f5, 0x7f0403f6, 0x7f0403fd, 0x7f0403fe, 0x7f040403
    };

    public static final int[] STYLEABLE_36 = new int[] {
            0x010101e5, 0x7f0400c6, 0x7f0400e1, 0x7f0400e3, 0x7f0400e4,
            0x7f0400e5, 0x7f0400e6, 0x7f040567, 0x7f04057c, 0x7f040587,
            0x7f0405c4, 0x7f0405ce, 0x7f0405cf
    };

    /**
     * Eleven entries; position 5 holds 0x7f0400b9 and position 10 holds 0x7f0406e3, the same two
     * ids STYLEABLE_40 keeps at positions 0 and 1.
     */
    public static final int[] STYLEABLE_37 = new int[] {
            0x01010107, 0x7f0400ae, 0x7f0400b0, 0x7f0400b2, 0x7f0400b3,
            0x7f0400b9, 0x7f0400d8, 0x7f0400e8, 0x7f040219, 0x7f040220,
            0x7f0406e3
    };

    public static final int[] STYLEABLE_38 = new int[] {
            0x7f0405c5, 0x7f0405c6
    };

    public static final int[] STYLEABLE_39 = new int[] {
            0x7f0401da, 0x7f0401dc, 0x7f0401dd, 0x7f0401df, 0x7f040411
    };

    public static final int[] STYLEABLE_40 = new int[] {
            0x7f0400b9, 0x7f0406e3
    };

    /**
     * Two entries, 0x7f04057c then 0x7f040587; this pair recurs in many arrays at other positions,
     * for example 3 and 4 in STYLEABLE_7.
     */
    public static final int[] STYLEABLE_41 = new int[] {
            0x7f04057c, 0x7f040587
    };

    public static final int[] STYLEABLE_42 = new int[] {
            0x7f0401b6, 0x7f0405cd
    };

    public static final int[] STYLEABLE_43 = new int[] {
            0x7f04067f, 0x7f040680, 0x7f040681, 0x7f040682, 0x7f0406c4,
            0x7f0406c5, 0x7f0406c6
    };

    /**
     * Five entries; 0x0101057f and 0x7f04045f sit at positions 2 and 4 here but at 1 and 2 in
     * STYLEABLE_45.
     */
    public static final int[] STYLEABLE_44 = new int[] {
            0x010104b6, 0x01010570, 0x0101057f, 0x7f040284, 0x7f04045f
    };

    public static final int[] STYLEABLE_45 = new int[] {
            0x01010034, 0x0101057f, 0x7f04045f
    };

    public static final int[] STYLEABLE_46 = new int[] {
            0x7f04006a, 0x7f04010a, 0x7f040406
    };

    public static final int[] STYLEABLE_47 = new int[] {
            0x7f040473, 0x7f040475, 0x7f04050e, 0x7f0405d8, 0x7f04069e
    };

    public static final int[] STYLEABLE_48 = new int[] {
            0x01010155, 0x01010159, 0x010101a5, 0x7f040225, 0x7f040226,
            0x7f040227, 0x7f040228, 0x7f040229, 0x7f04022c, 0x7f04023a,
            0x7f040480, 0x7f04057c
    };

    public static final int[] STYLEABLE_49 = new int[] {
            0x7f04003a, 0x7f04006a, 0x7f040206, 0x7f040324, 0x7f040325,
            0x7f0403c3, 0x7f0403e5, 0x7f0403e6, 0x7f0403e8, 0x7f0403eb,
            0x7f0403ed, 0x7f0403ee, 0x7f0403f2, 0x7f0403f3, 0x7f0403f4,
            0x7f040400, 0x7f040401, 0x7f040402, 0x7f040403, 0x7f04040a,
            0x7f04040b, 0x7f04040e, 0x7f0404c6, 0x7f0404c8
    };

    public static final int[] STYLEABLE_50 = new int[] {
            0x7f040116, 0x7f040185, 0x7f040224, 0x7f04022b, 0x7f04022d,
            0x7f04022e, 0x7f040310, 0x7f040311, 0x7f0403f0, 0x7f0403fc,
            0x7f0404ca, 0x7f040523, 0x7f040528, 0x7f04052a, 0x7f040571,
            0x7f04057c, 0x7f040587, 0x7f0405d5
    };

    /**
     * 38 entries, positions 0 to 37; values 38 and above, such as INDEX_6 (41), overrun it.
     */
    public static final int[] STYLEABLE_51 = new int[] {
            0x010100b3, 0x010100d4, 0x010100dd, 0x0101011f, 0x7f040098,
            0x7f0401dc, 0x7f0401dd, 0x7f0401fc, 0x7f040206, 0x7f040215,
            0x7f040310, 0x7f0403e6, 0x7f0403e9, 0x7f0403ec, 0x7f0403ed,
            0x7f0403ee, 0x7f0403ef, 0x7f0403f4, 0x7f0403f5, 0x7f0403f6,
            0x7f0403f7, 0x7f0403f8, 0x7f0403f9, 0x7f0403fa, 0x7f0403fb,
            0x7f0403ff, 0x7f040401, 0x7f040403, 0x7f040404, 0x7f0404c8,
            0x7f04057c, 0x7f040587, 0x7f0405c0, 0x7f0405d1, 0x7f0405d2,
            0x7f0405d3, 0x7f0405d4, 0x7f0406ba
    };

    /**
     * One entry, the same id STYLEABLE_14 holds at position 1.
     */
    public static final int[] STYLEABLE_52 = new int[] {
            0x7f0404a3
    };

    public static final int[] STYLEABLE_53 = new int[] {
            0x7f0404ce, 0x7f0406e4
    };

    public static final int[] STYLEABLE_54 = new int[] {
            0x7f0403e0
    };

    public static final int[] STYLEABLE_55 = new int[] {
            0x7f04008a
    };

    /**
     * 17 entries; its first four ids reappear in STYLEABLE_57 at positions 0, 2, 3 and 4, since
     * that array places 0x010100da second.
     */
    public static final int[] STYLEABLE_56 = new int[] {
            0x01010034, 0x0101011f, 0x0101014f, 0x01010150, 0x7f04006a,
            0x7f0401c9, 0x7f0401cb, 0x7f040206, 0x7f040287, 0x7f040319,
            0x7f04045b, 0x7f04045c, 0x7f04050e, 0x7f0405ce, 0x7f0405cf,
            0x7f040641, 0x7f04069c
    };

    /**
     * 29 entries, positions 0 to 28.
     */
    public static final int[] STYLEABLE_57 = new int[] {
            0x01010034, 0x010100da, 0x0101011f, 0x0101014f, 0x01010150,
            0x01010220, 0x01010264, 0x7f040049, 0x7f04004a, 0x7f040056,
            0x7f040060, 0x7f04006a, 0x7f04010c, 0x7f040164, 0x7f0401ca,
            0x7f0402b0, 0x7f040310, 0x7f040319, 0x7f0403c9, 0x7f040412,
            0x7f04054e, 0x7f04054f, 0x7f040572, 0x7f040573, 0x7f040574,
            0x7f0405d6, 0x7f0405e0, 0x7f0406e2, 0x7f0406ed
    };

    /**
     * Ten entries climbing from 0x7f040192 with 0x7f040197 left out (it appears in STYLEABLE_31),
     * so positions 0 to 4 hold 0x7f040192 + p and positions 5 to 9 hold 0x7f040193 + p; position
     * 5, for example, gives 0x7f040198.
     */
    public static final int[] STYLEABLE_58 = new int[] {
            0x7f040192, 0x7f040193, 0x7f040194, 0x7f040195, 0x7f040196,
            0x7f040198, 0x7f040199, 0x7f04019a, 0x7f04019b, 0x7f04019c
    };

    public static final int[] STYLEABLE_59 = new int[] {
            0x7f040186, 0x7f040187, 0x7f040188, 0x7f040189, 0x7f04018a,
            0x7f04018b, 0x7f04018c, 0x7f04057c, 0x7f040587, 0x7f0405ce,
            0x7f0405cf
    };

    public static final int[] STYLEABLE_60 = new int[] {
            0x0101011f, 0x01010120, 0x01010440, 0x7f04006a, 0x7f040084,
            0x7f040191, 0x7f04057c, 0x7f040587
    };

    /**
     * 41 entries; INDEX_304 (40) reads its last position, 0x7f0406d2.
     */
    public static final int[] STYLEABLE_61 = new int[] {
            0x0101000e, 0x01010024, 0x010100c4, 0x01010146, 0x010102de,
            0x010102df, 0x7f0400d9, 0x7f04030e, 0x7f04030f, 0x7f040409,
            0x7f04040c, 0x7f0404cf, 0x7f04067c, 0x7f04067d, 0x7f04067e,
            0x7f040683, 0x7f040684, 0x7f040685, 0x7f040689, 0x7f04068a,
            0x7f04068b, 0x7f04068c, 0x7f04068d, 0x7f040691, 0x7f040692,
            0x7f040693, 0x7f040694, 0x7f0406bf, 0x7f0406c0, 0x7f0406c1,
            0x7f0406c3, 0x7f0406c7, 0x7f0406c8, 0x7f0406c9, 0x7f0406ca,
            0x7f0406cb, 0x7f0406cc, 0x7f0406cd, 0x7f0406ce, 0x7f0406d0,
            0x7f0406d2
    };

    public static final int[] STYLEABLE_62 = new int[] {
            0x7f0405a9, 0x7f0405aa, 0x7f0405ab
    };

    public static final int[] STYLEABLE_63 = new int[] {
            0x0101011f, 0x7f040038, 0x7f04004c, 0x7f040067, 0x7f04006a,
            0x7f04006b, 0x7f040206, 0x7f0404bd, 0x7f04057c, 0x7f040587
    };

    public static final int[] STYLEABLE_64 = new int[] {
            0x7f0406fa
    };

    /**
     * One entry, 0x7f0406e3, which is also the last entry of STYLEABLE_37 and of STYLEABLE_40.
     */
    public static final int[] STYLEABLE_65 = new int[] {
            0x7f0406e3
    };

    public static final int[] STYLEABLE_66 = new int[] {
            0x01010002, 0x010100f2, 0x0101014f
    };

    /**
     * 27 entries climbing from 0x7f0405e5; positions 0 to 21 hold 0x7f0405e5 + p, so 21 gives
     * 0x7f0405fa, then 0x7f0405fb and 0x7f0405fe are skipped and positions 22 to 26 hold
     * 0x7f0405fc, 0x7f0405fd, 0x7f0405ff, 0x7f040600 and 0x7f040601.
     */
    public static final int[] STYLEABLE_67 = new int[] {
            0x7f0405e5, 0x7f0405e6, 0x7f0405e7, 0x7f0405e8, 0x7f0405e9,
            0x7f0405ea, 0x7f0405eb, 0x7f0405ec, 0x7f0405ed, 0x7f0405ee,
            0x7f0405ef, 0x7f0405f0, 0x7f0405f1, 0x7f0405f2, 0x7f0405f3,
            0x7f0405f4, 0x7f0405f5, 0x7f0405f6, 0x7f0405f7, 0x7f0405f8,
            0x7f0405f9, 0x7f0405fa, 0x7f0405fc, 0x7f0405fd, 0x7f0405ff,
            0x7f040600, 0x7f040601
    };

    public static final int[] STYLEABLE_68 = new int[] {
            0x7f040661
    };

    /**
     * 75 entries, the longest array and the only one long enough for positions 42 to 74; its seven
     * smallest ids come first, and INDEX_190 (74) reads the last entry, 0x7f0405df.
     */
    public static final int[] STYLEABLE_69 = new int[] {
            0x0101000e, 0x0101009a, 0x0101011f, 0x0101013f, 0x01010150,
            0x01010157, 0x0101015a, 0x7f04009d, 0x7f04009e, 0x7f04009f,
            0x7f0400a0, 0x7f0400a1, 0x7f0400a2, 0x7f0400a3, 0x7f0400a4,
            0x7f0400a5, 0x7f0400a6, 0x7f0400a7, 0x7f04019d, 0x7f04019e,
            0x7f04019f, 0x7f0401a0, 0x7f0401a1, 0x7f0401a2, 0x7f0401a9,
            0x7f0401aa, 0x7f04020d, 0x7f04020e, 0x7f04020f, 0x7f040210,
            0x7f040211, 0x7f040212, 0x7f040213, 0x7f040214, 0x7f04021a,
            0x7f04021b, 0x7f04021c, 0x7f04021d, 0x7f04021e, 0x7f04021f,
            0x7f040221, 0x7f040222, 0x7f04022a, 0x7f040313, 0x7f040314,
            0x7f040315, 0x7f040316, 0x7f04031c, 0x7f04031d, 0x7f04031e,
            0x7f04031f, 0x7f040320, 0x7f04052e, 0x7f04052f, 0x7f040530,
            0x7f040531, 0x7f040532, 0x7f04053b, 0x7f04053c, 0x7f04053d,
            0x7f040544, 0x7f040545, 0x7f040546, 0x7f04057c, 0x7f040587,
            0x7f0405b9, 0x7f0405ba, 0x7f0405bb, 0x7f0405bc, 0x7f0405bd,
            0x7f0405be, 0x7f0405bf, 0x7f0405dd, 0x7f0405de, 0x7f0405df
    };

    /**
     * Three entries, so positions 0 to 2; INDEX_3 (1) reads 0x7f040216.
     */
    public static final int[] STYLEABLE_70 = new int[] {
            0x01010034, 0x7f040216, 0x7f040217
    };

    /**
     * Nine entries; 0x7f04006a sits at position 7 here, one of many arrays that hold this id, each
     * at its own position, such as position 4 in STYLEABLE_28.
     */
    public static final int[] STYLEABLE_71 = new int[] {
            0x01010034, 0x01010098, 0x010100d5, 0x010100f6, 0x0101013f,
            0x01010140, 0x0101014f, 0x7f04006a, 0x7f040598
    };

}
