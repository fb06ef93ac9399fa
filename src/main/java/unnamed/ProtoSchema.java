package unnamed;

import java.io.IOException;

/**
 * The per-class operations of a protocol-buffer message, as SchemaRegistry hands them out.
 */
public interface ProtoSchema {
    void writeTo(Object message, VariantHolder writer) throws IOException;

    void mergeFrom(Object message, Object other);

    void makeImmutable(Object message);

    boolean isInitialized(Object message);
}
