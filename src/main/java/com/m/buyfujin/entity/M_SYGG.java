/*
 * Serializable holder for one entry with an int Id, four string fields GGBT, GGMS, GGTP and GGURL,
 * and ints ShowType and xh; M_SYReturn carries a list of these. The fields are public, so they can
 * be read directly as well as through the getters and setters.
 */
package com.m.buyfujin.entity;

import java.io.Serializable;

public class M_SYGG implements Serializable {
    /**
     * Fixed at 1 so the serialized form doesn't rest on a computed default that shifts whenever
     * the class layout changes.
     */
    private static final long serialVersionUID = 1L;
    public int Id;
    public String GGBT;
    public String GGMS;
    public String GGTP;
    public String GGURL;
    public int ShowType;
    public int xh;

    public int getId() {
        return Id;
    }

    public void setId(int id) {
        Id = id;
    }

    public String getGGBT() {
        return GGBT;
    }

    public void setGGBT(String GGBT) {
        this.GGBT = GGBT;
    }

    public String getGGMS() {
        return GGMS;
    }

    public void setGGMS(String GGMS) {
        this.GGMS = GGMS;
    }

    public String getGGTP() {
        return GGTP;
    }

    public void setGGTP(String GGTP) {
        this.GGTP = GGTP;
    }

    public String getGGURL() {
        return GGURL;
    }

    public void setGGURL(String GGURL) {
        this.GGURL = GGURL;
    }

    public int getShowType() {
        return ShowType;
    }

    public void setShowType(int showType) {
        ShowType = showType;
    }

    public int getXh() {
        return xh;
    }

    public void setXh(int xh) {
        this.xh = xh;
    }
}
