// Host stand-in, compiled for the tests and the start only (the app never registers it): Android's
// media provider, which Robolectric lacks. It indexes the video and audio files under external
// storage on each call, the way the media scanner would, and serves MediaStore.Video.Media and
// MediaStore.Audio.Media rows from SQLite. A path keeps its _id while it exists; delete removes
// the row and the file, as Android's provider does.
package mediahost;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class MediaStoreProvider extends ContentProvider {
    private static final List<String> VIDEO = List.of("mp4", "3gp", "mkv", "webm", "mov");
    private static final List<String> AUDIO = List.of("mp3", "m4a", "aac", "wav", "ogg", "flac");
    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        for (String table : new String[]{"video", "audio"}) {
            db.execSQL("CREATE TABLE " + table + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT UNIQUE,"
                    + " _display_name TEXT, title TEXT, _size INTEGER, datetaken INTEGER, date_added INTEGER,"
                    + " bucket_id INTEGER, bucket_display_name TEXT)");
        }
        return true;
    }

    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String table = scan(uri);
        if (isItem(uri)) {
            selection = DatabaseUtils.concatenateWhere(selection, "_id = ?");
            selectionArgs = DatabaseUtils.appendSelectionArgs(selectionArgs, new String[]{uri.getLastPathSegment()});
        }
        return db.query(table, projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public synchronized int delete(Uri uri, String selection, String[] selectionArgs) {
        int count = 0;
        try (Cursor rows = query(uri, new String[]{"_data"}, selection, selectionArgs, null)) {
            while (rows.moveToNext()) {
                new File(rows.getString(0)).delete();
                count += db.delete(uri.getPathSegments().get(1), "_data = ?", new String[]{rows.getString(0)});
            }
        }
        return count;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    private static boolean isItem(Uri uri) {
        try {
            ContentUris.parseId(uri);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /**
     * Brings the table that the uri names (content://media/external/video|audio/media[/id]) in
     * line with the files on storage, and returns its name.
     */
    private String scan(Uri uri) {
        String table = uri.getPathSegments().get(1);
        List<String> kinds = table.equals("video") ? VIDEO : AUDIO;
        List<File> files = new ArrayList<>();
        // Android keeps the public directories (Movies, Music...) under the storage root;
        // Robolectric keeps them apart, so both are indexed.
        collect(Environment.getExternalStorageDirectory(), kinds, files);
        collect(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES).getParentFile(), kinds, files);
        List<String> gone = new ArrayList<>();
        try (Cursor rows = db.query(table, new String[]{"_data"}, null, null, null, null, null)) {
            while (rows.moveToNext()) {
                if (!new File(rows.getString(0)).isFile()) {
                    gone.add(rows.getString(0));
                }
            }
        }
        for (String path : gone) {
            db.delete(table, "_data = ?", new String[]{path});
        }
        for (File file : files) {
            String name = file.getName();
            File folder = file.getParentFile();
            ContentValues values = new ContentValues();
            values.put("_data", file.getAbsolutePath());
            values.put("_display_name", name);
            values.put("title", name.substring(0, name.lastIndexOf('.')));
            values.put("_size", file.length());
            values.put("datetaken", file.lastModified());
            values.put("date_added", file.lastModified() / 1000);
            // Android's bucket id: the hash of the lower-cased folder path.
            values.put("bucket_id", folder.getAbsolutePath().toLowerCase(Locale.ROOT).hashCode());
            values.put("bucket_display_name", folder.getName());
            if (db.update(table, values, "_data = ?", new String[]{file.getAbsolutePath()}) == 0) {
                db.insert(table, null, values);
            }
        }
        return table;
    }

    private static void collect(File dir, List<String> kinds, List<File> out) {
        File[] children = dir.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            String name = child.getName();
            if (child.isDirectory()) {
                collect(child, kinds, out);
            } else if (kinds.contains(name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT))) {
                out.add(child);
            }
        }
    }
}
