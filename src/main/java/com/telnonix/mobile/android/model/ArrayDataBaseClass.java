/*
 * A mutable bean with no behaviour of its own. Code, name and type are all null until the code
 * that reads ArrayDB sets them.
 */
package com.telnonix.mobile.android.model;

/**
 * One row of ArrayDB: a lookup value's code and name, under its list type.
 */
public class ArrayDataBaseClass {

    private String code;
    private String name;
    private String type;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
