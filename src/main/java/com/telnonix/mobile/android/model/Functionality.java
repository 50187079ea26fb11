/*
 * A mutable bean holding a function code and its type. Both are null until the code that reads
 * FunctionDB sets them.
 */
package com.telnonix.mobile.android.model;

/**
 * One row of FunctionDB: a function code enabled for the user, and its type.
 */
public class Functionality {

    private String code;
    private String type;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
