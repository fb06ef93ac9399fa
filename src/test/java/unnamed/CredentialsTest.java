/*
 * Checks the encrypted credential store, the backup agent and the model channel of the main
 * activity. The agent moves a saved token into the store during a full backup and wipes
 * credentials after a restore. Each test starts from a fresh agent, store and shared preferences.
 */
package unnamed;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.backup.FullBackupDataOutput;
import android.content.SharedPreferences;
import android.os.Looper;

import com.norlator.pixel_bean.CredentialBackupAgent;
import com.norlator.pixel_bean.MainActivity;

import io.flutter.embedding.engine.EngineStandIn;

import java.io.File;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.List;

import javax.crypto.AEADBadTagException;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.keystore.AndroidKeyStoreStandIn;

@RunWith(RobolectricTestRunner.class)
public class CredentialsTest {
    CredentialBackupAgent agent;
    CredentialStore store;
    SharedPreferences prefs;

    @Before
    public void setUp() {
        // Runs before the agent and store are built, since the store's key is held under an
        // AndroidKeyStore alias.
        AndroidKeyStoreStandIn.install();
        agent = Robolectric.buildBackupAgent(CredentialBackupAgent.class).create().get();
        store = new CredentialStore(agent);
        prefs = agent.getSharedPreferences("FlutterSharedPreferences", 0);
    }

    @Test
    public void storeRoundTripAndErrors() throws Exception {
        assertNull(store.readEncrypted("cookie-jar-v1"));
        // 1048576 copies of a three-byte UTF-8 character are accepted and one more character is
        // rejected, so this length sits exactly at the store's size limit.
        String text = "密".repeat(1048576);
        store.writeEncrypted("cookie-jar-v1", text);
        assertEquals(text, store.readEncrypted("cookie-jar-v1"));
        assertThrows(IllegalArgumentException.class, () -> store.writeEncrypted("cookie-jar-v1", text + "x"));
        assertThrows(IllegalArgumentException.class, () -> store.readEncrypted("other-v1"));

        File file = store.openFile("cookie-jar-v1").getBaseFile();
        byte[] data = Files.readAllBytes(file.toPath());
        // Flipping one bit of the stored file must make authenticated decryption fail with
        // AEADBadTagException.
        data[20] ^= 1;
        Files.write(file.toPath(), data);
        assertThrows(AEADBadTagException.class, () -> store.readEncrypted("cookie-jar-v1"));

        KeyStore keys = KeyStore.getInstance("AndroidKeyStore");
        keys.load(null);
        // With the key gone, reading throws KeyUnavailableException and does not recreate the
        // alias.
        keys.deleteEntry(store.keyAlias);
        assertThrows(KeyUnavailableException.class, () -> store.readEncrypted("cookie-jar-v1"));
        assertFalse(keys.containsAlias(store.keyAlias));
    }

    void backUp(String token) throws Exception {
        // Saves a token and an expiry, runs a full backup with unlimited quota, and requires both
        // preference keys to be removed afterward.
        prefs.edit().putString(agent.tokenKey, token).putString(agent.tokenExpiryKey, "2030-01-01").commit();
        agent.onFullBackup(new FullBackupDataOutput(Long.MAX_VALUE));
        assertFalse(prefs.contains(agent.tokenKey) || prefs.contains(agent.tokenExpiryKey));
    }

    @Test
    public void fullBackupMovesTokenIntoStore() throws Exception {
        backUp("t1");
        // The second backup leaves the stored t1 in place, so a token already in the store is not
        // overwritten.
        backUp("t2");
        JSONObject stored = new JSONObject(store.readEncrypted("auth-token-v1"));
        assertEquals("t1", stored.getString("token"));
        assertEquals("2030-01-01", stored.getString("expiresAt"));

        store.openFile("auth-token-v1").delete();
        // With the cleared flag set, a backup still removes the preference keys but stores
        // nothing.
        prefs.edit().putBoolean(agent.clearedFlagKey, true).commit();
        backUp("t3");
        assertNull(store.readEncrypted("auth-token-v1"));
    }

    @Test
    public void restoreDiscardsCredentials() throws Exception {
        store.writeEncrypted("auth-token-v1", "{}");
        store.writeEncrypted("cookie-jar-v1", "c");
        File cookies = new File(agent.getFilesDir(), "pindo_cookies");
        new File(cookies, "a").mkdirs();
        Files.write(new File(cookies, "a/b.txt").toPath(), new byte[]{1});
        prefs.edit().putString(agent.tokenKey, "t").putString(agent.tokenExpiryKey, "e").commit();

        // Restore must remove the preferences, set the cleared flag, delete both stored entries
        // and remove the whole nested cookie directory.
        agent.onRestoreFinished();
        assertFalse(prefs.contains(agent.tokenKey) || prefs.contains(agent.tokenExpiryKey));
        assertTrue(prefs.getBoolean(agent.clearedFlagKey, false));
        assertNull(store.readEncrypted("auth-token-v1"));
        assertNull(store.readEncrypted("cookie-jar-v1"));
        assertFalse(cookies.exists());
    }

    List<Object> call(EngineStandIn engine, String method, Object args) throws Exception {
        ChannelsTest.Sink sink = new ChannelsTest.Sink();
        engine.invokeMethod(MainActivity.MODEL_CHANNEL, method, args, sink);
        // Waits on an empty task submitted to the I/O executor, then idles the main looper so that
        // a reply posted back to it reaches the sink.
        MainActivity.ioExecutor.submit(() -> { }).get();
        shadowOf(Looper.getMainLooper()).idle();
        return sink.got;
    }

    @Test
    public void modelChannelIdentityAndActivationCheck() throws Exception {
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        EngineStandIn engine = new EngineStandIn(a.messengerCore);
        List<Object> first = call(engine, "identity", null);
        // identity returns the same 36-character value on repeated calls and persists it under
        // chart-install-v1.
        assertEquals(first, call(engine, "identity", null));
        String id = (String) first.get(0);
        assertEquals(36, id.length());
        assertEquals(id, new CredentialStore(a).readEncrypted("chart-install-v1"));

        // decrypt without a model key fails with MODEL_KEY_REQUIRED and stores no model.
        assertEquals(List.of("error:MODEL_KEY_REQUIRED"), call(engine, "decrypt", new byte[]{1, 12, 0}));
        assertNull(new CredentialStore(a).readEncrypted("chart-model-v1"));
    }
}
