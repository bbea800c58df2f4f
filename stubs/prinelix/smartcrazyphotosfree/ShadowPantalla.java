/*
 * Stand-in de la pantalla (no es código de la app): Robolectric da al SurfaceView un holder cuyo
 * lockCanvas devuelve null, y entonces el bucle de engine nunca pinta. Esta sombra da un Canvas
 * sobre un Bitmap del tamaño del display, guarda el último frame enviado, y hace lo que haría el
 * gestor de ventanas: crea la superficie al unir la vista a la ventana y la destruye al quitarla.
 */
package prinelix.smartcrazyphotosfree;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.util.ArrayList;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowSurfaceView;

@Implements(SurfaceView.class)
public class ShadowPantalla extends ShadowSurfaceView {
	@RealObject
	private SurfaceView vista;
	private final Superficie superficie=new Superficie();

	@Implementation
	protected SurfaceHolder getHolder() {
		return superficie;
	}

	@Implementation
	protected void onAttachedToWindow() {
		crearSuperficie();
	}

	@Implementation
	protected void onDetachedFromWindow() {
		destruirSuperficie();
	}

	//Como cuando la app vuelve a verse: se crea la superficie con el tamaño del display
	public void crearSuperficie() {
		DisplayMetrics metrics=vista.getResources().getDisplayMetrics();
		synchronized (superficie) {
			superficie.lienzo=Bitmap.createBitmap(metrics.widthPixels, metrics.heightPixels, Bitmap.Config.ARGB_8888);
		}
		for (SurfaceHolder.Callback callback : new ArrayList<>(superficie.getCallbacks())) {
			callback.surfaceCreated(superficie);
			callback.surfaceChanged(superficie, PixelFormat.RGBA_8888, metrics.widthPixels, metrics.heightPixels);
		}
	}

	//Como cuando otra app tapa esta: se destruye la superficie
	public void destruirSuperficie() {
		if (superficie.lienzo==null)
			return;
		for (SurfaceHolder.Callback callback : new ArrayList<>(superficie.getCallbacks()))
			callback.surfaceDestroyed(superficie);
		synchronized (superficie) {
			superficie.lienzo=null;
		}
	}

	//Copia del último frame enviado con unlockCanvasAndPost, o null si aún no hay ninguno
	public Bitmap ultimoFrame() {
		synchronized (superficie) {
			return superficie.frame==null ? null : superficie.frame.copy(Bitmap.Config.ARGB_8888, false);
		}
	}

	public static class Superficie extends FakeSurfaceHolder {
		private Bitmap lienzo;
		private Bitmap frame;

		//Como el de una Surface, el Canvas no tiene densidad: los bitmaps se pintan a su tamaño
		@Override
		public synchronized Canvas lockCanvas() {
			if (lienzo==null)
				return null;
			Canvas canvas=new Canvas(lienzo);
			canvas.setDensity(Bitmap.DENSITY_NONE);
			return canvas;
		}

		@Override
		public synchronized void unlockCanvasAndPost(Canvas canvas) {
			if (lienzo!=null)
				frame=lienzo.copy(Bitmap.Config.ARGB_8888, false);
		}
	}
}
