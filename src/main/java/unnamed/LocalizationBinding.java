package unnamed;

/**
 * Binds the localization channel to its string source (a VariantHolder over LocaleSupport), or to
 * none.
 */
public final class LocalizationBinding {
    public final VariantHolder localization;

    public LocalizationBinding(VariantHolder localization) {
        this.localization = localization;
    }
}
