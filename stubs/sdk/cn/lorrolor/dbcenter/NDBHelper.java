// Stand-in for the maker's SDK database helper: last messages by templateId, values as parameters.
package cn.lorrolor.dbcenter;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class NDBHelper extends SQLiteOpenHelper {

    public NDBHelper(Context context) {
        super(context, "lorrolor_sdk.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE lastmsg (templateId TEXT PRIMARY KEY, userName TEXT,"
                + " lastMsgContent TEXT, time TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public synchronized void saveLastMsg(String templateId, String userName, String userIcon, String msgId,
                                         String lastMsgContent, String unread, String time, String type) {
        getWritableDatabase().execSQL(
                "INSERT OR REPLACE INTO lastmsg (templateId, userName, lastMsgContent, time) VALUES (?, ?, ?, ?)",
                new Object[]{templateId, userName, lastMsgContent, time});
    }

    public synchronized List<JSONObject> selectLastMsg() {
        List<JSONObject> list = new ArrayList<>();
        try (Cursor cursor = getReadableDatabase().rawQuery("SELECT templateId, lastMsgContent FROM lastmsg", null)) {
            while (cursor.moveToNext()) {
                JSONObject row = new JSONObject();
                row.put("templateId", cursor.getString(0));
                row.put("lastMsgContent", cursor.getString(1));
                list.add(row);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }
}
