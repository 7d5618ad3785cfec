/*
 * Passes category-list XML parsing and serialization straight through to CategoryStore and returns
 * what it produces.
 */
package com.quanetro.pwp.model;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

import com.quanetro.pwp.util.IntList;

public class XmlHelper {
	
	public static IntList parseElement(String tag, XmlPullParser parser) {
		return CategoryStore.parseCategories(tag, parser);
	}
	
	public static String serializeElement(IntList data, XmlSerializer serializer) throws IOException {
		return CategoryStore.serializeCategories(data, serializer);
	}
	
}
