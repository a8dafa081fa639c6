// Stand-in for Google Play Games' Achievement: one achievement's id, type, state and steps.
package com.google.android.gms.games.achievement;

/**
 * Play Games' Achievement is an interface, not a constructible class; in this stub each value is
 * fixed by the constructor.
 */
public final class Achievement {
    public static final int TYPE_STANDARD = 0;
    public static final int TYPE_INCREMENTAL = 1;
    public static final int STATE_UNLOCKED = 0;
    public static final int STATE_REVEALED = 1;
    public static final int STATE_HIDDEN = 2;

    private final String mId;
    private final int mType;
    private final int mState;
    private final int mCurrentSteps;
    private final int mTotalSteps;

    public Achievement(String id, int type, int state, int currentSteps, int totalSteps) {
        mId = id;
        mType = type;
        mState = state;
        mCurrentSteps = currentSteps;
        mTotalSteps = totalSteps;
    }

    public String getAchievementId() {
        return mId;
    }

    public int getType() {
        return mType;
    }

    public int getState() {
        return mState;
    }

    public int getCurrentSteps() {
        return mCurrentSteps;
    }

    public int getTotalSteps() {
        return mTotalSteps;
    }
}
