package sinm.oc.mz;

/**
 * <p>
 * Filter operators for filter conditions in data query.
 * </p>
 *
 */
public enum EFilterOperator {

    /**
     * Equal to
     */
    EQ("eq"),
    /**
     * Greater than
     */
    GT("gt"),
    /**
     * Greater than or equal to
     */
    GE("ge"),
    /**
     * Less than
     */
    LT("lt"),
    /**
     * Less than or equal to
     */
    LE("le");

    private final String operator;

    private EFilterOperator(String operator) {
        this.operator = operator;
    }

    /**
     * Get filter operator in string format.
     * 
     * @return filter operator string
     */
    String getFilterOperator() {
        return operator;
    }
}
