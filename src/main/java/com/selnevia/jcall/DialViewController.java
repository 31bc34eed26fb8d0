/*
 * Wires a dial pad layout to a DialNumberEditText and a name label. Each key appends its symbol. A
 * long press on 0 adds a plus sign, delete removes the last character, and a long press on delete
 * clears the field. The call key opens CallAlertDialog for the typed text. As the field's
 * TextWatcher, the controller looks up the contact name for the current number on every text
 * change and shows it. queryName is a separate direct lookup of a display name in the phone table.
 */
package com.selnevia.jcall;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.selnevia.jcall.contacts.ContactInfo;
import com.selnevia.jcall.contacts.ContactsManager;
import com.selnevia.jcall.util.CallUtils;

public class DialViewController implements TextWatcher{
    final Context context;
	final DialNumberEditText number;
	final TextView name;

	public DialViewController(Context context, View view){
        this.context = context;

        view.requestFocus();

        number = view.findViewById(R.id.numberText);
        // Registered before any key handler can run, so every later change to the field refreshes
        // the name label.
        number.addTextChangedListener(this);

        name = view.findViewById(R.id.nameLabel);

        Button key0 = view.findViewById(R.id.dialKey0);
        key0.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				number.addNumber("0");
			}
		});
        key0.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // Returning true consumes the long press, so the ordinary click does not also add
                // 0.
                number.addNumber("+");
                return true;
            }
        });

        Button key1 = view.findViewById(R.id.dialKey1);
        key1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				number.addNumber("1");
			}
		});
        
        Button key2 = view.findViewById(R.id.dialKey2);
        key2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				number.addNumber("2");
			}
		});

        Button key3 = view.findViewById(R.id.dialKey3);
        key3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				number.addNumber("3");
			}
		});

        Button key4 = view.findViewById(R.id.dialKey4);
        key4.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				number.addNumber("4");
			}
		});

        Button key5 = view.findViewById(R.id.dialKey5);
        key5.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				number.addNumber("5");
			}
		});

        Button key6 = view.findViewById(R.id.dialKey6);
        key6.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				number.addNumber("6");
			}
		});

        Button key7 = view.findViewById(R.id.dialKey7);
        key7.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				number.addNumber("7");
			}
		});
        
        Button key8 = view.findViewById(R.id.dialKey8);
        key8.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				number.addNumber("8");
			}
		});

        Button key9 = view.findViewById(R.id.dialKey9);
        key9.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				number.addNumber("9");
			}
		});

        Button keyStar = view.findViewById(R.id.dialKeyStar);
        keyStar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				number.addNumber("*");
			}
		});
        
        Button keySquare = view.findViewById(R.id.dialKeySquare);
        keySquare.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				number.addNumber("#");
			}
		});

        Button keyDel = view.findViewById(R.id.dialKeyDelete);
        keyDel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				number.deleteNumber();
			}
		});
        keyDel.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // Clearing goes through setText rather than setNumber, so the field's own
                // onTextChanged decides whether to accept the empty text and update its stored
                // number.
                number.setText("");
                return true;
            }
        });

        Button keyCall = view.findViewById(R.id.dialKeyCall);
        keyCall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ContactInfo info = new ContactInfo();
                // The displayed text is passed on, not the stored PhoneNumber. An empty field
                // opens nothing.
                String text = number.getText().toString();
                if( text.length() <= 0 ){ return; }

                info.numbers = new String[]{ text };
                // The dialog title comes from a string resource, since a dialed number has no
                // contact name.
                info.name = context.getString(R.string.call_title);
                CallAlertDialog.show(context,info);
            }
        });
	}

    /**
     * Recomputes the name from the current number each time the view appears.
     */
    public void onAppear(){
        Log.v("U-CALL","DialView appear");
	    updateQueryName();
    }
	
    public void setNumber(String initialNumber){
    	number.setNumber(initialNumber);
    }

    void updateQueryName(){
        // If the layout has no name label, lookups are skipped.
        if( name == null ){ return ; }

        // Any exception from the manager is printed, and the label keeps its previous text.
        try {
            ContactsManager manager
                    = ContactsManager.defaultManager(context);
            name.setText(manager.getNameForPhoneNumber(number.getPhoneNumber()));
        } catch( Exception ex ){
            ex.printStackTrace();
        }
    }
    String queryName(String phoneNumber){
    	// The number is normalized with callableNumber first. If nothing remains, no query runs
    	// and the result is empty.
    	phoneNumber = CallUtils.callableNumber(phoneNumber);
    	if( phoneNumber.length() <= 0 ){ return ""; }

        ContentResolver resolver = context.getContentResolver();
        // data1 is matched by exact equality, so only a stored number written in the same
        // normalized form matches.
        Cursor cursor = resolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                new String[]{"display_name"},
                "data1=?",new String[]{ phoneNumber },null);
        String ret="";
        // Takes the first match's display name. With no match, the empty string is returned.
        if( cursor.moveToFirst() ){
            ret = cursor.getString(0);
        }
        cursor.close();
        return ret;
    }

    /*------------------------------------------
     * TextWatcher
     *-----------------------------------------*/
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Runs on every change, including the rewrites DialNumberEditText makes to its own text.
		updateQueryName();
	}

	@Override
	public void afterTextChanged(Editable s) {
		
	}
}
