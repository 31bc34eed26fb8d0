/*
 * Wraps one call-log row, reading name, number, call type and date from the cursor's current
 * position, and works out which name and number to show. Withheld callers are recognized by a
 * marker number and shown with a fixed label and an empty number.
 */
package com.selnevia.jcall.history;

import android.content.Context;
import android.database.Cursor;
import android.provider.CallLog;

import com.selnevia.jcall.R;
import com.selnevia.jcall.contacts.ContactInfo;
import com.selnevia.jcall.contacts.ContactsManager;
import com.selnevia.jcall.util.CallUtils;

import java.util.Date;

public class HistoryInfo {
    public String name;
    public final String number;
    public final int callType;
    public final Date date;

    public HistoryInfo(Cursor cursor) {
        name = cursor.getString(cursor.getColumnIndex(CallLog.Calls.CACHED_NAME));
        // The number is passed through CallUtils.getDisplayNumber here, so number and
        // isNumberWithheld both work on that result.
        number = CallUtils.getDisplayNumber(cursor.getString(cursor.getColumnIndex(CallLog.Calls.NUMBER)));
        callType = cursor.getInt(cursor.getColumnIndex(CallLog.Calls.TYPE));
        date = new Date(cursor.getLong(cursor.getColumnIndex(CallLog.Calls.DATE)));
    }

    public ContactInfo toContactInfo() {
        ContactInfo c = new ContactInfo();
        // A withheld caller becomes a contact with no numbers rather than one holding the marker
        // value.
        if(this.isNumberWithheld()){
            c.numbers = new String[]{};
        } else {
            c.numbers = new String[]{number};
        }
        c.name = name;
        return c;
    }

    /**
     * Returns the first non-empty name in this order: the withheld label, the contacts entry for
     * the number, the call log's cached name, the name HistoryManager collected, and finally the
     * unknown label; manager may be null.
     */
    public String getDisplayName(Context context, HistoryManager manager) {
        if (this.isNumberWithheld()) {
            return context.getResources().getString(R.string.number_withheld);
        }
        String cName = ContactsManager.defaultManager(context).getNameForPhoneNumber(number);
        if (cName!=null && !cName.isEmpty()) {
            return cName;
        }

        if (name != null && !name.isEmpty()) {
            return name;
        }

        String mapName = manager == null ? null : manager.getName(number);

        if (mapName != null && !mapName.isEmpty()) {
            return mapName;
        }


        return context.getResources().getString(R.string.unknown_name);
    }

    public String getDisplayNumber(Context context) {
        if (this.isNumberWithheld()) {
            return "";
        }else{
            return number;
        }
    }

    // The call log stores "-2" as the number of withheld callers
    public boolean isNumberWithheld() {
        return number!=null && number.equals("-2");
    }
}
