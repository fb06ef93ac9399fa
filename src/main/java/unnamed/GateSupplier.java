package unnamed;

/** Kind 0: whether the native patch library ("hdiff-v1", JNI of ApkPatch.applyNative) loads. */
public final class GateSupplier implements ValueSupplier {
    public final int kind;

    public GateSupplier(int kind) {
        this.kind = kind;
    }

    @Override
    public Object get() {
        try {
            System.loadLibrary("apkpatch");
            return Boolean.TRUE;
        } catch (UnsatisfiedLinkError | SecurityException e) {
            return Boolean.FALSE;
        }
    }
}
