/*
 * Checks, against a local MockWebServer, how a Retrofit built with three converter factories reads
 * response bodies. A method marked StandardResponse gets the envelope, with its data, when success
 * is true, and a BizFailureException carrying the parsed envelope when success is false. A method
 * returning JSONObject gets an org.json object. Each test queues one response, and a new server
 * and client are set up before each test and the server shut down after it.
 */
package retrofit2.ext;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import com.google.gson.JsonObject;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.ext.bean.StdResponse;
import retrofit2.http.GET;

/** The converters in the order the wallet and message clients register them. */
@RunWith(RobolectricTestRunner.class)
public class StandardResponseConvertersTest {
    interface Api {
        @StandardResponse
        @GET("std")
        Call<StdResponse<JsonObject>> std();

        @GET("json")
        Call<JSONObject> json();
    }

    private final MockWebServer server = new MockWebServer();
    private Api api;

    @Before
    public void setUp() throws Exception {
        server.start();
        // Retrofit asks the factories in the order they are added and uses the first one that
        // gives a converter, so this order decides which factory reads each body.
        api = new Retrofit.Builder()
                .baseUrl(server.url("/"))
                .addConverterFactory(new StandardResponseConverters())
                .addConverterFactory(new OrgJsonResponseBodyConverters())
                .addConverterFactory(GsonConverterFactory.create())
                .build().create(Api.class);
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    @Test
    public void successEnvelopeGivesItsData() throws Exception {
        // A success envelope whose data holds id 5; the test reads that number back through
        // getData.
        server.enqueue(new MockResponse().setBody("{\"success\":true,\"code\":10000,\"msg\":\"ok\",\"data\":{\"id\":5}}"));
        StdResponse<JsonObject> body = api.std().execute().body();
        assertEquals(5, body.getData().get("id").getAsInt());
    }

    @Test
    public void failedEnvelopeThrowsBizFailureWithCodeAndMsg() throws Exception {
        // A failing envelope with no data field; execute itself is expected to throw, so fail
        // marks a body that came back normally.
        server.enqueue(new MockResponse().setBody("{\"success\":false,\"code\":10001,\"msg\":\"请重新登录\"}"));
        try {
            api.std().execute();
            fail();
        } catch (BizFailureException e) {
            // The envelope comes back from the exception, still holding the code and message the
            // server sent.
            StdResponse<?> response = e.getBizDataCast();
            assertFalse(response.isSuccess());
            assertEquals(10001, response.getCode());
            assertEquals("请重新登录", response.getMsg());
        }
    }

    @Test
    public void orgJsonBodyGivesJsonObject() throws Exception {
        server.enqueue(new MockResponse().setBody("{\"secret\":\"abc\"}"));
        // A plain object with no envelope, read back as an org.json JSONObject.
        assertEquals("abc", api.json().execute().body().getString("secret"));
    }
}
