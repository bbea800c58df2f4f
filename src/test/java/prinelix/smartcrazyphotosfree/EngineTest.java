/*
 * Calls engine methods directly after stopping the game loop, so each check sees only the engine.
 * It covers sound and music with the global volume, creating, loading and slicing sprites, the
 * path step helpers, the email chooser, letterboxing and clipping of the virtual screen, and the
 * scale taken from the device width. A custom SoundPool shadow hands out consecutive stream ids
 * and records every stop, so stopSound can be checked.
 */
package prinelix.smartcrazyphotosfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.MediaPlayer;
import android.media.SoundPool;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.util.DataSource;

public class EngineTest extends PruebaJuego {

	/** ShadowSoundPool da siempre el stream 1 y no apunta stop: este da streams seguidos y los apunta. */
	@Implements(SoundPool.class)
	public static class SoundPoolConStreams extends ShadowSoundPool {
		/**
		 * Static, so it collects stops from every SoundPool instance; it is never cleared, which
		 * is why the check uses containsAll instead of equality.
		 */
		static final List<Integer> parados=new ArrayList<>();
		private int streams=0;

		@Override
		@Implementation
		protected int _play(int sonido, float izq, float der, int prioridad, int bucle, float ritmo, int id) {
			// The super call keeps the shadow's playback record, so getResourcePlaybacks still
			// sees each play.
			super._play(sonido, izq, der, prioridad, bucle, ritmo, id);
			// Pre-increment: the first play returns 1 and the second returns 2, the two ids
			// stopSound is expected to stop.
			return ++streams;
		}

		@Implementation
		protected void stop(int stream) {
			parados.add(stream);
		}
	}

	//Se para el bucle del juego: el test usa el engine solo
	void arrancaSinBucle() throws Exception {
		arranca();
		pantalla.destruirSuperficie();
	}

	@Test
	@Config(shadows=SoundPoolConStreams.class)
	public void sonidosYMusicaConElVolumenGlobal() throws Exception {
		arrancaSinBucle();
		assertTrue(app.loadSound(3, R.drawable.icon));
		app.setVolume(50);
		app.playSound(3, 100);
		app.playSound(3, 100);
		List<ShadowSoundPool.Playback> sonados=((ShadowSoundPool)shadowOf(app.sPool)).getResourcePlaybacks(R.drawable.icon);
		assertEquals(2, sonados.size());
		// With global volume 50 and a play volume of 100, the left channel is expected to be
		// 127/255, about 0.498.
		assertEquals(127/255f, sonados.get(0).leftVolume, 0.001f);
		app.stopSound();
		assertTrue(SoundPoolConStreams.parados.containsAll(List.of(1, 2)));

		// Registers a 1000 ms duration for the resource URI, so the shadow player can prepare it
		// when loadMusic sets that data source.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://"+app.getPackageName()+"/"+R.drawable.icon),
				new ShadowMediaPlayer.MediaInfo(1000, 0));
		List<MediaPlayer> creados=new ArrayList<>();
		// Collects every MediaPlayer created afterwards, so the test can inspect the shadow state
		// of the player that loadMusic builds.
		ShadowMediaPlayer.setCreateListener((player, sombra) -> creados.add(player));
		assertTrue(app.loadMusic(0, R.drawable.icon));
		app.setVolume(100);
		app.playMusic(0, true, 100);
		ShadowMediaPlayer musica=shadowOf(creados.get(0));
		assertEquals(ShadowMediaPlayer.State.STARTED, musica.getState());
		assertTrue(creados.get(0).isLooping());
		// Global volume 100 with a play volume of 100 must give the full 1.0.
		assertEquals(1f, musica.getLeftVolume(), 0.001f);
		app.stopMusic();
		assertEquals(ShadowMediaPlayer.State.END, musica.getState());
	}

	@Test
	public void spritesCreadosCargadosYRecortados() throws Exception {
		arrancaSinBucle();
		assertTrue(app.createSprites(150, 2, 10, 10));
		assertTrue(app.setSpriteCanvas(151));
		app.setColor(0xFFFF0000);
		app.fillArea(0, 0, 10, 10);
		app.setDefaultCanvas(null);
		// Passing null must point engineCanvas back at the default canvas.
		assertSame(app.engineDefaultCanvas, app.engineCanvas);
		assertEquals(0xFFFF0000, app.Sprites[151].getPixel(5, 5));
		// Only sprite 151 was drawn on; sprite 150 stays fully transparent (0).
		assertEquals(0, app.Sprites[150].getPixel(5, 5));
		// A width of 0 must be refused.
		assertFalse(app.createSprite(152, 0, 10));

		assertTrue(app.loadSprite(153, R.drawable.background1));
		// A sprite loaded from a resource is expected to be refused as a drawing target.
		assertFalse(app.setSpriteCanvas(153));
		assertTrue(app.loadScaledSprite(154, R.drawable.background1, 4));
		// A factor of 4 gives a quarter of the width; the tolerance of 1 allows for rounding.
		assertEquals(app.getSpriteWidth(153)/4, app.getSpriteWidth(154), 1);

		// Six equal-height slices are taken from the vertical strip. In the first slice, the pixel
		// at 5/6 of its height must look like the photo button colour.
		assertTrue(app.loadSpritesVertical(160, 6, R.drawable.botonesleft));
		int alto=app.getSpriteHeight(160);
		for (int aux=160;aux<166;aux++)
			assertEquals(alto, app.getSpriteHeight(aux));
		assertTrue(parecido(app.Sprites[160].getPixel(app.getSpriteWidth(160)/2, alto*5/6), BOTON_FOTO));
		assertTrue(app.loadSpritesHorizontal(170, 2, R.drawable.botonesup));
		assertEquals(app.getSpriteWidth(170), app.getSpriteWidth(171));
		assertEquals(app.getSpriteHeight(170), app.getSpriteHeight(171));
	}

	@Test
	public void pasosHaciaUnDestino() throws Exception {
		arrancaSinBucle();
		// With a step of 4 from (0,0) to (10,5), the int versions give 3 and 1 and the float
		// versions about 3.96 and 1.98. Reversing the direction flips the sign, and a start equal
		// to the target gives 0.
		assertEquals(3, app.pathX(0, 0, 10, 5, 4));
		assertEquals(1, app.pathY(0, 0, 10, 5, 4));
		assertEquals(-3, app.pathX(10, 5, 0, 0, 4));
		assertEquals(3.96f, app.pathX(0f, 0f, 10f, 5f, 4f), 0.01f);
		assertEquals(1.98f, app.pathY(0f, 0f, 10f, 5f, 4f), 0.01f);
		assertEquals(0f, app.pathX(3f, 3f, 3f, 3f, 4f), 0f);
	}

	@Test
	public void enviarEmailAbreUnSelector() throws Exception {
		arrancaSinBucle();
		app.enviarEmail("Asunto", "Texto");
		// getNextStartedActivity removes the intent from the queue as it reads it.
		Intent selector=shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, selector.getAction());
		Intent envio=selector.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, envio.getAction());
		assertEquals("text/plain", envio.getType());
		assertEquals("Asunto", envio.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("Texto", envio.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void pantallaVirtualDefinidaConBandasYRecorte() throws Exception {
		arrancaSinBucle();
		Bitmap b=Bitmap.createBitmap(app.AnchoDevice, app.AltoDevice, Bitmap.Config.ARGB_8888);
		app.engineCanvas=new Canvas(b);
		// Defining a virtual height 100 smaller leaves 50 virtual units above and below. So the Y
		// offset is trValue(50) and the X offset stays 0.
		app.defineVirtualScreen(app.AnchoVirtualScreen, app.AltoVirtualScreen-100);
		assertEquals(0, app.DesplazamientoTrValueX);
		assertEquals(app.trValue(50), app.DesplazamientoTrValueY);
		// trValueY scales the coordinate and then adds the band offset.
		assertEquals(app.trValue(10)+app.trValue(50), app.trValueY(10));
		app.setColor(0xFF00FF00);
		// clearLimits paints only the bands: pixels near the top and bottom turn green and the
		// middle stays untouched (0).
		app.clearLimits();
		assertEquals(0xFF00FF00, b.getPixel(5, 5));
		assertEquals(0xFF00FF00, b.getPixel(5, app.AltoDevice-5));
		assertEquals(0, b.getPixel(5, app.AltoDevice/2));
		// After the clip, a fill over the whole device reaches only the clipped corner.
		app.setClip(0, 0, 10, 10);
		app.setColor(0xFFFF0000);
		app.fillArea(0, 0, app.AnchoDevice, app.AltoDevice);
		assertEquals(0xFFFF0000, b.getPixel(5, 5));
		assertEquals(0, b.getPixel(20, app.AltoDevice/2));
	}

	@Test
	public void laEscalaSaleDelAnchoDeLaPantalla() throws Exception {
		// All three screens are 320dp wide. At ldpi (0.75), mdpi (1) and hdpi (1.5) that gives
		// 240, 320 and 480 pixels, and over a 480-wide virtual screen the scales are 0.5, 0.666
		// and 1.
		String[] pantallas={"w320dp-h533dp-ldpi", "w320dp-h480dp-mdpi", "w320dp-h533dp-hdpi"};
		float[] escalas={0.5f, 0.666f, 1f};
		for (int aux=0;aux<3;aux++) {
			RuntimeEnvironment.setQualifiers(pantallas[aux]);
			arranca();
			// The tolerance is 0, so the computed scale must equal the float literal exactly.
			assertEquals(escalas[aux], app.ScaleGraphicsDevice, 0f);
			assertEquals(480, app.AnchoVirtualScreen, 1);
			assertEquals(app.trValue(100), app.getSpriteWidth(2), 1);
			// At every scale the photo button must cover virtual x 90 but not x 110, so the layout
			// does not depend on density.
			assertTrue(parecido(pixel(90, 75), BOTON_FOTO));
			assertFalse(parecido(pixel(110, 75), BOTON_FOTO));
			// Each activity is destroyed before the qualifiers change for the next pass.
			control.pause().stop().destroy();
		}
	}
}
