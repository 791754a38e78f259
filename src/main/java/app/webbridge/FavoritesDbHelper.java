/*
 * Opens the SQLite database "favorites.db" at schema version 1, with one table of rows holding an
 * autoincrement id, a required voucher_id and a nullable last_order. Upgrading drops the table and
 * creates it again, so every stored favourite is lost.
 */
package app.webbridge;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The user's favourite vouchers, with when each was last ordered.
 */
public class FavoritesDbHelper extends SQLiteOpenHelper {

    public FavoritesDbHelper(Context context) {
        super(context, "favorites.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("create table favorites (id integer primary key autoincrement, voucher_id integer not null, last_order integer)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("drop table if exists favorites");
        onCreate(db);
    }
}
