/*
 * Converts Retrofit response bodies declared as File into files under a cache directory. The
 * constructor first prepares that directory by creating it and an empty .nomedia file inside it,
 * and rejects it with the returned message if that fails. The converter then streams each body
 * into a new file named by a random UUID and returns that file.
 */
package retrofit2.ext;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.util.UUID;

import okhttp3.ResponseBody;
import okhttp3.internal.Util;

import retrofit2.Converter;
import retrofit2.Retrofit;

public final class FileResponseBodyConverters extends Converter.Factory {

    private final File cacheDir;

    /**
     * Copies in 4096-byte chunks until read returns -1 and returns the byte count. For example,
     * 10000 bytes read in full chunks take reads of 4096, 4096 and 1808.
     */
    private static long copy(InputStream from, OutputStream to) throws IOException {
        byte[] buf = new byte[4096];
        long total = 0;
        while (true) {
            int r = from.read(buf);
            if (r == -1) {
                break;
            }
            to.write(buf, 0, r);
            total += r;
        }
        return total;
    }


    /**
     * Prepare a directory for caching downloaded files.
     *
     * @param directory a directory for caching downloaded files
     * @return <tt>null</tt> if directory is writable; or else an error message
     */
    public static String prepareDirectory(File directory) {
        // create an empty '.nomedia' file if needed
        File nomedia = new File(directory, ".nomedia");
        boolean hasNomedia = nomedia.exists();

        String msg = null;
        // A plain file at the path is an error at once. An existing directory fails only if
        // .nomedia exists but is not a regular file, and a missing directory must be created.
        if (directory.exists() && !directory.isDirectory()) {
            return "Directory required, but now exists a File: " + directory.getAbsolutePath();
        } else if (directory.exists()) {
            if (hasNomedia && !nomedia.isFile()) {
                msg = "Can not prepare this directory: " + directory.getAbsolutePath();
            }
        } else {
            if (!directory.mkdirs()) {
                msg = "mkdirs() failed, please check write permission on: " + directory.getAbsolutePath();
            }
        }

        if (msg != null) {
            return msg;
        }

        // .nomedia is created only when it did not already exist. An IOException is turned into a
        // message rather than thrown.
        try {
            if (!hasNomedia && !nomedia.createNewFile()) {
                msg = "createNewFile() failed, please check write permission on: " + directory.getAbsolutePath();
            }
        } catch (IOException e) {
            msg = "createNewFile() failed because of IOException: " + directory.getAbsolutePath();
        }
        return msg;
    }

    /**
     * @param cacheDir a writeable directory for caching downloaded files
     */
    public FileResponseBodyConverters(File cacheDir){
        super();
        String dirErrorMsg = prepareDirectory(cacheDir);
        if(dirErrorMsg!=null){
            throw new IllegalArgumentException(dirErrorMsg);
        }
        this.cacheDir = cacheDir;
    }

    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(final Type type, final Annotation[] annotations, final Retrofit retrofit) {
        // Returning null for any other type lets Retrofit try the next converter factory.
        if(type!=File.class){
            return null;
        }
        return new Converter<ResponseBody, File>() {
            @Override
            public File convert(ResponseBody responseBody) throws IOException {
                File file = new File(cacheDir, UUID.randomUUID().toString());
                FileOutputStream fos = null;
                try {
                    fos = new FileOutputStream(file);
                    copy(responseBody.byteStream(), fos);
                } finally {
                    Util.closeQuietly(fos);
                    responseBody.close();
                }
                return file;
            }
        };
    }
}
