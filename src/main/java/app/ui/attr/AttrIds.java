/*
 * Groups int arrays of attribute resource ids, one array per custom view. When an array is passed
 * to obtainStyledAttributes, each entry's position is its index in the returned TypedArray.
 * Reordering or inserting entries therefore shifts the index every reader of that array must use.
 */
package app.ui.attr;

import jp.co.sellalix.app.R;

/**
 * スタイル属性IDの配列
 */
public final class AttrIds {
   /**
    * Eight entries: price value, color, size and style at indexes 0 to 3, then the same four for
    * the unit at 4 to 7.
    */
   public static final int[] balancePriceViewAttrs = new int[]{
      R.attr.balancePrice, R.attr.balancePriceColor, R.attr.balancePriceSize, R.attr.balancePriceStyle,
      R.attr.balanceUnit, R.attr.balanceUnitColor, R.attr.balanceUnitSize, R.attr.balanceUnitStyle
   };
   public static final int[] deviceTimeViewAttrs = new int[]{
      R.attr.timePattern
   };
   public static final int[] indicatorViewAttrs = new int[]{
      R.attr.indicatorMarkerSize, R.attr.indicatorTextSize
   };
   /**
    * Five entries, with the value attribute last at index 4.
    */
   public static final int[] inputConfirmTextAttrs = new int[]{
      R.attr.confirmFullTitle, R.attr.confirmShowDivider, R.attr.confirmTitle, R.attr.confirmTitleColor,
      R.attr.confirmValue
   };
   public static final int[] labelAttrs = new int[]{
      R.attr.labelLeftText, R.attr.labelRequired, R.attr.labelRightText
   };
   public static final int[] licenseTextViewAttrs = new int[]{
      R.attr.licenseText, R.attr.licenseName
   };
   public static final int[] menuItemCellAttrs = new int[]{
      R.attr.menuIconScaleType, R.attr.menuHideDivider, R.attr.menuLongerDivider, R.attr.menuDescription,
      R.attr.menuIcon, R.attr.menuTitle
   };
   public static final int[] sejTextViewAttrs = new int[]{
      R.attr.underlined, R.attr.underlinedBlue, R.attr.autoFitText
   };
   public static final int[] showRegistPageButtonAttrs = new int[]{
      R.attr.registButtonIcon, R.attr.registButtonText
   };
   public static final int[] stepDescriptionViewAttrs = new int[]{
      R.attr.stepDescriptionIcon, R.attr.stepDescriptionText, R.attr.stepHeaderIcon, 2130969077
   };
   public static final int[] textWithUnitViewAttrs = new int[]{
      R.attr.unitNumberText, R.attr.unitSizeMode, R.attr.unitMode
   };
}
