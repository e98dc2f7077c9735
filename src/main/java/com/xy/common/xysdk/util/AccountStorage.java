/*
 * Keeps a list of logged-in accounts in one file under external storage, each entry a JSON object
 * with account, uid, token, loginTime and type. initAccount stores the login fields in static
 * state, then createFolder and writeAccountFile put a new entry first in the file once write
 * permission is held. loadAccountData hands the decoded JSON text to a ResultCallback, and
 * deleteAccount drops entries for one account. On disk the JSON array text is passed through
 * AesCipher.encrypt and then URL-encoded, and readFileContent reverses both steps. When a
 * permission request is still pending, the work resumes in onRequestPermissionsResult, which the
 * activity must forward, using the static fields set by the call that asked.
 */
package com.xy.common.xysdk.util;

import android.Manifest;
import android.app.Activity;
import android.os.Environment;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URLDecoder;
import java.net.URLEncoder;

import com.xy.common.xysdk.Interface.ResultCallback;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AccountStorage {
    /**
     * The four login fields are set by initAccount and read later by createFolder,
     * writeAccountFile and parseAccounts, possibly after a permission round trip, so a second
     * initAccount before the result arrives changes what gets written.
     */
    private static String account;
    private static String token;
    private static String uid;
    private static String loginType;
    private static final String[] storagePermissions = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    /**
     * Held so the 4104 branch of onRequestPermissionsResult can answer the loadAccountData caller
     * after the permission dialog.
     */
    private static ResultCallback resultCallback;
    /**
     * Set by deleteAccount and read by removeAccountFromFile, either right away or later from the
     * 4112 branch of onRequestPermissionsResult.
     */
    private static String accountToDelete;

    public static void initAccount(Activity context, String uid, String token, String account, String loginType) {
        AccountStorage.uid = uid;
        AccountStorage.token = token;
        AccountStorage.account = account;
        AccountStorage.loginType = loginType;
        boolean isWrite = PermissionUtils.checkPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (!isWrite) {
            //文件没有存储权限，申请权限的逻辑
            if (PermissionUtils.requestPermissions(context, storagePermissions, 4105) == 0) {
                //有权限，写入存储权限,执行方法体
                createFolder();
            }
            Logger.debug("创建文件未授予权限: 正在申请" );
        } else {
            createFolder();
        }
    }

    public static void loadAccountData(Activity context, ResultCallback callback) {
        resultCallback = callback;
        boolean isRead = PermissionUtils.checkPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE);
        if (!isRead) {
            // -1 reports failure with code -1 and an empty message, and 0 reads at once. Any other
            // value sends nothing now, and the callback fires later from
            // onRequestPermissionsResult with code 4104.
            int result = PermissionUtils.requestPermissions(context, storagePermissions, 4104);
            //文件没有存储权限，申请权限的逻辑
            if (result == -1) {
                if (resultCallback != null) {
                    resultCallback.onFailure(-1, "");
                }
            } else if (result == 0) {
                if (resultCallback != null) {
                    // readAccountData gives the decoded JSON array text, or empty or null text
                    // when the file is missing, is a directory, or fails to decode.
                    resultCallback.onSuccess(readAccountData());
                }
            }
            Logger.debug(" 读取文件未授予权限: 正在申请" );

        } else {
            if (resultCallback != null) {
                resultCallback.onSuccess(readAccountData());
            }
        }
    }

    public static void deleteAccount(Activity context, String delAccount) {
        // An empty or null account returns before anything is stored or requested.
        if (TextUtils.isEmpty(delAccount)) {
            Logger.debug( " delAccount is empty");
            return;
        }
        accountToDelete = delAccount;
        boolean isRead = PermissionUtils.checkPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE);
        boolean isWrite = PermissionUtils.checkPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Logger.debug("" + isRead + "||isWrite:" + isWrite);
        // Both permissions are needed because removal reads the file and then rewrites it.
        if (!isRead || !isWrite) {
            //文件没有存储权限，申请权限的逻辑
            if (PermissionUtils.requestPermissions(context, storagePermissions, 4112) == 0) {
                //有权限，写入存储权限,执行方法体
                removeAccountFromFile();
            }
        } else {
            removeAccountFromFile();
        }
    }

    /**
     * Reads and decodes the file, drops every entry whose account equals accountToDelete, then
     * re-encodes the rest and overwrites the file.
     */
    private static void removeAccountFromFile() {
        File myFile = new File(getDataFilePath());

        if (!myFile.exists()) {
            Logger.debug("");
            return;
        }
        String result = readFileContent(myFile);

        JSONArray jsonArray;
        try {
            // Empty or non-array text throws JSONException, which skips the rewrite. An entry
            // without "account" also throws from getString and aborts the whole removal.
            jsonArray = new JSONArray(result);
            Logger.debug("" + jsonArray.length());
            // Walking from the end keeps indexes valid after remove. With [a, b, a] and a to
            // delete, index 2 and then index 0 go, leaving [b]; a forward loop would skip the
            // element that shifts into a removed slot.
            for (int i = jsonArray.length() - 1; i >= 0; i--) {
                JSONObject json = jsonArray.getJSONObject(i);
                String storedAccount = json.getString("account");
                Logger.debug("" + storedAccount);

                if (storedAccount.equals(accountToDelete)) {
                    jsonArray.remove(i);
                }
            }
            String accountJson = jsonArray.toString();
            String accountData = "";
            try {
                // If encoding throws, accountData stays empty and the file below is truncated to
                // nothing.
                String aesEncode = AesCipher.encrypt(accountJson, StringUtils.AES_KEY, "");
                accountData = URLEncoder.encode(aesEncode,
                        "UTF-8");
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Opening the stream without append truncates the old content before the write.
            FileOutputStream fout = new FileOutputStream(myFile);

            fout.write(accountData.getBytes());

            fout.flush();

            Logger.debug("" +  jsonArray.length());
            fout.close();

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * 写账号密码文件
     */
    private static void createFolder() {
        // Nothing is written unless uid, token and account are all non-empty; loginType may be
        // empty.
        try {
            if (TextUtils.isEmpty(uid)
                    || TextUtils.isEmpty(token)
                    || TextUtils.isEmpty(account)) {
                Logger.debug("createFolder: 存储数据为空" );
                return;
            }
            Logger.debug("createFolder start");
            File myFile = new File(getFolderPath());
            if (!myFile.exists()) {
                myFile.mkdir();
                // isDirectory is true when the single-level mkdir succeeded. Otherwise mkdirs
                // tries to create missing parents as well, and either success leads to the write.
                boolean isDirectory = myFile.isDirectory();
                boolean isCreated = myFile.mkdirs();
                if (isDirectory || isCreated) {
                    Logger.debug("createFolder 创建文件夹成功:" + myFile.getPath());
                    // 创建数据存储文件
                    writeAccountFile();
                } else {
                    Logger.debug("createFolder 创建文件夹失败");
                }

            } else {
                Logger.debug("createFolder 文件夹已存在:" + myFile.getPath());
                // 创建数据存储文件
                writeAccountFile();
            }
        } catch (Exception e) {
            // Any exception from the folder or write steps is only logged, and the caller is not
            // told.
            Logger.debug("createFolder 创建文件夹失败" + e);
        }
    }

    /**
     * 将帐号密码写入文件
     */
    private static void writeAccountFile() {
        // Builds the new entry and puts it first, followed by the older entries from parseAccounts
        // with the same account removed. This keeps one entry per account, newest login first: a
        // file [b, a] after a login as a becomes [a(new), b].
        File myFile = new File(getDataFilePath());
        FileOutputStream fout = null;
        JSONObject json = new JSONObject();
        JSONArray jsonArray = null;
        try {
            if (!myFile.exists()) {
                // A newly created file starts with an empty list.
                myFile.createNewFile();
                jsonArray = new JSONArray();
                Logger.debug("creatFile 创建文件成功" + myFile.getPath());
            } else {
                String result = readFileContent(myFile);
                // readFileContent returns empty text both for an empty file and for content that
                // failed to decode (after clearing the file), so both cases start a fresh list.
                if (TextUtils.isEmpty(result)) {
                    jsonArray = new JSONArray();
                } else {
                    jsonArray = parseAccounts(result);
                }
                Logger.debug("" + myFile.getPath() + "||content:" + (result == null ? 0 : result.length()));
            }
            json.put("account", account);
            json.put("uid", uid);
            json.put("token", token);
            // loginTime is milliseconds since the epoch at the time of writing.
            json.put("loginTime", System.currentTimeMillis());
            json.put("type", loginType);
            String accountJson;
            // A new array is built so the new entry sits at index 0; an empty list just receives
            // the single entry.
            if (jsonArray.length() > 0) {
                JSONArray sortedjsonArray = new JSONArray();
                sortedjsonArray.put(json);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObj = jsonArray.optJSONObject(i);
                    sortedjsonArray.put(jsonObj);
                }
                accountJson = sortedjsonArray.toString();
            } else {
                jsonArray.put(json);
                accountJson = jsonArray.toString();
            }
            Logger.debug("creatFile jsonArray aes start：" + accountJson.length());
            // 统一存储数据加密为密文
            String accountData = "";
            try {
                // Same chain as removeAccountFromFile; readFileContent undoes it by URL-decoding
                // and then calling AesCipher.decrypt.
                String aesEncode = AesCipher.encrypt(accountJson, StringUtils.AES_KEY, "");
                accountData = URLEncoder.encode(aesEncode,
                        "UTF-8");
            } catch (Exception e) {
                e.printStackTrace();
            }
            Logger.debug("creatFile jsonArray aes end：" + accountData);
            // Truncates the file before writing; the finally block closes the stream even when the
            // write throws.
            fout = new FileOutputStream(myFile);
            fout.write(accountData.getBytes());
            fout.flush();
        } catch (Exception e) {
            e.printStackTrace();
            Logger.debug("creatFile 创建文件失败" + e.getMessage());
        } finally {
            try {
                if (fout != null) {
                    fout.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Removes entries whose account equals the current account, walking backwards. If an entry is
     * not an object or lacks "account", the catch re-parses the text and returns every entry
     * unfiltered. Text that is not a JSON array yields an empty array, so the result is never
     * null.
     */
    private static JSONArray parseAccounts(String result) {
        JSONArray jsonArray = null;

        try {
            jsonArray = new JSONArray(result);
            for (int i = jsonArray.length() - 1; i >= 0; i--) {
                JSONObject json = jsonArray.getJSONObject(i);
                String storedAccount = json.getString("account");
                if (storedAccount.equals(account)) {
                    jsonArray.remove(i);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            try {
                jsonArray = new JSONArray(result);
            } catch (JSONException e1) {
                e1.printStackTrace();
                jsonArray = new JSONArray();
            }
        }
        return jsonArray;
    }

    /**
     * 读取明文帐号密码
     */
    private static String readAccountData() {

        // 读取文件中存储的密文，并且用密钥解密
        File myFile = new File(getDataFilePath());

        return readFileContent(myFile);
    }

    /**
     * Outcomes: a directory or a missing file gives empty text, and a read error gives whatever
     * was read so far. A decoding IOException gives the raw stored text. Any other decode failure
     * clears the file and returns empty text, and a decrypted result that is empty or null also
     * clears the file and is returned as is.
     */
    private static String readFileContent(File myFile) {
        Logger.debug( "");
        String result = "";
        if (!myFile.isDirectory()) {
            FileInputStream fis;
            Logger.debug("");
            try {
                fis = new FileInputStream(myFile);
                BufferedReader reader = new BufferedReader(new InputStreamReader(fis,
                        "UTF-8"));

                String line;
                while ((line = reader.readLine()) != null) {
                    // Lines are joined without separators; URL-encoded text holds no raw line
                    // breaks, so the stored data is a single line.
                    result += line;
                }
                fis.close();

                try {
                    Logger.debug("getFileContent success aes start:" + result);
                    String aesBase64 = URLDecoder.decode(result, "UTF-8");
                    Logger.debug("getFileContent success aes urldecoder:" + aesBase64);
                    aesBase64 = AesCipher.decrypt(aesBase64, StringUtils.AES_KEY, "");
                    Logger.debug("getFileContent success aes AESdecrypt end:" + (aesBase64 == null ? 0 : aesBase64.length()));
                    // An empty or null decrypted result truncates the file, so later writes start
                    // from a fresh list.
                    if (TextUtils.isEmpty(aesBase64)) {
                        clearFile(myFile);
                    }
                    return aesBase64;
                } catch (IOException e) {
                    Logger.debug("getFileContent fail：" + e.getMessage());
                    return result;
                } catch (Exception e) {
                    clearFile(myFile);
                    Logger.debug("getFileContent URLDecoder fail：" + e.getMessage());
                    return "";
                }
            } catch (FileNotFoundException e) {
                Logger.debug( "getFileContent fail  The File doesn't not exist.");
            } catch (IOException e) {
                Logger.debug("getFileContent fail：" + e.getMessage());
            } catch (Exception e) {
                clearFile(myFile);
                Logger.debug("getFileContent URLDecoder fail：" + e.getMessage());
                return "";
            }

        }
        return result;
    }

    /**
     * Creates the file if it is missing and truncates it to zero length; IO errors are only
     * printed.
     */
    private static void clearFile(File file) {
        FileWriter fileWriter;
        try {
            if (!file.exists()) {
                file.createNewFile();
            }
            fileWriter = new FileWriter(file);
            fileWriter.write("");
            fileWriter.flush();
            fileWriter.close();
            Logger.debug("getFileContent URLDecoder fail clearFile success：");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private static String getFolderPath() {
        // The folder sits directly under the external storage root, not in an app-specific
        // directory, so its path does not depend on the app.
        return Environment.getExternalStorageDirectory().toString() + "/axyDataFolder";
    }

    private static String getDataFilePath() {
        return getFolderPath() + "/data";
    }

    /**
     * 是否具有读写存于卡的权限，具有权限才调用相应操作
     */
    public static void onRequestPermissionsResult(Activity context, int requestCode, String[] permissions, int[] grantResults) {
        // Each code matches one request above: 4105 from initAccount, 4104 from loadAccountData,
        // 4112 from deleteAccount. grantResults is ignored and the permissions are checked again
        // instead.
        if (requestCode == 4105) {
            PreferenceUtils.setPermissionsWriteTime(context);
            boolean isWrite = PermissionUtils.checkPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (isWrite) {
                Logger.debug("creatFile onRequestPermissionsResult createFolder");
                createFolder();
            } else {
                Logger.debug("nnnnnn    creatFile onRequestPermissionsResult createFolder");
            }
        }
        if (requestCode == 4104) {
            PreferenceUtils.setPermissionsWriteTime(context);
            // Success here depends on WRITE_EXTERNAL_STORAGE being granted; a refusal reports -1,
            // like the immediate failure path.
            boolean isRead = PermissionUtils.checkPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (isRead) {
                if (resultCallback != null) {
                    Logger.debug("creatFile onRequestPermissionsResult getFileContent");
                    resultCallback.onSuccess(readAccountData());
                }
            } else {
                if (resultCallback != null) {
                    resultCallback.onFailure(-1, "");
                }
            }
        }
        // On refusal nothing is reported, and accountToDelete keeps the last account that was
        // asked for.
        if (requestCode == 4112) {
            PreferenceUtils.setPermissionsWriteTime(context);
            boolean isRead = PermissionUtils.checkPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE);
            boolean isWrite = PermissionUtils.checkPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (isRead && isWrite) {
                Logger.debug("creatFile onRequestPermissionsResult delData");
                //有权限，读取权限,执行方法体
                removeAccountFromFile();
            }
        }
    }
}
