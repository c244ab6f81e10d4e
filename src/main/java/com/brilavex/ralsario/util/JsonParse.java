/*
 * Parses a JSON string into plain Java collections. Objects become HashMaps keyed by field name,
 * arrays become ArrayLists, and every scalar is kept as its text. The constructor reads the first
 * token and hands the shared parser to parseArray or parseObject, which call each other as nested
 * containers open; each one consumes tokens up to its matching end token. At most one of the two
 * results is set, and a scalar at the top level or a read error leaves both null.
 */
package com.brilavex.ralsario.util;

import android.util.Log;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

public class JsonParse {
  public static final String LOG_TAG = "JsonParse";

	/**
	 * Shared by all instances and created on the first construction.
	 */
	public static JsonFactory factory;
	protected JsonParser jp;
	protected ArrayList jsonArray;
	protected HashMap jsonObject;

	public JsonParse(String json) {

		if (factory == null)
			factory = new JsonFactory();

		try {
			jp = factory.createJsonParser(json);
			JsonToken jtok = jp.nextToken();
			if (jtok == JsonToken.START_ARRAY) {
				jsonArray = parseArray();
			} else if (jtok == JsonToken.START_OBJECT) {
				jsonObject = parseObject();
			}
		} catch (IOException io_err) {
		  Log.e(LOG_TAG, json, io_err);
		}
	}

	public boolean isArray() {
		return (getArray() != null);
	}
	public boolean isObject() {
		return (getObject() != null);
	}

	public HashMap getObject() {
		return (jsonObject);
	}
	
	public ArrayList getArray() {
		return (jsonArray);
	}

	/**
	 * Expects the parser to sit just past START_OBJECT. field_name keeps the last name read so the
	 * next value pairs with it, e.g. {"a":[1]} gives "a" mapped to a list holding "1"; a read
	 * error returns null.
	 */
	public HashMap parseObject()
		throws JsonParseException {

		try {

			String field_name = "";
			HashMap ret_obj = new HashMap();

			for (;;) {
				JsonToken jtok = jp.nextToken();

				if (jtok == JsonToken.END_OBJECT)
					break;

				if (jtok == JsonToken.FIELD_NAME) {
					field_name = jp.getText();
				} else if (jtok == JsonToken.START_ARRAY) {
					ret_obj.put(field_name, parseArray()); 
				} else if (jtok == JsonToken.START_OBJECT) {
					ret_obj.put(field_name, parseObject()); 
				} else {
					ret_obj.put(field_name, jp.getText()); 
				}

			}

			return (ret_obj);
		} catch (IOException io_err) {
		  Log.e(LOG_TAG, "parseObject", io_err);
		}
		return (null);
	}

	public ArrayList parseArray()
		throws JsonParseException {

		try {
			ArrayList ret_ar = new ArrayList();

			for (;;) {
				JsonToken jtok = jp.nextToken();

				if (jtok == JsonToken.END_ARRAY)
					break;

				if (jtok == JsonToken.START_ARRAY) {
					ret_ar.add(parseArray());
				} else if (jtok == JsonToken.START_OBJECT) {
					ret_ar.add(parseObject());
				} else {
					ret_ar.add(jp.getText());
				}

			}

			return (ret_ar);
		} catch (IOException io_err) {
		  Log.e(LOG_TAG, "parseArray", io_err);
		}
		return (null);
	}


}
