/*
 * State/ErrDes result envelope with an M_XFFXLBJ payload; unlike most sibling envelopes it is not
 * Serializable, so Java serialization of it fails where theirs works.
 */
package com.m.buyfujin.entity;

public class M_XFFXLBJReturn {
    public boolean State;
    public String ErrDes;
    public M_XFFXLBJ jsonObj;

    public M_XFFXLBJ getJsonObj() {
        return jsonObj;
    }

    public void setJsonObj(M_XFFXLBJ jsonObj) {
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
