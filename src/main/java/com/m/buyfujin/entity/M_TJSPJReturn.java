/*
 * Serializable State/ErrDes result envelope whose jsonObj is the M_TJSPJ list wrapper, with
 * serialVersionUID 1; its flag accessor is getState rather than isState.
 */
package com.m.buyfujin.entity;

import java.io.Serializable;

public class M_TJSPJReturn implements Serializable {
    private static final long serialVersionUID = 1L;
    public boolean State;
    public String ErrDes;
    public M_TJSPJ jsonObj;

    public M_TJSPJ getJsonObj() {
        return jsonObj;
    }

    public void setJsonObj(M_TJSPJ jsonObj) {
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
