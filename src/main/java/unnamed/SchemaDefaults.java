/*
 * Stateless singleton; the private constructor leaves INSTANCE as the only one.
 */
package unnamed;

public final class SchemaDefaults {
    public static final SchemaDefaults INSTANCE = new SchemaDefaults();

    private SchemaDefaults() {
    }
}
