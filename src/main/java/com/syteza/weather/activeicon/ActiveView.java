/*
 * A custom view that listens for the desktop current-conditions broadcast while it is on screen.
 * Each constructor funnels into the three-argument one, which stores the context and creates one
 * ConditionReceiver. Attaching to a window registers that receiver with the context and detaching
 * unregisters it, so the pair depends on attach and detach alternating. Drawing and measuring are
 * left to View.
 */
package com.syteza.weather.activeicon;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

public class ActiveView extends View {

	private Context context;
	
	private ConditionReceiver receiver = null;
	
	private int activeLevel = 99;
	
	private int currentLevel = 0;
	
	private boolean attached = false;
	
    public ActiveView(Context context) {
        this(context, null);
        this.context = context;
        ensureReceiver();
    }
    
    public ActiveView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        this.context = context;
        ensureReceiver();
    }

    public ActiveView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        ensureReceiver();
    }

    /**
     * Creates the receiver only once. The two shorter constructors call this again after the
     * three-argument constructor has already run it, and the null check stops those repeat calls
     * from replacing the receiver.
     */
    private void ensureReceiver() {
    	if(receiver == null) {
    		receiver = new ConditionReceiver(context);
    	}
    }
    
    /**
     * Holds a filter for the single desktop-update action and the context it registers with.
     * register and unregister must be called in pairs, because the platform throws when
     * unregistering a receiver that is not registered.
     */
    class ConditionReceiver extends BroadcastReceiver {
    	Context context;
    	IntentFilter filter;
    	
    	public ConditionReceiver(Context context) {
    		this.context = context;
    		filter = new IntentFilter();
    		//add action
    		filter.addAction("com.syteza.weather.action.CURRENT_CONDITIONS_UPDATE_DESKTOP");
    	}
    	
    	public void register() {
    		if(filter != null) {
    			Log.d("weather", "register receiver");
    			context.registerReceiver(this, filter);
    		}
    	}
    	
    	public void unregister() {
    		Log.d("weather", "unregister receiver");
    		context.unregisterReceiver(this);
    	}
    	
		@Override
		public void onReceive(Context context, Intent intent) {
		}
    	
    }
    
    @Override  
    protected void onDraw(Canvas canvas) { 
    	Log.v("weather","onDraw Start");
    	
    	super.onDraw(canvas); 
    }
    
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    	super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
    
    @Override
    protected void onAttachedToWindow() {
    	Log.v("weather","onAttachedToWindow");
    	super.onAttachedToWindow();
    	// Registration follows the window lifetime, so broadcasts arrive only while the view is
    	// attached.
    	if(receiver != null) {
    		receiver.register();
    	}
    }
    
    @Override
    protected void onDetachedFromWindow() {
    	Log.v("weather","onDetachedFromWindow");
    	super.onDetachedFromWindow();
    	if(receiver != null) {
    		receiver.unregister();
    	}
    }
}
