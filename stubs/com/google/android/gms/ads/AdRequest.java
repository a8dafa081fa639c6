// Stand-in for AdMob's AdRequest: keeps the test devices and the child-directed flag it was built with.
package com.google.android.gms.ads;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

public final class AdRequest {
    public static final int ERROR_CODE_INVALID_REQUEST = 1;

    private final Set<String> mTestDevices;
    private final boolean mChildDirected;

    private AdRequest(Builder builder) {
        mTestDevices = Collections.unmodifiableSet(new LinkedHashSet<>(builder.mTestDevices));
        mChildDirected = builder.mChildDirected;
    }

    public Set<String> getTestDevices() {
        return mTestDevices;
    }

    public boolean isTagForChildDirectedTreatment() {
        return mChildDirected;
    }

    public static final class Builder {
        private final Set<String> mTestDevices = new LinkedHashSet<>();
        private boolean mChildDirected;

        public Builder addTestDevice(String deviceId) {
            mTestDevices.add(deviceId);
            return this;
        }

        public Builder tagForChildDirectedTreatment(boolean childDirected) {
            mChildDirected = childDirected;
            return this;
        }

        public AdRequest build() {
            return new AdRequest(this);
        }
    }
}
