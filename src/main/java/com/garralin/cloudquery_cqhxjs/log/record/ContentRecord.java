package com.garralin.cloudquery_cqhxjs.log.record;

/**
 * <pre>
 * 含有内容文本的记录
 * </pre>
 */
public class ContentRecord extends TimedRecord {


    /**
     * 详细内容
     */
    private String content = null;

    /**
     * 获取详细内容
     *
     * @return 内容
     */
    public String getContent() {
        return content;
    }

    /**
     * 设置详细内容
     *
     * @param content 内容
     */
    public void setContent(String content) {
        // Stores the text as given. The field starts null, and null may be passed.
        this.content = content;
    }
}
