package unnamed;

import java.io.File;

import kotlin.jvm.functions.Function1;

/** UpdateDownloader's lambdas: 2 byte to two hex digits, 3 file named "*.json", 4 state id of a file name. */
public final class UpdateLambdas implements Function1 {
    public final int kind;

    public UpdateLambdas(int kind) {
        this.kind = kind;
    }

    @Override
    public Object invoke(Object value) {
        switch (kind) {
            case 2:
                return String.format("%02x", (Byte) value);
            case 3:
                return ((File) value).getName().endsWith(".json");
            default:
                return StringNumbers.toLongOrNull(StringUtils.removeExtension(((File) value).getName()));
        }
    }
}
