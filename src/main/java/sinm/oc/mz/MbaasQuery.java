/*
 * Collects filter conditions, sort keys and paging values through chained calls and turns them
 * into one query string. The where methods store MbaasConditions in an insertion-ordered map keyed
 * by field and operator. The sort methods store OrderEntry values keyed by field name, and
 * setLimit and setOffset hold the paging window. buildQueryString reads all three, writing
 * conditions first, then sort entries, then offset and limit, joined with '&'. Fields from the
 * data area get the 'data.' prefix, while the created and last-modified times use fixed meta keys.
 */
package sinm.oc.mz;

import java.util.AbstractMap.SimpleEntry;
import java.util.LinkedHashMap;
import java.util.Map;

import sinm.oc.mz.exception.MbaasParamException;

public final class MbaasQuery {

    /**
     * Prepended by sortBy, so a caller's item name such as 'price' is sent as 'data.price'; the
     * two meta keys below are sent without it.
     */
    static final String DATA_FIELD_PREFIX = "data.";
    private static final String QRY_CREATE_AT_KEY = "meta.createdAt";
    private static final String QRY_LAST_MOD_AT_KEY = "meta.lastModAt";
    private static final String QRY_OPTION_FMT = "offset=%d&limit=%d";
    private static final String QRY_PARAM_SEPERATOR = "&";
    /**
     * Upper bound for setLimit and also the default limit, so a query that never calls setLimit
     * asks for 100 results.
     */
    private static final int MAX_LIMIT = 100;

    /**
     * Keyed by full field name. Sorting the same field twice replaces its direction but keeps its
     * first position, because a LinkedHashMap keeps insertion order when a key is put again, and
     * that position decides its sortBy(n) index.
     */
    private Map<String, OrderEntry> orderEntries = new LinkedHashMap<String, OrderEntry>();
    /**
     * Keyed by field plus operator. Two conditions with different operators on one field both
     * stay, while a repeat with the same field and operator replaces the earlier condition in its
     * original place.
     */
    private Map<SimpleEntry<String, EFilterOperator>, MbaasConditions> conditionEntries = new LinkedHashMap<SimpleEntry<String, EFilterOperator>, MbaasConditions>();
    private int limit = MAX_LIMIT;
    /**
     * Starts at 0 when setOffset is never called.
     */
    private int offset;

    /**
     * Shared by all three sort methods: a blank key or a null order throws a BLANK
     * MbaasParamException before anything is stored.
     */
    private MbaasQuery addSortEntry(String sortBy, ESortOrder sortOrder) throws MbaasParamException {

        if (StringUtil.isNullOrBlank(sortBy))
            throw new MbaasParamException(MbaasParamException.Code.BLANK, String.format("%s is required.", "sortBy"),
                    "sortBy");
        if (sortOrder == null)
            throw new MbaasParamException(MbaasParamException.Code.BLANK, String.format("%s is required.", "sortOrder"),
                    "sortOrder");

        orderEntries.put(sortBy, new OrderEntry(sortBy, sortOrder));

        return this;
    }

    /**
     * Moves the operator and value of a common condition onto a fixed meta field; used by
     * whereCreatedAt and whereLastModAt.
     */
    private MbaasConditions toConditions(String field, MbaasCommonConditions col) {
        return new MbaasConditions(field, col.getFilterOp(), col.getFilterValue());
    }

    /**
     * Writes each condition, then each sort entry, each followed by '&', and ends with the paging
     * part so no separator trails. With no conditions, no sorts and the defaults it returns
     * 'offset=0&limit=100'. With one condition and sortByCreatedAt it returns the condition string
     * for index 0, then 'sortBy(0)=meta.createdAt&sortOrder(0)=' with the order value, then
     * '&offset=0&limit=100'.
     */
    String buildQueryString() {

        StringBuffer qParam = new StringBuffer();
        int index = 0;

        // Conditions
        for (Map.Entry<SimpleEntry<String, EFilterOperator>, MbaasConditions> entry : conditionEntries.entrySet()) {
            qParam.append(entry.getValue().toConditionString(index));
            qParam.append(QRY_PARAM_SEPERATOR);
            index++;
        }

        // Sort entries are numbered from 0 again, independently of the condition count.
        index = 0;
        // Order
        for (Map.Entry<String, OrderEntry> entry : orderEntries.entrySet()) {
            qParam.append(entry.getValue().toOrderString(index));
            qParam.append(QRY_PARAM_SEPERATOR);
            index++;
        }

        qParam.append(String.format(QRY_OPTION_FMT, offset, limit));

        return qParam.toString();

    }

    int getLimit() {
        return limit;
    }

    int getOffset() {
        return offset;
    }

    public MbaasQuery setLimit(int limit) throws MbaasParamException {
        // The range 1 to 100 is inclusive. A value of 0 or 101 throws OUT_OF_RANGE and leaves the
        // current limit unchanged.
        if (1 > limit || limit > MAX_LIMIT)
            throw new MbaasParamException(MbaasParamException.Code.OUT_OF_RANGE, "limit value should be in range",
                    "limit");

        this.limit = limit;
        return this;
    }

    /**
     * No range check is made here, unlike setLimit.
     */
    MbaasQuery setOffset(int offset) {
        this.offset = offset;
        return this;
    }

    /**
     * 検索結果のソートを行う項目を設定します。
     * 
     * @param sortBy
     *            ソートする項目名。
     * @param sortOrder
     *            {@link ESortOrder}
     * @return メソッドチェーン実行のためのインスタンス
     * @throws MbaasParamException
     *             項目名が設定されていない場合
     */
    public MbaasQuery sortBy(String sortBy, ESortOrder sortOrder) throws MbaasParamException {

        // Checked before the prefix is added, because 'data.' plus anything is never blank, so
        // addSortEntry's own check could not catch it.
        if (StringUtil.isNullOrBlank(sortBy)) {
            throw new MbaasParamException(MbaasParamException.Code.BLANK, String.format("%s is required.", "sortBy"),
                    "sortBy");
        }

        return addSortEntry(DATA_FIELD_PREFIX + sortBy, sortOrder);
    }

    /**
     * ユーザ情報の作成日時でソートします。
     * 
     * @param sortOrder
     *            {@link ESortOrder}
     * @return インスタンス
     * @throws MbaasParamException
     *             ソート順が設定されていない場合
     */
    public MbaasQuery sortByCreatedAt(ESortOrder sortOrder) throws MbaasParamException {
        addSortEntry(QRY_CREATE_AT_KEY, sortOrder);
        return this;
    }

    /**
     * ユーザ情報のデータ最終更新日時でソートします。
     * 
     * @param sortOrder
     *            {@link ESortOrder}
     * @return インスタンス
     * @throws MbaasParamException
     *             ソート順が設定されていない場合
     */
    public MbaasQuery sortByLastModAt(ESortOrder sortOrder) throws MbaasParamException {
        addSortEntry(QRY_LAST_MOD_AT_KEY, sortOrder);
        return this;
    }

    /**
     * 条件指定を追加します。
     * 
     * @param condition
     *            該当する {@link MbaasConditions}
     * @return メソッドチェーン実行のためのインスタンス
     * @throws MbaasParamException
     *             パラメータが設定されていない場合
     */
    public MbaasQuery where(MbaasConditions condition) throws MbaasParamException {

        if (condition == null) {
            throw new MbaasParamException(MbaasParamException.Code.BLANK, String.format("%s is required.", "conditions"),
                    "conditions");
        }
        // The key comes from the condition itself, so its field name is used exactly as the
        // condition holds it, with no prefix added here.
        conditionEntries.put(new SimpleEntry<String, EFilterOperator>(condition.getFilterBy(), condition.getFilterOp()),
                condition);

        return this;
    }

    /**
     * ユーザ情報の作成日時で条件指定を行います。
     * 
     * @param conditions
     *            {@link MbaasCommonConditions}
     * @return インスタンス
     * @throws MbaasParamException
     *             パラメータが設定されていない場合
     */
    public MbaasQuery whereCreatedAt(MbaasCommonConditions conditions) throws MbaasParamException {

        if (conditions == null) {
            throw new MbaasParamException(MbaasParamException.Code.BLANK, String.format("%s is required.", "conditions"),
                    "conditions");
        }

        // Stored under the fixed meta key, replacing any earlier created-at condition that used
        // the same operator.
        conditionEntries.put(new SimpleEntry<String, EFilterOperator>(QRY_CREATE_AT_KEY, conditions.getFilterOp()),
                toConditions(QRY_CREATE_AT_KEY, conditions));

        return this;
    }

    /**
     * ユーザ情報のデータ最終更新日時で条件指定を行います。
     * 
     * @param conditions
     *            {@link MbaasCommonConditions}
     * @return インスタンス
     * @throws MbaasParamException
     *             パラメータが設定されていない場合
     */
    public MbaasQuery whereLastModAt(MbaasCommonConditions conditions) throws MbaasParamException {

        if (conditions == null) {
            throw new MbaasParamException(MbaasParamException.Code.BLANK, String.format("%s is required.", "conditions"),
                    "conditions");
        }

        conditionEntries.put(new SimpleEntry<String, EFilterOperator>(QRY_LAST_MOD_AT_KEY, conditions.getFilterOp()),
                toConditions(QRY_LAST_MOD_AT_KEY, conditions));

        return this;
    }

    /**
     * Holds one sort key and its direction; buildQueryString renders it with the position it holds
     * in orderEntries.
     */
    private static final class OrderEntry {
        private static final String ORDER_STR_FMT = "sortBy(%d)=%s&sortOrder(%d)=%s";
        private final ESortOrder order;
        private final String item;

        private OrderEntry(String item, ESortOrder order) {
            this.order = order;
            this.item = item;
        }

        String toOrderString(int index) {
            // With index 1 and the last-modified key this gives
            // 'sortBy(1)=meta.lastModAt&sortOrder(1)=' followed by the ESortOrder's getSortOrder
            // value.
            return String.format(ORDER_STR_FMT, index, item, index, order.getSortOrder());
        }
    }

}
