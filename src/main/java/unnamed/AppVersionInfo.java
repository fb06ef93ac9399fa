package unnamed;

import java.util.Set;

/** Package name, version code and signer digests of an installed package or an archive. */
public final class AppVersionInfo {
    public final String packageName;
    public final long versionCode;
    public final Set signers;
    public final Set signingHistory;

    public AppVersionInfo(String packageName, long versionCode, Set signers, Set signingHistory) {
        this.packageName = packageName;
        this.versionCode = versionCode;
        this.signers = signers;
        this.signingHistory = signingHistory;
    }
}
