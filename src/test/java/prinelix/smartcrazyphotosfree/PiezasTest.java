/*
 * Tests how a placed piece reacts to touches. Dragging from its centre moves it. Dragging its
 * edges stretches, shrinks and turns it, with scale kept between 0.2 and 4, and two taps flip it.
 * Some gestures remove it, as one that goes out and comes back or a long slide to the left. A text
 * piece takes the chosen colour and font from the keyboard, and a one-letter text is removed. Each
 * check reads the state back from dcrazy03 through guarda.
 */
package prinelix.smartcrazyphotosfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;

import org.junit.Test;

public class PiezasTest extends PruebaJuego {
	/**
	 * The centre of the seeded dress, in virtual coordinates.
	 */
	static final int X=240, Y=450;

	//Un vestido en (X,Y) guardado de antes, como el que deja el usuario
	void arrancaConPieza() throws Exception {
		Datos d=new Datos();
		d.fotoX=240; d.fotoY=235;
		d.piezas.add(new Pieza(0, 0, X, Y, null));
		d.escribe();
		arranca();
	}

	Pieza pieza() throws Exception {
		Datos d=guarda();
		assertEquals(1, d.piezas.size());
		return d.piezas.get(0);
	}

	void esperaPiezas(int n) throws Exception {
		// Its own loop instead of espera, because guarda throws IOException, which a
		// BooleanSupplier cannot.
		long fin=System.currentTimeMillis()+ESPERA_MS;
		while (guarda().piezas.size()!=n) {
			assertTrue("No llegan las piezas: "+n, System.currentTimeMillis()<fin);
			pausa(100);
		}
	}

	@Test
	public void laPiezaSeMueveSeEstiraGiraSeReflejaYSeQuita() throws Exception {
		arrancaConPieza();
		arrastra(X, Y, X+40, Y);
		Pieza p=pieza();
		// A 40-unit move to the right, allowing 2 units for rounding; y must not change.
		assertTrue("se mueve: "+p.x, Math.abs(p.x-(X+40))<=2);
		assertEquals(Y, p.y);

		int x=p.x;
		pausa(600);
		// A press 75 to the right of the centre grabs the right edge; a diagonal move both
		// stretches and turns the piece.
		toque(MotionEvent.ACTION_DOWN, x+75, Y);
		toque(MotionEvent.ACTION_MOVE, x+105, Y+30);
		p=pieza();
		assertTrue("se estira: "+p.escalaX, p.escalaX>1.1f);
		assertTrue("gira: "+p.rotacion, p.rotacion<-5f);
		// Moves thousands of units away clamp escalaX at 4 and at 0.2.
		toque(MotionEvent.ACTION_MOVE, x+3105, Y+30);
		assertEquals(4f, pieza().escalaX, 0.0001f);
		toque(MotionEvent.ACTION_MOVE, x-2895, Y+30);
		assertEquals(0.2f, pieza().escalaX, 0.0001f);
		toque(MotionEvent.ACTION_UP, x-2895, Y+30);
		// An edge gesture resizes without moving the centre.
		assertEquals(x, pieza().x);

		pausa(600);
		// Two quick taps on the centre flip the piece.
		toca(x, Y);
		toca(x, Y);
		assertEquals(-1, pieza().flip);

		pausa(600);
		// A press, a move 120 away and back, then a release on the same point must remove the
		// piece.
		toque(MotionEvent.ACTION_DOWN, x, Y);
		toque(MotionEvent.ACTION_MOVE, x+120, Y);
		toque(MotionEvent.ACTION_MOVE, x, Y);
		toque(MotionEvent.ACTION_UP, x, Y);
		assertEquals(0, guarda().piezas.size());

		toca(62, menuAbajo()+30);
		esperaPiezas(1);
		Pieza nueva=pieza();
		toque(MotionEvent.ACTION_DOWN, nueva.x, nueva.y);
		// Twelve moves of 25 to the left (300 in all) and a release there must remove the new
		// piece.
		for (int paso=1;paso<=12;paso++)
			toque(MotionEvent.ACTION_MOVE, nueva.x-25*paso, nueva.y);
		toque(MotionEvent.ACTION_UP, nueva.x-300, nueva.y);
		esperaPiezas(0);
	}

	@Test
	public void cadaBordeDeLaPiezaHaceLoSuyo() throws Exception {
		arrancaConPieza();
		arrastra(X, Y-85, X-620, Y-85);
		// Dragging the top edge far to the left turns past 180 and wraps to -180, ending near
		// -174.
		assertEquals("arriba gira y pasa de 180 a -180", -174f, pieza().rotacion, 2f);
		arrastra(X+75, Y, X+105, Y);
		Pieza p=pieza();
		assertTrue("derecha estira: "+p.escalaX, p.escalaX>1.1f);
		float ex=p.escalaX;
		arrastra(X-75, Y, X-45, Y);
		p=pieza();
		assertTrue("izquierda encoge: "+p.escalaX, p.escalaX<ex);
		// Horizontal edges leave escalaY at 1.
		assertEquals(1f, p.escalaY, 0.0001f);
		arrastra(X, Y-85, X, Y-55);
		p=pieza();
		assertTrue("arriba encoge: "+p.escalaY, p.escalaY<0.9f);
		float ey=p.escalaY;
		arrastra(X, Y+85, X, Y+115);
		p=pieza();
		assertTrue("abajo estira: "+p.escalaY, p.escalaY>ey);
		// No edge drag moves the centre.
		assertEquals(X, p.x);
		assertEquals(Y, p.y);
	}

	@Test
	public void elTextoTomaColorYFuenteYSeEscribeConElTeclado() throws Exception {
		arranca();
		toca(331, 30);
		esperaColor("los colores", 24, menuAbajo()+90, 0xFFFFFFFF);
		int y=menuAbajo()+30;
		toca(120, menuAbajo()+90);
		toca(62, y);
		assertTrue(app.editandoTexto);
		escribe("H", 0xFFFF0000);
		assertFalse(app.editandoTexto);
		// A one-letter text is removed after ENTER, so no red pixel remains in the text area.
		espera("el texto de una letra se quita", () -> !hayColor(160, 120, 400, 260, 0xFFFF0000));

		toca(216, menuAbajo()+90);
		toca(186, y);
		assertTrue(app.editandoTexto);
		escribe("Hola", 0xFF0000FF);
		assertFalse(app.editandoTexto);
		Pieza p=pieza();
		assertEquals(5, p.tipo);
		assertEquals(1, p.numero);
		assertEquals("Hola", p.texto);
		assertEquals(0xFF0000FF, p.color);
		// The test expects the text piece's orden to be at least 1000.
		assertNotEquals(0, p.orden/1000);
	}
}
