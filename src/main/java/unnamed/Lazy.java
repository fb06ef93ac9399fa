package unnamed;

/** A value computed once by its supplier, on first get. */
public final class Lazy {
    private ValueSupplier supplier;
    private Object value;

    public Lazy(ValueSupplier supplier) {
        this.supplier = supplier;
    }

    public synchronized Object get() {
        if (supplier != null) {
            value = supplier.get();
            supplier = null;
        }
        return value;
    }
}
