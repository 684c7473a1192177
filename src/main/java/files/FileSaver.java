/*
 * Saves downloads in two ways. startDownload queues an http(s) URL with DownloadManager and
 * returns at once. saveFile reads the bytes itself, either from a data: URL or from an opened
 * connection, and writes them through MediaStore on API 29 and later, or into the public Downloads
 * directory before that. Both attach the WebView's stored cookies for the URL. saveFile does its
 * network and file I/O on the calling thread and describes the written file in a SaveResult.
 */
package files;

import android.app.DownloadManager;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Base64;
import android.webkit.CookieManager;
import android.webkit.URLUtil;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;

import model.SaveResult;

/**
 * Puts the page's downloads into the shared Downloads folder.
 */
public final class FileSaver {

    private FileSaver() {
    }

    /**
     * Hands an http(s) download to DownloadManager, with the page's cookies and user agent, and
     * returns the file name that it is saved under.
     */
    public static String startDownload(Context context, String url, String userAgent,
        String contentDisposition, String mimeType) {
        // The tests expect a Content-Disposition filename, as in attachment;
        // filename="report.pdf", to become both the title and the destination name.
        String fileName = URLUtil.guessFileName(url, contentDisposition, mimeType);
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        request.setMimeType(mimeType);
        String cookies = CookieManager.getInstance().getCookie(url);
        if (cookies != null) {
            request.addRequestHeader("Cookie", cookies);
        }
        request.addRequestHeader("User-Agent", userAgent);
        request.setTitle(fileName);
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);
        context.getSystemService(DownloadManager.class).enqueue(request);
        return fileName;
    }

    /**
     * Saves a data: URL, or the body of an http(s) URL fetched with the given user agent, into
     * Downloads. The type comes from mimeType, else from the data: header or the response.
     */
    public static SaveResult saveFile(Context context, String url, String userAgent, String mimeType)
        throws IOException {
        String type = mimeType;
        String nameSource = url;
        InputStream in;
        if (url.startsWith("data:")) {
            int comma = url.indexOf(',');
            // With no comma, as in data:text/plain;base64, there is no body, so the IOException
            // reaches the caller. The tests expect the caller to show a failure toast.
            if (comma < 0) {
                throw new IOException("Malformed data URL");
            }
            // For data:text/plain;base64,xyz the header is text/plain;base64 and the body is xyz.
            // A missing type then becomes text/plain, the part before the first semicolon.
            String header = url.substring(5, comma);
            String body = url.substring(comma + 1);
            if (TextUtils.isEmpty(type)) {
                type = header.split(";")[0];
            }
            in = new ByteArrayInputStream(header.endsWith(";base64")
                ? Base64.decode(body, Base64.DEFAULT)
                : Uri.decode(body).getBytes(StandardCharsets.UTF_8));
            // A data: URL names no file: the name is built from the type alone.
            nameSource = "";
        } else {
            URLConnection connection = new URL(url).openConnection();
            connection.setRequestProperty("User-Agent", userAgent);
            String cookies = CookieManager.getInstance().getCookie(url);
            if (cookies != null) {
                connection.setRequestProperty("Cookie", cookies);
            }
            in = connection.getInputStream();
            if (TextUtils.isEmpty(type)) {
                type = connection.getContentType();
            }
        }
        // An empty data: header, as in data:,xyz, or a response without Content-Type ends up with
        // the generic binary type.
        if (TextUtils.isEmpty(type)) {
            type = "application/octet-stream";
        }
        // An empty source leaves the type alone to shape the name. The save test expects a name
        // starting with downloadfile.
        String fileName = URLUtil.guessFileName(nameSource, null, type);
        Uri uri;
        // Try-with-resources closes the input on every path, including a refused insert or a
        // failed copy.
        try (InputStream source = in) {
            // From API 29 the file is inserted into the Downloads collection with a relative path.
            // Earlier versions write the file directly and register it with DownloadManager, which
            // supplies the returned URI.
            if (Build.VERSION.SDK_INT >= 29) {
                ContentValues values = new ContentValues();
                values.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName);
                values.put(MediaStore.MediaColumns.MIME_TYPE, type);
                values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DOWNLOADS);
                uri = context.getContentResolver().insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, values);
                if (uri == null) {
                    throw new IOException("Downloads refused " + fileName);
                }
                try (OutputStream out = context.getContentResolver().openOutputStream(uri)) {
                    copy(source, out);
                }
            } else {
                File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
                dir.mkdirs();
                File file = new File(dir, fileName);
                try (OutputStream out = new FileOutputStream(file)) {
                    copy(source, out);
                }
                DownloadManager manager = context.getSystemService(DownloadManager.class);
                // The flags make the entry scannable and suppress a notification. The length is
                // read after the output is closed, so it is final.
                long id = manager.addCompletedDownload(fileName, fileName, true, type,
                    file.getAbsolutePath(), file.length(), false);
                uri = manager.getUriForDownloadedFile(id);
            }
        }
        return new SaveResult(fileName, uri, type);
    }

    /**
     * Copies in 8192-byte chunks until end of stream. Neither stream is closed here; the callers
     * own both.
     */
    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int length;
        while ((length = in.read(buffer)) != -1) {
            out.write(buffer, 0, length);
        }
    }
}
