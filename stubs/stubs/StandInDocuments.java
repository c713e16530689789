/*
 * A stand-in for the system's document storage, which Robolectric does not have: a plain
 * ContentProvider over a real folder that answers the calls DocumentFile and ContentResolver make
 * here as the system's documents provider would (list a folder's children, name a document, create
 * a document, adding ".txt" for text/plain, delete one, open one for writing or appending). The
 * folder picker is a system screen; a test answers it with the tree Uri that serve() returns.
 */
package stubs;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.DocumentsContract;
import android.provider.DocumentsContract.Document;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

public class StandInDocuments extends ContentProvider {
    public static final String AUTHORITY = "stubs.documents";
    private static final String ROOT = "root";
    private static File folder;

    /** Serves folder as a document tree and returns the tree Uri that the picker would give. */
    public static Uri serve(File dir) {
        folder = dir;
        ProviderInfo info = new ProviderInfo();
        info.authority = AUTHORITY;
        Robolectric.buildContentProvider(StandInDocuments.class).create(info);
        return DocumentsContract.buildTreeDocumentUri(AUTHORITY, ROOT);
    }

    private static File file(String documentId) {
        return ROOT.equals(documentId) ? folder : new File(folder, documentId);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(projection);
        String id = DocumentsContract.getDocumentId(uri);
        if (uri.getLastPathSegment().equals("children")) {
            File[] children = file(id).listFiles();
            for (File child : children == null ? new File[0] : children) addRow(cursor, child.getName(), child);
        } else if (file(id).exists()) {
            addRow(cursor, id, file(id));
        }
        return cursor;
    }

    private static void addRow(MatrixCursor cursor, String id, File file) {
        MatrixCursor.RowBuilder row = cursor.newRow();
        row.add(Document.COLUMN_DOCUMENT_ID, id);
        row.add(Document.COLUMN_DISPLAY_NAME, file.getName());
        row.add(Document.COLUMN_MIME_TYPE, file.isDirectory() ? Document.MIME_TYPE_DIR : "text/plain");
    }

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        Uri uri = extras.getParcelable(DocumentsContract.EXTRA_URI);
        Bundle out = new Bundle();
        if (DocumentsContract.METHOD_CREATE_DOCUMENT.equals(method)) {
            String name = extras.getString(Document.COLUMN_DISPLAY_NAME);
            if ("text/plain".equals(extras.getString(Document.COLUMN_MIME_TYPE)) && !name.endsWith(".txt")) {
                name += ".txt";
            }
            try {
                // A name that already exists fails here. The system's file-based documents
                // provider instead creates the document under a new name with a number added.
                if (!file(name).createNewFile()) throw new IllegalStateException(name + " exists");
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            out.putParcelable(DocumentsContract.EXTRA_URI, DocumentsContract.buildDocumentUriUsingTree(uri, name));
        } else if (DocumentsContract.METHOD_DELETE_DOCUMENT.equals(method)) {
            if (!file(DocumentsContract.getDocumentId(uri)).delete()) throw new IllegalStateException("not deleted");
        }
        return out;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        return ParcelFileDescriptor.open(file(DocumentsContract.getDocumentId(uri)), ParcelFileDescriptor.parseMode(mode));
    }

    @Override
    public String getType(Uri uri) {
        // Null for every Uri, whereas a DocumentsProvider reports the document's MIME type.
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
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
