// Stand-in (replacement) for the afinal library's AjaxParams: the form fields of a FinalHttp post.
package net.tsz.afinal.http;

import java.util.LinkedHashMap;
import java.util.Map;

public class AjaxParams {

    /** 表单字段, FinalHttp.post 发送 */
    public final Map<String, String> fields = new LinkedHashMap<>();

    public void put(String key, String value) {
        fields.put(key, value);
    }
}
