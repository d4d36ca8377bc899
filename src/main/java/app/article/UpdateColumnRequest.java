/*
 * Saves the user's column selection. putColumnIds copies each ArticleColumn's id into a JSON array
 * sent as "columnStr". Success dispatches null, and every failure is reported as 2001.
 */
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
     * The array keeps the order of arrayList, and an empty list sends an empty array. A null list
     * throws NullPointerException in the loop.
     */
    public void putColumnIds(ArrayList<ArticleColumn> arrayList) {
        org.json.JSONArray jsonArray = new org.json.JSONArray();
        for (ArticleColumn articleColumn : arrayList) {
            jsonArray.put(articleColumn.getColumnId());
        }
        putArray("columnStr", jsonArray);
    }

    @Override
    protected void onFailure(String result, String msgCode, String requestTag, String remindMsg) {
        dispatchFailure(requestTag, remindMsg, 2001);
    }

    @Override
    protected void onSuccess2(String msgCode, String response, String requestTag, String remindMsg) {
        dispatchSuccess(requestTag, remindMsg, null);
    }
}
