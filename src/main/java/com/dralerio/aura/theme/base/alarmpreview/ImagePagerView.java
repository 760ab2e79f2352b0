/*
 * Draws a swipeable row of pages: image textures plus one AlarmPreview page inserted at
 * centerIndex. setDrawables uploads flipped bitmaps as textures on the scene thread and then
 * snapshots the preview once. Each draw calls updateSize, which steps PageScroller: its float
 * position eases toward a target, its integer part picks the page and its fraction slides that
 * page and the next. GestureHandler turns touch callbacks into scroller targets and page-listener
 * calls, and auto-play advances a page every 1500 ms until a drag or stopAutoPlay ends it. When
 * settled on centerIndex, the live preview container is drawn instead of a texture.
 */
package com.dralerio.aura.theme.base.alarmpreview;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.opengl.Matrix;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;

import com.engine.core.Engine;
import com.galvavo.u9a76.gesture.Viewport;
import com.engine.core.gl.util.GLUtils2;
import com.dralerio.base.support.Logger;
import com.engine.core.render.texture.PageTexture;
import com.galvavo.u9a76.ui.gesture.GestureListener;
import com.galvavo.u9a76.ui.view.ContainerNode;
import com.galvavo.u9a76.ui.view.RenderObject;
import com.dralerio.aura.theme.base.effect.transition.ArcRenderer;
import com.dralerio.aura.theme.base.effect.transition.CurveRenderer;
import com.dralerio.aura.theme.base.effect.transition.Renderer;

import java.util.ArrayList;
import java.util.List;

public class ImagePagerView extends ContainerNode {

	private String label = "ImagePage";

	/**
	 * Cache for pageFor: slot 0 holds the CurveRenderer, slot 1 the ArcRenderer, each created at
	 * most once.
	 */
	private Renderer[] pages = new Renderer[ 2 ];

	private View.OnClickListener clickListener;
	private ViewPager.OnPageChangeListener pageListener;
	private Renderer currentPage;
	private View view;
	private PageScroller scroller;
	private float pageWidth, pageHeight;
	private float[] matrix = new float[ 16 ];

	private ArrayList<PageTexture> textures = new ArrayList<>();
	/**
	 * Counts page arrivals announced by PageScroller.update.
	 */
	private int changeCount = 0;
	/**
	 * True while the preview animation is paused, so draw pauses or resumes it only when this
	 * changes.
	 */
	private boolean spinPaused = true;
	private boolean recacheEnabled = false;
	// index at which the rendered preview page is inserted among the image pages
	private int centerIndex = 2;


	public ImagePagerView( Engine engine, float width, float height ) {
		super( engine );
		pageWidth = width;
		pageHeight = height;
		view = new View( engine.getContext() );
		Matrix.setIdentityM( matrix, 0 );
		currentPage = pageFor( engine, null );
		scroller = new PageScroller();
		initState();
		setSize( Viewport.width, Viewport.height );
		setGestureListener( new GestureHandler( this ) );

		// Starts the auto-advance chain, which reschedules itself while autoPlay stays true.
		scroller.scheduleAutoPlay();
	}


	public Renderer pageFor( Engine engine, Renderer previous ) {
		Renderer next;

		// Null or an ArcRenderer yields the CurveRenderer; a CurveRenderer yields the ArcRenderer;
		// anything else yields null.
		if( previous instanceof ArcRenderer || previous == null ) {
			next = pages[ 0 ];
			if( next == null ) next = new CurveRenderer( engine );
			pages[ 0 ] = next;
		} else if( previous instanceof CurveRenderer ) {
			next = pages[ 1 ];
			if( next == null ) next = new ArcRenderer( engine );
			pages[ 1 ] = next;
		} else next = null;

		return next;
	}

	public void setClickListener( View.OnClickListener listener ) {
		clickListener = listener;
	}

	public void setPageListener( ViewPager.OnPageChangeListener listener ) {
		pageListener = listener;
	}

	public void stopAutoPlay() {
		scroller.setAutoPlay( false );
	}

	public View getView() {
		return view;
	}

	public void setDrawables( final List<Drawable> drawables ) {
		getEngine().getSceneManager().post( new Runnable() {
			@Override
			public void run() {
				Drawable drawable;
				// Only BitmapDrawables become textures, and they are appended after any already
				// loaded.
				int length = drawables.size();
				int n;
				for( n = 0; n < length; n++ ) {
					drawable = drawables.get( n );
					if( drawable instanceof BitmapDrawable ) {
						Bitmap bitmap = (( BitmapDrawable ) drawable ).getBitmap();
						PageTexture texture = new PageTexture( 0, true );
						Bitmap flippedBitmap = flipBitmap( bitmap );
						getEngine().getTextureManager().loadTexture( texture, flippedBitmap );
						// Only the flipped copy is recycled; the caller's bitmap is left as it
						// was.
						flippedBitmap.recycle();
						textures.add( texture );
					}
				}

				if( textures.size() > 0 ) {
					PageTexture pageTexture = textures.get( 0 );
					// The first texture sizes the preview page: pageWidth 1080 and a 540x960
					// texture give scale 2 and a 1080x1920 page, so width always equals pageWidth.
					float scale = pageWidth / pageTexture.width;
					float width = pageTexture.width * scale;
					float height = pageTexture.height * scale;
					initPage( width, height );
				}
			}
		} );

	}

	private Bitmap flipBitmap( Bitmap bitmap ) {
		// Returns a vertically mirrored, filtered copy, or null for a null bitmap.
		Bitmap result = null;
		if( bitmap != null ) {
			android.graphics.Matrix matrix = new android.graphics.Matrix();
			matrix.postScale( 1f, -1f );
			result = Bitmap.createBitmap( bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true );
		}
		return result;
	}

	private void initPage( float width, float height ) {
		// Runs once, since container is set here; later setDrawables calls add images but no
		// second preview page.
		if( container == null ) {
			container = new ContainerNode( getEngine() );
			modelPage = new AlarmPreview( getEngine() );
			// Scales the model from the page width, e.g. 1080 / 280 / 2 ≈ 1.93.
			float scale = width / 280 / 2;
			modelPage.getTransform().setScale( scale, scale, scale );
			modelPage.loadImages( true );
			container.addChild( modelPage );
			container.setSize( width, height );
			Logger.debug( "initThirdPage", "w:" + width + "  h:" + height );
			// This rendered texture stands for the preview page while it is not centred.
			PageTexture pageTexture = container.render();
			Logger.debug( "initThirdPage", "w:" + pageTexture.width + "  h:" + pageTexture.height );
			// Goes after the image textures when there are fewer than centerIndex (2) of them.
			centerIndex = Math.min( centerIndex, textures.size() );
			textures.add( centerIndex, pageTexture );
		}

	}


	@Override
	public void updateSize() {
		// Runs at the top of each draw, so the scroller advances one easing step per frame.
		pageWidth = Viewport.innerWidth;
		pageHeight = Viewport.height;
		scroller.update();
	}

	private AlarmPreview modelPage;
	private ContainerNode container;


	@Override
	public void draw() {
		if( !isVisible() ) return;

		updateSize();

		GLUtils2.beginFrame();

		boolean isNotSpin=true;

		// On arrival at the preview page the animation resumes once and the live container is
		// drawn; on leaving it, the animation pauses and the container is rendered again.
		if( scroller.isSettled() && scroller.getIndex() == centerIndex ) {
			isNotSpin=false;
			if( spinPaused ) {
				spinPaused = false;
				modelPage.resumeAnimation();
			}
		}else {
			if( !spinPaused ) {
				spinPaused = true;
				modelPage.pauseAnimation();
				container.render();
				Logger.debug( "mLastPageContainer", "update cache!!!" );
			}
		}


		updateLayout();
		GLUtils2.setViewport( getViewWidth(), getViewHeight() );
		applyViewport();

		if( !isNotSpin ){
			container.draw();
		}else if(textures.size() > 0){
		// Position 1.25 gives page 1 with offset 0.25, so page 1 is drawn at -0.25 and page 2 at
		// 0.75.
		int position = scroller.getIndex();
		float offset = scroller.getOffset();
		int count = textures.size();


		PageTexture pageTexture = textures.get( position );
		// Pages up to centerIndex keep their aspect ratio at page width: a 540x960 texture with
		// pageWidth 1080 gives globalScale 0.5 and a 1080x1920 draw. Later pages fill pageWidth by
		// pageHeight, and a texture id of 0 is skipped.
		float globalScale = pageTexture.width / pageWidth;

		if( pageTexture.id != 0 ) {
			if( position > centerIndex ) {
				currentPage.draw( pageTexture.id, ( int ) pageWidth, ( int ) pageHeight, -offset, scroller.getFade(), GLUtils2.identityMatrix );
			} else {
				currentPage.draw( pageTexture.id, ( int ) ( pageTexture.width / globalScale ), ( int ) ( pageTexture.height / globalScale ), -offset, scroller.getFade(), GLUtils2.identityMatrix );
			}
		}

		// The following page is drawn only if it exists, sliding in by the same offset.
		if( position + 1 < count ) {
			pageTexture = textures.get( position + 1 );
			globalScale = pageTexture.width / pageWidth;
			if( pageTexture.id != 0 ) {
				if( position + 1 > centerIndex ) {
					currentPage.draw( pageTexture.id, ( int ) pageWidth, ( int ) pageHeight, 1f - offset, scroller.getFade(), GLUtils2.identityMatrix );
				} else {
					currentPage.draw( pageTexture.id, ( int ) ( pageTexture.width / globalScale ), ( int ) ( pageTexture.height / globalScale ), 1f - offset, scroller.getFade(), GLUtils2.identityMatrix );
				}
			}

		}
	}

	drawOverlay();
	GLUtils2.endFrame();
	finishDraw();
}

	/**
	 * Starts the preview model's rotation when the centre page is shown.
	 */

	private void startSpinIfCentered() {
		// Called from PageScroller.update after a page arrival is announced.
		if( textures.size() == 0 || scroller.getIndex() != centerIndex ) return;

		modelPage.startRotationIfIdle();
	}


	/**
	 * Maps touch callbacks to PageScroller moves and page-listener calls; scroller changes are
	 * posted to the scene thread.
	 */
	class GestureHandler extends GestureListener {

		/**
		 * Scroller position at the start of the drag; drag distances are added to it.
		 */
		private float startOffset;

		/**
		 * moved tells onDoubleTapEvent that onScroll already snapped; scrollStarted limits
		 * DRAGGING to one report per gesture.
		 */
		private boolean moved = false;
		private boolean scrollStarted = false;


		public GestureHandler( RenderObject view ) {
			super( view );
		}

		@Override
		public void onDoubleTap( MotionEvent event ) {
			moved = false;
			scrollStarted = false;
			// Starts a drag: records the position, raises the fade and turns auto-play off for
			// good.
			startOffset = scroller.getPosition();
			scroller.beginDrag();
			requestRedraw();
		}

		@Override
		public void onGestureSequence( MotionEvent start, final MotionEvent end ) {
			// Taken before posting so the runnable holds only a float. Dragging 540 px left at
			// pageWidth 1080 gives delta +0.5, half a page forward, clamped to the pages.
			final float deltaX = end.getX() - start.getX();
			view.getEngine().getSceneManager().post( new Runnable() {
				@Override
				public void run() {
					float delta = -deltaX / pageWidth;
					scroller.scrollTo( startOffset + delta );
					requestRedraw();
				}
			} );
		}

		@Override
		public void onDoubleTapEvent( MotionEvent event ) {
			if( !moved ) {
				// Posted like the drag's moves, so it runs after any move still queued.
				view.getEngine().getSceneManager().post( new Runnable() {
					@Override
					public void run() {
						// Rounds the target to the nearest page, e.g. 1.6 to 2.
						scroller.settle();
						requestRedraw();
					}
				} );
			}
			// SETTLING is reported on every such event when a listener is set, whether or not a
			// settle was posted.
			if( pageListener != null ) {
				getEngine().getSceneManager().queue( new Runnable() {
					@Override
					public void run() {
						pageListener.onPageScrollStateChanged( ViewPager.SCROLL_STATE_SETTLING );
					}
				} );
			}
		}

		@Override
		public void onScroll( MotionEvent start, MotionEvent move, final float distX, float distY ) {
			moved = true;
			// A scroll snaps to the next page when distX is not positive, otherwise to the current
			// page; posted like the drag's moves, so it runs after any move still queued.
			view.getEngine().getSceneManager().post( new Runnable() {
				@Override
				public void run() {
					scroller.snapToEdge( !( distX > 0 ) );
					requestRedraw();
				}
			} );
		}

		@Override
		public void onFling( MotionEvent start, MotionEvent move, float velocityX, float velocityY ) {
			if( !scrollStarted ) {
				scrollStarted = true;
				if( pageListener != null ) {
					pageListener.onPageScrollStateChanged( ViewPager.SCROLL_STATE_DRAGGING );
				}
			}
		}

		@Override
		public void onTouchEvent( MotionEvent event ) {
			// Every release queues a click whose view tag is the scroller's page index when the
			// task runs.
			if( event.getAction() == MotionEvent.ACTION_UP ) {
				view.getEngine().getSceneManager().queue( new Runnable() {
					@Override
					public void run() {
						if( clickListener != null ) {
							ImagePagerView.this.view.setTag( scroller.getIndex() );
							clickListener.onClick( ImagePagerView.this.view );
						}
					}
				} );
			}
		}

	}

	/**
	 * update is called once per frame from updateSize.
	 */
	class PageScroller {

		private float position = 0;
		private float target = 0;
		private float fastSpeed = 0.8f;
		private float slowSpeed = 0.2f;
		/**
		 * Fraction of the remaining gap covered per update: 0.8 while dragging, 0.2 when settling,
		 * 0.08 for auto-play.
		 */
		private float speed = fastSpeed;

		/**
		 * settledIndex is the page being settled on; notifiedIndex is the last page announced, so
		 * each arrival is reported once.
		 */
		private int settledIndex = 0;
		private int notifiedIndex = 0;

		private float fade = 0.0f;
		private float fadeTarget = 0.0f;
		private float fadeSpeed = 0.2f;

		private boolean autoPlay = true;

		public void setAutoPlay( boolean autoPlay ) {
			this.autoPlay = autoPlay;
		}

		public float getPosition() {
			return position;
		}

		public int getIndex() {
			// Floor keeps getOffset in [0, 1) for non-negative positions.
			return ( int ) ( Math.floor( position ) );
		}

		public float getFade() {
			return fade;
		}

		public float getOffset() {
			return position - getIndex();
		}

		public void scrollTo( float position ) {
			target = clamp( position );
		}

		public void beginDrag() {
			fadeTarget = 1.0f;
			fadeSpeed = 0.2f;
			speed = fastSpeed;
			autoPlay = false;
		}

		public void settle() {
			fadeTarget = 0.0f;
			speed = slowSpeed;

			target = clamp( Math.round( target ) );
			settledIndex = ( int ) target;
		}

		public void snapToEdge( boolean left ) {
			fadeTarget = 0.0f;
			speed = slowSpeed;

			// Position 1.3 snaps to 2 when left is true and to 1 otherwise.
			if( left ) target = clamp( ( float ) Math.ceil( position ) );
			else target = clamp( ( float ) Math.floor( position ) );

			settledIndex = ( int ) target;
		}

		/**
		 * Keeps a value within 0 to count - 1; with no textures it returns 0.
		 */
		public float clamp( float value ) {
			int count = textures.size();
			if( count == 0 ) {
				return 0;
			}
			if( value < 0 ) {
				return 0;
			}

			if( value > count - 1 ) {
				return count - 1;
			}
			return value;
		}


		public boolean isSettled() {
			return position == settledIndex
					&& notifiedIndex == getIndex() && fade == 0;
		}

		public void update() {
			float delta = target - position;

			// Within 0.001 the position snaps exactly onto the target, which isSettled's equality
			// test relies on.
			if( Math.abs( delta ) < 0.001f ) {
				position = target;

				final int index = getIndex();
				if( position == settledIndex && notifiedIndex != index ) {
					notifiedIndex = index;

					changeCount++;
					// Every fourth announced change swaps to the other renderer, only when
					// recacheEnabled is set.
					if( changeCount % 4 == 0 && recacheEnabled ) {
						currentPage = pageFor( getEngine(), currentPage );
					}

					if( pageListener != null ) getEngine().getSceneManager().queue( new Runnable() {
						@Override
						public void run() {
							pageListener.onPageSelected( index );
							pageListener.onPageScrollStateChanged( ViewPager.SCROLL_STATE_IDLE );
						}
					} );

					startSpinIfCentered();
				}
			} else {
				// Covers a fixed fraction of the gap: from 1 toward 2 at speed 0.2 gives 1.2, then
				// 1.36, and so on.
				position += delta * speed;
				requestRedraw();
			}

			delta = fadeTarget - fade;

			if( Math.abs( delta ) < 0.001f ) fade = fadeTarget;
			else {
				fade += delta * fadeSpeed;
				requestRedraw();
			}
		}

		public void scheduleAutoPlay() {
			if( autoPlay ) {
				getEngine().getSceneManager().postDelayed( new Runnable() {
					@Override
					public void run() {
						// autoPlay is checked again when the tick runs, so beginDrag or
						// stopAutoPlay ends the chain. With 3 textures, target 2 becomes 3 and
						// wraps to 0.
						if( autoPlay ) {
							speed = 0.08f;
							target = target + 1;
							if( target > ( textures.size() - 1 ) ) target = 0;

							fadeSpeed = 0.02f;
							// Fade jumps to 1 and eases back toward fadeTarget at 0.02 per step.
							fade = 1.0f;
							settledIndex = ( int ) target;
							scheduleAutoPlay();
						}
					}
				}, 1500 );

			}
		}
	}

}
