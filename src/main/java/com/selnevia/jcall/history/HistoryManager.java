/*
 * Reads the whole call log synchronously, newest first, into three views: every call, a smart list
 * with only the latest call per number, and a map from number to cached caller name. Each load
 * clears and rebuilds all three. Without the call-log permission, or when the query returns no
 * cursor, the previous contents stay. The getters return the live lists, which change on the next
 * load.
 */
package com.selnevia.jcall.history;

import android.Manifest;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.provider.CallLog;

import androidx.core.app.ActivityCompat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class HistoryManager {

    private final Context context;

    private final ArrayList<HistoryInfo> histories = new ArrayList<>();
    private final HashMap<String, HistoryInfo> historyMap = new HashMap<>();
    private final ArrayList<HistoryInfo> smartList = new ArrayList<>();

    private final HashMap<String, String> nameMap = new HashMap<>();

    public HistoryManager(Context context) {
        this.context = context;
    }

    public HistoryManager load() {
        ContentResolver cr = context.getContentResolver();

        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_CALL_LOG) != PackageManager.PERMISSION_GRANTED) {
            return this;
        }

        Cursor cursor = cr.query(CallLog.Calls.CONTENT_URI, null, null, null, "date DESC");

        if (cursor != null) {
            histories.clear();
            historyMap.clear();
            smartList.clear();
            nameMap.clear();

            while (cursor.moveToNext()) {
                HistoryInfo info = new HistoryInfo(cursor);

                histories.add(info);

                // The smart list keeps only the latest call per number
                if (historyMap.get(info.number) == null) {
                    historyMap.put(info.number, info);
                    smartList.add(info);
                }

                // Later rows overwrite earlier ones, so the name kept is the one from the oldest
                // call that had a name.
                if (info.name != null && !info.name.isEmpty()) {
                    nameMap.put(info.number, info.name);
                }
            }

            cursor.close();
        }

        return this;
    }

    public List<HistoryInfo> getHistoryList() {
        return this.histories;
    }

    public List<HistoryInfo> getSmartList() { return this.smartList; }

    public String getName(String number) {
        // Null or empty numbers never match and give null.
        if (number == null || number.isEmpty()) {
            return null;
        } else {
            return nameMap.get(number);
        }
    }
}
