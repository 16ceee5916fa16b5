/*
 * Holds public static int arrays of attribute ids: thirty-five numbered sets written as literal
 * values, and three named sets that each take a single id from the app's R.attr. Every array is a
 * shared static, so all readers in the process see the same array objects.
 */
package com.landavex.heehaw;

import com.landavex.hmp.release.R;

public final class StyleableAttrs {

    /**
     * The final modifier fixes only each array reference, not its contents, so any caller can
     * overwrite an element and every other reader then sees the changed value. An element's
     * position is its index, so inserting, removing or reordering values shifts every later index
     * for code that reads these sets by position.
     */
    public static final int[] attrSet01 = {2130772001, 2130772033, 2130772035, 2130772036, 2130772037, 2130772038, 2130772039, 2130772040, 2130772041, 2130772042, 2130772043, 2130772044, 2130772045, 2130772046, 2130772047, 2130772048, 2130772049, 2130772050, 2130772051};
    public static final int[] attrSet02 = {16842931};
    public static final int[] attrSet03 = {2130772052, 2130772053, 2130772054};
    public static final int[] attrSet04 = {16843071};
    /**
     * This set is empty, with length 0, so no index into it is valid.
     */
    public static final int[] attrSet05 = new int[0];
    /**
     * These five values all also appear in attrSet01, in the same relative order.
     */
    public static final int[] attrSet06 = {2130772001, 2130772038, 2130772039, 2130772043, 2130772045};
    public static final int[] attrSet07 = {2130772055, 2130772056};
    /**
     * This set is also empty, like attrSet05, but each new int[0] creates a separate array object,
     * so the two are not the same reference.
     */
    public static final int[] attrSet08 = new int[0];
    public static final int[] attrSet09 = {2130772057, 2130772058};
    public static final int[] attrSet10 = {16842948, 16842964, 2130771997, 2130772025, 2130772059, 2130772060, 2130772061, 2130772062, 2130772063};
    public static final int[] attrSet11 = {2130772064};
    public static final int[] attrSet12 = {2130772065};
    public static final int[] attrSet13 = {2130772066};
    public static final int[] attrSet14 = {2130772067, 2130772068, 2130772069, 2130772070, 2130772071, 2130772072, 2130772073, 2130772074, 2130772075, 2130772076, 2130772077, 2130772078, 2130772079, 2130772080, 2130772081, 2130772082, 2130772083, 2130772084};
    public static final int[] attrSet15 = {2130772085};
    public static final int[] attrSet16 = {2130772086, 2130772087, 2130772088, 2130772089, 2130772090, 2130772091, 2130772092};
    public static final int[] attrSet17 = {16842996, 16842997, 16842998, 16842999, 16843000, 16843001, 16843002, 2130772093, 2130772094, 2130772095, 2130772096, 2130772097};
    public static final int[] attrSet18 = {2130772098};
    public static final int[] attrSet19 = {16842964, 2130771997, 2130772022, 2130772025, 2130772034, 2130772099, 2130772100};
    public static final int[] attrSet20 = {2130772042, 2130772101, 2130772102};
    public static final int[] attrSet21 = {2130772103, 2130772104, 2130772105};
    public static final int[] attrSet22 = {2130772106, 2130772107, 2130772108, 2130772109, 2130772110, 2130772111, 2130772112, 2130772113, 2130772114, 2130772115, 2130772116, 2130772117, 2130772118, 2130772119, 2130772120, 2130772121};
    public static final int[] attrSet23 = {16842766, 16842960, 16843156, 16843230, 16843231, 16843232};
    public static final int[] attrSet24 = {16842754, 16842766, 16842960, 16843014, 16843156, 16843230, 16843231, 16843233, 16843234, 16843235, 16843236, 16843237, 16843375, 2130772122, 2130772123, 2130772124, 2130772125, 2130772126, 2130772127, 2130772128, 2130772129};
    public static final int[] attrSet25 = {16842926, 16843052, 16843053, 16843054, 16843055, 16843056, 16843057, 16843829};
    public static final int[] attrSet26 = {16843039, 16843296, 16843364, 2130772130, 2130772131};
    public static final int[] attrSet27 = {2130772132, 2130772133, 2130772134, 2130772135, 2130772136, 2130772137, 2130772138, 2130772139, 2130772140, 2130772141};
    public static final int[] attrSet28 = {16842927, 16843125, 16843126, 16843362, 16843436, 16843437, 2130772142, 2130772143, 2130772144, 2130772145};
    public static final int[] attrSet29 = {2130772146, 2130772147};
    public static final int[] attrSet30 = {2130772148, 2130772149, 2130772150, 2130772151, 2130772152, 2130772153, 2130772154, 2130772155, 2130772156, 2130772157, 2130772158, 2130772159};
    public static final int[] attrSet31 = {2130772160, 2130772161, 2130772162, 2130772163, 2130772164, 2130772165};
    public static final int[] attrSet32 = {16842901, 16842904, 16842964, 2130772022, 2130772166, 2130772167, 2130772168, 2130772169, 2130772170, 2130772171, 2130772172, 2130772173, 2130772174, 2130772175, 2130772176};
    public static final int[] attrSet33 = {16842964, 2130772022, 2130772177, 2130772178, 2130772179};
    public static final int[] attrSet34 = {16842970, 2130772180, 2130772181};
    public static final int[] attrSet35 = {2130772182, 2130772183, 2130772184, 2130772185, 2130772186, 2130772187};
    /**
     * Unlike the numbered sets, these three take their single id from R.attr when the class is
     * initialized, so they follow the generated resource ids instead of fixed literals.
     */
    public static final int[] customDialerAttrs = {R.attr.extraKeys};
    public static final int[] infoPanAttrs = {R.attr.dividers};
    public static final int[] formFieldAttrs = {R.attr.label};
}
