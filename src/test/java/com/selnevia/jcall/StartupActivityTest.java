package com.selnevia.jcall;

import android.Manifest;
import android.content.pm.PackageManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartupActivityTest extends AppCase {
    @Test
    public void bothPermissionsGrantedOpensTheMainScreenAndCloses() {
        StartupActivity startup = Robolectric.buildActivity(StartupActivity.class).setup().get();

        assertEquals(MainActivity.class.getName(), shadowOf(startup).getNextStartedActivity().getComponent().getClassName());
        assertTrue(startup.isFinishing());
    }

    @Test
    public void aDeniedPermissionClosesTheApp() {
        shadowOf(app).denyPermissions(Manifest.permission.READ_CALL_LOG);
        StartupActivity startup = Robolectric.buildActivity(StartupActivity.class).setup().get();
        String[] asked = shadowOf(startup).getLastRequestedPermission().requestedPermissions;

        startup.onRequestPermissionsResult(1, asked, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});

        assertTrue(startup.isFinishing());
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(startup).getNextStartedActivity().getAction());
        assertNull(shadowOf(startup).getNextStartedActivity());
    }
}
