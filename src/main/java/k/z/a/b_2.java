package k.z.a;

import com.fasterxml.jackson.databind.ObjectWriter;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import java.io.IOException;

import retrofit2.Converter;

/**
 * Serializes request bodies to JSON bytes with a fixed JSON media type.
 */
final class b_2<T> implements Converter<T, RequestBody> {
    /**
     * Shared by every body this converter creates.
     */
    private static final MediaType b =
            MediaType.get("application/json; charset=UTF-8");

    private final ObjectWriter a;

    b_2(ObjectWriter writer) {
        this.a = writer;
    }

    @Override
    public RequestBody convert(T value) throws IOException {
        // The whole value is buffered in memory before the body is built.
        byte[] bytes = a.writeValueAsBytes(value);
        return RequestBody.create(b, bytes);
    }
}
