/*
 * Enumerates advertiser lifecycle states, each carrying a fixed integer code from 0 to 4.
 */
package unnamed;

public enum AdvertiserState {
    IDLE(0),
    STARTING(1),
    ADVERTISING(2),
    STOPPING(3),
    ERROR(4);


    /**
     * Numeric code of the state; each value here equals the state's declaration position.
     */
    public final int code;

    public static final EnumLookup lookup = new EnumLookup(29);

    private AdvertiserState(int code) {
        this.code = code;
    }
}
