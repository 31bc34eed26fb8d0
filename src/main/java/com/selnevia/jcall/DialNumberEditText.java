/*
 * An edit field for dial input that keeps a PhoneNumber as its model and always shows that
 * number's dial display form. addNumber, deleteNumber and setNumber change the model and then
 * rewrite the text. Other edits are parsed in onTextChanged and accepted only if valid; otherwise
 * the previous display is restored.
 */
package com.selnevia.jcall;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

import com.selnevia.jcall.util.PhoneNumber;

public class DialNumberEditText extends AppCompatEditText {

	PhoneNumber phoneNumber = new PhoneNumber("");

	public DialNumberEditText(Context context) {
		super(context);
	}
	
	public DialNumberEditText(Context context, AttributeSet attrs){
		super(context,attrs);
	}

	public DialNumberEditText(Context context,AttributeSet attrs,int defStyleAttr){
		super(context,attrs,defStyleAttr);
	}

	public void addNumber(String number){
        phoneNumber.addText(number);
        updateDisplayNumber();
    }

    public void deleteNumber(){
	    phoneNumber.deleteLastCharacter();
	    updateDisplayNumber();
    }

    public void setNumber(String number){
        phoneNumber.setText(number);
        updateDisplayNumber();
    }

    public String getPhoneNumber(){
	    return phoneNumber.getNumberText();
    }

    /**
     * Set just before this view rewrites its own text, so onTextChanged skips reparsing that
     * rewrite. It is cleared after the next change callback.
     */
    boolean isUpdatingPhoneNumber = false;
    public void updateDisplayNumber(){
    	isUpdatingPhoneNumber = true;
        setText(phoneNumber.getDialDisplayNumber());
        // Keeps the cursor at the end after each rewrite.
        setSelection(length());
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
    	// called from the super constructor before the field is initialized
    	if( phoneNumber == null ){ return ; }
    	if( !isUpdatingPhoneNumber ){
            // An invalid edit keeps the old model and restores its display, undoing the change.
            PhoneNumber newNumber = new PhoneNumber(text.toString());
            if (!newNumber.isValidNumber()) {
                updateDisplayNumber();
                return;
            }
            phoneNumber = newNumber;
            updateDisplayNumber();
        }
        
        isUpdatingPhoneNumber = false;
    	
    	super.onTextChanged(text, start, lengthBefore, lengthAfter);
    }
}
