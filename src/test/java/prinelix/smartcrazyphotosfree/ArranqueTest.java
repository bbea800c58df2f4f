/*
 * Tests the start-up sequence and choosing a photo. A fresh activity must show the logo before the
 * menu, then the dress list and the help. A gallery pick goes through a content provider
 * registered with Robolectric and an ACTION_PICK result. The chosen path must be drawn, written to
 * pathcra01 and shown again on the next start. A stored path to a file without an extension, or to
 * a file that does not exist, must leave the help showing and tenemosFoto false.
 */
package prinelix.smartcrazyphotosfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

public class ArranqueTest extends PruebaJuego {
	/**
	 * AYUDA is the colour expected at (240,370) while no photo is shown. FOTO is the single fill
	 * colour of every generated gallery image, so a matching pixel at the centre proves the photo
	 * was drawn.
	 */
	static final int AYUDA=0xFF4A4E52, FOTO=0xFFFF00FF;

	@Test
	public void muestraElLogoYDespuesElMenuConLaListaYLaAyuda() throws Exception {
		lanza();
		esperaColor("el logo", 240, 200, 0xFF0D47A1);
		// The menu button pixel must not match yet, which shows the logo comes before the menu.
		assertFalse(parecido(pixel(50, 75), BOTON_FOTO));
		esperaColor("el menú", 50, 75, BOTON_FOTO);
		esperaColor("la lista de vestidos", 62, menuAbajo()+20, VESTIDOS);
		esperaColor("la ayuda", 240, 370, AYUDA);
	}

	//Una imagen de un solo color en un fichero, como las de la galería
	static String creaFoto(String nombre) throws Exception {
		Bitmap foto=Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
		new Canvas(foto).drawColor(FOTO);
		// Each call gets its own temporary directory, so the file keeps exactly the name it is
		// given.
		File f=new File(Files.createTempDirectory("galeria").toFile(), nombre);
		try (FileOutputStream out=new FileOutputStream(f)) {
			foto.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return f.getPath();
	}

	@Test
	public void eligeUnaFotoDeLaGaleriaQueSeDibujaYSeRecuerda() throws Exception {
		Robolectric.setupContentProvider(ProveedorGaleria.class, "media");
		ProveedorGaleria.rutaImagen=creaFoto("foto.png");
		arranca();
		toca(50, 45);
		ShadowActivity sombra=shadowOf(app);
		espera("ACTION_PICK", () -> sombra.peekNextStartedActivityForResult()!=null);
		Intent pick=sombra.getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.getData());

		// The result arrives while the surface is destroyed and the loop is stopped; recreating
		// the surface draws again with the picked photo.
		pantalla.destruirSuperficie();
		sombra.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.withAppendedPath(pick.getData(), "7")));
		pantalla.crearSuperficie();
		esperaColor("la foto en el centro", 240, 352, FOTO);
		assertTrue(juego.tenemosFoto);
		// pathcra01 holds only the chosen file path as raw bytes, compared byte for byte with the
		// provider's path.
		espera("pathcra01", () -> fichero("pathcra01").exists());
		assertEquals(ProveedorGaleria.rutaImagen, new String(Files.readAllBytes(fichero("pathcra01").toPath())));

		control.pause().stop().destroy();
		arranca();
		esperaColor("la foto al volver", 240, 352, FOTO);
	}

	@Test
	public void unaFotoGuardadaQueNoSirveNoSeMuestra() throws Exception {
		// A name with no dot, which the game must refuse to show even though the file is a valid
		// PNG.
		String sinPunto=creaFoto("fotosinpunto");
		try (FileWriter w=new FileWriter(fichero("pathcra01"))) {
			w.write(sinPunto);
		}
		arranca();
		esperaColor("la ayuda sin foto", 240, 370, AYUDA);
		assertFalse(juego.tenemosFoto);
		control.pause().stop().destroy();

		try (FileWriter w=new FileWriter(fichero("pathcra01"))) {
			// A path in the same directory to a file that was never created.
			w.write(new File(sinPunto).getParent()+"/borrada.png");
		}
		arranca();
		esperaColor("la ayuda sin foto", 240, 370, AYUDA);
		assertFalse(juego.tenemosFoto);
	}
}
