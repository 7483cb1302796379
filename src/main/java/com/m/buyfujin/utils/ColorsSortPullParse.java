/*
 * Reads an XML stream of colour entries with a pull parser and returns their values as a list.
 */
package com.m.buyfujin.utils;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 解析 assets/colorslistsort.xml 中的颜色列表
 */
public class ColorsSortPullParse {

	/**
	 * @return 按文件顺序排列的颜色值，如 "#FF6A6A"
	 */
	public static List<String> Parse(InputStream in) {
		List<String> colors = new ArrayList<String>();
		try {
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(in, "UTF-8");
			int type;
			while ((type = parser.next()) != XmlPullParser.END_DOCUMENT) {
				// Takes the trimmed text of each color element at any depth, in document order;
				// all other elements are passed over.
				if (type == XmlPullParser.START_TAG && "color".equals(parser.getName())) {
					colors.add(parser.nextText().trim());
				}
			}
			in.close();
		} catch (Exception e) {
			// Any read or parse failure is rethrown as a RuntimeException, so callers never
			// receive a partial list.
			throw new RuntimeException(e);
		}
		return colors;
	}
}
