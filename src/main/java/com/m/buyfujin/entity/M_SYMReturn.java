/*
 * Serializable result envelope pairing a State flag and ErrDes text with one M_LB payload in
 * jsonObj, with a fixed serialVersionUID of 1.
 */
package com.m.buyfujin.entity;

import java.io.Serializable;

public class M_SYMReturn implements Serializable {
    private static final long serialVersionUID = 1L;
    public boolean State;
    public String ErrDes;
    public M_LB jsonObj;

    public M_LB getJsonObj() {
        return jsonObj;
    }

    public void setJsonObj(M_LB jsonObj) {
        this.jsonObj = jsonObj;
    }

    /**
     * Named isState, while M_TJSPJReturn, M_YHXXReturn, SHDZReturn and YZM_RETURN use getState for
     * the same flag.
     */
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
