/*
 * El arranque (no es código de la app): lanza engine bajo Robolectric como lo hace Android, deja
 * correr el bucle del juego unos segundos, del logo al menú, escribe el último frame en
 * target/screen.png y cierra la actividad (pause, stop, destroy), con lo que el juego guarda su
 * estado como en un teléfono. Se ejecuta con: mvn -q test -Dtest=Arranque
 */
package prinelix.smartcrazyphotosfree;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Looper;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;

@RunWith(RobolectricTestRunner.class)
public class Arranque {
	private static final int SEGUNDOS=6;

	@Test
	public void arranca() throws Exception {
		ActivityController<engine> control=Robolectric.buildActivity(engine.class).setup();
		long fin=System.currentTimeMillis()+SEGUNDOS*1000;
		while (System.currentTimeMillis()<fin) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		ShadowPantalla pantalla=Shadow.extract(control.get().miPanel);
		Bitmap frame=pantalla.ultimoFrame();
		try (FileOutputStream out=new FileOutputStream("target/screen.png")) {
			frame.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		control.pause().stop().destroy();
	}
}
