/*
 * Holds 189 int constants and 34 int arrays as public static final fields. Every value is written
 * out as a literal in a single static initializer that runs when the class is first initialized.
 * The class is abstract, so it is not instantiated, and nothing in it computes, checks or reads
 * these values; callers read the fields directly. The fields are blank finals set in the
 * initializer, so none is a compile-time constant. Other classes therefore read the values at run
 * time instead of copying them in, and no field can serve as a switch case label.
 */
package resources;

/**
 * Attribute indices into the styleable arrays, and the styleable attribute id arrays.
 */
public abstract class Attrs {
    /**
     * The unsuffixed fields hold small values in short runs: attrA to attrD take 2 to 5, and attrG
     * to attrN restart at 0 and climb to 7. Values repeat across fields, for example attrG and
     * attrU are both 0, so a value alone does not identify the field it came from.
     */
    public static final int attrA;
    /**
     * The fields ending in 0 do not form one run: attrB0 is 86, attrC0 to attrM0 climb from 116 to
     * 126, and later ones start again low, such as attrO0 = 0 and attrQ0 = 0.
     */
    public static final int attrA0;
    /**
     * The fields ending in 1 climb by one per letter from attrA1 = 4 to attrS1 = 22; after that
     * the values drop back, for example attrU1 = 1, attrV1 = 5 and attrZ1 = 0.
     */
    public static final int attrA1;
    public static final int attrB;
    public static final int attrB0;
    public static final int attrB1;
    /**
     * The fields ending in 2 run from attrB2 = 0 to attrZ2 = 25, one higher per letter, except
     * that the value 1 is not used (attrC2 is 2); attrLoA3 to attrLoD3 then take 26 to 29.
     */
    public static final int attrB2;
    public static final int attrC;
    public static final int attrC0;
    public static final int attrC1;
    public static final int attrC2;
    public static final int attrD;
    public static final int attrD0;
    public static final int attrD1;
    public static final int attrD2;
    /**
     * Not every letter has all four forms: there is an attrE0 but no plain attrE, and an attrP1
     * but no attrP or attrP0.
     */
    public static final int attrE0;
    public static final int attrE1;
    public static final int attrE2;
    public static final int attrF0;
    public static final int attrF1;
    public static final int attrF2;
    public static final int attrG;
    public static final int attrG0;
    public static final int attrG1;
    public static final int attrG2;
    public static final int attrH;
    public static final int attrH0;
    public static final int attrH1;
    public static final int attrH2;
    public static final int attrI;
    public static final int attrI0;
    public static final int attrI1;
    public static final int attrI2;
    public static final int attrJ;
    public static final int attrJ0;
    public static final int attrJ1;
    public static final int attrJ2;
    public static final int attrK;
    public static final int attrK0;
    public static final int attrK1;
    public static final int attrK2;
    public static final int attrL;
    public static final int attrL0;
    public static final int attrL1;
    public static final int attrL2;
    public static final int attrM;
    public static final int attrM0;
    public static final int attrM1;
    public static final int attrM2;
    public static final int attrN;
    public static final int attrN1;
    public static final int attrN2;
    public static final int attrO0;
    public static final int attrO1;
    public static final int attrO2;
    public static final int attrP1;
    public static final int attrP2;
    public static final int attrQ;
    public static final int attrQ0;
    public static final int attrQ1;
    public static final int attrQ2;
    public static final int attrR;
    public static final int attrR0;
    public static final int attrR1;
    public static final int attrR2;
    public static final int attrS;
    public static final int attrS0;
    public static final int attrS1;
    public static final int attrS2;
    public static final int attrT0;
    public static final int attrT2;
    public static final int attrU;
    public static final int attrU1;
    public static final int attrU2;
    public static final int attrV;
    public static final int attrV0;
    public static final int attrV1;
    public static final int attrV2;
    public static final int attrW;
    public static final int attrW0;
    public static final int attrW1;
    public static final int attrW2;
    public static final int attrX;
    public static final int attrX0;
    public static final int attrX1;
    public static final int attrX2;
    public static final int attrY0;
    public static final int attrY2;
    public static final int attrZ;
    public static final int attrZ1;
    public static final int attrZ2;
    /**
     * The Lo fields follow the same scheme with suffixes 0 to 3: attrLoA0 to attrLoF0 run 1 to 6,
     * and attrLoH0 to attrLoT0 run 1 to 13, so attrLoA0 and attrLoH0 share the value 1.
     */
    public static final int attrLoA0;
    public static final int attrLoA2;
    public static final int attrLoA3;
    public static final int attrLoB;
    public static final int attrLoB0;
    public static final int attrLoB1;
    public static final int attrLoB3;
    public static final int attrLoC;
    public static final int attrLoC0;
    public static final int attrLoC1;
    public static final int attrLoC3;
    public static final int attrLoD;
    public static final int attrLoD0;
    public static final int attrLoD1;
    public static final int attrLoD2;
    public static final int attrLoD3;
    public static final int attrLoE;
    public static final int attrLoE0;
    public static final int attrLoE1;
    public static final int attrLoE2;
    public static final int attrLoF;
    public static final int attrLoF0;
    public static final int attrLoF1;
    public static final int attrLoF3;
    /**
     * Unsuffixed Lo values climb with gaps: attrLoF = 7, attrLoG = 9, attrLoH = 10, attrLoI = 12,
     * so no unsuffixed Lo field takes 8 or 11.
     */
    public static final int attrLoG;
    public static final int attrLoG1;
    public static final int attrLoG3;
    public static final int attrLoH;
    public static final int attrLoH0;
    public static final int attrLoH1;
    public static final int attrLoH2;
    public static final int attrLoI;
    public static final int attrLoI0;
    public static final int attrLoI1;
    public static final int attrLoI2;
    /**
     * Apart from attrLoA3 to attrLoD3 at 26 to 29, the fields ending in 3 hold small values in
     * short runs: attrLoI3 to attrLoK3 are 0, 1 and 2, and attrLoM3 to attrLoO3 are 0, 1 and 2
     * again.
     */
    public static final int attrLoI3;
    public static final int attrLoJ;
    public static final int attrLoJ0;
    public static final int attrLoJ1;
    public static final int attrLoJ2;
    public static final int attrLoJ3;
    public static final int attrLoK;
    public static final int attrLoK0;
    public static final int attrLoK2;
    public static final int attrLoK3;
    public static final int attrLoL;
    public static final int attrLoL0;
    public static final int attrLoL2;
    public static final int attrLoM;
    public static final int attrLoM0;
    public static final int attrLoM1;
    public static final int attrLoM3;
    public static final int attrLoN;
    public static final int attrLoN0;
    public static final int attrLoN1;
    public static final int attrLoN3;
    public static final int attrLoO;
    public static final int attrLoO0;
    public static final int attrLoO2;
    public static final int attrLoO3;
    public static final int attrLoP;
    public static final int attrLoP0;
    public static final int attrLoP1;
    public static final int attrLoP2;
    public static final int attrLoQ;
    public static final int attrLoQ0;
    public static final int attrLoQ1;
    public static final int attrLoQ2;
    public static final int attrLoR;
    public static final int attrLoR0;
    public static final int attrLoR1;
    public static final int attrLoR2;
    public static final int attrLoS;
    public static final int attrLoS0;
    public static final int attrLoS1;
    public static final int attrLoS2;
    public static final int attrLoT0;
    public static final int attrLoT1;
    public static final int attrLoT2;
    /**
     * attrLoT2 = 5 closes one run of fields ending in 2; attrLoU2 starts another at 10 that climbs
     * to attrLoZ2 = 15.
     */
    public static final int attrLoU;
    public static final int attrLoU0;
    public static final int attrLoU1;
    public static final int attrLoU2;
    public static final int attrLoV0;
    public static final int attrLoV2;
    public static final int attrLoW;
    public static final int attrLoW0;
    public static final int attrLoW1;
    public static final int attrLoW2;
    /**
     * attrLoW0 is 18 and attrLoX0 is 19, so the run of fields ending in 0 skips 16 and 17 after
     * attrLoV0 = 15.
     */
    public static final int attrLoX0;
    public static final int attrLoX1;
    public static final int attrLoX2;
    public static final int attrLoY1;
    public static final int attrLoY2;
    public static final int attrLoZ;
    public static final int attrLoZ0;
    public static final int attrLoZ1;
    public static final int attrLoZ2;

    /**
     * Holds 29 entries, so only indices 0 to 28 read from it. Like every non-empty array here, its
     * entries are in strictly ascending order, with no value repeated inside one array.
     */
    public static final int[] styleableA;
    /**
     * A one-element array: only index 0 is valid, and its single value also opens styleableK1.
     */
    public static final int[] styleableT;
    /**
     * final fixes only the reference: the elements can still be assigned, and every reader of the
     * field shares the same array instance.
     */
    public static final int[] styleableV;
    /**
     * Empty, like styleableUpO: any index into it throws ArrayIndexOutOfBoundsException, and a
     * loop over it runs zero times.
     */
    public static final int[] styleableX;
    public static final int[] styleableY;
    public static final int[] styleableUpE;
    public static final int[] styleableUpF;
    public static final int[] styleableUpO;
    public static final int[] styleableUpP;
    public static final int[] styleableUpT;
    public static final int[] styleableUpY;
    public static final int[] styleableG0;
    /**
     * The longest array here, with 127 entries at indices 0 to 126; 126 is also the largest value
     * among the int fields above, held by attrM0.
     */
    public static final int[] styleableY0;
    public static final int[] styleableN0;
    public static final int[] styleableP0;
    public static final int[] styleableU0;
    public static final int[] styleableZ0;
    public static final int[] styleableA1;
    public static final int[] styleableK1;
    public static final int[] styleableL1;
    public static final int[] styleableO1;
    public static final int[] styleableV1;
    public static final int[] styleableT1;
    public static final int[] styleableY1;
    public static final int[] styleableB2;
    public static final int[] styleableC2;
    public static final int[] styleableF2;
    public static final int[] styleableG2;
    public static final int[] styleableM2;
    public static final int[] styleableN2;
    /**
     * Holds 30 entries, so indices 0 to 29 are valid. It shares values with styleableA at
     * different positions: 2130903357 sits at index 3 in styleableA but at index 5 here.
     */
    public static final int[] styleableUpA2;
    public static final int[] styleableE3;
    public static final int[] styleableH3;
    public static final int[] styleableL3;

    static {
            // Each blank final field must be assigned exactly once in this block: leaving one out
            // or assigning it twice is a compile error, so a new field needs its own line here.
            attrA = 2;
            attrA0 = 1;
            attrA1 = 4;
            attrB = 3;
            attrB0 = 86;
            attrB1 = 5;
            attrB2 = 0;
            attrC = 4;
            attrC0 = 116;
            attrC1 = 6;
            attrC2 = 2;
            attrD = 5;
            attrD0 = 117;
            attrD1 = 7;
            attrD2 = 3;
            attrE0 = 118;
            attrE1 = 8;
            attrE2 = 4;
            attrF0 = 119;
            attrF1 = 9;
            attrF2 = 5;
            attrG = 0;
            attrG0 = 120;
            attrG1 = 10;
            attrG2 = 6;
            attrH = 1;
            attrH0 = 121;
            attrH1 = 11;
            attrH2 = 7;
            attrI = 2;
            attrI0 = 122;
            attrI1 = 12;
            attrI2 = 8;
            attrJ = 3;
            attrJ0 = 123;
            attrJ1 = 13;
            attrJ2 = 9;
            attrK = 4;
            attrK0 = 124;
            attrK1 = 14;
            attrK2 = 10;
            attrL = 5;
            attrL0 = 125;
            attrL1 = 15;
            attrL2 = 11;
            attrM = 6;
            attrM0 = 126;
            attrM1 = 16;
            attrM2 = 12;
            attrN = 7;
            attrN1 = 17;
            attrN2 = 13;
            attrO0 = 0;
            attrO1 = 18;
            attrO2 = 14;
            attrP1 = 19;
            attrP2 = 15;
            attrQ = 1;
            attrQ0 = 0;
            attrQ1 = 20;
            attrQ2 = 16;
            attrR = 2;
            attrR0 = 1;
            attrR1 = 21;
            attrR2 = 17;
            attrS = 3;
            attrS0 = 2;
            attrS1 = 22;
            attrS2 = 18;
            attrT0 = 3;
            attrT2 = 19;
            attrU = 0;
            attrU1 = 1;
            attrU2 = 20;
            attrV = 1;
            attrV0 = 0;
            attrV1 = 5;
            attrV2 = 21;
            attrW = 2;
            attrW0 = 1;
            attrW1 = 7;
            attrW2 = 22;
            attrX = 3;
            attrX0 = 2;
            attrX1 = 8;
            attrX2 = 23;
            attrY0 = 3;
            attrY2 = 24;
            attrZ = 0;
            attrZ1 = 0;
            attrZ2 = 25;
            attrLoA0 = 1;
            attrLoA2 = 2;
            attrLoA3 = 26;
            attrLoB = 0;
            attrLoB0 = 2;
            attrLoB1 = 0;
            attrLoB3 = 27;
            attrLoC = 1;
            attrLoC0 = 3;
            attrLoC1 = 1;
            attrLoC3 = 28;
            attrLoD = 2;
            attrLoD0 = 4;
            attrLoD1 = 2;
            attrLoD2 = 0;
            attrLoD3 = 29;
            attrLoE = 3;
            attrLoE0 = 5;
            attrLoE1 = 3;
            attrLoE2 = 1;
            attrLoF = 7;
            attrLoF0 = 6;
            attrLoF1 = 4;
            attrLoF3 = 0;
            attrLoG = 9;
            attrLoG1 = 5;
            attrLoG3 = 4;
            attrLoH = 10;
            attrLoH0 = 1;
            attrLoH1 = 6;
            attrLoH2 = 0;
            attrLoI = 12;
            attrLoI0 = 2;
            attrLoI1 = 7;
            attrLoI2 = 1;
            attrLoI3 = 0;
            attrLoJ = 13;
            attrLoJ0 = 3;
            attrLoJ1 = 8;
            attrLoJ2 = 2;
            attrLoJ3 = 1;
            attrLoK = 14;
            attrLoK0 = 4;
            attrLoK2 = 3;
            attrLoK3 = 2;
            attrLoL = 15;
            attrLoL0 = 5;
            attrLoL2 = 4;
            attrLoM = 17;
            attrLoM0 = 6;
            attrLoM1 = 0;
            attrLoM3 = 0;
            attrLoN = 20;
            attrLoN0 = 7;
            attrLoN1 = 1;
            attrLoN3 = 1;
            attrLoO = 22;
            attrLoO0 = 8;
            attrLoO2 = 0;
            attrLoO3 = 2;
            attrLoP = 25;
            attrLoP0 = 9;
            attrLoP1 = 0;
            attrLoP2 = 1;
            attrLoQ = 26;
            attrLoQ0 = 10;
            attrLoQ1 = 1;
            attrLoQ2 = 2;
            attrLoR = 27;
            attrLoR0 = 11;
            attrLoR1 = 2;
            attrLoR2 = 3;
            attrLoS = 28;
            attrLoS0 = 12;
            attrLoS1 = 3;
            attrLoS2 = 4;
            attrLoT0 = 13;
            attrLoT1 = 4;
            attrLoT2 = 5;
            attrLoU = 0;
            attrLoU0 = 14;
            attrLoU1 = 5;
            attrLoU2 = 10;
            attrLoV0 = 15;
            attrLoV2 = 11;
            attrLoW = 0;
            attrLoW0 = 18;
            attrLoW1 = 0;
            attrLoW2 = 12;
            attrLoX0 = 19;
            attrLoX1 = 1;
            attrLoX2 = 13;
            attrLoY1 = 2;
            attrLoY2 = 14;
            attrLoZ = 0;
            attrLoZ0 = 0;
            attrLoZ1 = 3;
            attrLoZ2 = 15;
            // Inserting or removing an entry in any array shifts every later entry by one
            // position. An index value that pointed past that spot would then read a different
            // entry: inserting at the front of styleableA moves 2130903111 from index 0 to index
            // 1.
            styleableA = new int[]{2130903111, 2130903118, 2130903119, 2130903357, 2130903358, 2130903359, 2130903360, 2130903361, 2130903362, 2130903403, 2130903422, 2130903423, 2130903455, 2130903573, 2130903581, 2130903587, 2130903588, 2130903592, 2130903612, 2130903635, 2130903760, 2130903891, 2130903941, 2130903948, 2130903949, 2130904070, 2130904074, 2130904210, 2130904224};
            styleableT = new int[]{16842931};
            styleableV = new int[]{16843071};
            // new int[0] gives a zero-length array rather than null, so reading styleableX.length
            // returns 0 without throwing.
            styleableX = new int[0];
            styleableY = new int[]{2130903111, 2130903118, 2130903272, 2130903573, 2130904074, 2130904224};
            styleableUpE = new int[]{2130903482, 2130903619};
            // Entries come from two numeric ranges, and the ascending order puts the smaller one
            // first: 16842994 leads, followed by seven values from 2130903186 to 2130904022.
            styleableUpF = new int[]{16842994, 2130903186, 2130903189, 2130903749, 2130903750, 2130903887, 2130904014, 2130904022};
            styleableUpO = new int[0];
            styleableUpP = new int[]{16843033, 2130904040, 2130904207, 2130904208};
            styleableUpT = new int[]{16843074, 2130904201, 2130904202, 2130904203};
            styleableUpY = new int[]{16842804, 16843117, 16843118, 16843119, 16843120, 16843666, 16843667};
            // Holds 22 entries, so indices 0 to 21 are valid; its last four values, 2130903551,
            // 2130903560, 2130904116 and 2130904171, are also the last four of styleableN2.
            styleableG0 = new int[]{16842804, 2130903104, 2130903105, 2130903106, 2130903107, 2130903108, 2130903435, 2130903436, 2130903437, 2130903438, 2130903440, 2130903441, 2130903442, 2130903443, 2130903459, 2130903515, 2130903551, 2130903560, 2130903663, 2130903742, 2130904116, 2130904171};
            styleableY0 = new int[]{16842839, 16842926, 2130903042, 2130903043, 2130903044, 2130903045, 2130903046, 2130903047, 2130903048, 2130903049, 2130903050, 2130903051, 2130903052, 2130903053, 2130903054, 2130903056, 2130903057, 2130903058, 2130903059, 2130903060, 2130903061, 2130903062, 2130903063, 2130903064, 2130903065, 2130903066, 2130903067, 2130903068, 2130903069, 2130903070, 2130903071, 2130903072, 2130903073, 2130903074, 2130903079, 2130903081, 2130903082, 2130903083, 2130903084, 2130903102, 2130903159, 2130903178, 2130903179, 2130903180, 2130903181, 2130903182, 2130903191, 2130903192, 2130903219, 2130903230, 2130903285, 2130903286, 2130903287, 2130903289, 2130903290, 2130903291, 2130903292, 2130903317, 2130903319, 2130903341, 2130903372, 2130903419, 2130903420, 2130903421, 2130903425, 2130903430, 2130903448, 2130903449, 2130903452, 2130903453, 2130903454, 2130903587, 2130903605, 2130903745, 2130903746, 2130903747, 2130903748, 2130903751, 2130903752, 2130903753, 2130903754, 2130903755, 2130903756, 2130903757, 2130903758, 2130903759, 2130903918, 2130903919, 2130903920, 2130903940, 2130903942, 2130903956, 2130903958, 2130903959, 2130903960, 2130903986, 2130903987, 2130903988, 2130903989, 2130904032, 2130904033, 2130904081, 2130904139, 2130904141, 2130904142, 2130904143, 2130904145, 2130904146, 2130904147, 2130904148, 2130904159, 2130904160, 2130904227, 2130904228, 2130904230, 2130904231, 2130904269, 2130904283, 2130904284, 2130904285, 2130904286, 2130904287, 2130904288, 2130904289, 2130904290, 2130904291, 2130904292};
            styleableN0 = new int[]{2130903085};
            styleableP0 = new int[]{16843016, 2130903216, 2130903217, 2130903218};
            styleableU0 = new int[]{16843015, 2130903183, 2130903193, 2130903194};
            styleableZ0 = new int[]{2130903097, 2130903098, 2130903139, 2130903284, 2130903439, 2130903566, 2130904031, 2130904182};
            styleableA1 = new int[]{16842927, 16842948, 16843046, 16843047, 16843048, 2130903423, 2130903428, 2130903825, 2130904009};
            styleableK1 = new int[]{16842931, 16842996, 16842997, 16843137};
            styleableL1 = new int[]{16843436, 16843437};
            styleableO1 = new int[]{16842766, 16842960, 16843156, 16843230, 16843231, 16843232};
            // Holds 23 entries, with thirteen values from the smaller range first and ten from the
            // larger range after them, so an index of 13 or more reads a value of 2130903055 or
            // above.
            styleableV1 = new int[]{16842754, 16842766, 16842960, 16843014, 16843156, 16843230, 16843231, 16843233, 16843234, 16843235, 16843236, 16843237, 16843375, 2130903055, 2130903075, 2130903077, 2130903087, 2130903356, 2130903598, 2130903599, 2130903898, 2130904007, 2130904233};
            styleableT1 = new int[]{16842926, 16843052, 16843053, 16843054, 16843055, 16843056, 16843057, 2130903946, 2130904064};
            styleableY1 = new int[]{16843126, 16843465, 2130903907};
            styleableB2 = new int[]{2130904050};
            styleableC2 = new int[]{2130903909, 2130903916};
            styleableF2 = new int[]{16842804, 16842970, 16843039, 16843087, 16843088, 16843296, 16843364, 2130903090, 2130903091, 2130903103, 2130903110, 2130903120, 2130903265, 2130903346, 2130903413, 2130903568, 2130903572, 2130903580, 2130903600, 2130903665, 2130903953, 2130903954, 2130903983, 2130903984, 2130903985, 2130904069, 2130904078, 2130904264, 2130904275};
            styleableG2 = new int[]{16842930, 16843126, 16843131, 16843362, 2130903941};
            styleableM2 = new int[]{16843044, 16843045, 16843074, 2130904013, 2130904034, 2130904079, 2130904080, 2130904082, 2130904193, 2130904194, 2130904195, 2130904238, 2130904250, 2130904251};
            styleableN2 = new int[]{16842901, 16842902, 16842903, 16842904, 16842906, 16842907, 16843105, 16843106, 16843107, 16843108, 16843692, 16844165, 2130903551, 2130903560, 2130904116, 2130904171};
            styleableUpA2 = new int[]{16842927, 16843072, 2130903184, 2130903273, 2130903274, 2130903357, 2130903358, 2130903359, 2130903360, 2130903361, 2130903362, 2130903760, 2130903762, 2130903817, 2130903826, 2130903888, 2130903889, 2130903941, 2130904070, 2130904072, 2130904073, 2130904210, 2130904214, 2130904215, 2130904216, 2130904217, 2130904218, 2130904219, 2130904221, 2130904222};
            styleableE3 = new int[]{16842752, 16842970, 2130903911, 2130903914, 2130904181};
            // Three entries; its middle value 2130903120 also appears in styleableF2, at index 11
            // there and at index 1 here.
            styleableH3 = new int[]{16842964, 2130903120, 2130903121};
            styleableL3 = new int[]{16842960, 16842994, 16842995};
        }
}
