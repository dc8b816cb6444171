// Stand-in for Android's storage documents provider, where the folder picker's folders live: plain
// directories, with the files' absolute paths as document ids. A plain ContentProvider, since
// Robolectric hands queries to the old query form, which DocumentsProvider refuses.
package documents;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.DocumentsContract;
import android.provider.DocumentsContract.Document;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

public class FolderProvider extends ContentProvider {
    @Override
    public boolean onCreate() {
        return true;
    }

    /** A document's row, or with a .../children URI, its children's rows, in the columns asked for. */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        File file = new File(DocumentsContract.getDocumentId(uri));
        MatrixCursor cursor = new MatrixCursor(projection);
        if ("children".equals(uri.getLastPathSegment())) {
            for (File child : file.listFiles())
                addRow(cursor, child);
        } else if (file.exists()) {
            addRow(cursor, file);
        }
        return cursor;
    }

    /** DocumentsContract.createDocument: makes a file, or a folder for Document.MIME_TYPE_DIR. */
    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        // Every call is taken as createDocument, with method and arg ignored, unlike
        // DocumentsProvider, which dispatches on the method name.
        Uri parent = extras.getParcelable("uri");
        File file = new File(DocumentsContract.getDocumentId(parent), extras.getString(Document.COLUMN_DISPLAY_NAME));
        try {
            // A name already taken makes this throw, whereas Android's storage provider picks a
            // unique name.
            if (Document.MIME_TYPE_DIR.equals(extras.getString(Document.COLUMN_MIME_TYPE)) ? !file.mkdir() : !file.createNewFile())
                throw new IllegalStateException("can't create " + file);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        Bundle out = new Bundle();
        out.putParcelable("uri", DocumentsContract.buildDocumentUriUsingTree(parent, file.getPath()));
        return out;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        return ParcelFileDescriptor.open(new File(DocumentsContract.getDocumentId(uri)), ParcelFileDescriptor.parseMode(mode));
    }

    private static void addRow(MatrixCursor cursor, File file) {
        MatrixCursor.RowBuilder row = cursor.newRow();
        row.add(Document.COLUMN_DOCUMENT_ID, file.getPath());
        row.add(Document.COLUMN_DISPLAY_NAME, file.getName());
        row.add(Document.COLUMN_MIME_TYPE, file.isDirectory() ? Document.MIME_TYPE_DIR : "application/octet-stream");
    }

    @Override
    public String getType(Uri uri) {
        // Null here, whereas DocumentsProvider returns the document's MIME type.
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Insert, delete and update do nothing here, whereas DocumentsProvider throws
        // UnsupportedOperationException.
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
