/*
 * Stand-in for the cocos2d-x engine's activity, not the engine itself: it holds only what this
 * library calls. Events queued for the GL thread run at once on the calling thread. It is compiled
 * for the build and the tests and kept out of the packaged jar; the game brings the real one.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.opengl.GLSurfaceView;

public class Cocos2dxActivity extends Activity {

	private GLSurfaceView glSurfaceView;

	public GLSurfaceView getGLSurfaceView() {
		// The view is created lazily here, while the engine creates its view during onCreate.
		if (glSurfaceView == null) {
			glSurfaceView = new GLSurfaceView(this) {
				@Override
				public void queueEvent(Runnable r) {
					r.run();
				}
			};
		}
		return glSurfaceView;
	}

	public void runOnGLThread(Runnable r) {
		getGLSurfaceView().queueEvent(r);
	}
}
