package com.garralin.cloudquery_cqhxjs.log.record;

/**
 * <pre>
 * 带有可见性设置的记录
 * </pre>
 */
public class VisibleRecord extends TimedRecord {

    /**
     * 本条记录是否可见
     */
    private boolean visible = true;

    /**
     * 本条记录是否可见
     *
     * @return 可见性
     */
    public boolean isVisible() {
        // Returns true unless the field is changed; it starts true.
        return visible;
    }

}
