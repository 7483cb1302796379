/*
 * Serializable State/ErrDes result envelope carrying an M_SHDZJ payload in jsonObj, with
 * serialVersionUID 1; the flag is read through getState, and all three fields are also public.
 */
package com.m.buyfujin.entity;

import java.io.Serializable;

public class SHDZReturn implements Serializable {
    private static final long serialVersionUID = 1L;
    public boolean State;
    public String ErrDes;
    public M_SHDZJ jsonObj;

    public M_SHDZJ getJsonObj() {
        return jsonObj;
    }

    public void setJsonObj(M_SHDZJ jsonObj) {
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
