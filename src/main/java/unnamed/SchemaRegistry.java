/*
 * Process-wide map from each message class to its ProtoSchema. A class must be registered before
 * schemaFor is called, because schemaFor throws IllegalStateException for an unknown class rather
 * than returning null.
 */
package unnamed;

import java.util.concurrent.ConcurrentHashMap;

public final class SchemaRegistry {
    public static final SchemaRegistry INSTANCE = new SchemaRegistry();
    private final ConcurrentHashMap<Class<?>, ProtoSchema> schemas = new ConcurrentHashMap<>();

    private SchemaRegistry() {
    }

    public ProtoSchema schemaFor(Class<?> messageClass) {
        ProtoSchema schema = schemas.get(messageClass);
        if (schema == null) {
            throw new IllegalStateException("No schema registered for " + messageClass.getName());
        }
        return schema;
    }

    public void registerSchema(Class<?> messageClass, ProtoSchema schema) {
        // put replaces any schema already registered for the class, and the concurrent map lets
        // lookups run during registration.
        schemas.put(messageClass, schema);
    }
}
