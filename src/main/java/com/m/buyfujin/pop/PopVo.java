/*
 * DataItem subclass with an id starting at 0, a drawable starting at -1, and a title.
 */
package com.m.buyfujin.pop;

import com.m.buyfujin.dao.DataItem;

public class PopVo extends DataItem {
    private static final long serialVersionUID = 1L;
    public int id = 0;
    public int drawable = -1;
    public String title;
}
