/*
 * Holds one feedback type as a code and its display text. The code can be set but only the content
 * can be read back here.
 */
package com.elnemex.huibao.view;

/**
 * 意见反馈类型（/user/suggestionTypes 的 obj 项）
 */
public class SuggestionTypes {

    private String code;
    private String content;

    public void setCode(String code) {
        this.code = code;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
