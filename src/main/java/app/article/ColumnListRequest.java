/*
 * Fetches column lists and returns them as a map from three fixed keys to lists of ArticleColumn,
 * each holding only an id and a name. onSuccess2 walks COLUMN_KEYS in order and reads the JSON
 * array of the same name. It parses that array and stores the result under that key. Every server
 * failure is reported as 2001 with remindMsg.
 */
package app.article;

import android.content.Context;

import app.http.request.ApiRequest;
import app.model.ArticleColumn;
import app.util.Logger;
import app.util.JsonUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 栏目列表请求
 */
public class ColumnListRequest extends ApiRequest<Map<String, ArrayList<ArticleColumn>>> {

    /**
     * Each key is used both to read the reply and as the map key, so callers must look up results
     * with these exact strings. Adding a key here adds one map entry.
     */
    private static final String[] COLUMN_KEYS = new String[]{"stationaryColumn", "myColumn", "moreColumn"};

    public ColumnListRequest(Context context) {
        super(context, "ip_port", "api-web/", "v33/%s/article/getColumnList", true);
    }

    @Override
    protected void onFailure(String result, String msgCode, String requestTag, String remindMsg) {
        dispatchFailure(requestTag, remindMsg, 2001);
    }

    @Override
    protected void onSuccess2(String msgCode, String response, String requestTag, String remindMsg) {
        try {
            Map<String, ArrayList<ArticleColumn>> map = new HashMap<>();
            org.json.JSONObject jsonObject = new org.json.JSONObject(response);
            for (String key : COLUMN_KEYS) {
                org.json.JSONArray jsonArray = JsonUtils.getArray(jsonObject, key);
                org.json.JSONObject itemObject;
                ArrayList<ArticleColumn> list = new ArrayList<>();
                if (jsonArray != null) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        itemObject = JsonUtils.getObject(jsonArray, i);
                        if (itemObject != null) {
                            ArticleColumn articleColumn = new ArticleColumn();
                            articleColumn.setColumnId(JsonUtils.getString(itemObject, "columnId"));
                            articleColumn.setColumnName(JsonUtils.getString(itemObject, "columnName"));
                            list.add(articleColumn);
                        }
                    }
                }
                // Every key gets an entry even when its array is missing, so map.get on these keys
                // never returns null. For example, a reply holding only myColumn gives an empty
                // stationaryColumn list, the parsed myColumn list and an empty moreColumn list.
                map.put(key, list);
            }
            dispatchSuccess(requestTag, remindMsg, map);
        } catch (org.json.JSONException e) {
            // Only org.json.JSONException is caught. It is logged and reported as 2001 with an empty message.
            Logger.error(e);
            dispatchFailure(requestTag, "", 2001);
        }
    }
}
