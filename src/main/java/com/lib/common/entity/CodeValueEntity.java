/*
 * Pairs a stored code with its display name as one code table entry, and is Serializable so it can
 * be carried in an Intent or Bundle extra.
 */
package com.lib.common.entity;

import java.io.Serializable;

/**
 * 码表项：编码与名称
 */
public class CodeValueEntity implements Serializable {

    private String value;
    private String name;

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
