/*
 * Tests the item list under the menu. Each category button loads a list of its own colour, and
 * scrolling stops at both ends, as the arrows show. Touching an item adds a piece at a fixed spot,
 * except for locked items, which are marked in red instead.
 */
package prinelix.smartcrazyphotosfree;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ListaTest extends PruebaJuego {

	//La flecha (naranja, con alfa cíclico) tapa lo que hay debajo: fondo pálido o icono azul
	boolean flecha(int xv) {
		// The arrows are drawn 60 units below the menu. Red above 80 with blue under 200 tells the
		// orange arrow apart from the pale background and the blue icons, whatever its alpha.
		int c=pixel(xv, menuAbajo()+60);
		return ((c>>16)&0xff)>80 && (c&0xff)<200;
	}

	void esperaFlechas(String que, boolean izq, boolean der) throws Exception {
		espera(que, () -> flecha(20)==izq && flecha(app.AnchoVirtualScreenDefined-20)==der);
	}

	@Test
	public void cadaCategoriaCargaSuLista() throws Exception {
		arranca();
		// Each row holds the button x, the button y, the expected list colour and the virtual x
		// where that colour is sampled.
		int[][] categorias={{50,270,0xFFFB8C00,62}, {50,348,0xFF7B1FA2,102}, {50,430,0xFF43A047,62},
				{215,30,0xFFE53935,62}, {50,170,VESTIDOS,62}};
		for (int[] c : categorias) {
			toca(c[0], c[1]);
			esperaColor("la lista de "+c[2], c[3], menuAbajo()+20, c[2]);
		}
		toca(331, 30);
		esperaColor("los colores del texto", 24, menuAbajo()+90, 0xFFFFFFFF);
		esperaColor("los colores del texto", 72, menuAbajo()+90, 0xFF000000);
		assertEquals(5, guarda().tipo);
	}

	@Test
	public void laListaSeDesplazaYSeDetieneEnSusExtremos() throws Exception {
		arranca();
		int y=menuAbajo()+30;
		esperaFlechas("al principio solo la derecha", false, true);
		// A 3000-unit drag to the left overshoots, so the list must stop at its end.
		arrastra(240, y, -2760, y);
		esperaFlechas("al final solo la izquierda", true, false);
		// A 50-unit drag back must already move the list off the end, which shows the overshoot
		// did not build up past the stop.
		arrastra(240, y, 290, y);
		esperaFlechas("se detuvo al final: vuelve con poco", true, true);
		arrastra(240, y, 3240, y);
		esperaFlechas("al principio otra vez", false, true);
		arrastra(240, y, 190, y);
		esperaFlechas("se detuvo al principio: avanza con poco", true, true);
	}

	@Test
	public void unToqueEnLaListaPoneLaPiezaSalvoSiEstaBloqueada() throws Exception {
		arranca();
		int y=menuAbajo()+30;
		toca(62, y);
		esperaColor("la pieza", 260, 450, VESTIDOS);
		Datos d=guarda();
		assertEquals(1, d.piezas.size());
		Pieza p=d.piezas.get(0);
		assertEquals(0, p.tipo);
		assertEquals(0, p.numero);
		assertEquals(260, p.x);
		// A new piece goes at x 260 and 20 below the middle of the defined virtual height.
		assertEquals(app.AltoVirtualScreenDefined/2+20, p.y);

		// Scrolls 600 units to reach locked items; touching one must add no piece and mark the
		// locked items in red.
		arrastra(240, y, -360, y);
		toca(330, y);
		esperaColor("los bloqueados marcados", 330, menuAbajo()+60, 0xFFD50000);
		assertEquals(1, guarda().piezas.size());
	}
}
