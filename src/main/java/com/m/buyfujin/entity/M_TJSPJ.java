/*
 * Wraps a public list of M_GGSP items, the payload M_TJSPJReturn carries; no serialVersionUID is
 * declared.
 */
package com.m.buyfujin.entity;

import java.io.Serializable;
import java.util.List;

public class M_TJSPJ implements Serializable {
    public List<M_GGSP> gGSPLB;

    public List<M_GGSP> getgGSPLB() {
        return gGSPLB;
    }

    public void setgGSPLB(List<M_GGSP> gGSPLB) {
        this.gGSPLB = gGSPLB;
    }
}
