package com.garralix.lollipopgamecast;

import android.animation.TimeAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * The game shown on the TV: a robot that rises while the pad is poked and falls otherwise, flying
 * through the gaps between columns that come from the far side. Plain shapes drawn in code.
 */
public class LLand extends View implements TimeAnimator.TimeListener {

    // Indexed as Settings.getBackground answers: day, night, twilight, sunset.
    private static final int SKIES[] = { 0xFF8CCBF2, 0xFF0B1D3A, 0xFF5B4A8C, 0xFFF2994A };
    private static final int COLUMN_COLOR = 0xFF6D4C41;

    // In dp, dp/s and dp/s². REACH bounds a gap's move from the last, so the robot can get there.
    private static final float ROBOT = 32, COLUMN = 56, SPACING = 240, SPEED = 160, REACH = 120;
    private static final float GRAVITY = 800, LIFT = 1000, MAX_SPEED = 250;

    /** A pair of columns whose gap starts at top. */
    static class Obstacle {
        float x, top;
        boolean passed;
    }

    // Package-private so that tests can steer the robot through the gaps.
    final ArrayList<Obstacle> mObstacles = new ArrayList<Obstacle>();
    float mY;
    int mGap;

    private final float mDp, mR, mColumn; // the robot's half size and a column's width, in pixels
    private final Paint mPaint = new Paint();
    private TimeAnimator mAnim;
    private TextView mScoreField, mBestScoreField;
    private View mSplash;
    private boolean mPoked, mFlipped;
    private int mSky = SKIES[0], mRobotColor, mScore, mBest;
    private float mSpeedY, mToNext;

    public LLand(Context context, AttributeSet attrs) {
        super(context, attrs);
        mDp = getResources().getDisplayMetrics().density;
        mR = ROBOT / 2 * mDp;
        mColumn = COLUMN * mDp;
    }

    public void setScoreField(TextView view) {
        mScoreField = view;
    }

    public void setBestScoreField(TextView view) {
        mBestScoreField = view;
    }

    public void setSplash(View view) {
        mSplash = view;
    }

    /** Starts a game from the splash; in one, the robot rises until unpoke. */
    public void poke() {
        mPoked = true;
        if (mAnim == null) {
            start();
        }
    }

    public void unpoke() {
        mPoked = false;
    }

    /** Ends the loop and saves nothing. */
    public void stop() {
        if (mAnim != null) {
            mAnim.cancel();
            mAnim = null;
        }
    }

    private void start() {
        // Options are read once a game: a change takes effect at the next one.
        Context context = getContext();
        mGap = Settings.getDifficulty(context);
        mSky = SKIES[Settings.getBackground(context, Settings.irand(0, SKIES.length))];
        mFlipped = Settings.isFlipped(context, Settings.frand() < 0.5f);
        mRobotColor = Settings.getRobotColor(context);
        mBest = Settings.getBestScore(context);
        mBestScoreField.setText(String.valueOf(mBest));
        mScore = 0;
        mScoreField.setText(String.valueOf(mScore));
        mSplash.setVisibility(GONE);
        mObstacles.clear();
        mY = getHeight() / 2f;
        mSpeedY = 0;
        mToNext = 0;
        mAnim = new TimeAnimator();
        mAnim.setTimeListener(this);
        mAnim.start();
    }

    @Override
    public void onTimeUpdate(TimeAnimator animation, long totalTime, long deltaTime) {
        // A long frame is cut short so that a stall cannot carry the robot through a column.
        float dt = Math.min(deltaTime, 50) / 1000f, x = getWidth() / 4f, step = SPEED * mDp * dt;
        mSpeedY += (mPoked ? -LIFT : GRAVITY) * mDp * dt;
        mSpeedY = Math.max(-MAX_SPEED * mDp, Math.min(MAX_SPEED * mDp, mSpeedY));
        mY += mSpeedY * dt;
        mToNext -= step;
        if (mToNext <= 0) {
            Obstacle obstacle = new Obstacle();
            float last = mObstacles.isEmpty() ? (getHeight() - mGap) / 2f : mObstacles.get(mObstacles.size() - 1).top;
            obstacle.x = getWidth();
            obstacle.top = Settings.lerp(Settings.frand(), Math.max(2 * mR, last - REACH * mDp),
                    Math.min(getHeight() - 2 * mR - mGap, last + REACH * mDp));
            mObstacles.add(obstacle);
            mToNext = SPACING * mDp;
        }
        boolean crashed = mY < mR || mY > getHeight() - mR;
        for (int i = mObstacles.size() - 1; i >= 0; i--) {
            Obstacle obstacle = mObstacles.get(i);
            obstacle.x -= step;
            if (obstacle.x + mColumn < 0) {
                mObstacles.remove(i);
            } else if (obstacle.x < x + mR && obstacle.x + mColumn > x - mR) {
                crashed |= mY - mR < obstacle.top || mY + mR > obstacle.top + mGap;
            } else if (!obstacle.passed && obstacle.x + mColumn <= x - mR) {
                obstacle.passed = true;
                mScoreField.setText(String.valueOf(++mScore));
            }
        }
        if (crashed) {
            gameOver();
        }
        invalidate();
    }

    private void gameOver() {
        stop();
        // Settings.setBestScore writes without comparing.
        if (mScore > mBest) {
            mBest = mScore;
            Settings.setBestScore(getContext(), mBest);
            mBestScoreField.setText(String.valueOf(mBest));
        }
        if (Settings.isVibrationEnabled(getContext())) {
            ((Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE)).vibrate(100);
        }
        mSplash.setVisibility(VISIBLE);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(mSky);
        if (mFlipped) {
            canvas.scale(-1, 1, getWidth() / 2f, 0);
        }
        mPaint.setColor(COLUMN_COLOR);
        for (Obstacle obstacle : mObstacles) {
            canvas.drawRect(obstacle.x, 0, obstacle.x + mColumn, obstacle.top, mPaint);
            canvas.drawRect(obstacle.x, obstacle.top + mGap, obstacle.x + mColumn, getHeight(), mPaint);
        }
        // Before the first game the robot's colour is transparent.
        mPaint.setColor(mRobotColor);
        float x = getWidth() / 4f;
        canvas.drawRect(x - mR, mY - mR, x + mR, mY + mR, mPaint);
    }
}
