// Stand-in for Google Play Games' Player: the signed-in account's display name.
package com.google.android.gms.games;

public final class Player {
    private final String mDisplayName;

    Player(String displayName) {
        mDisplayName = displayName;
    }

    public String getDisplayName() {
        return mDisplayName;
    }
}
