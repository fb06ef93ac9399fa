package unnamed;

public final class ApiLevel {
    // The Android SDK level, or null off Android.
    public static final Integer level = read();

    private ApiLevel() {
    }

    private static Integer read() {
        try {
            return Class.forName("android.os.Build$VERSION").getField("SDK_INT").getInt(null);
        } catch (Throwable e) {
            return null;
        }
    }
}
