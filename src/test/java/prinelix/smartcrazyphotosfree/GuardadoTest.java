/*
 * Tests that work saved in dcrazy03 comes back on the next start. A real session changes the photo
 * and adds two text pieces and a dress, the activity is destroyed, the file is read directly, and
 * a new start must give the same values. A hand-written file with a free slot must have that slot
 * skipped and its text kept.
 */
package prinelix.smartcrazyphotosfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class GuardadoTest extends PruebaJuego {

	/**
	 * Compares only the fields that must round-trip; escalaY, rotation, orden and flip are not
	 * checked.
	 */
	static void igualesPiezas(Pieza a, Pieza b) {
		assertEquals(a.tipo, b.tipo);
		assertEquals(a.numero, b.numero);
		assertEquals(a.x, b.x);
		assertEquals(a.y, b.y);
		assertEquals(a.escalaX, b.escalaX, 0f);
		assertEquals(a.color, b.color);
		assertEquals(a.texto, b.texto);
	}

	@Test
	public void elTrabajoVuelveEnElSiguienteArranque() throws Exception {
		arranca();
		mantiene(445, 185, 300);
		mantiene(445, 30, 300);
		arrastra(240, 150, 200, 120);
		// Chooses a category and adds a piece, switches to the text category, picks a colour, adds
		// a text and types "Hola", then adds a second text that stays empty.
		toca(50, 270);
		toca(62, menuAbajo()+30);
		toca(331, 30);
		toca(120, menuAbajo()+90);
		toca(62, menuAbajo()+30);
		escribe("Hola", 0xFFFF0000);
		toca(62, menuAbajo()+30);
		// Clears the field so the last text piece has no text when the activity closes.
		app.miEditText.setText("");
		pausa(200);
		control.pause().stop().destroy();

		Datos antes=Datos.lee();
		assertTrue(antes.size>0.6f);
		assertTrue(antes.rotacion>0);
		assertEquals(5, antes.tipo);
		assertEquals(3, antes.piezas.size());
		assertEquals("Hola", antes.piezas.get(1).texto);
		// A text of length 0 is read back as null, not as an empty string.
		assertNull("un texto que aún no se ha escrito", antes.piezas.get(2).texto);

		arranca();
		Datos despues=guarda();
		assertEquals(antes.fotoX, despues.fotoX);
		assertEquals(antes.fotoY, despues.fotoY);
		assertEquals(antes.size, despues.size, 0f);
		assertEquals(antes.rotacion, despues.rotacion);
		assertEquals(antes.tipo, despues.tipo);
		// The empty text piece is dropped on the next start, so two of the three remain.
		assertEquals("el texto vacío se quita al volver", 2, despues.piezas.size());
		for (int aux=0;aux<2;aux++)
			igualesPiezas(antes.piezas.get(aux), despues.piezas.get(aux));
	}

	@Test
	public void unHuecoLibreSeSaltaYElTextoSeConserva() throws Exception {
		Datos d=new Datos();
		d.fotoX=240; d.fotoY=235; d.contador=7;
		Pieza libre=new Pieza(1, 3, 100, 100, "xx");
		// estado 0 marks the slot as free, so both the game and Datos.lee skip it.
		libre.estado=0;
		Pieza texto=new Pieza(5, 4, 250, 300, "Dos palabras");
		texto.color=0xFF00FF00;
		d.piezas.add(libre);
		d.piezas.add(texto);
		d.piezas.add(new Pieza(3, 2, 300, 450, null));
		d.escribe();
		arranca();
		Datos leidos=guarda();
		assertEquals(7, leidos.contador);
		assertEquals(2, leidos.piezas.size());
		// The text piece moves to index 0 because the free slot before it is skipped.
		igualesPiezas(texto, leidos.piezas.get(0));
		igualesPiezas(d.piezas.get(2), leidos.piezas.get(1));
		assertNull(leidos.piezas.get(1).texto);
	}
}
