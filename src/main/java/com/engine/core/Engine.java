/*
 * Builds a touch-driven GL scene engine. The constructor creates the surface view, sets the global
 * Viewport scale values from the display density, and then creates the scene, touch, update,
 * renderer, texture and dispatch collaborators, each given this engine. The surface view is handed
 * the renderer. init marks the engine initialized and calls onInit on each registered
 * Initializable. The latest constructed engine is kept as a static instance.
 */
package com.engine.core;

import android.content.Context;
import android.util.DisplayMetrics;

import com.engine.core.gesture.EngineSurfaceView;
import com.galvavo.u9a76.gesture.GlRenderer;
import com.galvavo.u9a76.gesture.TargetHitTester;
import com.galvavo.u9a76.gesture.TouchDispatcher;
import com.galvavo.u9a76.gesture.Viewport;
import com.engine.core.scene.input.TouchHandler;
import com.engine.core.scene.manager.TextureManager;
import com.engine.core.scene.manager.UpdateDispatcher;
import com.engine.core.scene.manager.WidgetManager;
import com.pelvator.theme.util.DisplayUtils;
import com.dralerio.base.support.Logger;

import java.util.ArrayList;

public class Engine {

	public interface Initializable {

		void onInit();

	}

	private boolean active = true;
	private boolean initialized = false;
	private Context context;

	private ArrayList<Initializable> initializables;

	private EngineSurfaceView surfaceView;
	private WidgetManager sceneManager;
	private TouchHandler touchHandler;
	private UpdateDispatcher resourceManager;
	private GlRenderer renderer;
	private TextureManager textureManager;
	private TouchDispatcher eventHandler;
	private TargetHitTester hitTester;

	private Runnable resumeTask;
	private Runnable pauseTask;

	public Engine(Context context) {
		Logger.debug("Engine", "onCreate");
		// Set before any collaborator is built, so getInstance already returns this engine while
		// they are being constructed. A later Engine replaces it.
		Engine.instance = this;
		this.context = context;

		initializables = new ArrayList<Initializable>();

		DisplayMetrics dm = context.getApplicationContext().getResources().getDisplayMetrics();

		surfaceView = new EngineSurfaceView(context, this, true);
		surfaceView.setZOrderOnTop(true);

		setHitTester(new TargetHitTester(this));
		
		
		Viewport.reset();
		// density holds the raw density while scale is clamped to at least 0.8, so densityRatio
		// is 1 unless density is below 0.8; density 0.75 gives 0.8 / 0.75, about 1.067.
		Viewport.density = dm.density;
		Viewport.scale = dm.density;
		if (Viewport.scale < 0.8f) {
			Viewport.scale = 0.8f;
		}
		Viewport.densityRatio = Viewport.scale/Viewport.density;

		// Derived from the clamped scale. Density 3 gives scaleX 1.5, scaleY 1 and zoom 2.
		Viewport.scaleX = Viewport.scale / 2.0f;
		Viewport.scaleY = Viewport.scale / 3.0f;
		Viewport.zoom = Viewport.scale / 1.5f;
		
		// Status bar height, read from the context.
		Viewport.insetTop = DisplayUtils.getStatusBarHeight(context);

		sceneManager = new WidgetManager(this);

		touchHandler = new TouchHandler(this);

		resourceManager = new UpdateDispatcher(this);

		renderer = new GlRenderer(this);
		textureManager = new TextureManager(this);
		eventHandler = new TouchDispatcher(this);

		// Only done after the renderer above exists.
		surfaceView.setRenderer(renderer);

		// These tasks wrap the surface view's pause and resume. They look the view up through
		// getSurfaceView when they run.
		pauseTask = new Runnable() {

			@Override
			public void run() {
				getSurfaceView().pause();
			}

		};

		resumeTask = new Runnable() {

			@Override
			public void run() {
				getSurfaceView().resume();
			}

		};

	}

	public boolean isActive() {
		return active;
	}
	
	

	public void init() {
		Logger.debug("Engine", "onInit");
		initialized = true;
		// The loop holds the engine's monitor, so callbacks run one at a time under that lock.
		// initialized is set before any of them runs.
		synchronized (this) {
			for (Initializable initializable : initializables) {
				initializable.onInit();
			}
		}
	}

	private static Engine instance;

	public TouchHandler getTouchHandler() {
		return touchHandler;
	}

	public static Engine getInstance() {
		return instance;
	}

	public WidgetManager getSceneManager() {
		return sceneManager;
	}

	public UpdateDispatcher getResourceManager() {
		return resourceManager;
	}

	public Context getContext() {
		return context;
	}

	public GlRenderer getRenderer() {
		return renderer;
	}

	public TextureManager getTextureManager() {
		return textureManager;
	}

	public EngineSurfaceView getSurfaceView() {
		return surfaceView;
	}

	public void setHitTester(TargetHitTester hitTester) {
		this.hitTester = hitTester;
	}

	public TargetHitTester getHitTester() {
		return hitTester;
	}

}
