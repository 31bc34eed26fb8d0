/*
 * Shows a dialog that lists a contact's phone numbers, with two call buttons on each row. The
 * static show builds an instance and opens it. The instance show inflates the layout and attaches
 * an inner adapter that reads numbers straight from the contact. It keeps the built dialog so a
 * row button can dismiss it after placing a call. Both buttons pass the row's display number to
 * CallUtils.call and differ only in the boolean flag.
 */
package com.selnevia.jcall;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.selnevia.jcall.contacts.ContactInfo;
import com.selnevia.jcall.util.CallUtils;

public class CallAlertDialog {
    final Context context;
    final ContactInfo info;
    ListView listView;
    /**
     * Set by show and read by the row click handlers to close the dialog. It stays null when show
     * returns early.
     */
    AlertDialog alertDialog;

    public CallAlertDialog(Context context,ContactInfo info){
        this.context = context;
        this.info = info;
    }

    /**
     * Returns the instance even when nothing was shown, because a null contact or an empty number
     * list makes show return before building anything.
     */
    public static CallAlertDialog show(Context context, ContactInfo info){
        CallAlertDialog dialog = new CallAlertDialog(context,info);
        dialog.show();

        return dialog;
    }

    public void show(){
        // With no contact or zero numbers, nothing is inflated and alertDialog is never assigned.
        if( info == null || info.numbers == null || info.numbers.length <= 0 ){ return; }

        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.alert_call, null);

        listView = view.findViewById(R.id.listView);

        CallAdapter adapter = new CallAdapter();
        listView.setAdapter( adapter );

        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        builder.setTitle(CallUtils.getDisplayName(context,info.name));
        builder.setNegativeButton(android.R.string.cancel,null);
        builder.setView(view);

        // builder.show both creates and displays the dialog. The result is kept so the row buttons
        // can dismiss it.
        alertDialog = builder.show();
    }

    class CallAdapter extends BaseAdapter{

        @Override
        public int getCount() {
            // One row per number. info.numbers is non-null here because show checked it before
            // setting the adapter.
            return info.numbers.length;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public boolean isEnabled(int position) {
            // Whole rows are not selectable; only their buttons react to taps.
            return false;
        }

        @Override
        public View getView(int position, View view, ViewGroup viewGroup) {
            String number = info.numbers[position];
            number = CallUtils.getDisplayNumber(number);

            ViewHolder holder = null;
            if( view == null ){
                LayoutInflater inflater = LayoutInflater.from(context);
                view = inflater.inflate(R.layout.row_call,null);

                holder = new ViewHolder();
                holder.numberLabel = view.findViewById(R.id.numberLabel);
                holder.normalButton = view.findViewById(R.id.normalCallButton);
                holder.ucallButton = view.findViewById(R.id.ucallButton);

                view.setTag(holder);
            } else {
                holder = (ViewHolder)view.getTag();
            }

            // The formatted display number, not the raw one, is what gets shown, stored in each
            // button tag and later passed to the call.
            holder.numberLabel.setText(number);

            holder.normalButton.setTag(number);
            // A new listener is set on every bind and reads the number from the button tag at
            // click time, so a recycled row always calls the number it currently shows.
            holder.normalButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String number =(String) view.getTag();
                    CallUtils.call(context,number,false);
                    alertDialog.dismiss();
                }
            });

            holder.ucallButton.setTag(number);
            // Same as the plain button, but passes true to CallUtils.call.
            holder.ucallButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String number = (String)view.getTag();
                    CallUtils.call(context,number,true);
                    alertDialog.dismiss();
                }
            });

            return  view;
        }

        private class ViewHolder{
            TextView numberLabel;
            Button normalButton;
            Button ucallButton;
        }
    }
}
