package com.ixlavio.kinesis.java.gsontypes;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

/**
 * Reads null as "" and numbers or booleans as their text, so string fields are never null.
 */
public class StringTypeAdapter extends TypeAdapter<String> {
	@Override
	public void write(JsonWriter out, String value) throws IOException {
		out.value(value);
	}

	@Override
	public String read(JsonReader in) throws IOException {
		JsonToken token = in.peek();
		if (token == JsonToken.NULL) {
			in.nextNull();
			return "";
		}
		if (token == JsonToken.BOOLEAN) {
			return String.valueOf(in.nextBoolean());
		}
		return in.nextString();
	}
}
