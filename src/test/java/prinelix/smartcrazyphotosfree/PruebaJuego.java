/*
 * Base of the tests. It launches engine under Robolectric and reaches the private game object
 * through reflection. Touches and pixel reads are given in virtual coordinates and turned into
 * device pixels with trValueX and trValueY. Waits poll a condition while idling the main looper,
 * for at most ESPERA_MS. Datos and Pieza follow the binary layout of dcrazy03, so tests can seed a
 * saved game before starting and read back what the game writes when the surface is destroyed.
 */
package prinelix.smartcrazyphotosfree;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;

/**
 * Base de los tests: arranca engine como Android, toca el Panel en coordenadas virtuales, espera
 * lo que se pide y lee el fichero de datos que guarda el juego.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class PruebaJuego {
	/**
	 * Upper limit of every wait in milliseconds, used by espera and by PiezasTest.esperaPiezas.
	 */
	static final int ESPERA_MS=30000;
	/**
	 * Reference colours, always compared through parecido instead of exact equality.
	 */
	static final int FONDO=0xFFDCEBF5, BOTON_FOTO=0xFF1565C0, VESTIDOS=0xFF1E88E5;

	/**
	 * Keeps every controller a test launches, so cierra can destroy the ones still open even when
	 * a test starts the activity more than once.
	 */
	private final List<ActivityController<engine>> abiertas=new ArrayList<>();
	ActivityController<engine> control;
	engine app;
	game juego;
	ShadowPantalla pantalla;

	//Arranca la app y espera al menú con sus botones
	void arranca() throws Exception {
		lanza();
		esperaColor("el menú", 50, 75, BOTON_FOTO);
	}

	void lanza() throws Exception {
		// setup drives the activity through create, start and resume.
		control=Robolectric.buildActivity(engine.class).setup();
		abiertas.add(control);
		app=control.get();
		// The panel's shadow gives access to the last drawn frame and to the surface callbacks.
		pantalla=Shadow.extract(app.miPanel);
		// miJuego is private, so the game is read by reflection.
		Field f=engine.class.getDeclaredField("miJuego");
		f.setAccessible(true);
		juego=(game)f.get(app);
	}

	@After
	public void cierra() {
		// Skips controllers a test has already destroyed, so none is destroyed twice.
		for (ActivityController<engine> c : abiertas)
			if (!c.get().isDestroyed())
				c.pause().stop().destroy();
	}

	void espera(String que, BooleanSupplier condicion) throws InterruptedException {
		long fin=System.currentTimeMillis()+ESPERA_MS;
		while (!condicion.getAsBoolean()) {
			// The assert inside the loop fails the test with the message once ESPERA_MS has
			// passed.
			assertTrue("No llega: "+que, System.currentTimeMillis()<fin);
			pausa(20);
		}
	}

	//Deja correr el tiempo de juego (ms de reloj) atendiendo al hilo principal
	void pausa(long ms) throws InterruptedException {
		long fin=System.currentTimeMillis()+ms;
		// do-while idles at least once, even for ms 0.
		do {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		} while (System.currentTimeMillis()<fin);
	}

	int pixel(int xv, int yv) {
		Bitmap frame=pantalla.ultimoFrame();
		// Before any frame exists this returns 0, which parecido matches only against colours
		// close to black.
		return frame==null ? 0 : frame.getPixel(app.trValueX(xv), app.trValueY(yv));
	}

	static boolean parecido(int a, int b) {
		// Checks the blue, green and red bytes (shifts 0, 8 and 16) and ignores alpha; each may
		// differ by up to 40. For example, 0xFF1565C0 against 0xFF1E88E5 differs by 9, 35 and 37,
		// so they count as alike.
		for (int d=0;d<24;d+=8)
			if (Math.abs(((a>>d)&0xff)-((b>>d)&0xff))>40)
				return false;
		return true;
	}

	//Algún píxel del área (virtual) del color dado
	boolean hayColor(int x1, int y1, int x2, int y2, int color) {
		Bitmap frame=pantalla.ultimoFrame();
		// The ends x2 and y2 are exclusive, after conversion to device pixels.
		for (int y=app.trValueY(y1);y<app.trValueY(y2);y++)
			for (int x=app.trValueX(x1);x<app.trValueX(x2);x++)
				if (parecido(frame.getPixel(x, y), color))
					return true;
		return false;
	}

	void esperaColor(String que, int xv, int yv, int color) throws InterruptedException {
		espera(que, () -> parecido(pixel(xv, yv), color));
	}

	//Toques en coordenadas virtuales, como el dedo sobre el Panel
	void toque(int accion, int xv, int yv) {
		long t=SystemClock.uptimeMillis();
		// The down time and the event time are the same; meta state is 0.
		MotionEvent e=MotionEvent.obtain(t, t, accion, app.trValueX(xv), app.trValueY(yv), 0);
		app.miPanel.dispatchTouchEvent(e);
		// After dispatch, the event goes back to the pool.
		e.recycle();
	}

	void toca(int xv, int yv) {
		toque(MotionEvent.ACTION_DOWN, xv, yv);
		toque(MotionEvent.ACTION_UP, xv, yv);
	}

	void arrastra(int x1, int y1, int x2, int y2) {
		toque(MotionEvent.ACTION_DOWN, x1, y1);
		// A single move jumps straight to the end point, with no steps in between.
		toque(MotionEvent.ACTION_MOVE, x2, y2);
		toque(MotionEvent.ACTION_UP, x2, y2);
	}

	//Mantiene pulsado durante ms de tiempo de juego
	void mantiene(int xv, int yv, long ms) throws InterruptedException {
		toque(MotionEvent.ACTION_DOWN, xv, yv);
		// pausa keeps the main looper running while the finger is held, so the game sees the press
		// for the whole time.
		pausa(ms);
		toque(MotionEvent.ACTION_UP, xv, yv);
	}

	//Se escribe en el campo de texto, se espera a verlo en pantalla y se pulsa ENTER
	void escribe(String texto, int color) throws Exception {
		app.miEditText.setText(texto);
		// Waits until text in the given colour appears in the virtual area 160..400 by 120..260
		// before pressing ENTER.
		espera("el texto en pantalla", () -> hayColor(160, 120, 400, 260, color));
		app.miEditText.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
	}

	void tecla(int codigo) {
		// Calls the activity's key handlers directly, not through a view.
		app.onKeyDown(codigo, new KeyEvent(KeyEvent.ACTION_DOWN, codigo));
		app.onKeyUp(codigo, new KeyEvent(KeyEvent.ACTION_UP, codigo));
	}

	int menuAbajo() {
		return juego.posicionMenuAbajo;
	}

	Object privado(String campo) {
		try {
			Field f=game.class.getDeclaredField(campo);
			f.setAccessible(true);
			return f.get(juego);
		} catch (ReflectiveOperationException e) {
			// Turns a reflection failure into a test failure.
			throw new AssertionError(e);
		}
	}

	//Se destruye y se vuelve a crear la superficie: el juego guarda sus datos en dcrazy03
	Datos guarda() throws IOException {
		// Destroying the surface makes the game write dcrazy03; recreating it lets the test go on.
		pantalla.destruirSuperficie();
		Datos d=Datos.lee();
		pantalla.crearSuperficie();
		return d;
	}

	static File fichero(String nombre) {
		return new File(RuntimeEnvironment.getApplication().getFilesDir(), nombre);
	}

	/** Lo que game escribe en dcrazy03: la foto, la categoría y las piezas. */
	static class Datos {
		/**
		 * Defaults used when a test seeds a file: flip 1, size 0.6 and 100 for the photo width and
		 * height.
		 */
		int fotoX, fotoY, anchoFoto=100, altoFoto=100, rotacion, tipo, flip=1, contador=1, orden=1;
		float size=0.6f;
		List<Pieza> piezas=new ArrayList<>();

		static Datos lee() throws IOException {
			Datos d=new Datos();
			// Ten header values, then exactly ten piece slots. Each slot has its fixed fields, a
			// char count and that many two-byte chars. The order must match escribe and the game's
			// own format.
			try (DataInputStream in=new DataInputStream(new FileInputStream(fichero("dcrazy03")))) {
				d.fotoX=in.readInt(); d.fotoY=in.readInt(); d.anchoFoto=in.readInt(); d.altoFoto=in.readInt();
				d.size=in.readFloat(); d.rotacion=in.readInt(); d.tipo=in.readInt(); d.flip=in.readInt();
				d.contador=in.readInt(); d.orden=in.readInt();
				for (int aux=0;aux<10;aux++) {
					Pieza p=new Pieza();
					p.estado=in.readInt(); p.tipo=in.readInt(); p.numero=in.readInt(); p.x=in.readInt(); p.y=in.readInt();
					p.escalaX=in.readFloat(); p.escalaY=in.readFloat(); p.rotacion=in.readFloat();
					p.orden=in.readInt(); p.color=in.readInt(); p.flip=in.readInt();
					int n=in.readInt();
					// A count of 0 leaves texto null, so both null and empty text read back as
					// null.
					if (n>0) {
						StringBuilder s=new StringBuilder();
						for (int c=0;c<n;c++)
							s.append(in.readChar());
						p.texto=s.toString();
					}
					// Only slots with estado 1 are kept, so a list index can differ from its slot
					// number.
					if (p.estado==1)
						d.piezas.add(p);
				}
			}
			return d;
		}

		void escribe() throws IOException {
			try (DataOutputStream out=new DataOutputStream(new FileOutputStream(fichero("dcrazy03")))) {
				out.writeInt(fotoX); out.writeInt(fotoY); out.writeInt(anchoFoto); out.writeInt(altoFoto);
				out.writeFloat(size); out.writeInt(rotacion); out.writeInt(tipo); out.writeInt(flip);
				out.writeInt(contador); out.writeInt(orden);
				// Always writes ten slots, filling those past the list with free default pieces;
				// entries past the tenth are not written.
				for (int aux=0;aux<10;aux++) {
					Pieza p=aux<piezas.size() ? piezas.get(aux) : new Pieza();
					out.writeInt(p.estado); out.writeInt(p.tipo); out.writeInt(p.numero); out.writeInt(p.x); out.writeInt(p.y);
					out.writeFloat(p.escalaX); out.writeFloat(p.escalaY); out.writeFloat(p.rotacion);
					out.writeInt(p.orden); out.writeInt(p.color); out.writeInt(p.flip);
					out.writeInt(p.texto==null ? 0 : p.texto.length());
					if (p.texto!=null)
						out.writeChars(p.texto);
				}
			}
		}
	}

	static class Pieza {
		/**
		 * A piece built with the empty constructor has estado 0, which marks a free slot.
		 */
		int estado, tipo, numero, x, y, orden, color, flip=1;
		float escalaX=1, escalaY=1, rotacion;
		String texto;

		Pieza() {
		}

		Pieza(int tipo, int numero, int x, int y, String texto) {
			// estado 1 marks the slot as in use.
			this.estado=1; this.orden=1; this.tipo=tipo; this.numero=numero; this.x=x; this.y=y; this.texto=texto;
		}
	}
}
