package sinm.oc.mz;

/**
 * <p>
 * Sort orders for sort specification in data query.
 * </p>
 *
 */
public enum ESortOrder {

    /**
     * Ascending order
     */
    ASC("asc"),
    /**
     * Descending order
     */
    DESC("desc");

    private final String order;

    private ESortOrder(String order) {
        this.order = order;
    }

    /**
     * Get sort order in string format.
     * 
     * @return sort order string
     */
    String getSortOrder() {
        return order;
    }
}
