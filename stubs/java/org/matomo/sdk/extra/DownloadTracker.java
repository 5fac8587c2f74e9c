/* Stand-in for the Matomo Android tracker (not served by the registry): the install (download) event. */
package org.matomo.sdk.extra;

import android.content.Context;

public class DownloadTracker {
    public interface Extra {
        String buildExtraIdentifier();

        class ApkChecksum implements Extra {
            private final String packageName;

            public ApkChecksum(Context context) {
                packageName = context.getPackageName();
            }

            @Override
            public String buildExtraIdentifier() {
                return packageName;
            }
        }
    }
}
