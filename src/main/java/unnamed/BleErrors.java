package unnamed;

/** An unchecked BLE plugin error carrying its code and optional details. */
public final class BleErrors extends RuntimeException {
    public final BleErrorCode code;
    public final Object details;

    public BleErrors(BleErrorCode code, String message, Object details) {
        super(message);
        this.code = code;
        this.details = details;
    }

    public static BleErrors create(BleErrorCode code, String message, Object details) {
        return new BleErrors(code, message, details);
    }
}
