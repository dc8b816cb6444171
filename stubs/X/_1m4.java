// Stand-in for the host's direct-message media item: its sender reads as user.username like any media.
package X;

import org.json.JSONObject;

public class _1m4 extends JSONObject {
    /** The item's media link, null when the host has none. */
    public String A0K;

    public String A03(Object unused) {
        return A0K;
    }
}
