/*
 * Hosts a full-viewport image plane with an ImagePagerView over it, both built later on the
 * engine's scene thread. Images and listeners passed in before the pager exists are kept in
 * fields. The posted setup replays them under the object's lock. After that, each setter forwards
 * straight to the pager and drops its stored copy. Until then, stopAutoPlay does nothing and
 * getView returns null.
 */
package com.dralerio.aura.theme.base.alarmpreview;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.engine.core.Engine;
import com.galvavo.u9a76.gesture.Viewport;
import com.engine.core.render.texture.PageTexture;
import com.galvavo.u9a76.ui.view.ContainerNode;
import com.galvavo.u9a76.ui.view.GridPlane;

import java.util.List;

public class ImagePagerContainer extends ContainerNode {
	private ImagePagerView pagerView;
	private View.OnClickListener clickListener;
	private ViewPager.OnPageChangeListener pageListener;
	private List<Drawable> drawables;
	private Drawable image;

	private String tag="ImagePagerContainer";

	public ImagePagerContainer( Engine engine ) {
		super( engine );
		initViews();
	}

	public void initViews() {
		getEngine().getSceneManager().post( new Runnable() {
			@Override
			public void run() {
				PageTexture texture = new PageTexture( 0, true );
				// The cast needs image to be a BitmapDrawable by the time this runs.
				Bitmap bitmap = (( BitmapDrawable ) image ).getBitmap();
				getEngine().getTextureManager().loadTexture( texture, bitmap );

				GridPlane mPlane = new GridPlane( getEngine(),
						Viewport.width,
						Viewport.height ) {
					@Override
					public void updateSize() {
						// Resets the size only when either dimension no longer matches the
						// viewport.
						if( getWidth() != Viewport.width ||
								getHeight() != Viewport.height ) {
							setWidth( Viewport.width );
							setHeight( Viewport.height );
						}
					}
				};
				mPlane.getMaterial().setTexture( texture );
				addChild( mPlane );
				// Under the setters' lock, so a setter on another thread either stores its value
				// before the replay or sees pagerView afterwards.
				synchronized( ImagePagerContainer.this ) {
					pagerView = new ImagePagerView( getEngine(), Viewport.width, Viewport.height );
					addChild( pagerView );

					// pagerView is set now, so each setter forwards its stored value and clears
					// it; a value never supplied is null and its setter returns early.
					setImages( image, drawables );
					setClickListener( clickListener );
					setPageListener( pageListener );
				}
			}
		} );
	}

	public synchronized void setPageListener( ViewPager.OnPageChangeListener listener ) {
		// Null is ignored, so a listener cannot be removed through here; without a pager the
		// listener waits for the replay in initViews.
		if( listener==null ) return;
		if( pagerView != null ) {
			pagerView.setPageListener( listener );
			pageListener=null;
		} else {
			pageListener = listener;
		}
	}

	public synchronized void setClickListener( View.OnClickListener listener ) {
		if( listener==null ) return;
		if( pagerView != null ) {
			pagerView.setClickListener( listener );
			clickListener=null;
		} else {
			clickListener = listener;
		}
	}

	public synchronized void setImages( Drawable drawable, List<Drawable> drawable_list ) {
		// Only the list reaches the pager; the single drawable is kept just for the background
		// plane built in initViews.
		if( drawable_list==null ) return;
		if( pagerView != null ) {
			pagerView.setDrawables( drawable_list );
			drawables=null;
			image=null;
		} else {
			drawables = drawable_list;
			image = drawable;
		}
	}

	public void stopAutoPlay() {
		if( pagerView != null ) {
			pagerView.stopAutoPlay();
		}
	}

	public View getView() {
		if( pagerView != null ) {
			return pagerView.getView();
		}
		else return null;
	}

}
