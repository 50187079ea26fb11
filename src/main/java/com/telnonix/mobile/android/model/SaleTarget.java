/*
 * Plain holder, not a Parse object, for one branch's current sales and target, filled through its
 * setters.
 */
package com.telnonix.mobile.android.model;

/**
 * A branch's sales so far against its target, as the stats charts show it.
 */
public class SaleTarget {

    private String branchName;
    /**
     * The int fields stay 0 until they are set.
     */
    private int current;
    private int target;

    public String getBranchName() {
        return branchName;
    }

    public void setBranchName(String branchName) {
        this.branchName = branchName;
    }

    public int getCurrent() {
        return current;
    }

    public void setCurrent(int current) {
        this.current = current;
    }

    public void setTarget(int target) {
        this.target = target;
    }
}
