/*
 * A Retrofit converter factory that handles only response types that are exactly JSONObject or
 * JSONArray and turns the body text into that object. For any other type it declines, so Retrofit
 * moves on to the next registered factory.
 */
package retrofit2.ext;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Converter;
import retrofit2.Retrofit;

/**
 * Parses <tt>org.json</tt> {@link JSONObject} and {@link JSONArray} bodies.
 */
public final class OrgJsonResponseBodyConverters extends Converter.Factory {

    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(final Type type, Annotation[] annotations, Retrofit retrofit) {
        // Compared by identity, so a subclass or parameterized type is left to other converters.
        if (type != JSONObject.class && type != JSONArray.class) {
            return null;
        }
        return new Converter<ResponseBody, Object>() {
            @Override
            public Object convert(ResponseBody value) throws IOException {
                // Reads the whole body as one string before parsing; a malformed body surfaces as
                // an IOException wrapping the JSONException.
                try {
                    String json = value.string();
                    return type == JSONObject.class ? new JSONObject(json) : new JSONArray(json);
                } catch (JSONException e) {
                    throw new IOException(e);
                } finally {
                    // Closes the body on success and on failure alike.
                    value.close();
                }
            }
        };
    }
}
