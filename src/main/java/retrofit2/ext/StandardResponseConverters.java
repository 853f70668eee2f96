/*
 * A Retrofit converter factory that claims only response types whose raw type is StdResponse on
 * methods annotated StandardResponse. It asks Retrofit for the next converter after itself for the
 * same type, lets that parse the body, then checks the envelope's success flag. A null or
 * unsuccessful envelope becomes a BizFailureException, so only successful envelopes reach the
 * caller. Because Retrofit uses the first factory that does not return null, this one must be
 * registered ahead of the general parser.
 */
package retrofit2.ext;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import okhttp3.ResponseBody;

import retrofit2.Converter;
import retrofit2.Retrofit;
import retrofit2.ext.bean.StdResponse;

/**
 * For methods marked {@link StandardResponse} that return a {@link StdResponse}: parses the envelope with the next
 * converter (e.g. Gson) and fails with a {@link BizFailureException} carrying it when <tt>success</tt> is false.
 * Register it before the general converters.
 */
public final class StandardResponseConverters extends Converter.Factory {

    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
        // Reduces StdResponse<User> to StdResponse so any payload type matches.
        Type raw = type instanceof ParameterizedType ? ((ParameterizedType) type).getRawType() : type;
        if (raw != StdResponse.class || !isStandard(annotations)) {
            return null;
        }
        // Skips this factory in Retrofit's list, so the delegate is the general parser and not
        // this converter again.
        final Converter<ResponseBody, StdResponse<?>> delegate = retrofit.nextResponseBodyConverter(this, type, annotations);
        return new Converter<ResponseBody, StdResponse<?>>() {
            @Override
            public StdResponse<?> convert(ResponseBody value) throws IOException {
                StdResponse<?> response = delegate.convert(value);
                // An envelope with code 10001 and msg "x" fails with the message "10001: x"; a
                // null envelope fails with "empty response" and null business data.
                if (response == null || !response.isSuccess()) {
                    throw new BizFailureException(response == null ? "empty response"
                            : response.getCode() + ": " + response.getMsg(), response);
                }
                return response;
            }
        };
    }

    private static boolean isStandard(Annotation[] annotations) {
        for (Annotation annotation : annotations) {
            if (annotation instanceof StandardResponse) {
                return true;
            }
        }
        return false;
    }
}
