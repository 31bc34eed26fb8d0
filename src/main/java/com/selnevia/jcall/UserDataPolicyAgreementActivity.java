/*
 * Shows the user data policy and returns RESULT_OK when the user confirms. The is_need_agreement
 * extra, true by default, decides the mode. In agreement mode the OK button stays disabled until
 * the checkbox is ticked, and back sets a distinct decline result. Otherwise the checkbox and its
 * label are hidden, the button is enabled and the action bar gets an up button, so the screen is
 * only for viewing.
 */
package com.selnevia.jcall;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

public class UserDataPolicyAgreementActivity extends AppCompatActivity {

    Button agreeButton = null;

    boolean isNeedAgreement = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_data_policy_agreement);

        isNeedAgreement = getIntent().getBooleanExtra("is_need_agreement", true);

        Button okButton = findViewById(R.id.okButton);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_OK, new Intent());
                finish();
            }
        });
        okButton.setEnabled(false);
        // Kept in a field so that the checkbox listener can toggle it.
        agreeButton = okButton;

        CheckBox agreeCheckBox = findViewById(R.id.agreeCheckBox);
        agreeCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // In agreement mode, unchecking disables the button again, so confirming needs a
                // ticked box.
                agreeButton.setEnabled(isChecked);
            }
        });

        if(!isNeedAgreement) {
            agreeCheckBox.setVisibility(View.GONE);
            findViewById(R.id.needAgreeLabel).setVisibility(View.GONE);
            okButton.setText(android.R.string.ok);
            okButton.setEnabled(true);

            ActionBar actionBar = getSupportActionBar();
            if(actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(true);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up closes the screen without setting a result, so the caller sees RESULT_CANCELED.
        if(item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back in agreement mode reports RESULT_FIRST_USER + 1, which
        // UserDataPolicyAgreementHelper treats as declined; the result is set before the default
        // back handling runs.
        if(isNeedAgreement) {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                setResult(Activity.RESULT_FIRST_USER + 1);
            }
        }
        return super.onKeyDown(keyCode, event);
    }
}
