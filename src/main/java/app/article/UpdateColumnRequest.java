package app.article;

import android.content.Context;

import app.http.request.ApiRequest;
import app.model.ArticleColumn;

import java.util.ArrayList;

public class UpdateColumnRequest extends ApiRequest<Void> {

    public UpdateColumnRequest(Context context) {
        super(context, "ip_port", "api-web/", "v33/%s/article/column/updateColumn", true);
    }

    /**
     * Column ids are sent in list order as the "columnStr" array, so the caller's ordering is what
     * the server receives. An empty list sends an empty array.
     */
    public void putColumnIds(ArrayList<ArticleColumn> arrayList) {
        f.b.a_2 jsonArray = new f.b.a_2();
        for (ArticleColumn articleColumn : arrayList) {
            jsonArray.v(articleColumn.getColumnId());
        }
        putArray("columnStr", jsonArray);
    }

    @Override
    protected void onFailure(String result, String msgCode, String requestTag, String remindMsg) {
        dispatchFailure(requestTag, remindMsg, 2001);
    }

    @Override
    protected void onSuccess2(String msgCode, String response, String requestTag, String remindMsg) {
        // No response body is read, and success carries null.
        dispatchSuccess(requestTag, remindMsg, null);
    }
}
