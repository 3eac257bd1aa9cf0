package k.z.a;

import com.fasterxml.jackson.databind.ObjectReader;

import okhttp3.ResponseBody;

import java.io.IOException;

import retrofit2.Converter;

/**
 * Reads one JSON value from a response body.
 */
final class c_2<T> implements Converter<ResponseBody, T> {
    private final ObjectReader a;

    c_2(ObjectReader reader) {
        this.a = reader;
    }

    @Override
    public T convert(ResponseBody value) throws IOException {
        // The body is closed in every case, including when parsing throws.
        try {
            return a.readValue(value.charStream());
        } finally {
            value.close();
        }
    }
}
