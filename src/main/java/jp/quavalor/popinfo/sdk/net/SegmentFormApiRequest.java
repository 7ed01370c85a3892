/*
 * Fetches the segment form for the stored popinfo ID as raw text, resolving the URL template
 * through UrlHelper before the ID is filled in.
 */
package jp.quavalor.popinfo.sdk.net;

import android.content.Context;

import java.io.IOException;

import jp.quavalor.popinfo.sdk.common.PopinfoStorage;

public class SegmentFormApiRequest extends ApiRequest<String> {
    public SegmentFormApiRequest(Context context){
        super(context);
    }

    @Override
    protected String loadData(Context context)throws IOException {
        String endpoint = "https://users.service.example/api/3.0/users/segment_form/android/%s/";
        return getText(String.format(UrlHelper.resolve(context, endpoint), PopinfoStorage.getPopinfoId(context)));
    }
}
