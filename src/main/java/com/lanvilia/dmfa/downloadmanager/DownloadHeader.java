/*
 * Draws an animated download status dial for one entry of appData.dItems, chosen by dIndex, and
 * redraws itself every frame because onDraw ends with invalidate(). Each frame reads the entry's
 * progress and byte count, takes a speed sample into a 25-slot history every 150 ms tick, and
 * eases a scrolling bar-and-line graph toward the normalised samples. While downloading it shows a
 * two-digit percentage, the average speed, downloaded and total sizes, a progress arc and a
 * rotating glint. Once the entry reports completion, a 3 second run of seven timed phases closes
 * the arc into a ring, fills the centre and strokes a check mark. All timing comes from
 * System.currentTimeMillis, held in fields that persist between frames.
 */
package com.lanvilia.dmfa.downloadmanager;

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
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AnticipateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.OvershootInterpolator;

import com.lanvilia.dmfa.main.structs.AD;

import idm.full.downloader.download.manager.R;

public class DownloadHeader extends View {

    /**
     * Source of the download list and of colours through appRes; onDraw uses it with no null
     * check, so it must be set before the view is first drawn.
     */
    public AD appData;

    /**
     * Index into appData.dItems of the download shown; it is read on every frame until finish and
     * again for the size texts, so it must stay valid while the view draws.
     */
    public int dIndex;

    /**
     * Fraction of the smaller view dimension used as totalHeight, the unit that scales every
     * position and stroke width; at 0.8 a 500 by 300 view gives a totalHeight of 240.
     */
    public float areaPercent = 0.8f;

    /**
     * Milliseconds per speed sampling tick. It is also the interval assumed when a byte delta
     * becomes a rate, and the time the graph takes to scroll one slot.
     */
    private long refreshRate = 150;

    /**
     * Start of the current tick; 0 means the clock has not started, and the first draw sets it.
     */
    private long refreshTime = 0;

    /**
     * Start of the current glint revolution, restarted each time movingLightDuration passes.
     */
    private long animationStart = 0;
    private long movingLightDuration = 1000;//msecs
    /**
     * Fraction, from 0 up to just under 1, of the current glint revolution; the first frame
     * replaces this initial value.
     */
    private float movingLightTimer = 1000;

    /**
     * Last progress read from the entry, frozen once finished is true; the arc sweep and the
     * percentage text treat it as a 0 to 1 fraction.
     */
    public float progress = 0;
    /**
     * Speed history in kilobits per second, oldest at index 0 and newest at 24, shifted one slot
     * left per tick.
     */
    public float[] speedNumbers = new float[]{0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0};
    /**
     * Displayed bar heights in 0 to 1 units, eased each frame toward the normalised samples and
     * shifted together with speedNumbers so both stay aligned.
     */
    public float[] currentSpeedRanges = new float[25];

    /**
     * Total downloaded bytes at the previous tick, the baseline for the next delta.
     */
    private long lastSize = 0;
    /**
     * Smoothed top of the graph scale: it jumps at once to a higher window maximum and otherwise
     * drifts 2% per frame toward it.
     */
    private float maxSpeed=0;
    /**
     * Smoothed bottom of the graph scale, the mirror of maxSpeed.
     */
    private float minSpeed=0;
    /**
     * Mean of all 25 slots, recomputed every frame and shown as the Kbps figure; slots not yet
     * filled count as 0, so early averages read low.
     */
    private float averageSpeed=0;

    /**
     * Fraction, 0 to 1, of the current tick that has passed; it scrolls the graph between samples
     * and scales the easing, and is forced to 0 once finished, which stops the scroll.
     */
    private float notRefreshedStatus = 0;

    /**
     * False until the first tick takes its baseline byte count, so the first sample measures only
     * bytes from that point on, not everything downloaded before.
     */
    private boolean started = false;

    /**
     * Set true when the entry reports completion and never cleared by this class; it stops
     * sampling, progress reads and the glint.
     */
    private boolean finished = false;
    /**
     * Time of the first finished frame; 0 means the finish run has not begun.
     */
    private long finishedTime = 0;
    /**
     * Length in ms of the finish run; the phase windows below are fractions of it, so 0.08 means
     * 240 ms.
     */
    private long finishedAnimDuration = 3000;
    /**
     * Elapsed fraction of the finish run; it keeps growing past 1 unclamped, and the phase checks
     * hold each phase at 1 once its window is over.
     */
    private float finishedAnimTimer = 0;
    /**
     * Eased progress of the seven finish phases: 0 before the window, 1 after it, and in between
     * the phase's interpolator output, which for anticipate and overshoot can dip below 0 or
     * exceed 1.
     */
    private float finishedAnimTimer1 = 0;
    private float finishedAnimTimer2 = 0;
    private float finishedAnimTimer3 = 0;
    private float finishedAnimTimer4 = 0;
    private float finishedAnimTimer5 = 0;
    private float finishedAnimTimer6 = 0;
    private float finishedAnimTimer7 = 0;
    /**
     * Phase states: -1 not started, 0 running, 1 done; the drawing code picks which finish element
     * to draw from these.
     */
    private int finisAnimSection1 = -1;
    private int finisAnimSection2 = -1;
    private int finisAnimSection3 = -1;
    private int finisAnimSection4 = -1;
    private int finisAnimSection5 = -1;
    private int finisAnimSection6 = -1;
    private int finisAnimSection7 = -1;

    /**
     * Standard View constructors only. None sets appData or dIndex, so the owner must assign both
     * before the first draw.
     */
    public DownloadHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DownloadHeader(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public DownloadHeader(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public DownloadHeader(Context context) {
        super(context);
    }

    @Override
    protected void onDraw(Canvas canvas) {

        // Uses the measured size; totalHeight below comes from the smaller dimension, so the dial
        // fits the view and stays round.
        float allWidth = this.getMeasuredWidth();
        float allHeight = this.getMeasuredHeight();
        float centerX = allWidth * 0.5f;
        float centerY = allHeight * 0.5f;
        float areaToWork = allWidth;
        if(allWidth > allHeight){
            areaToWork = allHeight;
        }



        //Refresh Check

        if(refreshTime == 0){
            // First frame only: starts the tick clock, so the first sample comes a full
            // refreshRate later.
            refreshTime = System.currentTimeMillis();
        }
        boolean refreshStatus = false;
        // A tick fires once more than refreshRate ms have passed. Otherwise notRefreshedStatus
        // records how far through the tick the frame is, e.g. 90 ms into a 150 ms tick gives 0.6.
        if(refreshTime+refreshRate < System.currentTimeMillis()){
            refreshTime = System.currentTimeMillis();
            refreshStatus = true;
            notRefreshedStatus = 0;
        }else{
            notRefreshedStatus = ((float)(System.currentTimeMillis() - refreshTime)) / ((float)refreshRate);
        }



        //Moving Glow Check

        if(animationStart == 0){
            animationStart = System.currentTimeMillis();
        }
        if(!finished){
            // Within a revolution the timer is elapsed time over duration, so 250 ms gives 0.25, a
            // 90 degree turn. On the frame the revolution expires only the start is reset, and
            // that frame reuses the previous angle.
            if(animationStart+movingLightDuration > System.currentTimeMillis()){
                movingLightTimer = ((float)(System.currentTimeMillis() - animationStart)) / ((float)movingLightDuration);
            }else{
                animationStart = System.currentTimeMillis();
            }
        }



        //Progress Check

        if(!finished){
            // Progress and completion are read only until completion is seen, so their last values
            // stay frozen during the finish run.
            progress = appData.dItems.get(dIndex).getProgressPercentageFloat();
            if(appData.dItems.get(dIndex).isCompleted()){
                finished = true;
            }
        }



        //Finish Animation - Factors

        if(finished){
            // The first finished frame stamps the start time, so finishedAnimTimer is 0 there and
            // every phase still reads -1.
            if(finishedTime == 0){
                finishedTime = System.currentTimeMillis();
            }
            // Zeroes the scroll offset so the bars hold still during the finish run.
            notRefreshedStatus = 0;
            finishedAnimTimer = ((float)(System.currentTimeMillis() - finishedTime)) / ((float)finishedAnimDuration);


            // Phase 1 covers 0 to 0.08 (0 to 240 ms); the factor 12.5 maps the window onto 0..1
            // for the interpolator, so 0.04 becomes 0.5 before easing.
            if(finishedAnimTimer <= 0f){
                finishedAnimTimer1 = 0f;
                finisAnimSection1 = -1;
            }else if(finishedAnimTimer >= 0.08f){
                finishedAnimTimer1 = 1f;
                finisAnimSection1 = 1;
            }else{
                Interpolator interpolator = new AccelerateInterpolator();
                finishedAnimTimer1 = interpolator.getInterpolation(finishedAnimTimer * 12.5f);
                finisAnimSection1 = 0;
            }

            // Phase 2 covers 0.015 to 0.14 (45 to 420 ms); the factor 8 equals 1/0.125. It moves
            // the progress dot along the ring.
            if(finishedAnimTimer <= 0.015f){
                finishedAnimTimer2 = 0f;
                finisAnimSection2 = -1;
            }else if(finishedAnimTimer >= 0.14f) {
                finishedAnimTimer2 = 1f;
                finisAnimSection2 = 1;
            }else{
                Interpolator interpolator = new AccelerateDecelerateInterpolator();
                finishedAnimTimer2 = interpolator.getInterpolation((finishedAnimTimer-0.015f) * 8f);
                finisAnimSection2 = 0;
            }

            // Phase 3 covers 0.14 to 0.30 (420 to 900 ms); the factor 6.25 equals 1/0.16. At 600
            // ms the timer is 0.2, giving input 0.375. Anticipate first dips below 0, so circles
            // it drives briefly grow before they shrink.
            if(finishedAnimTimer <= 0.14f){
                finishedAnimTimer3 = 0f;
                finisAnimSection3 = -1;
            }else if(finishedAnimTimer >= 0.30f) {
                finishedAnimTimer3 = 1f;
                finisAnimSection3 = 1;
            }else{
                Interpolator interpolator = new AnticipateInterpolator();
                finishedAnimTimer3 = interpolator.getInterpolation((finishedAnimTimer-0.14f) * 6.25f);
                finisAnimSection3 = 0;
            }

            // Window 0.27 to 0.295, with 0.025 * 40 = 1, a fast linear jump.
            if(finishedAnimTimer <= 0.27f){
                finishedAnimTimer4 = 0f;
                finisAnimSection4 = -1;
            }else if(finishedAnimTimer >= 0.295f) {
                finishedAnimTimer4 = 1f;
                finisAnimSection4 = 1;
            }else{
                Interpolator interpolator = new LinearInterpolator();
                finishedAnimTimer4 = interpolator.getInterpolation((finishedAnimTimer-0.27f) * 40f);
                finisAnimSection4 = 0;
            }

            // Phase 5 covers 0.30 to 0.34 (900 to 1020 ms); the factor 25 equals 1/0.04. It slides
            // the centre dot left.
            if(finishedAnimTimer <= 0.30f){
                finishedAnimTimer5 = 0f;
                finisAnimSection5 = -1;
            }else if(finishedAnimTimer >= 0.34f) {
                finishedAnimTimer5 = 1f;
                finisAnimSection5 = 1;
            }else{
                Interpolator interpolator = new DecelerateInterpolator();
                finishedAnimTimer5 = interpolator.getInterpolation((finishedAnimTimer-0.3f) * 25f);
                finisAnimSection5 = 0;
            }

            // Phase 6 covers 0.34 to 0.42; the factor 12.5 equals 1/0.08. Overshoot lets the first
            // check stroke run slightly long before it settles.
            if(finishedAnimTimer <= 0.34f){
                finishedAnimTimer6 = 0f;
                finisAnimSection6 = -1;
            }else if(finishedAnimTimer >= 0.42f) {
                finishedAnimTimer6 = 1f;
                finisAnimSection6 = 1;
            }else{
                Interpolator interpolator = new OvershootInterpolator();
                finishedAnimTimer6 = interpolator.getInterpolation((finishedAnimTimer-0.34f) * 12.5f);
                finisAnimSection6 = 0;
            }

            // Phase 7 covers 0.42 to 0.545 (1260 to 1635 ms); the factor 8 equals 1/0.125. It
            // draws the second check stroke, and after 1635 ms of the 3000 ms run nothing moves.
            if(finishedAnimTimer <= 0.42f){
                finishedAnimTimer7 = 0f;
                finisAnimSection7 = -1;
            }else if(finishedAnimTimer >= 0.545f) {
                finishedAnimTimer7 = 1f;
                finisAnimSection7 = 1;
            }else{
                Interpolator interpolator = new OvershootInterpolator();
                finishedAnimTimer7 = interpolator.getInterpolation((finishedAnimTimer-0.42f) * 8f);
                finisAnimSection7 = 0;
            }
        }

        // Common scale unit: every coordinate and width below is a multiple of this, measured from
        // the view centre.
        float totalHeight = areaToWork*areaPercent ;



        //Base

        Paint p = new Paint();
        // One Paint serves every element. Each section sets the shader, width and style it needs,
        // and anything it leaves unchanged, such as the round cap, carries over to later sections.
        p.setStrokeJoin(Paint.Join.ROUND);
        p.setStrokeCap(Paint.Cap.ROUND);
        p.setFlags(Paint.ANTI_ALIAS_FLAG);
        p.setStrokeWidth((int)(totalHeight*0.03f));
        p.setStrokeCap(Paint.Cap.ROUND);
        // Fills the whole view with the background colour first; later masks reuse c_ld_prime_5 so
        // they blend into it.
        canvas.drawColor(appData.appRes.getColor(R.color.c_ld_prime_5));


        //Speed Graph Bottom Line

        p.setStrokeWidth((int)(totalHeight*0.018f));
        LinearGradient linearGradientX = new LinearGradient(
                0 , centerY+0.35f*totalHeight ,
                0 , centerY+0.10f*totalHeight ,
                appData.appRes.getColor(R.color.c_ld_prime_6),
                appData.appRes.getColor(R.color.c_ld_prime_0),
                Shader.TileMode.MIRROR);
        p.setShader(linearGradientX);
        p.setStrokeCap(Paint.Cap.ROUND);
        // Sampling runs only on a tick and only before finish: it shifts the history one slot left
        // and appends a new sample at slot 24.
        if(!finished & refreshStatus){
            for(int u=0;u<25;u++){
                if(u < 24) {
                    speedNumbers[u] = speedNumbers[u + 1];
                    currentSpeedRanges[u] = currentSpeedRanges[u+1];
                }
            }
            // The new slot's displayed height starts at 0 and eases upward, so a fresh bar grows
            // from the baseline.
            currentSpeedRanges[24] = 0;
            if(!started){
                lastSize = appData.dItems.get(dIndex).getTotalDownloadSize();
                started = true;
            }
            // Byte delta / 0.15 / 1024 * 8. Example: 19200 new bytes gives 19200 / 0.15 / 1024 * 8
            // = 1000.
            speedNumbers[24] = (((float)(appData.dItems.get(dIndex).getTotalDownloadSize() - lastSize)) / (((float)refreshRate) / 1000f)) / 1024f * 8f;
            lastSize = appData.dItems.get(dIndex).getTotalDownloadSize();
        }

        // Normalisation step: takes the window minimum, maximum and mean over all 25 slots,
        // including the zero slots present before the history fills.
        float[] speedInRanges = new float[25];
        float maxSpeedVirtual = speedNumbers[0];
        float minSpeedVirtual = speedNumbers[0];
        averageSpeed = 0;
        for(int u=0;u<25;u++){
            if(speedNumbers[u] < minSpeedVirtual) {
                minSpeedVirtual = speedNumbers[u];
            }
            if(speedNumbers[u] > maxSpeedVirtual) {
                maxSpeedVirtual = speedNumbers[u];
            }
            averageSpeed += speedNumbers[u];
        }
        averageSpeed /= 25;
        // Asymmetric smoothing: a higher peak is taken at once and a lower one is approached 2%
        // per frame, so the scale does not jump when a peak scrolls out. Example: maxSpeed 1000
        // with a window maximum of 500 becomes 990 on the next frame.
        if(maxSpeed < maxSpeedVirtual){
            maxSpeed = maxSpeedVirtual;
        }else{
            maxSpeed = maxSpeed*0.98f + maxSpeedVirtual*0.02f;
        }
        // Same rule mirrored for the floor: it drops at once and rises slowly. This keeps minSpeed
        // at or below every sample and maxSpeed at or above it, so each normalised value stays
        // within 0 to 1.
        if(minSpeed > minSpeedVirtual){
            minSpeed = minSpeedVirtual;
        }else{
            minSpeed = minSpeed*0.98f + minSpeedVirtual*0.02f;
        }
        float totalRange = maxSpeed - minSpeed;
        for(int u=0;u<25;u++){
            // A range of 1 Kbps or less flattens the graph to 0 rather than dividing by a
            // near-zero span; this covers the all-zero start.
            if(totalRange > 1) {
                speedInRanges[u] = (speedNumbers[u] - minSpeed) / totalRange;
            }else{
                speedInRanges[u] = 0;
            }
            // Moves each bar by a share of its remaining gap that grows through the tick, at most
            // 10% per frame. Halfway through a tick, a bar at 0.2 aiming for 0.6 moves to 0.22.
            // The rate depends on the frame rate.
            currentSpeedRanges[u] += (speedInRanges[u] - currentSpeedRanges[u]) * (notRefreshedStatus * 0.1f);
        }


        //Speed Nodes and Circles

        p.setShader(
                new LinearGradient(
                        centerX - totalHeight * 0.275f,
                        centerY + 0.35f*totalHeight ,
                        centerX + totalHeight * 0.275f ,
                        centerY ,
                        appData.appRes.getColor(R.color.c_ld_prime_5),
                        appData.appRes.getColor(R.color.c_ld_prime_0),
                        Shader.TileMode.MIRROR
                )
        );
        // Slot 0 sits 0.275 totalHeight left of centre and each later slot sits 0.025 further
        // right, so slot 24 is 0.325 right. Adding notRefreshedStatus*0.025 slides every bar up to
        // one slot left during a tick, and the shift at the next tick cancels that, so the scroll
        // looks continuous.
        for(int u=0;u<25;u++){
            float currentPos = 0.275f - ((float)u)*0.025f + (notRefreshedStatus * 0.025f);
            // Each bar rises from the base at 0.35 below centre to 0.23 - 0.12*height, so heights
            // 0 and 1 top out at 0.23 and 0.11 totalHeight below centre; a dot caps each bar.
            canvas.drawLine(
                    centerX - (currentPos*totalHeight) ,
                    centerY+0.35f*totalHeight,
                    centerX - (currentPos*totalHeight) ,
                    centerY+(0.23f-currentSpeedRanges[u] * 0.12f)*totalHeight,
                    p
            );
            canvas.drawCircle(
                    centerX - (currentPos*totalHeight) ,
                    centerY+(0.23f-currentSpeedRanges[u] * 0.12f)*totalHeight,
                    (int)(totalHeight*0.009f),
                    p
            );
        }


        //Speed Lines

        int[] speedColors = new int[4];
        speedColors[0] = appData.appRes.getColor(R.color.c_ld_prime_27);
        speedColors[1] = appData.appRes.getColor(R.color.c_ld_prime_24);
        speedColors[2] = appData.appRes.getColor(R.color.c_ld_prime_0);
        speedColors[3] = appData.appRes.getColor(R.color.c_ld_prime_0);
        float[] speedPositions = new float[4];
        speedPositions[0] = 0.0f;
        speedPositions[1] = 0.4f;
        speedPositions[2] = 0.8f;
        speedPositions[3] = 1.0f;
        p.setShader(
                new LinearGradient(
                        centerX - totalHeight * 0.275f,
                        0 ,
                        centerX + totalHeight * 0.275f ,
                        0 ,
                        speedColors,
                        speedPositions,
                        Shader.TileMode.MIRROR
                )
        );
        // Joins consecutive bar tops with 24 segments. The width grows with the index, from a
        // zero-width hairline for the oldest to 0.0115 totalHeight for the newest, so the line
        // thickens toward recent samples.
        for(int a=0;a<24;a++){
            p.setStrokeWidth((int)(totalHeight*0.0005f*a));
            float currentPos = 0.275f - ((float)a)*0.025f + (notRefreshedStatus * 0.025f);
            float currentPos2 = 0.275f - ((float)(a+1))*0.025f + (notRefreshedStatus * 0.025f);
            canvas.drawLine(
                    centerX - (currentPos*totalHeight) ,
                    centerY+(0.23f-currentSpeedRanges[a] * 0.12f)*totalHeight,
                    centerX - (currentPos2*totalHeight) ,
                    centerY+(0.23f-currentSpeedRanges[a+1] * 0.12f)*totalHeight,
                    p
            );
        }


        //When In Progress, Texts
        p.setStyle(Paint.Style.FILL);
        p.setStrokeWidth((int)(totalHeight*0.006f));
        p.setShader(
                new LinearGradient(
                        0, 0,
                        0 , totalHeight,
                        appData.appRes.getColor(R.color.c_ld_prime_2),
                        appData.appRes.getColor(R.color.c_ld_prime_2),
                        Shader.TileMode.MIRROR));
        p.setTextSize(totalHeight*0.24f);

        // Clamps the shown value to 0..99 and pads values under 10 with a leading zero to keep two
        // digits, so progress 0.057 shows as "05".
        int progressPercentage = (int)(progress * 100f);
        if(progressPercentage < 0){
            progressPercentage = 0;
        }else if(progressPercentage > 99){
            progressPercentage = 99;
        }
        if(progressPercentage < 10){
            canvas.drawText(
                    "0" + progressPercentage,
                    centerX - totalHeight * 0.145f,
                    centerY + totalHeight * 0.06f,
                    p
            );
        }else{
            canvas.drawText(
                    progressPercentage + "",
                    centerX - totalHeight * 0.145f,
                    centerY + totalHeight * 0.06f,
                    p
            );
        }
        // Smaller percent sign right of the digits, on the same baseline.
        p.setTextSize(totalHeight*0.08f);
        canvas.drawText(
                "%",
                centerX + totalHeight * 0.12f,
                centerY + totalHeight * 0.06f,
                p
        );


        //Bar and Numbers
        p.setStrokeWidth((int)(totalHeight*0.004f));
        p.setShader(
                new LinearGradient(
                        0, 0,
                        0 , totalHeight,
                        appData.appRes.getColor(R.color.c_ld_prime_0),
                        appData.appRes.getColor(R.color.c_ld_prime_0),
                        Shader.TileMode.MIRROR));
        p.setTextSize(totalHeight*0.05f);
        Rect bounds = new Rect();
        p.getTextBounds(((int)averageSpeed)+"", 0, (""+((int)averageSpeed)).length(), bounds);
        canvas.drawText(
                ((int)averageSpeed)+"",
                centerX - (float)(bounds.width()),
                centerY - totalHeight*0.23f + ((float)bounds.height())*0.5f,
                p
        );
        p.setTextSize(totalHeight*0.04f);
        canvas.drawText(
                " Kbps",
                centerX,
                centerY - totalHeight*0.23f + ((float)bounds.height())*0.5f,
                p
        );


        //Finished Progress Ring - Base
        float radiusA = totalHeight*0.395f;

        // Paints a background-coloured band from 0.29 to 0.5 totalHeight out from centre, covering
        // the graph ends that reach past radius 0.29.
        p.setShader(
                new LinearGradient(
                        0, 0,
                        centerX , centerY,
                        appData.appRes.getColor(R.color.c_ld_prime_5),
                        appData.appRes.getColor(R.color.c_ld_prime_5),
                        Shader.TileMode.MIRROR));
        p.setStrokeWidth((int)(totalHeight*0.21f));
        p.setStyle(Paint.Style.STROKE);
        canvas.drawCircle(centerX, centerY, radiusA, p);
        // Phase 4 shrinks the radius and widens the stroke together. At 1 the radius is 0.175 and
        // the width 0.35, so the inner edge reaches the centre and the band becomes a solid disc
        // of radius 0.35 totalHeight over the texts and graph drawn earlier.
        radiusA = radiusA - totalHeight*0.22f*finishedAnimTimer4;
        // RadialGradient needs a positive radius
        float gradientRadius = totalHeight*0.5f;
        // totalHeight is 0 when the view measures 0 in either direction, which this guard keeps
        // from reaching the gradient.
        if ( gradientRadius <= 0 ) {
            gradientRadius = 1;
        }
        int[] colorsFinsihedA = new int[3];
        colorsFinsihedA[0] = appData.appRes.getColor(R.color.c_ld_prime_5);
        colorsFinsihedA[1] = appData.appRes.getColor(R.color.c_ld_prime_5);
        colorsFinsihedA[2] = appData.appRes.getColor(R.color.c_ld_prime_13);
        float[] positionsFinsihedA = new float[3];
        positionsFinsihedA[0] = 0.0f;
        positionsFinsihedA[1] = 0.9f;
        positionsFinsihedA[2] = 1.0f;
        // Radial shade: flat background out to 90% of the radius, then a rim colour, centred
        // slightly below the ring centre.
        p.setShader(
                new RadialGradient(
                        centerX , centerY+totalHeight * 0.05f, gradientRadius * 1.05f ,
                        colorsFinsihedA,
                        positionsFinsihedA,
                        Shader.TileMode.MIRROR ) );
        p.setStrokeWidth((int)(totalHeight*0.21f+totalHeight*0.14f*finishedAnimTimer4));
        p.setStyle(Paint.Style.STROKE);
        canvas.drawCircle(centerX, centerY, radiusA, p);


        //Push Down Texts
        float radiusD = totalHeight*0.5f - (totalHeight*0.15f*finishedAnimTimer3);
        // Thin outline at radius 0.5 totalHeight that phase 3 pulls in to 0.35; the anticipate dip
        // first pushes it briefly outward.
        p.setShader(
                new LinearGradient(
                        centerX , centerY-radiusD,
                        centerX , centerY+radiusD ,
                        appData.appRes.getColor(R.color.c_ld_prime_30),
                        appData.appRes.getColor(R.color.c_ld_prime_30),
                        Shader.TileMode.MIRROR));
        p.setStrokeWidth((int)(totalHeight*0.012f));
        p.setStyle(Paint.Style.STROKE);
        canvas.drawCircle(centerX, centerY, radiusD, p);


        //Moving Light Particle A
        if(!finished) {
            // Glint ring: a sweep gradient with a bright stop at half the sweep, rotated by the
            // timer each frame so the highlight circles once per movingLightDuration.
            float radiusB = totalHeight * 0.5f - (totalHeight * 0.15f * finishedAnimTimer3);
            int[] colorsA = new int[5];
            colorsA[0] = appData.appRes.getColor(R.color.c_ld_prime_27);
            colorsA[1] = appData.appRes.getColor(R.color.c_ld_prime_27);
            colorsA[2] = appData.appRes.getColor(R.color.c_ld_prime_0);
            colorsA[3] = appData.appRes.getColor(R.color.c_ld_prime_27);
            colorsA[4] = appData.appRes.getColor(R.color.c_ld_prime_27);
            float[] positionsA = new float[5];
            positionsA[0] = 0.0f;
            positionsA[1] = 0.45f;
            positionsA[2] = 0.50f;
            positionsA[3] = 0.55f;
            positionsA[4] = 1.0f;
            SweepGradient sweepGradient = new SweepGradient(
                    centerX, centerY,
                    colorsA,
                    positionsA);
            Matrix matrix = new Matrix();
            // The timer stays below 1, so the modulo only guards the boundary; 0.25 rotates the
            // glint 90 degrees.
            float lightAngle = (movingLightTimer * 360) % 360;
            matrix.preRotate(lightAngle, centerX, centerY);
            sweepGradient.setLocalMatrix(matrix);
            p.setShader(sweepGradient);
            p.setStrokeWidth((int)(totalHeight*0.01f));
            p.setStyle(Paint.Style.STROKE);
            canvas.drawCircle(centerX, centerY, radiusB, p);
        }


        //Glowing Loader Circle
        float radiusB = totalHeight*0.5f - (totalHeight*0.15f*finishedAnimTimer3);
        int[] colorsB = new int[3];
        colorsB[0] = appData.appRes.getColor(R.color.c_ld_prime_29);
        colorsB[1] = appData.appRes.getColor(R.color.c_ld_prime_9);
        colorsB[2] = appData.appRes.getColor(R.color.c_ld_prime_5);
        float[] positionsB = new float[3];
        positionsB[0] = 0.0f;
        positionsB[1] = 0.5f;
        positionsB[2] = 1.0f;
        // Static outline at the same radius as the glint, shaded from top to bottom.
        p.setShader(
                new LinearGradient(
                        centerX , centerY-radiusB,
                        centerX , centerY+radiusB ,
                        appData.appRes.getColor(R.color.c_ld_prime_29),
                        appData.appRes.getColor(R.color.c_ld_prime_5),
                        Shader.TileMode.MIRROR));
        p.setStrokeWidth((int)(totalHeight*0.014f));
        p.setStyle(Paint.Style.STROKE);
        canvas.drawCircle(centerX, centerY, radiusB, p);


        //Android DLogo Arc
        float radiusC = totalHeight*0.70f;
        // radiusC is used as the side of the arc's bounding square, so the arc's radius is 0.35
        // totalHeight.
        p.setStrokeWidth((int)(totalHeight*0.10f));
        p.setShader(
                new LinearGradient(
                        0, 0,
                        0 , totalHeight,
                        appData.appRes.getColor(R.color.c_ld_prime_23),
                        appData.appRes.getColor(R.color.c_ld_prime_23),
                        Shader.TileMode.MIRROR));
        p.setStrokeCap(Paint.Cap.ROUND);
        // Android measures angles clockwise from three o'clock, so a start of 135 with a sweep of
        // 270 leaves a 90 degree gap at the bottom. Phase 3 moves the start to 90 and the sweep to
        // 360, closing the track into a full circle.
        canvas.drawArc(
                new RectF(
                        centerX-radiusC*0.5f,
                        centerY-radiusC*0.5f,
                        centerX-radiusC*0.5f+radiusC,
                        centerY-radiusC*0.5f+radiusC),
                135-45*finishedAnimTimer3,
                270+90*finishedAnimTimer3,
                false,
                p
        );
        // Progress arc over the track from the same start, covering 270*progress degrees, so 0.5
        // gives 135; phase 3 adds the same 90 degrees, so a full arc matches the closed track.
        if(progress > 0){
            p.setShader(
                    new LinearGradient(
                            0, 0,
                            0 , totalHeight,
                            appData.appRes.getColor(R.color.c_ld_prime_0),
                            appData.appRes.getColor(R.color.c_ld_prime_0),
                            Shader.TileMode.MIRROR));
            canvas.drawArc(
                    new RectF(
                            centerX-radiusC*0.5f,
                            centerY-radiusC*0.5f,
                            centerX-radiusC*0.5f+radiusC,
                            centerY-radiusC*0.5f+radiusC),
                    135-45*finishedAnimTimer3,
                    270*progress+90*finishedAnimTimer3,
                    false,
                    p
            );
        }

        //Android DLogo Arc Bottom Circle
        p.setStrokeCap(Paint.Cap.ROUND);
        p.setStrokeWidth((int)(totalHeight*0.04f));
        // Exactly one branch draws per frame, chosen by how far the finish phases have run: the
        // dot on the ring, the dot rising to the centre, the dot sliding left, the first check
        // stroke, then both strokes.
        if(finisAnimSection2 < 1) {
            // Used as the side of the bounding square, so this ring's radius is 0.4475
            // totalHeight, the same distance below centre at which the next branch starts its dot.
            float radiusL = totalHeight * 0.895f;

            int[] colorsShadow = new int[3];
            colorsShadow[0] = appData.appRes.getColor(R.color.c_ld_prime_transparent);
            colorsShadow[1] = appData.appRes.getColor(R.color.c_ld_prime_transparent);
            colorsShadow[2] = appData.appRes.getColor(R.color.c_ld_prime_24);
            float[] positionsShadow = new float[3];
            positionsShadow[0] = 0f;
            // The shade covers the last 0.2*progress of the sweep and ends at the rotation angle,
            // so it trails the dot and lengthens with progress. Phase 2 raises its start,
            // shortening it to nothing when progress is 1.
            positionsShadow[1] = (1 - 0.2f * progress) + (0.2f * finishedAnimTimer2);
            positionsShadow[2] = 1f;
            SweepGradient sweepGradient = new SweepGradient(centerX, centerY, colorsShadow, positionsShadow);
            // Dot angle: the end of the progress arc plus 4.35 degrees, moved by phase 2 to that
            // end plus 45. With progress 1 this is 135+270+45 = 450, i.e. 90 degrees, the bottom
            // of the ring, where the next branch starts.
            float shadowAngle = (135f + (270f * progress) + 4.35f + ((45f - 4.35f) * finishedAnimTimer2));
            Matrix matrix = new Matrix();
            matrix.preRotate(shadowAngle, centerX, centerY);
            sweepGradient.setLocalMatrix(matrix);
            p.setShader(sweepGradient);
            canvas.drawArc(
                    new RectF(
                            centerX - radiusL * 0.5f,
                            centerY - radiusL * 0.5f,
                            centerX - radiusL * 0.5f + radiusL,
                            centerY - radiusL * 0.5f + radiusL),
                    260,
                    360,
                    false,
                    p
            );

            p.setShader(
                    new LinearGradient(
                            0, 0,
                            0, totalHeight,
                            appData.appRes.getColor(R.color.c_ld_prime_0),
                            appData.appRes.getColor(R.color.c_ld_prime_0),
                            Shader.TileMode.MIRROR));
            // A 0.05 degree arc with a round cap and a 0.04 totalHeight stroke renders as a dot.
            canvas.drawArc(
                    new RectF(
                            centerX - radiusL * 0.5f,
                            centerY - radiusL * 0.5f,
                            centerX - radiusL * 0.5f + radiusL,
                            centerY - radiusL * 0.5f + radiusL),
                    (135 + (270 * progress) + 4.35f) + ((45f - 4.35f) * finishedAnimTimer2),
                    0.05f,
                    false,
                    p
            );
        }else if(finisAnimSection3 < 1){
            // Phase 3: the dot rises from 0.4475 totalHeight below centre to the centre, on the
            // same anticipate curve that closes the ring.
            p.setStyle(Paint.Style.FILL);
            p.setShader(
                    new LinearGradient(
                            0, 0,
                            0, totalHeight,
                            appData.appRes.getColor(R.color.c_ld_prime_0),
                            appData.appRes.getColor(R.color.c_ld_prime_0),
                            Shader.TileMode.MIRROR));
            float radiusL = 0.4475f * totalHeight;
            canvas.drawCircle(
                    centerX,
                    centerY + radiusL - radiusL * finishedAnimTimer3,
                    (int) (totalHeight * 0.02f),
                    p
            );
        }else if(finisAnimSection5 < 1){
            p.setStyle(Paint.Style.FILL);
            p.setShader(
                    new LinearGradient(
                            0, 0,
                            0, totalHeight,
                            appData.appRes.getColor(R.color.c_ld_prime_0),
                            appData.appRes.getColor(R.color.c_ld_prime_0),
                            Shader.TileMode.MIRROR));
            // Phase 5: the dot slides left from the centre by up to 0.20 totalHeight.
            float moveValue = totalHeight*0.20f*finishedAnimTimer5;
            canvas.drawCircle(
                    centerX - moveValue ,
                    centerY ,
                    (int)(totalHeight * 0.02f),
                    p
            );
        }else if(finisAnimSection6 < 1){
            p.setStyle(Paint.Style.FILL);
            p.setShader(
                    new LinearGradient(
                            0, 0,
                            0, totalHeight,
                            appData.appRes.getColor(R.color.c_ld_prime_0),
                            appData.appRes.getColor(R.color.c_ld_prime_0),
                            Shader.TileMode.MIRROR));
            // Phase 6: the first check stroke runs from 0.21 left of centre, down and right at 45
            // degrees by 0.14 totalHeight, ending at (-0.07, +0.14).
            canvas.drawLine(
                    centerX - totalHeight*0.21f,
                    centerY,
                    centerX - totalHeight*0.21f + totalHeight * 0.14f *finishedAnimTimer6,
                    centerY + totalHeight * 0.14f *finishedAnimTimer6,
                    p
            );
        }else if(finisAnimSection7 <= 1){
            // Reached once phase 6 is done; it redraws the first stroke at full length.
            p.setStyle(Paint.Style.FILL);
            p.setShader(
                    new LinearGradient(
                            0, 0,
                            0, totalHeight,
                            appData.appRes.getColor(R.color.c_ld_prime_0),
                            appData.appRes.getColor(R.color.c_ld_prime_0),
                            Shader.TileMode.MIRROR));
            canvas.drawLine(
                    centerX - totalHeight*0.21f,
                    centerY,
                    centerX - totalHeight*0.21f + totalHeight * 0.14f *finishedAnimTimer6,
                    centerY + totalHeight * 0.14f *finishedAnimTimer6,
                    p
            );
            // The second stroke starts where the first ends and rises up and right by 0.26
            // totalHeight, completing the check mark.
            canvas.drawLine(
                    centerX - totalHeight*0.07f,
                    centerY + totalHeight * 0.14f,
                    centerX - totalHeight*0.07f + totalHeight * 0.26f * finishedAnimTimer7,
                    centerY + totalHeight * 0.14f - totalHeight * 0.26f * finishedAnimTimer7,
                    p
            );
        }


        //After Finished, Texts
        p.setStyle(Paint.Style.FILL);
        // Size pill: drawn until phase 1 ends, collapsing toward its centre; over 240 ms its width
        // goes from 0.8 to 0 and its height from 0.12 to 0.04 totalHeight.
        if(finisAnimSection1 < 1) {
            float radiusL = totalHeight*0.40f;

            int[] colorsShadow = new int[6];
            colorsShadow[0] = appData.appRes.getColor(R.color.c_ld_prime_30);
            colorsShadow[1] = appData.appRes.getColor(R.color.c_ld_prime_30);
            colorsShadow[2] = appData.appRes.getColor(R.color.c_ld_prime_30);
            colorsShadow[3] = appData.appRes.getColor(R.color.c_ld_prime_0);
            colorsShadow[4] = appData.appRes.getColor(R.color.c_ld_prime_0);
            colorsShadow[5] = appData.appRes.getColor(R.color.c_ld_prime_0);
            float[] positionsShadow = new float[6];
            positionsShadow[0] = 0f;
            positionsShadow[1] = 0.49f;
            positionsShadow[2] = 0.495f;
            positionsShadow[3] = 0.505f;
            positionsShadow[4] = 0.51f;
            positionsShadow[5] = 1f;
            // Repeating horizontal gradient: one colour, a narrow blend around the middle of each
            // period, then the other colour, which gives a near-hard split inside the pill.
            p.setShader(
                    new LinearGradient(
                            -allWidth, 0,
                            centerX, 0,
                            colorsShadow,
                            positionsShadow,
                            Shader.TileMode.REPEAT
                    )
            );
            canvas.drawRoundRect(
                    new RectF(
                            centerX - radiusL + radiusL * finishedAnimTimer1,
                            centerY + totalHeight * 0.38f + (totalHeight * 0.04f) * finishedAnimTimer1,
                            centerX + radiusL - radiusL * finishedAnimTimer1,
                            centerY + totalHeight * 0.5f - (totalHeight * 0.04f) * finishedAnimTimer1
                    ),
                    totalHeight * 0.05f, totalHeight * 0.05f, p
            );
        }
        // Size texts appear only while phase 1 reads -1, that is during download and on the first
        // finished frame, the only finished frame where the timer is 0.
        if(finisAnimSection1 < 0) {
            float fileSize = appData.dItems.get(dIndex).fileSize;
            float downloadedSize = appData.dItems.get(dIndex).getTotalDownloadSize();
            // A negative total is treated as unknown and falls back to the downloaded count.
            if(fileSize < 0 && downloadedSize > 0){
                fileSize = downloadedSize;
            }
            String sizeUnit = "B";
            // The unit is picked from the total and applied to both values, switching at 800 of
            // the smaller unit so figures stay below about 800. Example: 5,000,000 bytes is above
            // 819,200 and shows as 4.768 MB.
            if(fileSize > 1024f*1024f*800f){
                fileSize = fileSize / (1024f*1024f*1024f);
                downloadedSize = downloadedSize / (1024f*1024f*1024f);
                sizeUnit = "GB";
            }else if(fileSize > 1024f*800f){
                fileSize = fileSize / (1024f*1024f);
                downloadedSize = downloadedSize / (1024f*1024f);
                sizeUnit = "MB";
            }else if(fileSize > 800f){
                fileSize = fileSize / 1024f;
                downloadedSize = downloadedSize / 1024f;
                sizeUnit = "KB";
            }

            p.setTypeface(android.graphics.Typeface.DEFAULT);
            p.setStyle(Paint.Style.FILL);
            p.setShader(
                    new LinearGradient(
                            0, 0,
                            0, totalHeight,
                            appData.appRes.getColor(R.color.c_ld_prime_5),
                            appData.appRes.getColor(R.color.c_ld_prime_5),
                            Shader.TileMode.MIRROR));
            p.setTextSize(totalHeight * 0.07f);
            String fileSizeStr = "";
            // Fewer decimals as the value grows, keeping about four significant digits;
            // String.format uses the default locale, so the decimal separator may be a comma.
            if(fileSize < 10){
                fileSizeStr += String.format("%.3f" , fileSize);
            }else{
                if(fileSize < 100){
                    fileSizeStr += String.format("%.2f" , fileSize);
                }else{
                    fileSizeStr += String.format("%.1f" , fileSize);
                }
            }
            // Total at the right, downloaded in bold at the left, each followed by the unit in
            // smaller text.
            canvas.drawText(
                    fileSizeStr,
                    centerX + totalHeight * 0.064f,
                    centerY + totalHeight * 0.465f,
                    p
            );
            p.setTypeface(android.graphics.Typeface.DEFAULT);
            p.setTextSize(totalHeight * 0.055f);
            canvas.drawText(
                    sizeUnit,
                    centerX + totalHeight * 0.25f,
                    centerY + totalHeight * 0.465f,
                    p
            );
            p.setShader(
                    new LinearGradient(
                            0, 0,
                            0, totalHeight,
                            appData.appRes.getColor(R.color.c_ld_prime_5),
                            appData.appRes.getColor(R.color.c_ld_prime_5),
                            Shader.TileMode.MIRROR));
            p.setTextSize(totalHeight * 0.07f);
            String downloadedSizeStr = "";
            if (downloadedSize < 10) {
                downloadedSizeStr += String.format("%.3f", downloadedSize);
            } else {
                if (downloadedSize < 100) {
                    downloadedSizeStr += String.format("%.2f", downloadedSize);
                } else {
                    downloadedSizeStr += String.format("%.1f", downloadedSize);
                }
            }
            p.setTypeface(android.graphics.Typeface.DEFAULT_BOLD);
            canvas.drawText(
                    downloadedSizeStr,
                    centerX - totalHeight * 0.33f,
                    centerY + totalHeight * 0.465f,
                    p
            );
            p.setTypeface(android.graphics.Typeface.DEFAULT);
            p.setTextSize(totalHeight * 0.055f);
            canvas.drawText(
                    sizeUnit,
                    centerX - totalHeight * 0.14f,
                    centerY + totalHeight * 0.465f,
                    p
            );
        }




        // invalidate() asks for another frame as soon as this one is drawn, so onDraw runs
        // continuously while the view is shown; all timers read the clock, so animation speed does
        // not depend on frame rate, apart from the per-frame easing.
        super.onDraw(canvas);
        this.invalidate();
    }

}
