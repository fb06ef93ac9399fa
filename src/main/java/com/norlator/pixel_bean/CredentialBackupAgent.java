/*
 * Before a full backup, moves the auth token and its expiry out of Flutter shared preferences into
 * an encrypted credential store. After a restore, it deletes restored tokens and cookie files and
 * marks credentials as cleared. Both paths use the three preference keys held in the fields.
 */
package com.norlator.pixel_bean;

import android.app.backup.BackupAgentHelper;
import android.app.backup.FullBackupDataOutput;
import android.content.Context;
import android.content.SharedPreferences;

import java.io.File;
import java.io.IOException;
import java.util.Iterator;

import org.json.JSONObject;

import unnamed.CredentialStore;
import unnamed.FileIterator;
import unnamed.FileWalker;
import unnamed.Logger;
import unnamed.Objects2;

public final class CredentialBackupAgent extends BackupAgentHelper {
  public final String tokenKey = "flutter.pindo.auth.token";
  public final String tokenExpiryKey = "flutter.pindo.auth.token.expires_at";
  public final String clearedFlagKey = "flutter.pindo.auth.credentials_cleared";

  @Override
  public final void onFullBackup(FullBackupDataOutput data) throws IOException {
    SharedPreferences prefs;
    String token;
    String expiresAt;
    data.getClass();
    prefs = getSharedPreferences("FlutterSharedPreferences", Context.MODE_PRIVATE);
    token = prefs.getString(tokenKey, null);
    expiresAt = prefs.getString(tokenExpiryKey, null);
    try {
      // Move the token into the credential store, then drop it from shared preferences
      if (token != null && token.length() != 0) {
        if (expiresAt != null && expiresAt.length() != 0) {
          // Once the cleared flag is set, no migration happens, but the keys are still removed
          // below.
          if (prefs.getBoolean(clearedFlagKey, false)) {}
          else {
            CredentialStore store = new CredentialStore(this);
            // An existing encrypted entry is kept. Only a missing one is written, and it is then
            // read back to confirm.
            if (store.readEncrypted("auth-token-v1") == null) {
              String json = new JSONObject().put("token", token).put("expiresAt", expiresAt).toString();
              json.getClass();
              store.writeEncrypted("auth-token-v1", json);
              if (!Objects2.equal(store.readEncrypted("auth-token-v1"), json)) {
                throw new IllegalStateException("Check failed.");
              }
            }
          }
        }
      }
      // The keys are removed on every path that reaches here, including when no token was present.
      if (!prefs.edit().remove(tokenKey).remove(tokenExpiryKey).commit()) {
        throw new IllegalStateException("Check failed.");
      }
    } catch (Exception e) {
      // Any failure aborts the backup, because super.onFullBackup is then never reached. This
      // includes a failed commit and a mismatched read-back.
      throw new IOException("Credential migration must complete before backup");
    }
    super.onFullBackup(data);
  }

  @Override
  public final void onRestoreFinished() {
    SharedPreferences prefs;
    prefs = getSharedPreferences("FlutterSharedPreferences", Context.MODE_PRIVATE);
    // If this commit fails, only a failure is logged. No files are deleted and
    // super.onRestoreFinished is skipped.
    if (!prefs.edit().remove(tokenKey).remove(tokenExpiryKey).putBoolean(clearedFlagKey, true).commit()) {
      Logger.logFailure("Check failed.");
    } else {
      // Restored credentials are discarded
      try {
        CredentialStore store = new CredentialStore(this);
        store.openFile("auth-token-v1").delete();
        store.openFile("cookie-jar-v1").delete();
      } catch (Exception e) {}
      File root = new File(getFilesDir(), "pindo_cookies");
      Iterator walker = new FileIterator(new FileWalker(root));
      boolean ok = true;
      while (walker.hasNext()) {
        File file = (File) walker.next();
        // A file counts as handled if it was deleted or no longer exists.
        if ((file.delete() || !file.exists()) && ok) {
        } else {
          ok = false;
        }
      }
      super.onRestoreFinished();
    }
  }
}
