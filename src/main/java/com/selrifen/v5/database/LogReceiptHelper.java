/*
 * Stores purchase receipts in a SQLite table keyed by order id, so a receipt survives app restarts
 * until it is deleted. Callers write through createLogReceipt or updateLogReceipt, test with
 * isExistsReceiptLocal, read with getLogReceipt and drop a row with deleteOrderId. Every method
 * opens the database through SQLiteOpenHelper, which creates the table on first use.
 */
package com.selrifen.v5.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The local receipt log, one row per Google Play order id.
 */
public class LogReceiptHelper extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "com_gamota_log_receipt.db";
    /**
     * Raising this runs onUpgrade on existing installs, which discards every logged receipt.
     */
    private static final int DATABASE_VERSION = 1;
    private static final String TABLE = "log_receipt";
    private static final String KEY_ORDER_ID = "order_id";
    private static final String KEY_RECEIPT = "receipt";
    private static final String KEY_TIME = "time";

    public LogReceiptHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // order_id being the primary key is what lets createLogReceipt replace a row instead of
        // adding a second one for the same order.
        db.execSQL("CREATE TABLE " + TABLE + " (" + KEY_ORDER_ID + " TEXT PRIMARY KEY, "
                + KEY_RECEIPT + " TEXT, " + KEY_TIME + " TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any receipt still in the table is lost here; the new table starts empty.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE);
        onCreate(db);
    }

    /**
     * A second record for the same order id replaces the first.
     */
    public void createLogReceipt(LogReceipt logReceipt) {
        ContentValues values = new ContentValues();
        values.put(KEY_ORDER_ID, logReceipt.getOrderId());
        values.put(KEY_RECEIPT, logReceipt.getReceipt());
        values.put(KEY_TIME, logReceipt.getTime());
        getWritableDatabase().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public void updateLogReceipt(LogReceipt logReceipt) {
        ContentValues values = new ContentValues();
        values.put(KEY_RECEIPT, logReceipt.getReceipt());
        values.put(KEY_TIME, logReceipt.getTime());
        // Only receipt and time change; an order id with no row updates nothing and inserts
        // nothing.
        getWritableDatabase().update(TABLE, values, KEY_ORDER_ID + " = ?", new String[]{logReceipt.getOrderId()});
    }

    public boolean isExistsReceiptLocal(String orderId) {
        return getLogReceipt(orderId) != null;
    }

    /**
     * Returns null when no row has this order id.
     */
    public LogReceipt getLogReceipt(String orderId) {
        // A null id is answered without a query, so isExistsReceiptLocal(null) is false.
        if (orderId == null) return null;
        Cursor cursor = getReadableDatabase().query(TABLE, new String[]{KEY_ORDER_ID, KEY_RECEIPT, KEY_TIME},
                KEY_ORDER_ID + " = ?", new String[]{orderId}, null, null, null);
        try {
            if (!cursor.moveToFirst()) return null;
            LogReceipt logReceipt = new LogReceipt();
            logReceipt.setOrderId(cursor.getString(0));
            logReceipt.setReceipt(cursor.getString(1));
            logReceipt.setTime(cursor.getString(2));
            return logReceipt;
        } finally {
            // Runs on every path, including the empty-result return above, so no cursor is left
            // open.
            cursor.close();
        }
    }

    public void deleteOrderId(String orderId) {
        getWritableDatabase().delete(TABLE, KEY_ORDER_ID + " = ?", new String[]{orderId});
    }
}
