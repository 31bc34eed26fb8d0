/*
 * Startup screen that makes sure contacts and call-log read permissions are granted, then opens
 * MainActivity and finishes itself. onCreate goes straight on when the static authorized flag is
 * set, asks for both permissions at runtime on API 23 and later, and proceeds directly on older
 * versions. The permission callback closes the screen if any permission is denied. Every path ends
 * in startMain, which does nothing once the user has pressed back.
 */
package com.selnevia.jcall;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

public class StartupActivity extends AppCompatActivity {

    private static final boolean DEBUG = false;

    /**
     * Process-wide flag initialised from DEBUG; when it is true, the permission checks are skipped
     * entirely.
     */
    static boolean authorized = DEBUG;
    /**
     * Set when back is pressed, so that a late permission result cannot launch MainActivity after
     * the user has left.
     */
    boolean finished;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_startup);

        ActionBar actionBar = getSupportActionBar();
        if(actionBar != null) {
            actionBar.hide();
        }

        if(authorized) {
            startMain();

        } else if(Build.VERSION.SDK_INT >= 23) {
            int contactsPermission = checkSelfPermission(Manifest.permission.READ_CONTACTS);
            int callLogPermission = checkSelfPermission(Manifest.permission.READ_CALL_LOG);
            // Both permissions are requested together even if only one is missing; the answer
            // arrives in onRequestPermissionsResult with request code 1.
            if (contactsPermission != PackageManager.PERMISSION_GRANTED || callLogPermission != PackageManager.PERMISSION_GRANTED) // is available permission ?
            {
                requestPermissions(new String[]{Manifest.permission.READ_CONTACTS, Manifest.permission.READ_CALL_LOG}, 1);

            } else {
                startAuthorization();
            }
        } else {
            startAuthorization();
        }
    }

    void startAuthorization() {
        startMain();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // A single denial ends the activity; an empty result array skips the loop and proceeds to
        // startAuthorization.
        for (int i = 0; i < grantResults.length; i++) {
            if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                finish();
                return;
            }
        }
        startAuthorization();

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finished = true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.startup, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    void startMain() {
        if(finished) {
            return;
        }
        // Calling finish() after starting MainActivity removes this screen from the back stack.
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        finish();
    }
}
