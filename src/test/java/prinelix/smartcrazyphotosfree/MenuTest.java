/*
 * Tests the buttons and keys around the menu. Save writes the scene as numbered JPEGs and shows a
 * message that is left out of the image. Share saves and attaches the image in a chooser. Credits
 * close with a touch or Back, Back on the menu asks before exiting and the exit writes dcrazy03,
 * Menu hides the buttons, and Back closes the keyboard. The advert appears after some time and
 * opens a market link.
 */
package prinelix.smartcrazyphotosfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.view.KeyEvent;

import java.io.File;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

public class MenuTest extends PruebaJuego {
	/**
	 * DERECHA is the x of the right-hand column, and GUARDAR and COMPARTIR are button y values.
	 * OSCURO is the colour of the on-screen message box.
	 */
	static final int DERECHA=445, GUARDAR=507, COMPARTIR=425, OSCURO=0xFF494E51;

	File imagen(int n) {
		// Saved images are named icpN.jpg inside smartapp on external storage, with N counting
		// from 1.
		return new File(Environment.getExternalStorageDirectory(), "smartapp/icp"+n+".jpg");
	}

	void esperaGuardada(int n) throws Exception {
		String ruta=imagen(n).getPath();
		// Reads the private textoMensaje field of game and waits for the saved string followed by
		// the path.
		espera("el mensaje de "+ruta, () -> (app.getString(R.string.cadenaGuardado)+ruta).equals(privado("textoMensaje")));
	}

	@Test
	public void guardaLaEscenaComoSeVeConNumerosSeguidos() throws Exception {
		arranca();
		toca(62, menuAbajo()+30);
		esperaColor("la pieza", 260, 450, VESTIDOS);
		toca(DERECHA, GUARDAR);
		esperaGuardada(1);
		esperaColor("el mensaje en pantalla", 380, 430, OSCURO);
		Bitmap jpg=BitmapFactory.decodeFile(imagen(1).getPath());
		// The JPEG covers the whole defined virtual screen at device scale.
		assertEquals(app.trValue(app.AnchoVirtualScreenDefined), jpg.getWidth());
		assertEquals(app.trValue(app.AltoVirtualScreenDefined), jpg.getHeight());
		assertTrue(parecido(jpg.getPixel(app.trValue(260), app.trValue(450)), VESTIDOS));
		// At the message position, the JPEG shows the background, so the message is drawn after
		// the image is saved.
		assertTrue(parecido(jpg.getPixel(app.trValue(380), app.trValue(430)), FONDO));
		toca(DERECHA, GUARDAR);
		// A second save takes the next number instead of overwriting icp1.
		esperaGuardada(2);
		assertTrue(imagen(2).length()>0);
	}

	@Test
	public void comparteLaImagenGuardada() throws Exception {
		arranca();
		toca(DERECHA, COMPARTIR);
		ShadowActivity sombra=shadowOf(app);
		espera("el selector", () -> sombra.peekNextStartedActivity()!=null);
		Intent selector=sombra.getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, selector.getAction());
		Intent envio=selector.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, envio.getAction());
		assertEquals("image/jpeg", envio.getType());
		Uri stream=envio.getParcelableExtra(Intent.EXTRA_STREAM);
		// Sharing first saves the scene and then attaches icp1 as the stream.
		assertTrue(stream.toString().endsWith(imagen(1).getPath()));
		assertTrue(imagen(1).length()>0);
	}

	@Test
	public void losCreditosSeVanConUnToqueOConAtras() throws Exception {
		arranca();
		toca(30, 515);
		// The credits hide the buttons, so the button pixel shows the background.
		esperaColor("los créditos sin botones", 50, 75, FONDO);
		assertEquals(game.EstadoJuegoCreditos, juego.estadoJuego);
		toca(240, 300);
		esperaColor("el menú", 50, 75, BOTON_FOTO);
		toca(30, 515);
		esperaColor("los créditos sin botones", 50, 75, FONDO);
		tecla(KeyEvent.KEYCODE_BACK);
		esperaColor("el menú", 50, 75, BOTON_FOTO);
		// Leaving the credits with Back must not open the exit dialog.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void atrasPreguntaAntesDeSalirYSalirGuarda() throws Exception {
		arranca();
		tecla(KeyEvent.KEYCODE_BACK);
		AlertDialog dialogo=ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialogo.isShowing());
		assertEquals(app.getString(R.string.salir), shadowOf(dialogo).getMessage().toString());
		dialogo.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// pausa(0) still idles the main looper once, which processes the dialog dismissal.
		pausa(0);
		assertFalse(dialogo.isShowing());
		assertFalse(app.isFinishing());

		// Deletes the file so its existence afterwards shows the exit wrote it.
		fichero("dcrazy03").delete();
		tecla(KeyEvent.KEYCODE_BACK);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		pausa(0);
		assertTrue(app.isFinishing());
		assertTrue(fichero("dcrazy03").exists());
	}

	@Test
	public void menuEscondeLosBotonesYAtrasCierraElTeclado() throws Exception {
		arranca();
		tecla(KeyEvent.KEYCODE_MENU);
		esperaColor("sin botones", 50, 75, FONDO);
		toca(50, 45);
		pausa(500);
		// With the buttons hidden, a touch on the photo button position must not start a gallery
		// pick.
		assertNull(shadowOf(app).peekNextStartedActivityForResult());
		tecla(KeyEvent.KEYCODE_MENU);
		esperaColor("con botones", 50, 75, BOTON_FOTO);

		toca(331, 30);
		toca(62, menuAbajo()+30);
		// Adding a text piece opens text editing; Back must end it without asking to exit.
		assertTrue(app.editandoTexto);
		tecla(KeyEvent.KEYCODE_BACK);
		assertFalse(app.editandoTexto);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void elAnuncioEntraYLlevaAlMercado() throws Exception {
		arranca();
		// Waits 35 s of real time for the advert to come in.
		pausa(35000);
		int abajo=app.AltoVirtualScreenDefined;
		esperaColor("el anuncio entero", 40, abajo-190, 0xFF283593);
		toca(240, abajo-100);
		ShadowActivity sombra=shadowOf(app);
		espera("el mercado", () -> sombra.peekNextStartedActivity()!=null);
		Intent mercado=sombra.getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, mercado.getAction());
		// The market link must point at the details page of the package named here.
		assertEquals("market://details?id=prinelix.smartcrazyphotos", mercado.getDataString());
	}
}
