package com.quanetro.pwp.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.webkit.MimeTypeMap;

import com.quanetro.pwp.error.ErrorLog;
import com.quanetro.pwp.error.PWPException;
import com.quanetro.pwp.util.AndroidUtils;

import java.io.File;
import java.util.List;

public class PWPContentProvider extends ContentProvider {
    /**
     * Base uri of the pdb/ branch that the matcher below registers under the same authority.
     */
    public static final Uri contentUri = Uri.parse("content://com.quanetro.pwp.provider/pdb");
    /**
     * Column names buildCursor recognizes; _display_name and _size are the names Android's
     * OpenableColumns uses. They are not final, so reassigning one changes what buildCursor
     * matches.
     */
    public static String idColumn          = "_id";
    public static String dataColumn        = "_data";
    public static String sizeColumn        = "_size";
    public static String displayNameColumn = "_display_name";
    public static String mimeTypeColumn    = "mime_type";

    /**
     * Matcher shared by every instance; it starts with NO_MATCH and is filled once by the static
     * block below.
     */
    private static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    private static final int loadByUri  = 1;
    private static final int loadByFile = 2;

    static {
        //
        // pdb/* and pdb/*/*    file uri carried in the path
        // *                    file name in the cache directory
        //
        uriMatcher.addURI("com.quanetro.pwp.provider", "pdb/*", loadByUri);
        // With three segments the file uri is still read from the middle segment, and getFilePath
        // logs the unexpected count.
        uriMatcher.addURI("com.quanetro.pwp.provider", "pdb/*/*", loadByUri);
        // Any other single-segment path is a plain file name; only openFile serves this form,
        // because getFilePath rejects it.
        uriMatcher.addURI("com.quanetro.pwp.provider", "*", loadByFile);
    }

    /**
     * Always yields exactly one row, and selection, selectionArgs and sortOrder are ignored. The
     * path is resolved first, so a uri that is not a file uri throws before any cursor exists. A
     * requested column that is not one of the five known names stays null in the row.
     */
    private Cursor buildCursor(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String srcPath = getFilePath(uri);

        // A null projection asks for all five known columns, in the order getDefaultColumns gives.
        if (projection == null) projection = getDefaultColumns();

        MatrixCursor crs = new MatrixCursor(projection);

        //
        // Builds a single row holding the requested columns
        //
        Object [] row = new Object[projection.length];

        for(int i = 0, size = projection.length; i < size; i++)
        {
            String col = projection[i];

            ErrorLog.info("querying for column " + col);

            if(col.equals(displayNameColumn)){
                row[i] = getDisplayName(srcPath);
                ErrorLog.info("display name returned as " + row[i]);
            }else if(col.equals(sizeColumn)) {
                row[i] = getFileSize(srcPath);
                ErrorLog.info("file size returned as " + row[i]);
            }else if(col.equals(idColumn)) {
                // The single row always gets id 0.
                row[i] = 0;
            }else if(col.equals(dataColumn)) {
                row[i] = srcPath;
                ErrorLog.info("data returned as " + row[i]);
            }else if(col.equals(mimeTypeColumn)) {
                row[i] = getMimeTypeForPath(srcPath);
                ErrorLog.info("mime type returned as " + row[i]);
            }
        }

        crs.addRow(row);

        return crs;
    }

    private String getFilePath(Uri uri) {
        switch(uriMatcher.match(uri)) {
            case loadByUri: {
                //
                // The second path segment holds the file uri.
                //
                List<String> segs = uri.getPathSegments();

                // Any count other than two is only logged; index 1 is still used below.
                if(segs.size() != 2) {
                    ErrorLog.info("unexpected number of segments in content uri - continuing anyway");
                }

                // getPathSegments returns decoded segments, so an encoded file uri becomes
                // parseable again here.
                uri = Uri.parse(segs.get(1));

                String fs = uri.getScheme();
                String srcPath = uri.getPath();

                //
                // only file uris are served
                //
                if(fs == null || !fs.equals("file")) {
                    // A content or http inner uri, or a segment with no scheme at all (getScheme
                    // returns null), ends here.
                    throw new PWPException(5003);
                }

                return srcPath;
            }
            default:
                throw new PWPException(5003);
        }
    }
    /**
     * Looks the file's extension up in Android's MimeTypeMap after lowercasing it, so an
     * upper-case extension such as PDF is looked up as pdf.
     */
    public static String getMimeType(String file) {
        String retVal = null;
        String fileExt = AndroidUtils.getFileExtension(file);

        MimeTypeMap map = MimeTypeMap.getSingleton();

        if(map.hasExtension(fileExt.toLowerCase())) {
            retVal = map.getMimeTypeFromExtension(fileExt.toLowerCase());
        }

        // Extensions the map does not know come back as generic binary data rather than null.
        if(retVal == null) {
            //
            // Fallback for unknown extensions.
            //
            retVal = "application/octet-stream";
        }

        return retVal;
    }
    private String[] getDefaultColumns() {
        return new String[]{idColumn,displayNameColumn, sizeColumn, dataColumn, mimeTypeColumn};
    }
    private String getDisplayName(String path) {
        return AndroidUtils.getFileName(path);
    }
    /**
     * File.length returns 0 for a missing or unreadable file, so a bad path reports size 0 instead
     * of failing the query.
     */
    private long getFileSize(String filePath) {
        File file = new File(filePath);
        return file.length();
    }
    private String getMimeTypeForPath(String path) {
        return getMimeType(path);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        ErrorLog.info("delete() is not implemented");
        return 0;
    }

    @Override
    public String getType(Uri uri) {

        String mimeType = null;

        try {
            mimeType = getMimeTypeForPath(getFilePath(uri));

            ErrorLog.info("getType() returning with MIME type of " + mimeType);

        } catch (Throwable th) {
            //
            // Errors are logged and null is returned.
            //
            th.printStackTrace();
            ErrorLog.info("Exception - " + th.getMessage());
        }

        return mimeType;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Nothing is stored; null tells the caller no row was inserted.
        ErrorLog.info("insert() is not implemented");
        return null;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) {
        ParcelFileDescriptor parcelRetVal = null;

        try {
            String srcPath = null;

            switch(uriMatcher.match(uri)) {
                case loadByUri:
                    srcPath = getFilePath(uri);
                    parcelRetVal = ParcelFileDescriptor.open(new File(srcPath), ParcelFileDescriptor.MODE_READ_ONLY);
                    break;
                case loadByFile:
                    // file of the same name in the cache directory
                    srcPath = getContext().getCacheDir() + File.separator + uri.getLastPathSegment();
                    parcelRetVal = ParcelFileDescriptor.open(new File(srcPath), ParcelFileDescriptor.MODE_READ_ONLY);
                    break;
                default:
                    break;
            }

            ErrorLog.info("openFile() returning with parcel for file at " + srcPath);

        } catch (Throwable th) {
            //
            // Errors are logged and null is returned.
            //
            th.printStackTrace();
            ErrorLog.info("Exception - " + th.getMessage());
        }

        return parcelRetVal;
    }

    @Override
    public Cursor query( Uri uri,
                         String[] projection,
                         String selection,
                         String[] selectionArgs,
                         String sortOrder ) {
        Cursor retVal = null;

        try {
            switch(uriMatcher.match(uri)) {
                case loadByUri:
                    retVal = buildCursor(uri, projection, selection, selectionArgs, sortOrder);
                    break;
                default:
                    break;
            }
        } catch (Throwable th) {
            //
            // Errors are logged and null is returned.
            //
            th.printStackTrace();
            ErrorLog.info("Exception - " + th.getMessage());
        }

        return retVal;
    }

    @Override
    public int update(Uri uri,
                      ContentValues values,
                      String selection,
                      String[] selectionArgs) {
        ErrorLog.info("update() is not implemented");
        return 0;
    }
}
