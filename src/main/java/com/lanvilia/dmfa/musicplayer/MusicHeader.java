/*
 * Draws a circular music-player header on a custom View: a scrolling line graph built from
 * rotating sample values, a scrolling song title, concentric rings with a rotating light, a 270°
 * progress arc with a thumb, and mm:ss time labels. onDraw reads position and duration from the
 * MediaPlayer on each frame and ends with invalidate(), so the view keeps redrawing and every
 * animation is driven by wall-clock time. onTouchEvent only stores the touch point and a seek
 * state. The next onDraw turns that point into an angle on the arc, and after release it calls
 * seekTo once. appData must be assigned before the first draw.
 */
package com.lanvilia.dmfa.musicplayer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AnticipateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.OvershootInterpolator;

import com.lanvilia.dmfa.main.structs.AD;
import com.lanvilia.dmfa.musicplayer.structs.PlayModeTypes;

import idm.full.downloader.download.manager.R;

/**
 * Music view for music player app
 *
 */
public class MusicHeader  extends View {
    /**
     * Supplies the colour resources and playerMode; onDraw dereferences it without a null check.
     */
    public  AD appData;
    /**
     * May be null; in that case progress and the time labels keep their last values.
     */
    public MediaPlayer musicPlayer;
    /**
     * Must not be null, since onDraw calls length() on it; names longer than 10 characters scroll.
     */
    public String     songName = "";
    /**
     * Start index of the 20-character window into the repeated title; it advances once per refresh
     * tick.
     */
    private int       songNameIndex = 0;

    /**
     * Fraction of the smaller view side used as areaSize, which scales all geometry; e.g. a
     * 1080x600 view gives min 600 and areaSize 540.
     */
    public float areaPercent = 0.9f;
    /**
     * Milliseconds between ticks that shift the graph samples and scroll the title.
     */
    private long  refreshRate = 100;
    /**
     * Wall time of the last tick; 0 means the first frame has not run yet.
     */
    private long  refreshTime = 0;
    private long  animationStart = 0;
    /**
     * One full turn of the sweep light takes this many milliseconds; movingLightTimer holds the
     * 0..1 fraction of the current turn.
     */
    private long  movingLightDuration = 800;
    private float movingLightTimer    = 1000;

    //Defaults
    public float   progress = 0.0f;
    /**
     * Only the first 25 entries feed the graph; each tick rotates the whole array left by one, so
     * all values cycle through that window.
     */
    public float[] speedNumbers = {5116, 5528, 3393, 2204, 3496, 5986, 3957, 2182, 1254, 6412, 6108, 4258, 6357,
            5298, 3257, 4349, 3393, 6044, 7126, 5631,3542, 4582, 3564, 6662,
            7349, 6682, 5284, 5548, 6993, 6064, 9961, 5282, 7658, 6116, 7261, 8245, 8664,9949, 5018,
            6284, 8644, 6126, 4587, 5468, 6933, 7864, 8229, 8123, 5078, 6449, 8944, 6156, 5880,4148,
            6761, 7484, 6227, 5435, 6916, 5928, 3384, 2304, 4361, 5228, 3162, 2480, 1655, 6842,
            4884, 5583, 6958, 6042, 5611, 3442, 5030};
    /**
     * Smoothed graph heights, one per point, eased each frame toward the normalised samples, or
     * toward 0 when not playing.
     */
    public float[] currentSpeedRanges = new float[25];

    private long lastSize     = 0;
    /**
     * Envelope of the window: a new extreme is taken at once, otherwise the value drifts 2% per
     * frame toward the window's extreme. Starting at 0, minSpeed first becomes 0.02 * min_ and
     * climbs slowly.
     */
    private float maxSpeed    = 0;
    private float minSpeed    = 0;
    private float averageSpeed    = 0;
    /**
     * Fraction of refreshRate elapsed since the last tick, 0..1; it slides graph points between
     * ticks and scales the easing step.
     */
    private float notRefreshedStatus = 0.0f;

    //Finish Anim
    private boolean finished  = false;
    /**
     * finishedAnimTimer runs from 0 upward over finishedAnimDuration ms; each numbered timer maps
     * its own slice to 0..1. Each section flag is -1 before its slice, 0 inside it and 1 after it.
     */
    private long finishedTime = 0;
    private long finishedAnimDuration = 3000;
    private float finishedAnimTimer = 0;
    private float finishedAnimTimer1 = 0;
    private float finishedAnimTimer2 = 0;
    private float finishedAnimTimer3 = 0;
    private float finishedAnimTimer4 = 0;
    private float finishedAnimTimer5 = 0;
    private float finishedAnimTimer6 = 0;
    private float finishedAnimTimer7 = 0;
    private int   finisAnimSection1  = -1;
    private int   finisAnimSection2  = -1;
    private int   finisAnimSection3  = -1;
    private int   finisAnimSection4  = -1;
    private int   finisAnimSection5  = -1;
    private int   finisAnimSection6  = -1;
    private int   finisAnimSection7  = -1;

    /**
     * Formatted mm:ss strings; lastTimeStr holds the total duration and currentTimeStr the
     * position.
     */
    private String currentTimeStr = "00:00";
    private String lastTimeStr = "00:00";

    private float  seekStatus = 0.0f; //0: no seek, 1: seek started, 2: seeking
    /**
     * Set by a draw that sees an active drag; the first draw after release then seeks once and
     * clears it.
     */
    private boolean seeked = false;
    /**
     * Last touch coordinates in view space, read by onDraw to compute the seek angle.
     */
    private float  posX = 0;
    private float  posY = 0;

    private float cWidth = 0;
    private float cHeight = 0;

    /**
     * The constructors only forward to View; none of them sets appData.
     */
    public MusicHeader(Context context) {
        super(context);
    }

    public MusicHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MusicHeader(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public MusicHeader(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Computes timing, playback and seek state, then paints every layer in order with one reused
     * Paint; each layer sets its own shader, stroke and style first.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        //Default values
        float  w  = getMeasuredWidth();
        float  h  = getMeasuredHeight();

        float cx = w * 0.5f;
        float cy = h * 0.5f;

        // Uses the smaller side so the circular layout fits in either orientation.
        float min = w;
        if(w > h) min = h;

        float areaSize = min * areaPercent;

        //Check refresh rate
        boolean refreshed = false;
        if (refreshTime == 0) refreshTime = System.currentTimeMillis();
        // A tick fires once more than refreshRate ms have passed; e.g. with refreshTime 1000, a
        // frame at 1150 ticks, while one at 1050 gives notRefreshedStatus 0.5.
        if (refreshTime + refreshRate < System.currentTimeMillis()) {
            refreshTime = System.currentTimeMillis();
            refreshed = true;
            notRefreshedStatus = 0.0f;
        }
        else{ //Not refreshed, increase timer(it'll make animations smooth)
            notRefreshedStatus = (float)(System.currentTimeMillis() - refreshTime) / (float)refreshRate;
        }

        //Moving light animation
        if(animationStart == 0) animationStart = System.currentTimeMillis();
        // Once finished is set, the sweep light and the time labels freeze.
        if(!finished) {
            // The timer restarts every 800 ms; on the restart frame it keeps its previous value.
            if (animationStart + movingLightDuration > System.currentTimeMillis()) {
                movingLightTimer = (float) ((System.currentTimeMillis() - animationStart)) / (float) movingLightDuration;
            } else {
                animationStart = System.currentTimeMillis();
            }

            //Update music time
            if (musicPlayer != null) {
                int duration = musicPlayer.getDuration();
                int position = musicPlayer.getCurrentPosition();
                if (duration > 0) {
                    // Values at or above 20,000,000 ms zero both numbers, so duration becomes 0
                    // and the inner update is skipped.
                    if (duration >= 20000000 || position >= 20000000 || duration < 0 || position < 0 )  {
                        duration = position = 0;
                    }
                    if (position > duration) {
                        position = duration;
                    }

                    // Converts to whole seconds; a track shorter than 1000 ms gives 0 and leaves
                    // progress unchanged.
                    duration /= 1000;
                    position /= 1000;
                    if (duration > 0) {
                        progress = (float) position / (float) duration;
                        // While a finger is down, progress follows the touch angle instead of the
                        // player, and the labels show the dragged position; no seek happens yet.
                        if(seekStatus > 0) {
                            float cPosX = posX - cx; //POS - CENTER
                            float cPosY = posY - cy;

                            //Find angle
                            float len = (float) Math.sqrt(cPosX * cPosX + cPosY * cPosY);
                            float radius = areaSize * 0.4475f;
                            cPosX = (cPosX / len) * radius;
                            cPosY = (cPosY / len) * radius;
                            // atan covers -90..90; adding 180 for the left half gives the full
                            // circle. +720 keeps the value positive before the modulo, and -90
                            // puts 0° straight down. Angles then grow clockwise on screen: bottom
                            // 0, left 90, top 180, right 270.
                            float result = (float) Math.toDegrees( (float)Math.atan(cPosY/cPosX)) ;

                            if (cPosX < 0) result += 180;
                            result += 720;
                            result -= 90;
                            result = result % 360.0f;

                            // The arc spans 45..315 in this frame, so left (90) gives (90-45)/270
                            // ≈ 0.167 and top gives 0.5. The bottom gap clamps to 0 below 45 and
                            // to 1 above 315.
                            progress = (result - 45) / 270.0f;
                            if(result < 45) progress = 0;
                            if(result > 315) progress = 1.0f;

                            position = (int)(progress * (float)duration);
                            seeked = true;
                        }
                        else if(seeked){
                            float cPosX = posX - cx; //POS - CENTER
                            float cPosY = posY - cy;

                            //Find angle
                            float len = (float) Math.sqrt(cPosX * cPosX + cPosY * cPosY);
                            float radius = areaSize * 0.4475f;
                            cPosX = (cPosX / len) * radius;
                            cPosY = (cPosY / len) * radius;
                            float result = (float) Math.toDegrees( (float)Math.atan(cPosY/cPosX)) ;

                            if (cPosX < 0) result += 180;
                            result += 720;
                            result -= 90;
                            result = result % 360.0f;

                            progress = (result - 45) / 270.0f;
                            if(result < 45) progress = 0;
                            if(result > 315) progress = 1.0f;

                            position = (int)(progress * (float)duration);
                            if (musicPlayer != null) {
                                musicPlayer.seekTo(
                                        (int)(musicPlayer.getDuration() * progress)
                                );
                            }
                            // Cleared so each release seeks only once.
                            seeked = false;
                        }

                        // E.g. 185 s becomes "03:05"; 100 minutes or more prints three minute
                        // digits.
                        int durS = duration % 60;
                        String durS_str = (durS < 10) ? "0" + durS : "" + durS;
                        String durM_str = ((duration / 60) < 10) ? "0" + (duration / 60) : "" + (duration / 60);
                        String poS = (position % 60) + "";
                        String poS_str = ((position % 60) < 10) ? "0" + poS : "" + poS;
                        String poM_str = ((position / 60) < 10) ? "0" + (position / 60) : "" + (position / 60);
                        lastTimeStr = durM_str + ":" + durS_str;
                        currentTimeStr = poM_str + ":" + poS_str;
                    }
                }
            }
        }

        //Calculate finish animation values
        if(finished){
            // The first finished frame sets the start time for all seven stages.
            if(finishedTime == 0){
                finishedTime = System.currentTimeMillis();
            }
            finishedAnimTimer = (float)(System.currentTimeMillis() - finishedTime) / (float)finishedAnimDuration;
            // Freezes the graph slide while the finish animation plays.
            notRefreshedStatus = 0;
            // Each stage subtracts its start and multiplies by 1/width. Stage 1 is 0..0.08 times
            // 12.5 and stage 2 is 0.015..0.14 times 8; e.g. overall 0.2 gives stage 3
            // (0.2-0.14)*6.25 = 0.375.
            if(finishedAnimTimer <= 0){
                finishedAnimTimer1 = 0;
                finisAnimSection1  = -1;
            }
            else if(finishedAnimTimer >= 0.08f){
                finishedAnimTimer1 = 1.0f;
                finisAnimSection1 = 1;
            }
            else{
                finishedAnimTimer1 = new AccelerateInterpolator().getInterpolation(finishedAnimTimer * 12.5f);
                finisAnimSection1  = 0;
            }
            if(finishedAnimTimer <= 0.015f){
                finishedAnimTimer2 = 0;
                finisAnimSection2  = -1;
            }
            else if(finishedAnimTimer >= 0.14f){
                finishedAnimTimer2 = 1.0f;
                finisAnimSection2  = 1;
            }
            else{
                finishedAnimTimer2 = new AccelerateDecelerateInterpolator().getInterpolation( (finishedAnimTimer-0.015f) * 8.0f);
                finisAnimSection2  = 0;
            }
            if(finishedAnimTimer <= 0.14f){
                finishedAnimTimer3 = 0;
                finisAnimSection3  = -1;
            }
            else if(finishedAnimTimer >= 0.3f){
                finishedAnimTimer3 = 1.0f;
                finisAnimSection3 = 1;
            }
            else{
                // AnticipateInterpolator dips below 0 near its start, so the ring first grows
                // slightly before shrinking.
                finishedAnimTimer3 = new AnticipateInterpolator().getInterpolation( (finishedAnimTimer-0.14f) * 6.25f);
                finisAnimSection3  = 0;
            }
            if(finishedAnimTimer <= 0.27f){
                finishedAnimTimer4 = 0;
                finisAnimSection4  = -1;
            }
            else if(finishedAnimTimer >= 0.295f){
                finishedAnimTimer4 = 1.0f;
                finisAnimSection4 = 1;
            }
            else{
                finishedAnimTimer4 = new LinearInterpolator().getInterpolation( (finishedAnimTimer-0.27f) * 40);
                finisAnimSection4  = 0;
            }
            if(finishedAnimTimer <= 0.3f) {
                finishedAnimTimer5 = 0;
                finisAnimSection5  = -1;
            }
            else if(finishedAnimTimer >= 0.34f){
                finishedAnimTimer5 = 1.0f;
                finisAnimSection5 = 1;
            }
            else{
                finishedAnimTimer5 = new DecelerateInterpolator().getInterpolation( (finishedAnimTimer-0.3f) * 25.0f);
                finisAnimSection5  = 0;
            }
            if(finishedAnimTimer <= 0.34f){
                finishedAnimTimer6 = 0;
                finisAnimSection6  = -1;
            }
            else if(finishedAnimTimer >= 0.42f){
                finishedAnimTimer6 = 1.0f;
                finisAnimSection6 = 1;
            }
            else{
                // OvershootInterpolator passes 1 before settling, so the first check-mark stroke
                // briefly overshoots.
                finishedAnimTimer6 = new OvershootInterpolator().getInterpolation( (finishedAnimTimer-0.34f) * 12.5f);
                finisAnimSection6  = 0;
            }
            if(finishedAnimTimer <= 0.42f){
                finishedAnimTimer7 = 0;
                finisAnimSection7  = -1;
            }
            else if(finishedAnimTimer >= 0.545f){
                finishedAnimTimer7 = 1.0f;
                finisAnimSection7 = 1;
            }
            else{
                finishedAnimTimer7 = new OvershootInterpolator().getInterpolation( (finishedAnimTimer-0.42f) * 8.0f);
                finisAnimSection7  = 0;
            }
        }

        // A new Paint starts in FILL style, so the graph end dots drawn below are filled discs.
        Paint pt = new Paint();
        pt.setStrokeJoin(Paint.Join.ROUND);
        pt.setStrokeCap(Paint.Cap.ROUND);
        pt.setFlags(Paint.ANTI_ALIAS_FLAG);
        pt.setStrokeWidth((int)(areaSize * 0.03f));
        pt.setStrokeCap(Paint.Cap.ROUND);

        // Clears the whole view each frame.
        canvas.drawColor(appData.appRes.getColor(R.color.c_ld_prime_5));

        pt.setStrokeWidth((int)(areaSize * 0.018f));
        pt.setShader(new LinearGradient(0, cy + 0.35f * areaSize, 0, cy + 0.1f * areaSize, appData.appRes.getColor(R.color.c_ld_prime_15), appData.appRes.getColor(R.color.c_ld_prime_26),  Shader.TileMode.MIRROR));
        pt.setStrokeCap(Paint.Cap.ROUND);

        //On refresh, rotate the speed samples by one
        if(refreshed & !finished){
            float firstNum = speedNumbers[0];
            //Shift values to the left
            for(int i=0;i<speedNumbers.length-1;i++){
                speedNumbers[i] = speedNumbers[i+1];
                // currentSpeedRanges has only 25 slots, while speedNumbers is longer.
                if(i < 24) {
                    currentSpeedRanges[i] = currentSpeedRanges[(i + 1)];
                }
            }
            //First value goes to the end
            speedNumbers[speedNumbers.length-1] = firstNum;
            currentSpeedRanges[24] = 0;
        }

        float[] ranges = new float[25];
        float min_ = speedNumbers[0];
        float max_ = speedNumbers[0];
        averageSpeed = 0;
        for(int i=0;i<25;i++) {
            if(speedNumbers[i] < min_) min_ = speedNumbers[i];
            if(speedNumbers[i] > max_) max_ = speedNumbers[i];
            averageSpeed += speedNumbers[i];
        }
        averageSpeed /= 25;
        // E.g. maxSpeed 7000 with a window maximum of 6500 gives 7000 * 0.98 + 6500 * 0.02 = 6990.
        if(maxSpeed < max_)     maxSpeed = max_;
        else                    maxSpeed = maxSpeed * 0.98f + max_ * 0.02f;
        if(minSpeed > min_)     minSpeed = min_;
        else                    minSpeed = minSpeed * 0.98f + min_ * 0.02f;
        // The envelope always contains the window, so ranges stays within 0..1.
        float speedRange = maxSpeed - minSpeed;
        for(int i=0;i<25;i++) {
            // A range of 1 or less sets every point to full height instead of dividing by a
            // near-zero span.
            if(speedRange > 1) ranges[i] = (speedNumbers[i] - minSpeed) / speedRange;
            else ranges[i] = 1.0f;

            if(appData.playerMode != PlayModeTypes.player_playing) {
                // Each frame moves notRefreshedStatus * 10% of the remaining gap, e.g. a gap of
                // 0.5 at status 0.6 moves 0.03. Steps grow toward the end of a tick.
                currentSpeedRanges[i] += (0 - currentSpeedRanges[i]) * (notRefreshedStatus * 0.10f);
            }
            else{
                currentSpeedRanges[i] += (ranges[i] - currentSpeedRanges[i]) * (notRefreshedStatus * 0.10f);
            }
        }

        //Draw lines behind the left graphs
        pt.setShader(new LinearGradient(cx - (areaSize * 0.275f), cy + 0.35f * areaSize,cx + (areaSize * 0.275f),cy,appData.appRes.getColor(R.color.c_ld_prime_15), appData.appRes.getColor(R.color.c_ld_prime_26),  Shader.TileMode.MIRROR));

        //Draw left graph lines(No Visualizer)
        for (int i = 0; i < 25; i++) {
            // Point i sits 0.025 * areaSize right of point i-1 and slides left by one spacing
            // during a tick. The tick then shifts the values by one index, so the motion looks
            // continuous. Height 1 puts the point 0.11 * areaSize below centre.
            canvas.drawLine(cx - (0.275f - i * 0.025f + (notRefreshedStatus * 0.025f)) * areaSize, cy + 0.35f * areaSize, cx - (0.275f - i * 0.025f + (notRefreshedStatus * 0.025f)) * areaSize, cy + (0.230f - currentSpeedRanges[i] * 0.12f) * areaSize, pt);
            canvas.drawCircle(cx - (0.275f - i * 0.025f + (notRefreshedStatus * 0.025f)) * areaSize, cy + (0.230f - currentSpeedRanges[i] * 0.12f) * areaSize, (int) (areaSize * 0.009f), pt);
        }

        int[] colors0  = {appData.appRes.getColor(R.color.c_ld_prime_27), appData.appRes.getColor(R.color.c_ld_prime_25), appData.appRes.getColor(R.color.c_ld_prime_26), appData.appRes.getColor(R.color.c_ld_prime_26)};
        float[] stops0 = {0     , 0.4f, 0.8f, 1.0f};
        pt.setShader(new LinearGradient(cx - (areaSize * 0.275f), 0,cx + (areaSize * 0.275f), 0, colors0, stops0, Shader.TileMode.MIRROR));
        // Joins the 25 points with 24 segments whose width grows with i, from a hairline at the
        // left; e.g. areaSize 540 gives (int)6.2 = 6 px for i = 23.
        for (int i = 0; i < 24; i++) {
            pt.setStrokeWidth((int) (0.0005f * i * areaSize));
            canvas.drawLine(cx - (0.275f - i * 0.025f + (notRefreshedStatus * 0.025f)) * areaSize, cy + (0.230f - currentSpeedRanges[i] * 0.12f) * areaSize, cx - (0.275f - (i + 1) * 0.025f + (notRefreshedStatus * 0.025f)) * areaSize, cy + (0.230f - currentSpeedRanges[i+1] * 0.12f) * areaSize, pt);
        }

        //Draw upper text (song name, scrolled when long)
        pt.setStyle(Paint.Style.FILL);
        String textS = songName;
        // The name is tripled with three-space gaps, and the index wraps at length + 3, exactly
        // one period, so the loop is seamless. A 12-character name gives 42 characters, and the
        // largest window end is 14 + 20 = 34.
        if(textS.length() > 10) {
            textS = songName + "   " + songName + "   " + songName;
            if(refreshed) songNameIndex ++;
            songNameIndex %= songName.length() + 3;
            textS = textS.substring(songNameIndex, songNameIndex+20);
        }
        pt.setStrokeWidth((int)(areaSize * 0.004f));
        pt.setShader(new LinearGradient(0, 0, 0, areaSize, appData.appRes.getColor(R.color.c_ld_prime_26), appData.appRes.getColor(R.color.c_ld_prime_26), Shader.TileMode.MIRROR));
        pt.setTextSize(areaSize * 0.05f);
        Rect bounds = new Rect();
        pt.getTextBounds(textS, 0, textS.length(), bounds);
        // Centres the text horizontally using its measured width.
        canvas.drawText(textS + "", cx - bounds.width()/2, cy - 0.19f * areaSize, pt);



        //Draw background circles
        float radius = (0.395f * areaSize);
        float size = areaSize * 0.5f;
        float particleSize_ = areaSize * 0.14f;
        // signum of a zero size is 0, so the guard below forces 1 to keep the radius from
        // vanishing.
        int radiusSign = (int) Math.signum(size);

        int[] colors = new int[3];
        colors[0] = appData.appRes.getColor(R.color.c_ld_prime_5);
        colors[1] = appData.appRes.getColor(R.color.c_ld_prime_5);
        colors[2] = appData.appRes.getColor(R.color.c_ld_prime_13);
        float[] stops = { 0.0f, 0.9f, 1.0f };
        if(radiusSign <= 0) {
            radiusSign = 1;
        }

        //Main background circle
        pt.setShader(new LinearGradient(0, 0, cx, cy, appData.appRes.getColor(R.color.c_ld_prime_5), appData.appRes.getColor(R.color.c_ld_prime_5), Shader.TileMode.MIRROR));
        pt.setStrokeWidth((int)(areaSize * 0.21f));
        pt.setStyle(Paint.Style.STROKE);
        canvas.drawCircle(cx, cy, radius * radiusSign, pt);



        float anm4 = 0.22f * areaSize * finishedAnimTimer4;
        // The size guard keeps the RadialGradient radius positive. Stage 4 moves the ring inward
        // by up to 0.22 * areaSize and widens it by particleSize_.
        pt.setShader(new RadialGradient(cx, cy + areaSize * 0.05f, (size <= 0 ? 1.0f : size) * 1.05f, colors, stops, Shader.TileMode.MIRROR));
        //Stroke widths
        pt.setStrokeWidth((int)(areaSize * 0.21f + particleSize_ * finishedAnimTimer4));
        pt.setStyle(Paint.Style.STROKE);
        canvas.drawCircle(cx, cy, radius * radiusSign - anm4, pt);

        //Draw main circle
        anm4 = 0.15f * areaSize * finishedAnimTimer3;
        pt.setShader(new LinearGradient(cx, cy - (size - anm4), cx, cy + (size - anm4), appData.appRes.getColor(R.color.c_ld_prime_30), appData.appRes.getColor(R.color.c_ld_prime_30), Shader.TileMode.MIRROR));
        pt.setStrokeWidth((int)(areaSize * 0.012f));
        pt.setStyle(Paint.Style.STROKE);
        canvas.drawCircle(cx, cy, size - anm4, pt);

        if(!finished ){

            anm4 = 0.15f * areaSize * finishedAnimTimer3;
            int[] colorGraph;
            float[] stopsGraph;

            //End particle size animation
            float radius_ = size - anm4;

            // The bright stop sits between 0.45 and 0.55 of the sweep, a band about 36° wide.
            colorGraph = new int[5];
            stopsGraph = new float[5];
            colorGraph[0] = appData.appRes.getColor(R.color.c_ld_prime_31);
            colorGraph[1] = appData.appRes.getColor(R.color.c_ld_prime_31);
            colorGraph[2] = appData.appRes.getColor(R.color.c_ld_prime_26);
            colorGraph[3] = appData.appRes.getColor(R.color.c_ld_prime_31);
            colorGraph[4] = appData.appRes.getColor(R.color.c_ld_prime_31);

            stopsGraph[0] = 0;
            stopsGraph[1] = 0.45f;
            stopsGraph[2] = 0.5f;
            stopsGraph[3] = 0.55f;
            stopsGraph[4] = 1.0f;

            SweepGradient grad = new SweepGradient(cx, cy, colorGraph, stopsGraph);
            float degree_ = movingLightTimer * 360.0f;
            degree_ = degree_ % 360.0f;

            Matrix orientationMatrix = new Matrix();
            // Rotating the shader by the timer's share of 360° carries the band around once per
            // movingLightDuration.
            orientationMatrix.preRotate(degree_, cx, cy);
            grad.setLocalMatrix(orientationMatrix);
            pt.setShader(grad);



            pt.setStrokeWidth((int)(areaSize * 0.01f));
            pt.setStyle(Paint.Style.STROKE);
            canvas.drawCircle(cx, cy, radius_, pt);
        }
        anm4 = 0.15f * areaSize * finishedAnimTimer3;
        int[] colorGraph0 = {appData.appRes.getColor(R.color.c_ld_prime_29), appData.appRes.getColor(R.color.c_ld_prime_9), appData.appRes.getColor(R.color.c_ld_prime_5)};
        float[] stopsGraph0;

        stopsGraph0 = new float[3];
        stopsGraph0[0] = 0;
        stopsGraph0[1] = 0.5f;
        stopsGraph0[2] = 1.0f;
        pt.setShader(new LinearGradient(cx, cy - (size - anm4), cx, cy + (size - anm4), appData.appRes.getColor(R.color.c_ld_prime_29), appData.appRes.getColor(R.color.c_ld_prime_5), Shader.TileMode.MIRROR));
        pt.setStrokeWidth((int)(areaSize * 0.014f));
        pt.setStyle(Paint.Style.STROKE);
        canvas.drawCircle(cx, cy, size - anm4, pt);


        //Draw progress arc
        float cs = areaSize * 0.70f;
        pt.setStrokeWidth((int)(areaSize * 0.1f));
        pt.setShader(new LinearGradient(0,0,0,areaSize, appData.appRes.getColor(R.color.c_ld_prime_23), appData.appRes.getColor(R.color.c_ld_prime_23), Shader.TileMode.MIRROR));
        pt.setStrokeCap(Paint.Cap.ROUND);
        canvas.drawArc(new RectF(cx - (cs * 0.5f), cy - (cs * 0.5f), cx + cs - (cs * 0.5f), cy + cs - (cs * 0.5f)), 135 - finishedAnimTimer3 * 45, 270 + finishedAnimTimer3 * 90.0f, false, pt);

        if(progress > 0) {
            pt.setStrokeWidth((int) (areaSize * 0.1f));
            pt.setShader(new LinearGradient(0, 0, 0, areaSize, appData.appRes.getColor(R.color.c_ld_prime_26), appData.appRes.getColor(R.color.c_ld_prime_26), Shader.TileMode.MIRROR));
            canvas.drawArc(new RectF(cx - (cs * 0.5f),
                                     cy - (cs * 0.5f),
                                     cx + cs - (cs * 0.5f),
                                     cy + cs - (cs * 0.5f)
                                     ),
                                     135 - finishedAnimTimer3 * 45,
                                     progress * 270 + finishedAnimTimer3 * 90.0f,
                                     false,
                                     pt);
        }

        //Draw transparent circle
        pt.setStrokeCap(Paint.Cap.ROUND);
        pt.setStrokeWidth((int) (areaSize * 0.04f));
        // Thumb phases: a dot at the arc end until stage 2 ends, then a ball rising to the centre
        // (stage 3) and sliding left (stage 5), then the check-mark strokes (stages 6 and 7).
        if(finisAnimSection2 < 1) {
            int[] colorGraph;
            float[] stopsGraph;
            colorGraph = new int[3];
            stopsGraph = new float[3];
            colorGraph[0] = appData.appRes.getColor(R.color.c_ld_prime_transparent);
            colorGraph[1] = appData.appRes.getColor(R.color.c_ld_prime_transparent);
            colorGraph[2] = appData.appRes.getColor(R.color.c_ld_prime_25);
            stopsGraph[0] = 0.0f;
            // Transparent until 1 - 0.2 * progress and fading into colour up to the thumb, so the
            // trailing glow lengthens as progress grows.
            stopsGraph[1] = 1.0f - (progress * 0.2f) + (finishedAnimTimer2 * 0.2f);
            stopsGraph[2] = 1.0f;
            SweepGradient grad = new SweepGradient(cx, cy, colorGraph, stopsGraph);
            // Rotates the glow's end to the thumb's angle: 135 plus progress * 270, with a 4.35°
            // offset.
            float degree_ = progress * 270 + 4.35f + 135 + ((finishedAnimTimer2 ) * 40.65f);


            Matrix orientationMatrix = new Matrix();
            orientationMatrix.preRotate(degree_, cx, cy);
            grad.setLocalMatrix(orientationMatrix);

            pt.setShader(grad);
            // Radius 0.4475 * areaSize, the same ring the touch code projects onto.
            float size_ = 0.5f * (0.895f * areaSize);
            canvas.drawArc(new RectF(cx - (size_),
                                    cy - (size_),
                                    cx + (size_*2) - (size_),
                                    cy + (size_*2) - (size_) ),
                                    260,
                                    360,
                                    false,
                                    pt
                                    );


            degree_ = progress * 270 + 4.35f + 135 + ((finishedAnimTimer2+0.00f) * 40.65f);
            pt.setShader(new LinearGradient(0, 0, 0, areaSize, appData.appRes.getColor(R.color.c_ld_prime_26), appData.appRes.getColor(R.color.c_ld_prime_26), Shader.TileMode.MIRROR));
            // A 0.05° arc with a round cap and 0.04 * areaSize stroke renders as a dot, which is
            // the thumb.
            canvas.drawArc(new RectF(cx - (size_),
                    cy - (size_),
                    cx + (size_*2) - (size_),
                    cy + (size_*2) - (size_) ),
                    degree_,
                    (0.05f),
                    false,
                    pt
            );
        }
        else if(finisAnimSection3 < 1){
            //Circle thumb
            pt.setStyle(Paint.Style.FILL);
            pt.setShader(new LinearGradient(0,0,0,areaSize, appData.appRes.getColor(R.color.c_ld_prime_26), appData.appRes.getColor(R.color.c_ld_prime_26), Shader.TileMode.MIRROR));
            // Moves from the bottom of the ring up to the centre as stage 3 goes from 0 to 1.
            canvas.drawCircle(cx, (cy + 0.4475f * areaSize) - (0.4475f * areaSize) * finishedAnimTimer3, (int)(areaSize * 0.02f), pt);

        }
        else if(finisAnimSection5 < 1){
            //Circle thumb
            pt.setStyle(Paint.Style.FILL);
            pt.setShader(new LinearGradient(0,0,0,areaSize, appData.appRes.getColor(R.color.c_ld_prime_26), appData.appRes.getColor(R.color.c_ld_prime_26), Shader.TileMode.MIRROR));
            canvas.drawCircle(cx - 0.2f * areaSize * finishedAnimTimer5, cy, (int)(areaSize * 0.02f), pt);
        }
        else if(finisAnimSection6 < 1){
            //Line thumb
           pt.setStyle(Paint.Style.FILL);
           pt.setShader(new LinearGradient(0,0,0,areaSize, appData.appRes.getColor(R.color.c_ld_prime_26), appData.appRes.getColor(R.color.c_ld_prime_26), Shader.TileMode.MIRROR));
           // The first check-mark stroke grows down-right by particleSize_ from 0.21 * areaSize
           // left of centre.
           canvas.drawLine((cx - areaSize * 0.21f) ,
                            cy,
                            (cx - areaSize * 0.21f) + (particleSize_ * finishedAnimTimer6),
                            cy + (particleSize_ * finishedAnimTimer6),
                            pt);
        }
        else if(finisAnimSection7 <= 1){
            //Check mark thumb
            pt.setStyle(Paint.Style.FILL);
            pt.setShader(new LinearGradient(0,0,0,areaSize, appData.appRes.getColor(R.color.c_ld_prime_26), appData.appRes.getColor(R.color.c_ld_prime_26), Shader.TileMode.MIRROR));
            canvas.drawLine((cx - areaSize * 0.21f)  ,
                            cy,
                            (cx - areaSize * 0.21f) + (finishedAnimTimer6 * particleSize_),
                            cy + (finishedAnimTimer6 * particleSize_),
                            pt);

            // Starts where the first stroke ends (cx - 0.07 * areaSize, cy + particleSize_) and
            // rises up-right, completing the check.
            canvas.drawLine(cx - areaSize * 0.07f  ,
                    cy + (particleSize_),
                    (cx - areaSize * 0.07f) + (areaSize * 0.26f * finishedAnimTimer7),
                    (cy + (particleSize_)) - (areaSize * 0.26f * finishedAnimTimer7),
                    pt);

        }



        //Draw text bottom values
        pt.setStyle(Paint.Style.FILL);
        // Rounded panel behind the time labels; stage 1 collapses it toward its centre.
        if(finisAnimSection1 < 1) {
            int[] colorGraph;
            float[] stopsGraph;
            colorGraph = new int[6];
            stopsGraph = new float[6];
            colorGraph[0] = appData.appRes.getColor(R.color.c_ld_prime_30);
            colorGraph[1] = appData.appRes.getColor(R.color.c_ld_prime_30);
            colorGraph[2] = appData.appRes.getColor(R.color.c_ld_prime_30);
            colorGraph[3] = appData.appRes.getColor(R.color.c_ld_prime_26);
            colorGraph[4] = appData.appRes.getColor(R.color.c_ld_prime_26);
            colorGraph[5] = appData.appRes.getColor(R.color.c_ld_prime_26);
            stopsGraph[0] = 0;
            stopsGraph[1] = 0.49f;
            stopsGraph[2] = 0.495f;
            stopsGraph[3] = 0.505f;
            stopsGraph[4] = 0.51f;
            stopsGraph[5] = 1.0f;
            pt.setShader(new LinearGradient(-w, 0, cx, 0, colorGraph, stopsGraph, Shader.TileMode.REPEAT));
            float w_ = (.40f * areaSize);
            RectF parzel = new RectF(cx - w_ + w_ * finishedAnimTimer1,
                                     cy + (.38f * areaSize) + (areaSize * 0.04f * finishedAnimTimer1),
                                     cx + w_ - w_ * finishedAnimTimer1,
                                     cy + (size) - (areaSize * 0.04f * finishedAnimTimer1));

            canvas.drawRoundRect(parzel, areaSize * 0.05f, areaSize * 0.05f, pt);
        }
        // The labels show only before the finish animation starts: the total on the right and the
        // bold current time on the left.
        if(finisAnimSection1 < 0) {
            pt.setTypeface(Typeface.DEFAULT);
            pt.setStyle(Paint.Style.FILL);
            pt.setShader(new LinearGradient(0, 0, 0, areaSize, appData.appRes.getColor(R.color.c_ld_prime_5), appData.appRes.getColor(R.color.c_ld_prime_5), Shader.TileMode.MIRROR));
            pt.setTextSize(areaSize * 0.07f);
            canvas.drawText(lastTimeStr, cx + 0.1075f * areaSize, cy + 0.465f * areaSize, pt);

            pt.setShader(new LinearGradient(0, 0, 0, areaSize, appData.appRes.getColor(R.color.c_ld_prime_5), appData.appRes.getColor(R.color.c_ld_prime_5), Shader.TileMode.MIRROR));
            pt.setTextSize(areaSize * 0.07f);
            pt.setTypeface(Typeface.DEFAULT_BOLD);
            canvas.drawText(currentTimeStr, cx - 0.285f * areaSize, cy + 0.465f * areaSize, pt);
        }

        super.onDraw(canvas);
        // Requests the next frame at once, so the view redraws continuously; all timers above
        // depend on this.
        invalidate();
    }

    /**
     * Every event updates the touch point, so a touch anywhere in the view acts as a seek. Only
     * DOWN, MOVE and UP change seekStatus. A seek needs a draw to see seekStatus > 0 before the
     * UP, since only a draw sets seeked. All events are consumed, and the parent is told not to
     * intercept so scroll containers cannot take the drag.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        posX = event.getX();
        posY = event.getY();
        switch(event.getAction()){
            case MotionEvent.ACTION_DOWN:
                seekStatus = 1.0f;
                break;
            case MotionEvent.ACTION_MOVE:
                seekStatus = 2.0f;
                break;
            case MotionEvent.ACTION_UP:
                seekStatus = 0.0f;
                break;
        }
        // Disallow the parent to intercept touch events.
        this.getParent().requestDisallowInterceptTouchEvent(true);
        return true;
    }


}
