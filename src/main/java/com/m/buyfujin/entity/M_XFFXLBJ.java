/*
 * Holds the public list of M_XFFXLB items that M_XFFXLBJReturn carries.
 */
package com.m.buyfujin.entity;

import java.util.List;

public class M_XFFXLBJ {
    public List<M_XFFXLB> xffxlb;

    public List<M_XFFXLB> getXffxlb() {
        return xffxlb;
    }

    public void setXffxlb(List<M_XFFXLB> xffxlb) {
        this.xffxlb = xffxlb;
    }
}
