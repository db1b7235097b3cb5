// Stand-in (replacement) for the UMeng share SDK's SnsPlatform: the share board entry that was tapped.
package com.umeng.socialize.shareboard;

public class SnsPlatform {
    public String mShowWord;

    public SnsPlatform(String showWord) {
        mShowWord = showWord;
    }
}
