package com.ixlavio.kinesis.java.gsontypes;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

/**
 * Reads a long from a number or a numeric string; decimals are cut toward zero, and null, a
 * boolean or other text gives 0.
 */
public class LongTypeAdapter extends TypeAdapter<Long> {
	@Override
	public void write(JsonWriter out, Long value) throws IOException {
		out.value(value);
	}

	@Override
	public Long read(JsonReader in) throws IOException {
		return readLong(in);
	}

	static long readLong(JsonReader in) throws IOException {
		JsonToken token = in.peek();
		if (token != JsonToken.NUMBER && token != JsonToken.STRING) {
			in.skipValue();
			return 0;
		}
		String text = in.nextString().trim();
		try {
			return Long.parseLong(text);
		} catch (NumberFormatException e) {
			try {
				return (long) Double.parseDouble(text);
			} catch (NumberFormatException e2) {
				return 0;
			}
		}
	}
}
