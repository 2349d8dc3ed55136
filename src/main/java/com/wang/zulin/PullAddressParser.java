/*
 * Reads a province > city > area XML stream with a pull parser into a list of Province objects
 * that hold their cities and areas. Only start tags are handled. A city is attached to the most
 * recent province and an area to the most recent city, so document order decides the nesting. An
 * id that is not an integer makes parse throw NumberFormatException.
 */
package com.wang.zulin;

import android.util.Xml;

import com.wang.bean_and_tools.Area;
import com.wang.bean_and_tools.City;
import com.wang.bean_and_tools.Province;

import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 用Pull方式解析city.xml：province > city > area，每个元素带id和name属性
 */
public class PullAddressParser {

	public List<Province> parse(InputStream is) throws Exception {
		List<Province> provinces = new ArrayList<Province>();
		// These hold the most recently opened province and city. A city before any province, or an
		// area before any city, throws NullPointerException.
		Province province = null;
		City city = null;
		XmlPullParser parser = Xml.newPullParser();
		// The input is decoded as UTF-8 whatever the document declares.
		parser.setInput(is, "UTF-8");
		int eventType = parser.getEventType();
		while (eventType != XmlPullParser.END_DOCUMENT) {
			if (eventType == XmlPullParser.START_TAG) {
				String tag = parser.getName();
				if (tag.equals("province")) {
					province = new Province();
					province.setId(Integer.parseInt(parser.getAttributeValue(null, "id")));
					province.setName(parser.getAttributeValue(null, "name"));
					provinces.add(province);
				} else if (tag.equals("city")) {
					city = new City();
					city.setId(Integer.parseInt(parser.getAttributeValue(null, "id")));
					city.setName(parser.getAttributeValue(null, "name"));
					province.getCitys().add(city);
				} else if (tag.equals("area")) {
					Area area = new Area();
					area.setId(Integer.parseInt(parser.getAttributeValue(null, "id")));
					area.setName(parser.getAttributeValue(null, "name"));
					city.getAreas().add(area);
				}
			}
			// End tags and text events are skipped by simply advancing.
			eventType = parser.next();
		}
		is.close();
		return provinces;
	}
}
