package gsonconverter;

import O3.E_2;
import O3.z_2;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonWriter;

import d4.k_2;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.Charset;

final class GsonRequestBodyConverter implements k_2 {
    private static final z_2 mediaType = z_2.e("application/json; charset=UTF-8");
    private static final Charset utf8 = Charset.forName("UTF-8");

    private final Gson gson;
    private final TypeAdapter adapter;

    GsonRequestBodyConverter(Gson gson, TypeAdapter adapter) {
        this.gson = gson;
        this.adapter = adapter;
    }

    @Override public E_2 a(Object value) throws IOException {
        b4.b_2 buffer = new b4.b_2();
        // Characters are encoded as UTF-8, matching the charset declared in mediaType.
        Writer writer = new OutputStreamWriter(buffer.g0(), utf8);
        JsonWriter jsonWriter = gson.newJsonWriter(writer);
        adapter.write(jsonWriter, value);
        // Closing flushes the writer's buffered characters into the buffer. Reading the bytes
        // before this would lose the tail of the JSON.
        jsonWriter.close();
        return E_2.c(mediaType, buffer.j0());
    }
}
