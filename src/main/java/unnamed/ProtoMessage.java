package unnamed;

/**
 * Base of generated messages. A new instance is mutable until markImmutable. dynamicMethod codes
 * are the runtime's method ordinals + 1: 4 makes a new mutable instance, 5 a new builder.
 */
public abstract class ProtoMessage {
    private boolean mutable = true;

    public abstract Object dynamicMethod(int method);

    public boolean isMutable() {
        return mutable;
    }

    public void markImmutable() {
        mutable = false;
    }

    public ProtoMessage newMutableInstance() {
        return (ProtoMessage) dynamicMethod(4);
    }

    // No answer is memoized here, so shouldMemoize changes nothing.
    public static boolean isInitialized(ProtoMessage message, boolean shouldMemoize) {
        return SchemaRegistry.INSTANCE.schemaFor(message.getClass()).isInitialized(message);
    }
}
