/*
 * Runs a background thread that draws AnimationEffect drawers onto a transparent surface at about
 * 60 frames a second, and cross-fades from the old drawer to the new one whenever setDrawer is
 * called. The thread starts at construction and parks in waitForSurface until surfaceCreated gives
 * it a holder. surfaceDestroyed clears the holder and then blocks until the thread acknowledges
 * through ackPending, so no frame holds a locked canvas once the surface is gone. The holder, the
 * drawers, transition and the quit flag are changed under the DrawThread monitor. Detaching asks
 * the thread to quit, and reattaching starts a fresh one.
 */
package com.syteza.weather.AnimationView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.animation.AnimationUtils;

public class FloatBubbleView extends SurfaceView implements SurfaceHolder.Callback {
    /**
     * Created and started by initThread in every constructor, and replaced in onAttachedToWindow;
     * its monitor is the lock for the state shared with the draw thread.
     */
    private DrawThread drawThread;
    private AnimationEffect currentDrawer;
    private AnimationEffect previousDrawer;

    /**
     * Cross-fade position from 0 to 1. setDrawer resets it to 0 and drawBubbles advances it by 0.6
     * per frame, so each fade lasts two frames.
     */
    private float transition = 0.0f;
    private int viewWidth;
    private int viewHeight;

    public FloatBubbleView(Context context) {
        super(context);
        initThread(context);
    }


    public FloatBubbleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initThread(context);
    }


    public FloatBubbleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initThread(context);
    }

    private void initThread(Context context) {
        drawThread = new DrawThread();
        SurfaceHolder holder = getHolder();
        holder.addCallback(this);
        // The surface keeps an alpha channel, so the transparent clear in drawFrame leaves pixels
        // transparent rather than opaque.
        holder.setFormat(PixelFormat.RGBA_8888);
        // The thread starts before any surface exists and waits in waitForSurface until
        // surfaceCreated sets its holder.
        drawThread.start();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        this.viewWidth = w;
        this.viewHeight = h;

    }

    public void setDrawer(AnimationEffect drawer) {
        // The draw loop holds this lock for a whole frame, so drawers change only between frames.
        synchronized (drawThread) {
            // A null drawer is ignored and leaves any running fade alone. A second call during a
            // fade makes the current drawer the one fading out, and the older outgoing drawer is
            // dropped.
            if (drawer != null) {
                transition = 0;
                if (currentDrawer != null) {
                    previousDrawer = currentDrawer;
                }
                currentDrawer = drawer;
            }
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        synchronized (drawThread) {
            drawThread.holder = holder;
            // Wakes the thread parked in waitForSurface so that drawing resumes on the new
            // surface.
            drawThread.notify();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width,
                               int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        synchronized (drawThread) {
            drawThread.holder = null;
            // Wakes the thread, then waits until it clears ackPending on parking, which means it
            // has finished its last frame before the surface goes away.
            drawThread.notify();
            while (drawThread.ackPending) {
                try {
                    drawThread.wait();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // A view attached again after a detach gets a new thread in place of the one that quit.
        if (drawThread.quitRequested) {
            drawThread = new DrawThread();
            drawThread.start();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The thread ends once it parks, so it no longer holds this view.
        synchronized (drawThread) {
            drawThread.quitRequested = true;
            drawThread.notify();
        }
    }

    private class DrawThread extends Thread {
        SurfaceHolder holder;
        Canvas canvas;
        boolean running = true;
        boolean ackPending;
        boolean quitRequested;

        public void run() {

            while (true) {
                synchronized (this) {
                    // This returns false only when quitRequested is found while the thread is
                    // parked, which ends run and so the thread.
                    if (!waitForSurface()) {
                        break;
                    }

                    long startTime = AnimationUtils.currentAnimationTimeMillis();
                    drawFrame(canvas);
                    long elapsedTime = AnimationUtils.currentAnimationTimeMillis() - startTime;

                    sleepForFrame(elapsedTime);
                }
            }
        }

        private boolean waitForSurface() {
            while (holder == null || !running) {
                // Parking is the acknowledgement that surfaceDestroyed waits for, so the flag is
                // cleared and the waiter is woken.
                if (ackPending) {
                    ackPending = false;
                    notify();
                }

                if (quitRequested) {
                    return false;
                }
                try {
                    wait();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            // Marks the thread as drawing again, so that a later surfaceDestroyed knows it has to
            // wait for the next park.
            if (!ackPending) {
                ackPending = true;
                notify();
            }
            return true;
        }

        private void drawFrame(Canvas mCanvas) {
            try {
                // The parameter is overwritten by the freshly locked canvas; when lockCanvas
                // returns null, nothing is drawn or posted.
                mCanvas = holder.lockCanvas();
                if (mCanvas != null) {
                    // Clearing to transparent wipes the previous frame, so the drawers paint onto
                    // an empty surface.
                    mCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                    drawBubbles(mCanvas);
                }
            } catch (Exception e) {
                // Any exception skips the rest of this frame, and the finally block still posts a
                // canvas that was locked.
                return;
            } finally {
                if (mCanvas != null) {
                    holder.unlockCanvasAndPost(mCanvas);
                }
            }
        }

        private void drawBubbles(Canvas canvas) {
            // A zero size means onSizeChanged has not reported a size yet, so nothing is drawn.
            if (viewWidth == 0 || viewHeight == 0) {
                return;
            }
            if (previousDrawer != null && transition < 1.0f) {
                previousDrawer.setSize(viewWidth, viewHeight);
                previousDrawer.draw(canvas, 1.0f - transition);
            }

            // Trace after setDrawer: in frame 1 the old drawer draws at 1.0 and the new one at
            // 0.6. In frame 2 the old one draws at 0.4, then transition reaches 1.2, is clamped to
            // 1 and the old drawer is dropped, so the new one draws at 1.0.
            if (transition < 1.0f) {
                transition += 0.6f;
                if (transition > 1.0f) {
                    transition = 1.0f;
                    previousDrawer = null;
                }
            }

            if (currentDrawer != null) {
                currentDrawer.setSize(viewWidth, viewHeight);
                currentDrawer.draw(canvas, transition);
            }
        }

        private void sleepForFrame(long elapsedTime) {
            // Targets about 16 ms per frame: a draw taking 5 ms sleeps 11 ms, and a draw taking 16
            // ms or more does not sleep.
            long sleepTime = 16 - elapsedTime;
            if (sleepTime > 0) {
                try {
                    Thread.sleep(sleepTime);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
