/*
 * Opens the "flutter/settings" channel on the given messenger with the default codec, next to its
 * own TaskQueue.
 */
package unnamed;

public final class SettingsChannelHolder {
    public final ConnectionHost settingsChannel;
    public final TaskQueue taskQueue = new TaskQueue(21);

    public SettingsChannelHolder(MessageBus messenger) {
        this.settingsChannel = new ConnectionHost(messenger, "flutter/settings", DefaultCodec.INSTANCE, null);
    }
}
