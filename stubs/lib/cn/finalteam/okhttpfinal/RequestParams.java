// Stand-in (replacement) for the OkHttpFinal library's RequestParams: the form fields and files of a POST.
package cn.finalteam.okhttpfinal;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class RequestParams {

    final List<String[]> fields = new ArrayList<>();
    final List<Object[]> files = new ArrayList<>();

    public void addFormDataPart(String key, String value) {
        // 值为 null 的字段不发送
        if (value != null) {
            fields.add(new String[]{key, value});
        }
    }

    public void addFormDataPart(String key, int value) {
        fields.add(new String[]{key, String.valueOf(value)});
    }

    public void addFormDataPart(String key, File file) {
        files.add(new Object[]{key, file});
    }
}
