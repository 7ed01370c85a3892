/*
 * Holds one page of find results with the bucket, the query that produced it and the server's
 * hasNext flag. MbaasObject.findNext uses the stored query and calcNextOffset to request the
 * following page.
 */
package sinm.oc.mz;

import java.util.List;

/**
 * find()結果を保持します。<br>
 *
 */
public final class MbaasObjectSearchResult {

    /**
     * 次の検索結果があるか。<br>
     */
    private boolean hasNext;

    /**
     * MbaasObjectリスト。 <br>
     */
    private List<MbaasObject> resultList;

    /**
     * バケットのName。<br>
     */
    private String bucketName;

    /**
     * MBaaSクエリ。<br>
     */
    private MbaasQuery mbaasQuery;

    /**
     * 検索結果オブジェクトを生成いたします。<br>
     *
     * @param bucketName
     *            バケット名。
     * @param mbaasQuery
     *            MBaaSクエリ
     * @param mbaasObjectList
     *            Object検索結果オブジェクト
     * @param hasNext
     *            次のデータが存在するかの変数
     */
    MbaasObjectSearchResult(final String bucketName, final MbaasQuery mbaasQuery,
            final List<MbaasObject> mbaasObjectList, final boolean hasNext) {
        this.bucketName = bucketName;
        this.mbaasQuery = mbaasQuery;
        this.resultList = mbaasObjectList;

        this.hasNext = hasNext;
    }

    int calcNextOffset() {
        // The next page starts right after this one; offset 0 with limit 1 gives 1, offset 20 with
        // limit 10 gives 30.
        return this.mbaasQuery.getOffset() + this.mbaasQuery.getLimit();
    }

    String getBucketName() {
        return this.bucketName;
    }

    /**
     * 検索結果MbaasObjectリスト を描写します。<br>
     *
     * @return resultList Object検索結果リスト<br>
     */
    public List<MbaasObject> getResultList() {
        return this.resultList;
    }

    MbaasQuery getMbaasQuery() {
        return this.mbaasQuery;
    }

    /**
     * 次の検索結果があるのか<br>
     * を描写します。<br>
     *
     * @return hasNext 次の検索結果があるのか<br>
     */
    public boolean hasNext() {
        return this.hasNext;
    }

}
