/*
 * Robolectric tests for AccountStorage's account file under external storage. They cover
 * newest-first ordering, replacing an account with the same uid, deletion, recovery from an
 * unreadable file, and the permission request whose forwarded result lets saving go ahead. load()
 * turns the callback answer into a string so each step can be compared directly.
 */
package com.xy.common.xysdk.util;

import android.Manifest;
import android.app.Activity;
import android.os.Environment;

import com.xy.common.xysdk.Interface.ResultCallback;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowApplication;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AccountStorageTest {
    /**
     * The read and write storage permissions are always granted or denied together as one set.
     */
    private static final String[] STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    private Activity activity;
    private ShadowApplication app;
    private File dataFile;
    private String answer;

    @Before
    public void setUp() {
        // setup() takes the activity through create, start and resume, so it can request
        // permissions.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        app = shadowOf(activity.getApplication());
        app.grantPermissions(STORAGE);
        dataFile = new File(Environment.getExternalStorageDirectory(), "axyDataFolder/data");
        // Deleting the file makes each test start with no saved accounts.
        dataFile.delete();
    }

    @Test
    public void accountsAreSavedNewestFirstWithoutCopiesAndDeleted() throws Exception {
        // Two saves with different uids: the newer one must come first.
        AccountStorage.initAccount(activity, "u1", "t1", "alice", "phone");
        AccountStorage.initAccount(activity, "u2", "t2", "bob", "phone");
        assertEquals("[bob, alice]", names());
        // The raw file must not contain an account name as plain text.
        assertFalse(new String(Files.readAllBytes(dataFile.toPath()), "UTF-8").contains("alice"));

        // Saving uid u1 again must move alice to the front with the new token t3, without adding a
        // second entry.
        AccountStorage.initAccount(activity, "u1", "t3", "alice", "phone");
        assertEquals("[alice, bob]", names());
        assertEquals("t3", new JSONArray(load()).getJSONObject(0).getString("token"));

        // An account with an empty name is expected not to be kept, so once bob is deleted only
        // alice remains.
        AccountStorage.initAccount(activity, "u4", "t4", "", "phone");
        AccountStorage.deleteAccount(activity, "bob");
        assertEquals("[alice]", names());
    }

    @Test
    public void corruptFileIsClearedAndReadsEmpty() throws Exception {
        dataFile.getParentFile().mkdirs();
        FileWriter writer = new FileWriter(dataFile);
        // This text is not valid account data. Loading it must answer an empty string and truncate
        // the file to zero bytes.
        writer.write("not%20an%20account%20file");
        writer.close();
        assertEquals("", load());
        assertEquals(0, dataFile.length());
    }

    @Test
    public void withoutPermissionTheRequestGoesOutAndItsForwardedResultSaves() throws Exception {
        // With storage denied, saving must request the permissions with code 4105 and write
        // nothing.
        app.denyPermissions(STORAGE);
        AccountStorage.initAccount(activity, "u1", "t1", "alice", "phone");
        assertEquals(4105, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertFalse(dataFile.exists());

        app.grantPermissions(STORAGE);
        // Forwarding a granted result for code 4105 is expected to carry out the pending save of
        // alice.
        AccountStorage.onRequestPermissionsResult(activity, 4105, STORAGE, new int[]{0, 0});
        assertEquals("[alice]", names());

        // Answered just now: not asked again within 48 hours, so the load fails.
        app.denyPermissions(STORAGE);
        // -1 is also the value PermissionUtils.requestPermissions returns inside its 48-hour
        // window.
        assertEquals("onFailure -1", load());
    }

    private String names() throws Exception {
        // Parses load()'s JSON array and lists each entry's account field in order.
        JSONArray accounts = new JSONArray(load());
        StringBuilder names = new StringBuilder("[");
        for (int i = 0; i < accounts.length(); i++) {
            names.append(i > 0 ? ", " : "").append(accounts.getJSONObject(i).getString("account"));
        }
        return names.append("]").toString();
    }

    private String load() {
        // answer is reset and then read right after the call, so this relies on loadAccountData
        // answering before it returns; otherwise load() gives null.
        answer = null;
        AccountStorage.loadAccountData(activity, new ResultCallback() {
            @Override
            public void onSuccess(String result) {
                answer = result;
            }

            @Override
            public void onFailure(int code, String msg) {
                answer = "onFailure " + code;
            }
        });
        return answer;
    }
}
