/*
 * Holds one dashboard tile's title, subtitle, icon resource and count, which DashboardAdapter
 * reads to fill and route the tile. The count is a string because the adapter accepts "NA" and
 * empty values besides numbers.
 */
package com.fenbevex.gocoaching.dashboard.adapter;

import java.io.Serializable;

public class DashboardItem implements Serializable {

    /**
     * count may be a decimal string such as "1500.75"; the adapter keeps only the integer part
     * when shortening it.
     */
    private String count, title, subtitle;
    private int iconRes;

    public DashboardItem(){
    }

    public String getCount() {
        return count;
    }

    public int getIconRes() {
        return iconRes;
    }

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public DashboardItem(String access,int iconRes, String title, String subtitle, String count) {
        this.iconRes = iconRes;
        this.title = title;
        this.subtitle = subtitle;
        this.count = count;
    }
}
