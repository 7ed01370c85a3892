package sinm.oc.mz;

import android.annotation.SuppressLint;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import sinm.oc.mz.exception.MbaasParamException;

/**
 * This class represent the conditions used in data queries.
 *
 */
public final class MbaasConditions {

    private static final String COND_STR_FMT = "filterBy(%d)=%s&filterOp(%d)=%s&filterValue(%d)=%s";
    private static final String STRING_COND_FMT = "'%s'";

    private String filterBy;
    private EFilterOperator filterOp;
    private String filterValue;

    MbaasConditions(String filterBy, EFilterOperator filterOp, String filterValue) {
        this.filterBy = filterBy;
        this.filterOp = filterOp;
        this.filterValue = filterValue;
    }

    /**
     * Generate condition which key must be equal to the value given.
     * 
     * @return MbaasConditions
     */
    public static MbaasConditions eq(String key, String value) throws MbaasParamException {
        if (StringUtil.isNullOrBlank(key)) {
            throw new MbaasParamException(MbaasParamException.Code.BLANK, String.format(
                    Constants.Message.REQUIRED, "filterBy"), "filterBy");
        }
        if (value == null) {
            throw new MbaasParamException(MbaasParamException.Code.BLANK, String.format(
                    Constants.Message.REQUIRED, "filterValue"), "filterValue");
        }
        String filterValue = String.format(STRING_COND_FMT, value);
        return new MbaasConditions(getDataKey(key), EFilterOperator.EQ, filterValue);
    }

    private static String getDataKey(String key) {
        return "data." + key;
    }

    private String urlEncode(String val) {
        String encodeVal = null;
        try {
            encodeVal = URLEncoder.encode(val, "UTF-8");
            encodeVal = encodeVal.replace("*", "%2a");
            encodeVal = encodeVal.replace("-", "%2d");
            encodeVal = encodeVal.replace("+", "%20");

        } catch (UnsupportedEncodingException e) {
            // Do nothing.
        }
        return encodeVal;
    }

    String getFilterBy() {
        return this.filterBy;
    }

    EFilterOperator getFilterOp() {
        return this.filterOp;
    }

    String getFilterValue() {
        return this.filterValue;
    }

    /**
     * Formatted string represent of conditions which performs matching operator
     * for each data subtype.
     */
    @SuppressLint("DefaultLocale")
    String toConditionString(int index) {
        return String.format(COND_STR_FMT, index, urlEncode(filterBy), index,
                urlEncode(filterOp.getFilterOperator()), index, urlEncode(filterValue));
    }

    /**
     * Generate condition which key must be equal to the value given.
     * 
     * @return MbaasConditions
     */
    public static MbaasConditions eq(String key, boolean value) throws MbaasParamException {
        if (StringUtil.isNullOrBlank(key)) {
            throw new MbaasParamException(MbaasParamException.Code.BLANK, String.format(
                    Constants.Message.REQUIRED, "filterBy"), "filterBy");
        }
        return new MbaasConditions(getDataKey(key), EFilterOperator.EQ, Boolean.toString(value));
    }

    /**
     * Generate condition which key must be equal to the value given.
     * 
     * @return MbaasConditions
     */
    public static MbaasConditions eq(String key, int value) throws MbaasParamException {
        if (StringUtil.isNullOrBlank(key)) {
            throw new MbaasParamException(MbaasParamException.Code.BLANK, String.format(
                    Constants.Message.REQUIRED, "filterBy"), "filterBy");
        }
        return new MbaasConditions(getDataKey(key), EFilterOperator.EQ, Integer.toString(value));
    }

    /**
     * Generate condition which key must be equal to the value given.
     * 
     * @return MbaasConditions
     */
    public static MbaasConditions eq(String key, long value) throws MbaasParamException {
        if (StringUtil.isNullOrBlank(key)) {
            throw new MbaasParamException(MbaasParamException.Code.BLANK, String.format(
                    Constants.Message.REQUIRED, "filterBy"), "filterBy");
        }
        return new MbaasConditions(getDataKey(key), EFilterOperator.EQ, Long.toString(value));
    }

    /**
     * Generate condition which key must be equal to the value given.
     * 
     * @return MbaasConditions
     */
    public static MbaasConditions eq(String key, double value) throws MbaasParamException {
        if (StringUtil.isNullOrBlank(key)) {
            throw new MbaasParamException(MbaasParamException.Code.BLANK, String.format(
                    Constants.Message.REQUIRED, "filterBy"), "filterBy");
        }
        return new MbaasConditions(getDataKey(key), EFilterOperator.EQ, Double.toString(value));
    }

    /**
     * Generate condition which key must be equal to the value given.
     * 
     * @return MbaasConditions
     */
    public static MbaasConditions eq(String key, float value) throws MbaasParamException {
        if (StringUtil.isNullOrBlank(key)) {
            throw new MbaasParamException(MbaasParamException.Code.BLANK, String.format(
                    Constants.Message.REQUIRED, "filterBy"), "filterBy");
        }
        return new MbaasConditions(getDataKey(key), EFilterOperator.EQ, Float.toString(value));
    }

}
