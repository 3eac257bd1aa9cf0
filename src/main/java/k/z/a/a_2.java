package k.z.a;

import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.ObjectReader;
import com.fasterxml.jackson.databind.ObjectWriter;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.util.Objects;

import retrofit2.Converter;
import retrofit2.Retrofit;

public final class a_2 extends Converter.Factory {

    /**
     * Create an instance using a default {@link ObjectMapper} instance for conversion.
     */
    public static a_2 f() {
        // Each call builds its own ObjectMapper, so no settings are shared between factories made
        // this way.
        return g(new ObjectMapper());
    }

    /**
     * Create an instance using {@code mapper} for conversion.
     */
    public static a_2 g(ObjectMapper mapper) {
        // Fails here at creation rather than later, on the first request or response conversion.
        Objects.requireNonNull(mapper, "mapper == null");
        return new a_2(mapper);
    }

    /**
     * The one mapper that supplies every reader and writer this factory creates.
     */
    private final ObjectMapper a;

    private a_2(ObjectMapper mapper) {
        this.a = mapper;
    }

    @Override
    public Converter<?, RequestBody> requestBodyConverter(Type type, Annotation[] parameterAnnotations, Annotation[] methodAnnotations, Retrofit retrofit) {
        // Builds the full generic type from the Retrofit type, so element types such as those in
        // List<Foo> are kept for serialization.
        JavaType javaType = a.getTypeFactory().constructType(type);
        ObjectWriter writer = a.writerFor(javaType);
        return new b_2<>(writer);
    }

    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
        // Same type resolution as for requests, so generic response types bind to their element
        // classes.
        JavaType javaType = a.getTypeFactory().constructType(type);
        ObjectReader reader = a.readerFor(javaType);
        return new c_2<>(reader);
    }
}
