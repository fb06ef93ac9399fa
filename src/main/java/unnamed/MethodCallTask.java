/*
 * Runs a model-channel call on the queue's executor and posts the answer to the main thread.
 * "identity" answers the installation id kept in the credential store, created on first use.
 * "decrypt" opens the encrypted model bytes passed as arguments (the store's layout, no associated
 * data) with the activation key kept as Base64 text under "chart-model-v1": with no key stored it
 * answers MODEL_KEY_REQUIRED, and any failure answers MODEL_UNAVAILABLE.
 */
package unnamed;

import android.util.Base64;

import com.norlator.pixel_bean.MainActivity;

import java.util.UUID;

import javax.crypto.spec.SecretKeySpec;

public final class MethodCallTask implements Runnable {
    public final MethodInvocation call;
    public final TaskQueue queue;
    public final ResultSink sink;
    public final int kind;

    public MethodCallTask(MethodInvocation call, TaskQueue queue, ResultSink sink, int kind) {
        this.call = call;
        this.queue = queue;
        this.sink = sink;
        this.kind = kind;
    }

    @Override
    public void run() {
        Runnable answer;
        try {
            CredentialStore store = new CredentialStore(queue.context);
            if ("identity".equals(call.method)) {
                String id = store.readEncrypted("chart-install-v1");
                if (id == null) {
                    id = UUID.randomUUID().toString();
                    store.writeEncrypted("chart-install-v1", id);
                }
                answer = new DispatchRunnable(sink, id, 1);
            } else {
                String modelKey = null;
                try {
                    modelKey = store.readEncrypted("chart-model-v1");
                } catch (KeyUnavailableException e) {
                }
                if (modelKey == null) {
                    answer = new ModelStatusRunnable(sink, 0);
                } else {
                    SecretKeySpec key = new SecretKeySpec(Base64.decode(modelKey, 0), "AES");
                    answer = new DispatchRunnable(sink, CipherHelper.open(key, "", (byte[]) call.arguments), 1);
                }
            }
        } catch (Exception e) {
            answer = new ModelStatusRunnable(sink, 1);
        }
        MainActivity.mainHandler.post(answer);
    }
}
