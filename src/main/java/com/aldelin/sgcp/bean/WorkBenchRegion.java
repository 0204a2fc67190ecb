/*
 * Groups a named workbench region with its list of Moudle entries and an int mIconRes, which stays
 * 0 until set. The list is stored as given, not copied.
 */
package com.aldelin.sgcp.bean;

import java.util.List;

public class WorkBenchRegion {
    private String mName;
    private List<Moudle> mMoudles;
    private int mIconRes;

    public int getmIconRes() {
        return mIconRes;
    }

    public List<Moudle> getmMoudles() {
        return mMoudles;
    }

    public String getmName() {
        return mName;
    }

    public void setmIconRes(int mIconRes) {
        this.mIconRes = mIconRes;
    }

    public void setmMoudles(List<Moudle> mMoudles) {
        this.mMoudles = mMoudles;
    }

    public void setmName(String mName) {
        this.mName = mName;
    }
}
