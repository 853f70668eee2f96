package backend;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import okio.Buffer;
import okhttp3.mockwebserver.MockResponse;

/**
 * The H5 offline package host that the web view's DownLoadH5Handler downloads from (the page names the URL):
 * {@code GET /h5/package.zip?name=<package>} answers a zip of the files that the store holds for that package
 * (path inside the package to text), or 404 when it holds none.
 */
public final class WebviewEndpoints {
    /** Package name to its files (path to text). */
    public static final String H5_PACKAGES = "webview.h5Packages";

    private WebviewEndpoints() {
    }

    public static void install(final StandInBackend backend) {
        backend.store.put(H5_PACKAGES, new ConcurrentHashMap<String, Map<String, String>>());
        backend.on("GET", "/h5/package.zip", request -> {
            @SuppressWarnings("unchecked")
            Map<String, Map<String, String>> packages = (Map<String, Map<String, String>>) backend.store.get(H5_PACKAGES);
            Map<String, String> files = packages.get(String.valueOf(request.getRequestUrl().queryParameter("name")));
            if (files == null) {
                return new MockResponse().setResponseCode(404);
            }
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
                for (Map.Entry<String, String> file : files.entrySet()) {
                    zip.putNextEntry(new ZipEntry(file.getKey()));
                    zip.write(file.getValue().getBytes(StandardCharsets.UTF_8));
                    zip.closeEntry();
                }
            }
            return new MockResponse().setHeader("Content-Type", "application/zip").setBody(new Buffer().write(bytes.toByteArray()));
        });
    }
}
