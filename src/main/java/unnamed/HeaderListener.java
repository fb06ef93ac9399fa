/*
 * ImageDecoder calls this after reading the header and before decoding pixels, so both settings
 * apply to the whole decode. The software allocator keeps the pixels readable from the CPU.
 */
package unnamed;

import android.graphics.ColorSpace;
import android.graphics.ImageDecoder;

/** Decodes into a software bitmap in sRGB. */
public final class HeaderListener implements ImageDecoder.OnHeaderDecodedListener {
    public final VariantHolder owner;

    public HeaderListener(VariantHolder owner) {
        this.owner = owner;
    }

    @Override
    public final void onHeaderDecoded(ImageDecoder decoder, ImageDecoder.ImageInfo info, ImageDecoder.Source source) {
        decoder.setTargetColorSpace(ColorSpace.get(ColorSpace.Named.SRGB));
        decoder.setAllocator(ImageDecoder.ALLOCATOR_SOFTWARE);
    }
}
