// Stand-in for Acp (com.mylhyl.acp), a library not served by any registry. Written from the app's callers.
package com.mylhyl.acp;

import java.util.List;

/** Result of Acp.request. */
public interface AcpListener {
    void onGranted();

    void onDenied(List<String> permissions);
}
