package unnamed;

/** Options handed to VariantHolder.decodeBitmap; none are read. */
public interface DecodeOptions {
}
