/*
 * Turns key, touch and trackball input into GameEvent objects passed to queueEvent, each an event
 * type with two ints. Keys are mapped by helper.keyboardMode, and touch tracks at most two
 * pointers so a two-finger gesture is classed on release as spread or pinch by comparing the
 * squared finger distance with its value when the second finger landed. Returning false leaves an
 * event to default view handling. The constructor builds the PSEngineRenderer and calls
 * initSurface before setRenderer.
 */
package com.ixrator.psengine;

import android.view.KeyEvent;
import android.view.MotionEvent;

import app.engine.EglConfigChooser;

import gl.ConfigChooser;
import gl.EngineSurfaceView;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;

class PSEngineGLSurface extends EngineSurfaceView implements ConfigChooser {
	PSEngineRenderer renderer;
	NativeHelper helper;
	float downX;
	float downY;
	float secondX;
	float secondY;
	/**
	 * Pointer values of the two tracked fingers; -1 marks a free slot.
	 */
	int primaryPointer;
	int secondaryPointer;
	/**
	 * Squared finger distance when the gesture began; squares avoid a square root.
	 */
	float startDistSq;
	boolean multiTouch;

	static native void nativeEvent(int type, int x, int y);

	static native void nativeFloatEvent(int type, float x, float y, float z);

	public PSEngineGLSurface(PSEngine context, NativeHelper helper, String dataDir, String externalDir) {
		super(context);
		this.renderer = new PSEngineRenderer(context, helper, dataDir, externalDir);
		this.initSurface();
		this.setRenderer(this.renderer);
		this.helper = helper;
		setFocusable(true);
		setFocusableInTouchMode(true);
		this.multiTouch = false;
	}

	@Override
	public final EGLConfig chooseConfig(EGL10 egl, EGLDisplay display) {
		EglConfigChooser configChooser = new EglConfigChooser();
		return configChooser.chooseConfig(egl, display);
	}

	/**
	 * eventType is 18 for key down and 19 for key up; the result says whether the key was
	 * consumed.
	 */
	public final boolean handleKey(int eventType, int keyCode, KeyEvent event) {
		int keyEventType;
		// Here volume keys (24, 25) go to default handling, menu (82) sends eventType alone, and
		// any other key sends code 10.
		if(this.helper == null || this.helper.keyboardMode == 0) {
			if(keyCode == 24 || keyCode == 25) {
				return super.onKeyDown(keyCode, event);
			}
			if(keyCode == 82) {
				this.sendEvent(eventType, 0, 0);
				return true;
			}
			else {
				keyEventType = 10;
			}
		}
		else if(keyCode == 24 || keyCode == 25) {
			return super.onKeyDown(keyCode, event);
		}
		else if(keyCode == 67) {
			keyEventType = 13;
		}
		else if(keyCode == 66) {
			keyEventType = 9;
		}
		else {
			char keyChar = (char) event.getUnicodeChar();
			// Keys with no character return false, leaving them to default handling.
			if(keyChar == 0) {
				return false;
			}
			boolean onlyDown = true;
			// Each character is sent once, as event 20 on key down; key up is consumed silently.
			if(eventType == 18) {
				sendEvent(20, keyChar, 0);
				return true;
			}
			return onlyDown;
		}

		this.sendEvent(eventType, keyEventType, 0);
		return true;
	}

	@Override
	public final boolean onKeyDown(int keyCode, KeyEvent event) {
		if(this.handleKey(18, keyCode, event)) {
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	public final boolean onKeyUp(int keyCode, KeyEvent event) {
		if(this.handleKey(19, keyCode, event)) {
			return true;
		}

		return super.onKeyUp(keyCode, event);
	}

	@Override
	public final boolean onTouchEvent(MotionEvent event) {
		int index;
		int eventType;
		boolean handled = true;
		// Masked action: 0 down, 1 up, 2 move, 3 cancel, 5 and 6 extra pointer down and up.
		switch(event.getAction() & 255) {
		case 0:
			this.primaryPointer = 0;
			this.downX = event.getX();
			this.downY = event.getY();
			eventType = 12;
			break;
		case 1:
		case 3:
			eventType = 14;
			if(!this.multiTouch) {
				break;
			}
			if(this.primaryPointer >= 0) {
				index = event.findPointerIndex(this.primaryPointer);
				if(index >= 0) {
					this.downX = event.getX(index);
					this.downY = event.getY(index);
				}
			}

			if(this.secondaryPointer >= 0) {
				index = event.findPointerIndex(this.secondaryPointer);
				if(index >= 0) {
					this.secondX = event.getX(index);
					this.secondY = event.getY(index);
				}
			}

			float dX = this.downX - this.secondX;
			float dY = this.downY - this.secondY;
			// Fingers 100 px apart at start (10000) and 150 px at release (22500) give 16; equal
			// or closer gives 17.
			boolean pinch = dX * dX + dY * dY > this.startDistSq;
			if(pinch) {
				eventType = 16;
			}
			else {
				eventType = 17;
			}

			this.multiTouch = false;
			break;
		case 2:
			if(!this.multiTouch) {
				this.downX = event.getX();
				this.downY = event.getY();
				eventType = 13;
				break;
			}

			if(this.primaryPointer >= 0) {
				index = event.findPointerIndex(this.primaryPointer);
				if(index >= 0) {
					this.downX = event.getX(index);
					this.downY = event.getY(index);
				}
			}

			if(this.secondaryPointer >= 0) {
				index = event.findPointerIndex(this.secondaryPointer);
				if(index >= 0) {
					this.secondX = event.getX(index);
					this.secondY = event.getY(index);
				}
			}
		// No break above: two-finger moves fall into default, updating positions without sending
		// an event.
		default:
			eventType = 1;
			break;
		case 5:
			eventType = 15;
			// Only the first extra finger starts a gesture and sends 15; later ones fill a free
			// slot and reset the start distance silently.
			if(!this.multiTouch) {
				// The value in bits 8-15 of the action is stored and later looked up with
				// findPointerIndex.
				this.secondaryPointer = (event.getAction() & '\uff00') >> 8;
				this.multiTouch = true;
				index = event.findPointerIndex(this.secondaryPointer);
				if(index >= 0) {
					this.secondX = event.getX(index);
					this.secondY = event.getY(index);
					dX = this.downX - this.secondX;
					dY = this.downY - this.secondY;
					this.startDistSq = dX * dX + dY * dY;
				}

				break;
			}

			eventType = 1;
			if(this.primaryPointer == -1) {
				this.primaryPointer = (event.getAction() & '\uff00') >> 8;
				index = event.findPointerIndex(this.primaryPointer);
				if(index >= 0) {
					this.downX = event.getX(index);
					this.downY = event.getY(index);
					dX = this.downX - this.secondX;
					dY = this.downY - this.secondY;
					this.startDistSq = dX * dX + dY * dY;
				}

				break;
			}

			if(this.secondaryPointer != -1) {
				break;
			}

			this.secondaryPointer = (event.getAction() & '\uff00') >> 8;
			index = event.findPointerIndex(this.secondaryPointer);
			if(index >= 0) {
				this.secondX = event.getX(index);
				this.secondY = event.getY(index);
				dX = this.downX - this.secondX;
				dY = this.downY - this.secondY;
				this.startDistSq = dX * dX + dY * dY;
			}
			break;
		case 6:
			index = (event.getAction() & '\uff00') >> 8;
			// Lifting a tracked finger frees its slot for the next extra finger; no event is sent.
			if(this.primaryPointer == index) {
				this.primaryPointer = -1;
			}
			else if(this.secondaryPointer == index) {
				this.secondaryPointer = -1;
			}

			eventType = 1;
		}

		if(eventType != 1) {
			// Every sent touch event carries the position of pointer index 0, truncated to int.
			this.sendEvent(eventType, (int) event.getX(), (int) event.getY());
		}
		else {
			handled = false;
		}

		return handled;
	}

	@Override
	public final boolean onTrackballEvent(MotionEvent event) {
		if(event.getAction() == 2) {
			// Trackball moves are scaled by 10 before truncation, e.g. 0.3 becomes 3.
			this.sendEvent(2, (int) (event.getX() * 10), (int) (event.getY() * 10));
		}

		return true;
	}

	public final void sendEvent(int eventType, int x, int y) {
		// BillingManager also calls this with type 24 to answer the engine.
		queueEvent(new GameEvent(eventType, x, y));
	}
}
