/*
 * Immutable record of the saved file's name, its content URI and the MIME type stored with it.
 */
package model;

import android.net.Uri;

/**
 * A file that FileSaver wrote into Downloads.
 */
public final class SaveResult {
    public final String fileName;
    public final Uri uri;
    public final String mimeType;

    public SaveResult(String fileName, Uri uri, String mimeType) {
        this.fileName = fileName;
        this.uri = uri;
        this.mimeType = mimeType;
    }
}
