package gsonconverter;

import O3.G_2;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.h_2;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;

import d4.k_2;

import java.io.IOException;

final class GsonResponseBodyConverter implements k_2 {
    private final Gson gson;
    private final TypeAdapter adapter;

    GsonResponseBodyConverter(Gson gson, TypeAdapter adapter) {
        this.gson = gson;
        this.adapter = adapter;
    }

    @Override
    public Object a(Object value) throws IOException {
        // The argument must be a G_2; anything else throws ClassCastException.
        return b((G_2)value);
    }

    public Object b(G_2 value) throws IOException {
        JsonReader jsonReader = gson.newJsonReader(value.a());
        try {
            Object result = adapter.read(jsonReader);
            // Exactly one JSON value is accepted. Anything after it, even a second complete value,
            // raises an error instead of being ignored.
            if (jsonReader.peek() != JsonToken.END_DOCUMENT) {
                throw new h_2("JSON document was not fully consumed.");
            }
            return result;
        } finally {
            value.close();
        }
    }
}
