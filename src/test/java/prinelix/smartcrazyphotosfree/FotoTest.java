/*
 * Tests the photo controls in the right-hand column. Holding the zoom buttons keeps the size
 * between 0.25 and 2.5, the turn buttons wrap the rotation through 0 and 359, and a flip swaps
 * which way they turn. Dragging keeps the photo centre on the virtual screen. Each case writes its
 * starting state with Datos and reads the result back through guarda.
 */
package prinelix.smartcrazyphotosfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class FotoTest extends PruebaJuego {
	/**
	 * DERECHA is the virtual x of the button column; the others are the virtual y of each button.
	 */
	static final int DERECHA=445, AMPLIAR=185, REDUCIR=245, GIRA_DER=30, GIRA_IZQ=92, FLIP=330;

	void arrancaCon(float size, int rotacion) throws Exception {
		Datos d=new Datos();
		// A centre of (240,235) puts the photo under the drag start at (240,150).
		d.fotoX=240; d.fotoY=235; d.size=size; d.rotacion=rotacion;
		d.escribe();
		arranca();
	}

	@Test
	public void creceYMenguaSinPasarDeSusLimites() throws Exception {
		arrancaCon(2.4f, 0);
		mantiene(DERECHA, AMPLIAR, 1500);
		// Holding zoom for 1500 ms from 2.4 must stop exactly at the upper limit of 2.5.
		assertEquals(2.5f, guarda().size, 0.0001f);
		mantiene(DERECHA, REDUCIR, 500);
		float s=guarda().size;
		// Reducing for 500 ms from 2.5 must land strictly between 2.0 and 2.45.
		assertTrue("mengua: "+s, s<2.45f && s>2.0f);
		control.pause().stop().destroy();

		arrancaCon(0.3f, 0);
		mantiene(DERECHA, REDUCIR, 1500);
		// From 0.3, holding reduce must stop exactly at the lower limit of 0.25.
		assertEquals(0.25f, guarda().size, 0.0001f);
	}

	@Test
	public void giraYSeReflejaCambiandoElSentidoDeLosBotones() throws Exception {
		arrancaCon(0.6f, 10);
		mantiene(DERECHA, GIRA_DER, 600);
		int r=guarda().rotacion;
		assertTrue(">> gira a la derecha: "+r, r>10 && r<100);
		mantiene(DERECHA, GIRA_IZQ, 1500);
		int r2=guarda().rotacion;
		// Turning left for 1500 ms from under 100 passes below 0 and wraps to 359, so the value
		// ends above 200.
		assertTrue("<< gira a la izquierda pasando de 0 a 359: "+r2, r2>200);
		toca(DERECHA, FLIP);
		Datos d=guarda();
		assertEquals(-1, d.flip);
		mantiene(DERECHA, GIRA_DER, 600);
		int r3=guarda().rotacion;
		// After the flip, the same button turns the other way, so the rotation goes down from r2
		// without wrapping under 100.
		assertTrue("reflejada, >> gira al otro lado: "+r3, r3<r2 && r3>100);
	}

	@Test
	public void seArrastraSinSalirDeLaPantalla() throws Exception {
		arrancaCon(0.6f, 0);
		// A drag 1000 and 2000 units past the corner clamps the centre to the defined virtual
		// width and height.
		arrastra(240, 150, 1240, 2150);
		Datos d=guarda();
		assertEquals(app.AnchoVirtualScreenDefined, d.fotoX);
		assertEquals(app.AltoVirtualScreenDefined, d.fotoY);
		// A move of (-100,-50) from the clamped corner must shift the centre by the same amount,
		// within 5.
		arrastra(240, 150, 140, 100);
		d=guarda();
		assertTrue("se mueve: "+d.fotoX+","+d.fotoY, Math.abs(d.fotoX-(app.AnchoVirtualScreenDefined-100))<5
				&& Math.abs(d.fotoY-(app.AltoVirtualScreenDefined-50))<5);
	}
}
