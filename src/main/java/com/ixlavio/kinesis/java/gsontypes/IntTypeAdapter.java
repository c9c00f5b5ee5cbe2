package com.ixlavio.kinesis.java.gsontypes;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

/**
 * Reads an int from a number or a numeric string; decimals are cut toward zero ("12.7" gives 12),
 * and null or other text gives 0.
 */
public class IntTypeAdapter extends TypeAdapter<Integer> {
	@Override
	public void write(JsonWriter out, Integer value) throws IOException {
		out.value(value);
	}

	@Override
	public Integer read(JsonReader in) throws IOException {
		return (int) LongTypeAdapter.readLong(in);
	}
}
