/*
 * Same Serializable State/ErrDes envelope as M_SYMReturn, but jsonObj holds a list of M_SYGG
 * entries; the setter stores the given list reference and the getter hands that same reference
 * back, so no copy is made.
 */
package com.m.buyfujin.entity;

import java.io.Serializable;
import java.util.List;

public class M_SYReturn implements Serializable {
    private static final long serialVersionUID = 1L;
    public boolean State;
    public String ErrDes;
    public List<M_SYGG> jsonObj;

    public List<M_SYGG> getJsonObj() {
        return jsonObj;
    }

    public void setJsonObj(List<M_SYGG> jsonObj) {
        this.jsonObj = jsonObj;
    }

    public boolean isState() {
        return State;
    }

    public void setState(boolean state) {
        State = state;
    }

    public String getErrDes() {
        return ErrDes;
    }

    public void setErrDes(String errDes) {
        ErrDes = errDes;
    }
}
