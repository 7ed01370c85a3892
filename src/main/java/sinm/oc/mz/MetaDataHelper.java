/*
 * Wraps a metadata JSON object and reads its creation and last-modification fields, turning date
 * strings into Date through DateUtil.strToDate. Each getter returns null when its key is absent or
 * JSON null, and wraps any read or parse failure in MbaasSystemException with SDK_ERROR.
 */
package sinm.oc.mz;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

import sinm.oc.mz.exception.MbaasSystemException;

/**
 * メタデータヘルパークラス.
 */
@SuppressWarnings("javadoc")
class MetaDataHelper {

    /**
     * Protected so subclasses can read further keys; after construction it is never null.
     */
    protected JSONObject metaJSON;

    /**
     * コンストラクタ.
     *
     * @param metaJSON メタJson
     */
    public MetaDataHelper(final JSONObject metaJSON) {
        this.metaJSON = metaJSON;
        // A null argument is replaced with new JSONObject(), so the getters need no null check on metaJSON.
        if (metaJSON == null) {
            this.metaJSON = new JSONObject();
        }
    }

    protected Date getCreatedAt() throws MbaasSystemException {
        // isNull is true both for a missing key and for an explicit JSON null, and either returns
        // null.
        if (this.metaJSON.isNull("createdAt")) {
            return null;
        }
        try {
            final String result = this.metaJSON.getString("createdAt");
            return DateUtil.strToDate(result);
        } catch (final Exception e) {
            throw new MbaasSystemException(MbaasSystemException.Code.SDK_ERROR, e);
        }
    }

    protected String getCreatedBy() throws MbaasSystemException {
        if (this.metaJSON.isNull("createdBy")) {
            return null;
        }
        try {
            // Only JSONException is caught here, because no date parsing happens.
            return this.metaJSON.getString("createdBy");
        } catch (final JSONException e) {
            throw new MbaasSystemException(MbaasSystemException.Code.SDK_ERROR, e);
        }
    }

    protected Date getLastModAt() throws MbaasSystemException {
        if (this.metaJSON.isNull("lastModAt")) {
            return null;
        }
        try {
            final String result = this.metaJSON.getString("lastModAt");
            return DateUtil.strToDate(result);
        } catch (final Exception e) {
            throw new MbaasSystemException(MbaasSystemException.Code.SDK_ERROR, e);
        }
    }

    protected String getLastModBy() throws MbaasSystemException {
        if (this.metaJSON.isNull("lastModBy")) {
            return null;
        }
        try {
            return this.metaJSON.getString("lastModBy");
        } catch (final JSONException e) {
            throw new MbaasSystemException(MbaasSystemException.Code.SDK_ERROR, e);
        }
    }
}
