/*
 * Holds the avatar folder path under external storage, resolved once when the class loads.
 */
package com.elnemex.huibao.utils;

import android.os.Environment;

public class CommonUtils {
    /** 用户头像所在的文件夹 */
    public static final String ALBUM_PATH = Environment.getExternalStorageDirectory() + "/cloudLetter/avatar/";
}
