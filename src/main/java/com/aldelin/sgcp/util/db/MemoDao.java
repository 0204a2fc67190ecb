/*
 * Reads and writes memo rows in the memotable table of aldelinDB and maps each row to a Memo bean.
 * Each instance opens a writable handle in its constructor. The query and delete methods close
 * that handle and null both fields, so an instance serves one such call, while updateMemo and
 * insertMemo leave it open. readMemos is the shared row-to-bean step for both queries.
 */
package com.aldelin.sgcp.util.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.aldelin.sgcp.bean.Memo;
import com.aldelin.sgcp.util.NullConsumer;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能：Memo表操作类 <br>
 */
public final class MemoDao {
    /** 数据库 */
    private SQLiteDatabase database;
    /** dbHelper */
    private DatabaseHelper dbHelper;

    /**
     * <p> 构造器 </p>
     * @param context
     *            上下文
     */
    public MemoDao(Context context) {
        this.dbHelper = new DatabaseHelper(context, "aldelinDB", null, 2);
        database = dbHelper.getWritableDatabase();

    }

    /**
     * Nulls the fields after closing, so any later method call on this instance ends in a
     * NullPointerException.
     */
    public void close() {
        if (null != database) {
            database.close();
            database = null;
        }
        if (null != dbHelper) {
            dbHelper.close();
            dbHelper = null;
        }
    }

    /**
     * 更新
     * @param memo
     *            修改的内容
     */
    public final void updateMemo(Memo memo) {
        // A null memo is ignored and no row is written.
        if (memo == null) {
            return;
        }
        NullConsumer.consume("Memo #" + memo.getTitle() + "#" + memo.getClassification() + "#" + memo.getContent()
                + "#" + memo.getDate());
        final ContentValues values = new ContentValues();
        values.put("memo_title", memo.getTitle());
        values.put("memo_class", memo.getClassification());
        values.put("memo_content", memo.getContent());
        values.put("memo_time", memo.getDate());
        values.put("has_audio", memo.getHasAudio());
        values.put("has_image", memo.getHasImage());
        values.put("audio_path", memo.getAudioPath());
        // The row is chosen by concatenating the id into the where clause, so id 5 gives "_id=5";
        // the handle stays open afterwards.
        database.update("memotable", values, "_id=" + memo.getId(), null);
    }

    /**
     * 插入备忘录
     * @param memo
     */
    public final void insertMemo(Memo memo) {
        if (memo == null) {
            return;
        }
        NullConsumer.consume("Memo #" + memo.getTitle() + "#" + memo.getClassification() + "#" + memo.getContent()
                + "#" + memo.getDate());
        final ContentValues values = new ContentValues();
        values.put("memo_title", memo.getTitle());
        values.put("memo_class", memo.getClassification());
        values.put("memo_content", memo.getContent());
        values.put("memo_time", memo.getDate());
        values.put("has_audio", memo.getHasAudio());
        values.put("has_image", memo.getHasImage());
        values.put("audio_path", memo.getAudioPath());
        // A null nullColumnHack is accepted here because values always holds all seven memo
        // columns.
        database.insert("memotable", null, values);
    }

    /**
     * 查询所有数据
     * @return 数据
     */
    public final List<Memo> getAllMemos() {
        List<Memo> memoList = new ArrayList<Memo>();
        // Ascending _id returns memos in insertion order.
        Cursor cursor = database.query("memotable", null, null, null, null, null, "_id");

        readMemos(memoList, cursor);
        close();
        NullConsumer.consume("Total numbers of memo is " + memoList.size());
        return memoList;
    }

    /**
     * 根据条件查询
     * @param column
     *            列名
     * @param value
     *            值
     * @return 数据源
     */
    public final List<Memo> queryMemos(String column, String value) {
        List<Memo> memoList = new ArrayList<Memo>();
        // column and value are concatenated into the where clause unquoted, so value must already
        // be an SQL literal: queryMemos("memo_class", "'work'") yields memo_class='work'.
        Cursor cursor = this.database.query("memotable", null, column + "=" + value, null, null, null, "_id");

        readMemos(memoList, cursor);
        close();
        NullConsumer.consume("Total numbers of memo is " + memoList.size());
        return memoList;
    }

    /**
     * <p> 删除 </p>
     * @param id
     *            主键
     */
    public final void deleteMemo(String id) {
        // The id is bound as an argument, so it needs no quoting; the handle is closed afterwards.
        database.delete("memotable", "_id=?", new String[] { id });
        close();
    }

    /**
     * <p> 读取数据 </p>
     * @param memoList
     *            数据容器
     * @param cursor
     *            游标
     */
    private void readMemos(List<Memo> memoList, Cursor cursor) {
        // Columns are looked up by name, so this loop does not depend on memotable's column order.
        // The cursor is closed here, and the handle is left to the caller.
        while (cursor.moveToNext()) {
            Memo memo = new Memo();
            memo.setId(cursor.getInt(cursor.getColumnIndex("_id")));
            memo.setContent(cursor.getString(cursor.getColumnIndex("memo_content")));
            memo.setTitle(cursor.getString(cursor.getColumnIndex("memo_title")));
            memo.setClassification(cursor.getString(cursor.getColumnIndex("memo_class")));
            memo.setDate(cursor.getString(cursor.getColumnIndex("memo_time")));
            memo.setHasAudio(cursor.getInt(cursor.getColumnIndex("has_audio")));
            memo.setHasImage(cursor.getInt(cursor.getColumnIndex("has_image")));
            memo.setAudioPath(cursor.getString(cursor.getColumnIndex("audio_path")));
            memoList.add(memo);
        }
        cursor.close();
    }
}
