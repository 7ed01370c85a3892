package sinm.oc.mz;

import java.util.Date;

import sinm.oc.mz.exception.MbaasParamException;

/**
 * <p>
 * This class represent the conditions used in data queries.
 * </p>
 * <p>
 * Common conditions can only express equality or range with date values
 * only.
 * </p>
 *
 */
public class MbaasCommonConditions {

    private static final String SEARCH_DATE_FMT = "yyyy/MM/dd HH:mm:ss";
    private EFilterOperator filterOp;
    private String filterValue;

    private MbaasCommonConditions(EFilterOperator filterOp, String filterValue) {
        this.filterOp = filterOp;
        this.filterValue = filterValue;
    }

    /**
     * Generate condition which value must be equal to the date given.
     * 
     */
    public static MbaasCommonConditions eq(Date date)
            throws MbaasParamException {
        return toCommonConditions(EFilterOperator.EQ, date);
    }

    /**
     * Generate condition which value must be greater than the date given.
     * 
     */
    public static MbaasCommonConditions gt(Date date)
            throws MbaasParamException {
        return toCommonConditions(EFilterOperator.GT, date);
    }

    /**
     * Generate condition which value must be greater than or equal to the date
     * given.
     * 
     */
    public static MbaasCommonConditions gte(Date date)
            throws MbaasParamException {
        return toCommonConditions(EFilterOperator.GE, date);
    }

    /**
     * Generate condition which value must be lesser than the date given.
     * 
     */
    public static MbaasCommonConditions lt(Date date)
            throws MbaasParamException {
        return toCommonConditions(EFilterOperator.LT, date);
    }

    /**
     * Generate condition which value must be lesser than or equal to the date
     * given.
     * 
     */
    public static MbaasCommonConditions lte(Date date)
            throws MbaasParamException {
        return toCommonConditions(EFilterOperator.LE, date);
    }

    private static MbaasCommonConditions toCommonConditions(EFilterOperator filterOp, Date date)
            throws MbaasParamException {
        if (date == null) {
            throw new MbaasParamException(MbaasParamException.Code.BLANK, String.format(
                    Constants.Message.REQUIRED, "date"), "date");
        }
        try {
            return new MbaasCommonConditions(filterOp, DateUtil.dateToStr(date, SEARCH_DATE_FMT));
        } catch (IllegalArgumentException e) {
            throw new MbaasParamException(MbaasParamException.Code.CHARACTER_TYPE_NOT_SUPPORTED,
                    String.format(Constants.Message.INVALID_FORMAT, "date"), "date");
        }
    }

    EFilterOperator getFilterOp() {
        return filterOp;
    }

    String getFilterValue() {
        return filterValue;
    }
}
