package backend;

import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

import org.json.JSONObject;

/**
 * Stand-in for the prome upgrade server and its APK download host. The check answers from the app code and installed
 * version it is asked with, against the release {@link #publish published} for that app code; the download serves the
 * release's bytes from the store, resuming from a {@code Range: bytes=N-} request.
 */
public final class PromeEndpoints {
    private PromeEndpoints() {
    }

    public static void install(StandInBackend backend) {
        backend.on("GET", "/api/check", request -> check(backend, request));
    }

    /**
     * Publishes a release for an app code: the check offers it to older versions, and its APK is served at the
     * download url the check gives. The store holds it as {@code prome.release.<appCode>} and the bytes as
     * {@code prome.apk.<path>}.
     */
    public static void publish(StandInBackend backend, String appCode, String version, String strategy, String copy,
                               byte[] apk) {
        String path = "/prome/" + appCode + "-" + version + ".apk";
        Map<String, String> release = new HashMap<>();
        release.put("version", version);
        release.put("strategy", strategy);
        release.put("copy", copy);
        release.put("path", path);
        release.put("md5", md5(apk));
        backend.store.put("prome.release." + appCode, release);
        backend.store.put("prome.apk." + path, apk);
        backend.on("GET", path, request -> download(backend, path, request));
    }

    @SuppressWarnings("unchecked")
    private static MockResponse check(StandInBackend backend, RecordedRequest request) throws Exception {
        String appCode = request.getRequestUrl().queryParameter("appCode");
        String installed = request.getRequestUrl().queryParameter("version");
        Map<String, String> release = (Map<String, String>) backend.store.get("prome.release." + appCode);
        JSONObject data = new JSONObject();
        data.put("needUpgrade", release != null && installed != null && older(installed, release.get("version")));
        if (release != null) {
            byte[] apk = (byte[]) backend.store.get("prome.apk." + release.get("path"));
            data.put("newVersionCode", release.get("version"))
                    .put("newVersionName", release.get("version"))
                    .put("newMd5", release.get("md5"))
                    .put("newSize", apk.length)
                    .put("downloadUrl", backend.url(release.get("path")))
                    .put("upgradeCopy", release.get("copy"))
                    .put("upgradeStrategy", release.get("strategy"));
        }
        return new MockResponse().setBody(new JSONObject().put("success", true).put("data", data).toString());
    }

    private static MockResponse download(StandInBackend backend, String path, RecordedRequest request) {
        byte[] apk = (byte[]) backend.store.get("prome.apk." + path);
        String range = request.getHeader("Range");
        if (range == null) {
            return new MockResponse().setBody(new Buffer().write(apk));
        }
        // Only an open-ended range of the form bytes=N- is read here. A bounded range such as
        // bytes=0-99, or any other form, is left unchanged by the pattern, so parseInt throws. An
        // HTTP server that follows the range standard would instead serve the requested slice, or
        // ignore the header and answer 200 with the whole file.
        int from = Integer.parseInt(range.replaceAll("^bytes=(\\d+)-$", "$1"));
        return new MockResponse().setResponseCode(206)
                .setHeader("Content-Range", "bytes " + from + "-" + (apk.length - 1) + "/" + apk.length)
                .setBody(new Buffer().write(apk, from, apk.length - from));
    }

    private static boolean older(String installed, String release) {
        String[] a = installed.split("\\.");
        String[] b = release.split("\\.");
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            int x = i < a.length ? Integer.parseInt(a[i]) : 0;
            int y = i < b.length ? Integer.parseInt(b[i]) : 0;
            if (x != y) {
                return x < y;
            }
        }
        return false;
    }

    static String md5(byte[] bytes) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(bytes)) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
