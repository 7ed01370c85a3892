package app.ui.attr;

/**
 * スタイル属性IDの配列
 */
public final class AttrIds {
   /**
    * Each array lists its IDs in ascending order. Inserting or removing an entry shifts the index
    * of every entry after it, so add new IDs in sorted position.
    */
   public static final int[] balancePriceViewAttrs = new int[]{
      2130969395, 2130969396, 2130969397, 2130969398, 2130969697, 2130969698, 2130969699, 2130969700
   };
   public static final int[] deviceTimeViewAttrs = new int[]{
      2130969643
   };
   public static final int[] indicatorViewAttrs = new int[]{
      2130969491, 2130969622
   };
   public static final int[] inputConfirmTextAttrs = new int[]{
      2130969080, 2130969081, 2130969647, 2130969658, 2130969710
   };
   public static final int[] labelAttrs = new int[]{
      2130969217, 2130969422, 2130969425
   };
   public static final int[] licenseTextViewAttrs = new int[]{
      2130969218, 2130969321
   };
   public static final int[] menuItemCellAttrs = new int[]{
      2130969055, 2130969074, 2130969078, 2130969106, 2130969108, 2130969110
   };
   public static final int[] sejTextViewAttrs = new int[]{
      2130969024, 2130969025, 2130969076
   };
   public static final int[] showRegistPageButtonAttrs = new int[]{
      2130968720, 2130968721
   };
   public static final int[] stepDescriptionViewAttrs = new int[]{
      2130968891, 2130968892, 2130969027, 2130969077
   };
   public static final int[] textWithUnitViewAttrs = new int[]{
      2130969330, 2130969331, 2130969695
   };
}
