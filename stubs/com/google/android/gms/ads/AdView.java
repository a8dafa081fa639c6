// Stand-in for AdMob's banner view (a ViewGroup, as the project returns it as one): loadAd answers on the main looper (loaded when an ad unit id is set, else error
// ERROR_CODE_INVALID_REQUEST); a loaded banner draws as a plain placeholder.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

public class AdView extends ViewGroup {
    private String mAdUnitId;
    private AdSize mAdSize;
    private AdListener mAdListener;
    private AdRequest mAdRequest;
    private boolean mLoaded;

    public AdView(Context context) {
        super(context);
        setWillNotDraw(false);
    }

    public void setAdUnitId(String adUnitId) {
        mAdUnitId = adUnitId;
    }

    public void setAdSize(AdSize adSize) {
        mAdSize = adSize;
    }

    public void setAdListener(AdListener listener) {
        mAdListener = listener;
    }

    /** The request of the last loadAd call. */
    public AdRequest getAdRequest() {
        return mAdRequest;
    }

    public void loadAd(AdRequest request) {
        mAdRequest = request;
        new Handler(Looper.getMainLooper()).post(() -> {
            // Ad size is not checked; the SDK throws IllegalStateException if size or unit id is
            // unset at loadAd.
            mLoaded = mAdUnitId != null && !mAdUnitId.isEmpty();
            invalidate();
            if (mAdListener == null) return;
            if (mLoaded) mAdListener.onAdLoaded();
            else mAdListener.onAdFailedToLoad(AdRequest.ERROR_CODE_INVALID_REQUEST);
        });
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (!mLoaded) return;
        canvas.drawColor(Color.DKGRAY);
        Paint paint = new Paint();
        paint.setColor(Color.WHITE);
        paint.setTextSize(getHeight() / 2f);
        canvas.drawText("Ad", getWidth() / 2f, getHeight() * 0.7f, paint);
    }
}
