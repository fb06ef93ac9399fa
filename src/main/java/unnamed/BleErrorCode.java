/*
 * Error codes carried by BleErrors; DEVICE_NOT_FOUND is the only one.
 */
package unnamed;

public enum BleErrorCode {
    DEVICE_NOT_FOUND
}
