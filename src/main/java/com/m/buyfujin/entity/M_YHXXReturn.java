/*
 * Serializable State/ErrDes result envelope with an M_YHXX payload in jsonObj and a fixed
 * serialVersionUID of 1; the flag is read through getState, and all three fields are also public.
 */
package com.m.buyfujin.entity;

import java.io.Serializable;

public class M_YHXXReturn implements Serializable {
    private static final long serialVersionUID = 1L;
    public boolean State;
    public String ErrDes;
    public M_YHXX jsonObj;

    public M_YHXX getJsonObj() {
        return jsonObj;
    }

    public void setJsonObj(M_YHXX jsonObj) {
        this.jsonObj = jsonObj;
    }

    public boolean getState() {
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
