/*
 * Bridges Google Play Games sign-in, leaderboards and achievements to native code. A
 * GoogleApiClient does the work, and each UI stage is reported through the JNI delegate.
 * initGoogleService must run first: it reads the game-center config, creates the delegate and
 * builds the client only when that config is enabled. A connect attempt is either quiet, where a
 * failure is dropped, or full, where a failure opens a resolution activity or an error dialog.
 * mResolvingError blocks new attempts until onActivityResult or the dialog's dismissal clears it.
 * A show request made while disconnected is kept in m_onConnectOperation and replayed by
 * onConnected.
 */
package com.privotec.mobile.services;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.Player;
import com.google.android.gms.games.achievement.Achievement;
import com.google.android.gms.games.achievement.Achievements;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.privotec.mpandroid.MainActivity;

import java.util.Iterator;

@Singleton
public class GoogleServiceBridge implements 
						GoogleApiClient.ConnectionCallbacks,
						GoogleApiClient.OnConnectionFailedListener {
	

    protected final static String TAG = "GoogleAPI";

    /**
     * Request codes for the games activities that onActivityResult routes on; they differ from
     * REQUEST_RESOLVE_ERROR so each result reaches its own branch.
     */
    public final static int GOOGLE_SERVICE_SHOW_LEADER = 1662;
    public final static int GOOGLE_SERVICE_SHOW_ACHIEVEMENT = 1663;

    protected GameCenterInfo mGameInfo;

	/**
	 * Stays null when the game-center config is disabled, and then connect, fullConnect,
	 * disConnect and isSignedIn do nothing or report not signed in.
	 */
	private GoogleApiClient mGoogleApiClient = null;

    public MainActivity getmContext() {
        return mContext;
    }

    /**
     * Static, so it holds the activity from the latest initGoogleService call for all instances.
     * It hosts the resolution activity, the error dialog and the games activities.
     */
    private static MainActivity mContext = null;
    public final static int REQUEST_RESOLVE_ERROR = 1661;
	/**
	 * True while a resolution activity or error dialog is open; connect, fullConnect and
	 * onConnectionFailed return early until onActivityResult or onDialogDismissed resets it.
	 */
	private boolean mResolvingError = false;
	private static final String DIALOG_ERROR = "dialog_error";
	private GoogleServiceDelegateWrapperJni gSDelegate;
    public enum OnConnectOperation {
        NONE,
        SHOW_LEADERBOARD,
        SHOW_ACHIEVEMENTS
    }
    /**
     * Set by the show methods before they try to sign in, so a connect they start can finish the
     * request in onConnected. Reset to NONE after the replay, on a quiet failure, suspension,
     * cancel or dialog dismissal, and when a games activity closes.
     */
    private OnConnectOperation m_onConnectOperation = OnConnectOperation.NONE;
    /**
     * True means a failed connect is ignored instead of asking the user. The paths that end a
     * connection attempt set it back to true, so it only stays false while an attempt that asked
     * for UI is still running.
     */
    private boolean mQuietConnection = true;

    @Inject
    private ConfigurationService configurationService;

	/**
	 * Connects without touching the quiet flag, so the failure handling follows whichever mode was
	 * last set. It does nothing while a resolution is pending or when no client was built.
	 */
	public void connect() {
		if (mResolvingError) {
			return;
		}
        if(mGoogleApiClient != null){
            mGoogleApiClient.connect();
            Log.d(TAG, "connect google service");
        }
	}

    public void fullConnect() {
        if (mResolvingError) {
            return;
        }
        if(mGoogleApiClient != null){
            // Cleared before connecting so that a failure of this attempt shows the resolution UI
            // instead of being dropped.
            mQuietConnection = false;
            mGoogleApiClient.connect();
            Log.d(TAG, "connect google service");
        }
    }

    public void disConnect() {
        // Passing false, false only checks the state and never starts a connect; with no client it
        // returns false, so nothing is disconnected.
        if(isSignedIn(false,false)){
            mGoogleApiClient.disconnect();
            Log.d(TAG, "disconnect google service");
        }
	}
	
	public void initGoogleService(Context context) {
        // Reads the injected configurationService, so injection must be done before this call;
        // gSDelegate is also created here and used by every callback.
        mGameInfo = configurationService.getGameCenterConfig();
        gSDelegate = new GoogleServiceDelegateWrapperJni();
        if(mGameInfo.isEnable()){
            mGoogleApiClient = new GoogleApiClient.Builder(context)
                    .addApi(Games.API).addScope(Games.SCOPE_GAMES)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .build();
        }
        // The cast throws ClassCastException unless the context is a MainActivity.
        mContext = (MainActivity) context;
        Log.d(TAG, "init google service");
	}

	@Override
	public void onConnectionFailed(ConnectionResult result) {
		if (mResolvingError) {
			return;
		}else if (mQuietConnection) {
			mQuietConnection = true;
			m_onConnectOperation = OnConnectOperation.NONE;
		}	
		else if (result.hasResolution()) {
			try {
                // The flag is set before the resolution starts so that any failure reported
                // meanwhile returns at the first check.
                mResolvingError = true;
                gSDelegate.connectDialogWillShow();
				// The user's answer comes back through onActivityResult with
				// REQUEST_RESOLVE_ERROR.
				result.startResolutionForResult(mContext, REQUEST_RESOLVE_ERROR);
                Log.d(TAG, "google service failed to connect - has resolution");
			} catch (IntentSender.SendIntentException e) {
				// If the resolution intent cannot be sent, no result will arrive: the flag is cleared,
				// the delegate told the dialog closed, and the client retries quietly.
				mResolvingError = false;
				mQuietConnection = true;
				gSDelegate.connectDialogDidClose();
				mGoogleApiClient.connect();
			}
		} else {
			// With no resolution an error dialog is shown; its dismissal calls onDialogDismissed,
			// which clears mResolvingError and tells the delegate the dialog closed.
			showErrorDialog(result.getErrorCode());
            mResolvingError = true;
            gSDelegate.connectDialogWillShow();
            Log.d(TAG, "google service failed to connect - no resolution, Error code:"+result.getErrorCode());
		}
	}

	@Override
	public void onConnected(Bundle bundle) {
        // Back to quiet mode, so a later reconnect that fails does not show UI again.
        mQuietConnection = true;
		gSDelegate.socialServiceConnected();
        Log.d(TAG, "google service connected");

        // Replays the request made while disconnected. The leaderboard name is not kept, so the
        // replay always shows all leaderboards. The replayed call sets the operation again, which
        // is why the reset after the switch is needed.
        switch (m_onConnectOperation) {
            case SHOW_LEADERBOARD:
                showLeaderboards("");
                break;
            case SHOW_ACHIEVEMENTS:
                showAchievements();
                break;
            default:
                break;
        }

        m_onConnectOperation = OnConnectOperation.NONE;
	}

	@Override
	public void onConnectionSuspended(int cause) {
        mQuietConnection = true;
        m_onConnectOperation = OnConnectOperation.NONE;
        Log.d(TAG, "google service connection suspended");
	}
	
	/**
	 * Handles the three request codes this bridge starts activities with; any other request code
	 * is ignored.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        boolean result = false;
        if (requestCode == REQUEST_RESOLVE_ERROR) {
			mResolvingError = false;
            gSDelegate
                    .connectDialogDidClose();
			// Reconnecting only when idle avoids a second connect on top of one already in progress.
			if (resultCode == Activity.RESULT_OK) {
				if (!mGoogleApiClient.isConnecting() && !mGoogleApiClient.isConnected()) {
                    mGoogleApiClient.connect();
				}
            }else if (resultCode == Activity.RESULT_CANCELED) {
                // The user declined the resolution, so nothing is retried and the pending show
                // request is dropped.
                mQuietConnection = true;
                m_onConnectOperation = OnConnectOperation.NONE;
            }
        } else if (requestCode == GOOGLE_SERVICE_SHOW_ACHIEVEMENT) {
            // RESULT_OK or RESULT_CANCELED report success to the delegate; any other result code
            // passes false.
            if (resultCode == Activity.RESULT_OK || resultCode == Activity.RESULT_CANCELED) {
                result = true;
            }
            gSDelegate.achievementsDidClose(result);
            m_onConnectOperation = OnConnectOperation.NONE;
        } else if (requestCode == GOOGLE_SERVICE_SHOW_LEADER) {
            if (resultCode == Activity.RESULT_OK || resultCode == Activity.RESULT_CANCELED) {
                result = true;
            }
            gSDelegate.leaderboardDidClose(result);
            m_onConnectOperation = OnConnectOperation.NONE;
		}
	}

	private void showErrorDialog(int errorCode) {
		ErrorDialogFragment dialogFragment = new ErrorDialogFragment();
        Bundle args = new Bundle();
        args.putInt(DIALOG_ERROR, errorCode);
        // Hands the bridge to the fragment so its dismissal can reset the bridge state.
        dialogFragment.setmGsb(this);
		dialogFragment.setArguments(args);
		dialogFragment.show(mContext.getSupportFragmentManager(), "errordialog");
	}

	public void onDialogDismissed() {
		mResolvingError = false;
        mQuietConnection = true;
        m_onConnectOperation = OnConnectOperation.NONE;
        gSDelegate.connectDialogDidClose();
	}

	/**
	 * Returns true only when already connected. Otherwise it can start a connect in the given
	 * quiet mode, but still returns false for this call, even if the connect succeeds right after.
	 */
	public boolean isSignedIn(boolean tryToConnect, boolean quietConnection){
        if(mGoogleApiClient != null) {
            if(mGoogleApiClient.isConnected())
                return true;
            if(tryToConnect){
                mQuietConnection = quietConnection;
                mGoogleApiClient.connect();
            }
        }
        return false;
	}

	public boolean showLeaderboards(String leaderboardName) {
        boolean result = false;
		// Set before the sign-in check so that, if this call has to start a connect, onConnected
		// shows the leaderboards once connected.
		m_onConnectOperation = OnConnectOperation.SHOW_LEADERBOARD;
		if(isSignedIn(true,false)){
            Intent leaderboardIntent;
            // An empty name shows every leaderboard. A name is looked up in the config, and an
            // unknown name returns false without showing anything.
            if (leaderboardName.isEmpty()) {
                leaderboardIntent = Games.Leaderboards.getAllLeaderboardsIntent(mGoogleApiClient);
            } else {
                String lid = mGameInfo.getLeaderboardId(leaderboardName);
                if (lid == null || lid.isEmpty()) {
                    Log.d(TAG, leaderboardName + " leaderboardName is not define");
                    return result;
                }
                leaderboardIntent = Games.Leaderboards.getLeaderboardIntent(mGoogleApiClient, lid);
            }
            gSDelegate
                    .leaderboardWillShow();
            try {
                mContext.startActivityForResult(leaderboardIntent, GOOGLE_SERVICE_SHOW_LEADER);
            } catch (ActivityNotFoundException anfe) {
                gSDelegate.leaderboardDidClose(false);
            }
            result = true;
		}else{
            Log.d(TAG, "Google service is not connected");
        }
        return result;
	}

	public boolean submitScore(String leaderboardName, int score) {
        boolean result = true;
        String lid = mGameInfo.getLeaderboardId(leaderboardName);
        // If not connected, a quiet connect is started and false is returned. The score is not
        // queued, so it is lost unless the call is repeated after connecting.
        if (isSignedIn(true, true)) {
            if (lid != null && !lid.isEmpty())
                Games.Leaderboards.submitScore(mGoogleApiClient, lid, score);
            else {
                Log.d(TAG, leaderboardName + " leaderboardName is not define");
                result = false;
            }
        } else {
            Log.d(TAG, "Google service is not connected");
            result = false;
        }
        return result;
	}

    public String getUserName()
    {
        String userName;
        // Uses the client without checking the connection or a null client.
        Player currentPlayer= Games.Players.getCurrentPlayer(mGoogleApiClient);
        if (currentPlayer == null)
        {
            Log.w(TAG, "mGamesClient.getCurrentPlayer() is NULL!");
            userName = "";
        }
        else
            userName = currentPlayer.getDisplayName();

        return userName;
    }

    public boolean showAchievements() {
        boolean result = true;
        m_onConnectOperation = OnConnectOperation.SHOW_ACHIEVEMENTS;
        if (isSignedIn(true,false)) {
            gSDelegate
                    .achievementsWillShow();
            try {
                mContext.startActivityForResult(Games.Achievements
                        .getAchievementsIntent(mGoogleApiClient),
                        GOOGLE_SERVICE_SHOW_ACHIEVEMENT);
            } catch (ActivityNotFoundException anfe) {
                gSDelegate.achievementsDidClose(false);
            }
        } else{
            Log.d(TAG, "Google service is not connected");
            result = false;
        }
        return result;
    }

    public boolean unlockAchievement(String achievementName) {
        // If not connected, a quiet connect is started and the unlock is skipped; an unknown
        // achievement name is only logged.
        if (isSignedIn(true, true)) {
            String aid = mGameInfo.getAchievementId(achievementName);
            if (aid == null || aid.isEmpty())
                Log.d(TAG, achievementName + " achievementName is not define");
            else
                Games.Achievements.unlock(mGoogleApiClient, aid);
        } else
            Log.d(TAG, "Google service is not connected");
        return false;
    }

    public boolean revealAchievement(String achievementName) {
        if (isSignedIn(true, true)) {
            String aid = mGameInfo.getAchievementId(achievementName);
            if (aid == null || aid.isEmpty())
                Log.d(TAG, achievementName + " achievementName is not define");
            else
                Games.Achievements.reveal(mGoogleApiClient, aid);
        } else
            Log.d(TAG, "Google service is not connected");
        return false;
    }

    public boolean submitAchievements(String achievementName, int newScore) {
        if (isSignedIn(true, true)) {
            String aid = mGameInfo.getAchievementId(achievementName);
            if (aid == null || aid.isEmpty())
                Log.d(TAG, achievementName + " achievementName is not define");
            else
                Games.Achievements.load(mGoogleApiClient, false)
                        .setResultCallback(
                                new SubmitAchievement(newScore, aid,
                                        mGoogleApiClient));
        } else
            Log.d(TAG, "Google service is not connected");
        return false;
    }

	/**
	 * Any dismissal, including a cancel, resets the bridge state through onDialogDismissed. mGsb
	 * is not kept across recreation, so a recreated fragment takes the bridge from its activity.
	 */
	public static class ErrorDialogFragment extends DialogFragment {
		private GoogleServiceBridge mGsb = null;
		
		public ErrorDialogFragment() {
			super();
		}
		
		public void setmGsb(GoogleServiceBridge mgsb) {
			mGsb = mgsb;
		}
		
		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) { 
			int errorCode = this.getArguments().getInt(DIALOG_ERROR);
			// Uses REQUEST_RESOLVE_ERROR as its request code so that any action the dialog starts
			// reports back through the same branch of onActivityResult.
			return GooglePlayServicesUtil.getErrorDialog(errorCode, getActivity(), REQUEST_RESOLVE_ERROR);
		}
		
		@Override
		public void onDismiss(DialogInterface dialog) {
			if (mGsb == null) {
				// Used after the fragment was recreated without setmGsb being called; getActivity
				// must then be a MainActivity.
				mGsb = ((MainActivity) getActivity()).getGoogleService();
			}
			mGsb.onDialogDismissed();
		}
	}

    /**
     * Turns an absolute step count into an increment once the achievement list is loaded;
     * non-incremental achievements are left alone.
     */
    class SubmitAchievement implements
            ResultCallback<Achievements.LoadAchievementsResult> {

        private int mNewScore;
        private String mAchievementId;
        private GoogleApiClient mGoogleApiClient = null;

        SubmitAchievement(int newScore, String ID,
                          GoogleApiClient googleApiClient) {
            mNewScore = newScore;
            mAchievementId = ID;
            mGoogleApiClient = googleApiClient;
        }

        @Override
        public void onResult(Achievements.LoadAchievementsResult result) {
            Iterator<Achievement> aIterator = result.getAchievements()
                    .iterator();
            while (aIterator.hasNext()) {
                Achievement ach = aIterator.next();
                // Example: stored steps 3 and new score 7 increment by 4. A new score of 3 does
                // nothing, and a stored 9 against a new 7 only logs, since steps cannot go down.
                if (ach.getAchievementId().equals(mAchievementId))
                    if (ach.getType() == Achievement.TYPE_INCREMENTAL) {
                        // Only step forward by the difference to the stored progress
                        int currentScore = ach.getCurrentSteps();
                        if (currentScore < mNewScore)
                            Games.Achievements
                                    .increment(mGoogleApiClient,
                                            mAchievementId, mNewScore - currentScore);
                        else if (currentScore > mNewScore)
                            Log.d(TAG, "Achievements score is illegal");
                    }
            }
            // Closes the achievement buffer to release it once the loop is done.
            result.getAchievements().close();
        }
    }
}
