/*
 * Runs a photo-decorating screen. Each processGame call first runs enough fixed 33 ms logic steps,
 * for the menu or the credits state, to catch up with the clock, and then draws that state.
 * onTouch does not change the picture directly. It sets order flags and drag modes, which the
 * logic steps, the painter and its own later move and up events consume. Placed decorations live
 * in a pool of ten Piercing slots, and slot i always draws with sprite slot
 * Grafico_PiercingsPantalla+i. They are painted in rising ordenPintado over the chosen photo,
 * which sits in the engine's last sprite slot. initGame must run before anything else, because it
 * allocates the pool and restores the saved photo path and layout. finishGame writes the layout
 * back.
 */
package prinelix.smartcrazyphotosfree;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Environment;
import android.view.MotionEvent;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

public class game {
	/**
	 * When true, list items whose index is at or past totalPelosParaDemo for the category cannot
	 * be created. The selection frame is also tinted while a non-move command is active.
	 */
	private static final boolean esDemo = true;
	/**
	 * Length of one logic step. processGame adds this to lastTime once per step, so about 30 steps
	 * run per second whatever the frame rate.
	 */
	private static final int MILISEGUNDOS_POR_CICLO = 33;
	private static final boolean FotoPorDefecto=false;
	
	/**
	 * Sprite slot indexes handed to the engine. initGame fills Grafico_background up to
	 * Grafico_background+4: the tiled background plus the button strips that pintarMenu draws from
	 * slots +2, +3 and +4.
	 */
	private static final int Grafico_background=0; 
	private static final int Grafico_skin=2;
	private static final int Grafico_skin_marco=5;
	private static final int Grafico_flechaizq=6;
	private static final int Grafico_flechader=7; 
	private static final int Grafico_seleccion=8;
	private static final int Grafico_prohibido=17;
	/**
	 * Three banner sprites occupy this slot and the next two. numeroPublicidad, which cycles 0..2,
	 * picks one of them.
	 */
	private static final int Grafico_publicidad=18;
	private static final int Grafico_test=16;
	
	/**
	 * One sprite slot per pool entry, so slots 21 to 30 hold the on-screen images of the ten
	 * possible pieces.
	 */
	private static final int Grafico_PiercingsPantalla=21;
	/**
	 * List thumbnails start here, one slot per item of the current category. The largest category
	 * has 56 items, so this range reaches slot 115.
	 */
	private static final int Grafico_listaPiercings=60; 
	/**
	 * Width of one list cell in virtual pixels. pintarMenu sets it to 204 for category 2 and to
	 * 124 otherwise, and the list hit tests in onTouch read whatever value was last set.
	 */
	private static int AnchoElementoListaPelos=124; 
	private static final int AnchoElementoListaPelos1=124; 
	private static final int AnchoElementoListaPelos2=204; 
	/**
	 * Item count per category, indexed by tipoPiercing 0..5. actualizaPelo loads this many
	 * consecutive drawable ids, starting from the category's first resource.
	 */
	private static final int[] totalPelos={16,35,32,56,17,18};
	/**
	 * Per-category count of items usable in demo mode. For example, category 3 lists 56 items but
	 * only indexes 0..8 can be placed.
	 */
	private static final int[] totalPelosParaDemo={7,7,7,9,3,6};
	
	/**
	 * What a drag on a selected piece does. piercingEnZona picks the command from where inside the
	 * piece the finger landed: the centre moves the piece, and each edge rotates and stretches
	 * along one axis.
	 */
	private static final int ComandoMover=1; 
	private static final int ComandoArriba=2;
	private static final int ComandoAbajo=3;
	private static final int ComandoIzquierda=4;
	private static final int ComandoDerecha=5;
	
	private static final int MAXIMO_PIERCINGS=10;
	public static final int EstadoJuegoMenu=1;
	public static final int EstadoJuegoCreditos=2;
	
	/**
	 * Pool slot states. Only EstadoOcupado slots are drawn, hit-tested, aged and saved as pieces.
	 */
	private static final int EstadoLibre=0; 
	private static final int EstadoOcupado=1;
	
	/**
	 * When true, onTouch keeps the last five events in a ring buffer and pintarMenu prints them.
	 */
	private static final boolean testearEventos=false;
	engine miEngine;
	public int estadoJuego;
	private long lastTime;
	
	/**
	 * Time of the last ACTION_DOWN outside the banner. It is used for double-tap detection, and
	 * for ending the list-tap gesture when the finger is held longer than 500 ms.
	 */
	private long ultimoRatonDown=0;
	
	/**
	 * Orders are set in onTouch and consumed in fisicaMenu; volatile makes the writes visible to
	 * other threads. Zoom and rotate orders stay true until ACTION_UP or ACTION_CANCEL, so the
	 * photo keeps changing on every step while a button is held.
	 */
	public volatile boolean ordenSeleccionarFoto;
	public volatile boolean ordenAmpliar;
	public volatile boolean ordenReducir;
	/**
	 * Top of the bottom item list in virtual y. iniciaMenu sets it to 540 when the virtual height
	 * is at most 640, and to 555 otherwise.
	 */
	public int posicionMenuAbajo=0;
	public volatile boolean ordenRotIzq;
	public volatile boolean ordenRotDer;
	public volatile boolean ordenCreditos;
	
	/**
	 * Photo placement in virtual coordinates. fotoX and fotoY are the centre, sizeFoto is kept
	 * within 0.25..2.5, and rotacionFoto is in whole degrees within 0..359.
	 */
	private volatile int fotoX;
	private volatile int fotoY;
	private volatile int anchoFoto;
	private volatile int altoFoto;
	private volatile float sizeFoto;
	private volatile int rotacionFoto;
	/**
	 * Last touch point in device pixels. Each move event computes its delta against this point and
	 * then replaces it.
	 */
	private volatile int ultimoArrastreX;
	private volatile int ultimoArrastreY;
	
	/**
	 * Offset added to each new piece so successive ones do not land on top of each other. It grows
	 * by 20 per creation and drops by 93 once above 50, giving 20, 40, -33, -13, 7, 27, 47, -26
	 * and so on.
	 */
	private volatile int nCreacion=0; 
	
	/**
	 * Either 1 or -1. With -1 the photo is drawn turned 180 degrees on the second axis, and the
	 * meaning of the two rotate buttons is swapped.
	 */
	private int flipFoto=1;
	
	/**
	 * Draw order given to the next created piece, incremented after each creation. Text pieces get
	 * 1000 added, so they paint above image pieces.
	 */
	private int ordenPintado=1;
	public volatile boolean muestraBotones=true;
	
	/**
	 * Set by an ACTION_DOWN that comes within 500 ms of the previous one. On release, the selected
	 * piece flips only if the release is also within 300 ms of that second down.
	 */
	private volatile boolean invertirPiercing=false;
	private int tipoPiercing=0;
	private int tipoPiercingOld=0;
	private int maximoPiercings=0;
	/**
	 * Pool index of the piece being dragged, or -1 when none is.
	 */
	private int piercingSeleccionadoPantalla=-1;
	private int piercingSelecinadoComando=ComandoMover;
	private int pintaComandoPiercingSelecionado=0;
	/**
	 * Makes the first logic step load the list thumbnails even though the category has not changed
	 * since initGame.
	 */
	private boolean forzarCarga=true;
	
	/**
	 * Scroll arrows shown at the list ends. The move handler recomputes them from the scroll
	 * position and the category change resets them.
	 */
	private volatile boolean pintaflechaizq=false;
	private volatile boolean pintaflechader=true;
	public volatile boolean tenemosFoto=false;
	
	
	/**
	 * Drag modes. A move event serves only the first one set, in the order photo, list, piece.
	 * seleccionarPeloArrastre stays true only while a list touch still counts as a tap.
	 */
	private volatile boolean arrastrandoFoto=false;
	private volatile boolean arrastrandoPelo=false;
	private volatile boolean seleccionarPeloArrastre=false;
	private volatile boolean arrastrandoPiercingPantalla=false;
	/**
	 * Adds up the lengths of consecutive fast move events on a piece. Once it passes 200, the
	 * piece is removed.
	 */
	private volatile int contadorDesaparecer=0;
	
	

	/**
	 * Logic steps since the banner cycle began. The banner slides in after intervaloPublicidad
	 * steps, about 40 seconds at 1200, and after 200 more the next banner takes over.
	 */
	private int contadorPublicidad;
	
	/**
	 * Set by the share and save buttons. pintarMenu serves it after the frame has been drawn.
	 */
	private boolean ordenGuardarImagen=false;
	private boolean facebook=false;
	/**
	 * Number used in the next saved file name. It is persisted in the layout file, so names keep
	 * counting up across runs.
	 */
	private int contadorGuardarImagen=1;
	private String cadenaGuardarImagen="";
	private String cadenaBy="By Fantasy Photos";
	/**
	 * Horizontal scroll of the item list in virtual pixels. The move handler keeps it between 0
	 * and the overflow width.
	 */
	private int listaPiercingX;
	
	/**
	 * Message overlay text. mostrarMensaje sets tiempoMensaje, and pintarMenu shows the box while
	 * that count runs down once per frame.
	 */
	private String textoMensaje="";
	private int tiempoMensaje=0;
	
	//Fuente
	Typeface fuente1;
	Typeface fuente2;
	Typeface fuente3;
	Typeface fuente4;
	Typeface fuente5;
	Typeface fuente6;

	private int contadorCiclos;
	
	
	/**
	 * Fixed pool of placed pieces. Its entries exist only after initGame creates them.
	 */
	Piercing[] piercing=new Piercing[MAXIMO_PIERCINGS];
	
	/**
	 * Pool index of the most recently created piece. While the engine reports text editing,
	 * pintarMenu copies the edit box contents into that piece on every frame.
	 */
	int editaPiercing=-1;
	/**
	 * Index into colores. New pieces take this colour, and the text-style previews in the list use
	 * it.
	 */
	int colorSeleccionado=0;
	int[] colores={0xFFffffff,0xFF000000,0xFFff0000,0xFF00ff00,0xFF0000ff,
			0xFFffff00,0xFF00ffff,0xFFff00ff,0xFF77FF44,0xFFffBB66};
	
	/**
	 * Ring buffer write position for the event log, wrapping at five entries.
	 */
	private int indiceEvento=0;
	private int[] Evento=new int[5];
	private int[] EventoX=new int[5];
	private int[] EventoY=new int[5];

	
	
	private int intervaloPublicidad=1200;
	private int numeroPublicidad=0;
	
	/**
	 * Counts down once per step. Tapping a locked list item sets it to 100, which shows the locked
	 * marks for about 3.3 seconds.
	 */
	private int muestraDisponible=0;
	
	/**
	 * One placed decoration. x and y are its centre in virtual pixels; drags keep escalaX and
	 * escalaY within 0.2..4 and rotacion within -180..180. flip is 1 or -1, tiempo counts logic
	 * steps since creation, and texto holds the words of a type 5 piece.
	 */
	private class Piercing{
		volatile int estado;
		volatile int tipo;
		volatile int numero;
		volatile int x;
		volatile int y;
		volatile float escalaX;
		volatile float escalaY;
		volatile float rotacion;
		volatile int ordenPintado;
		volatile int color;
		volatile int flip;
		volatile int tiempo;
		volatile String texto=null;
		
		public Piercing(){
			estado=EstadoLibre;
		}
	}
	
	
	
	/**
	 * Only stores the engine. initGame must run before the pool or any drawing method is used.
	 */
	game(engine elEngine){
		miEngine=elEngine;
	}
	
	/**
	 * Allocates the pool, loads the fixed sprites and fonts, restores the last photo, then resets
	 * the menu and applies the saved layout.
	 */
	public void initGame(){
		// The slots must exist before borraTodosPiercings, which reads a field of every entry.
		for (int aux=0;aux<MAXIMO_PIERCINGS;aux++)
			piercing[aux]=new Piercing();
		
		borraTodosPiercings();
		miEngine.loadSprite(Grafico_background, R.drawable.background1);
		miEngine.loadSprite(Grafico_background+1, R.drawable.background2);
		miEngine.loadSprite(Grafico_background+2, R.drawable.botonesleft);
		miEngine.loadSprite(Grafico_background+3, R.drawable.botonesright);
		miEngine.loadSprite(Grafico_background+4, R.drawable.botonesup);
		miEngine.loadSprite(Grafico_skin_marco, R.drawable.skin1_marco);
		miEngine.loadSprite(Grafico_flechaizq, R.drawable.flechaizq);
		miEngine.loadSprite(Grafico_flechader, R.drawable.flechader);
		miEngine.loadSprite(Grafico_seleccion, R.drawable.cuadradoseleccion);
		
		miEngine.loadSprite(Grafico_prohibido, R.drawable.prohibido);
		miEngine.loadSprite(Grafico_publicidad, R.drawable.publicidadfantasy);
		miEngine.loadSprite(Grafico_publicidad+1, R.drawable.publicidadhairstyle);
		miEngine.loadSprite(Grafico_publicidad+2, R.drawable.publicidadpiercing);

		fuente1= Typeface.createFromAsset(miEngine.getAssets(), "antiqua_i.ttf");
		fuente2= Typeface.createFromAsset(miEngine.getAssets(), "viner_hand_itc.ttf"); 
		fuente3= Typeface.createFromAsset(miEngine.getAssets(), "rage_italic.ttf");
		fuente4= Typeface.createFromAsset(miEngine.getAssets(), "altamonte.ttf");
		fuente5= Typeface.createFromAsset(miEngine.getAssets(), "bada.ttf");
		fuente6= Typeface.createFromAsset(miEngine.getAssets(), "dum1.ttf");
		miEngine.MiColor.setTypeface(fuente1);
		
		miEngine.setAntialias(true);
		miEngine.setText(miEngine.trValue(20));
        // A photo is restored only when no pick has just succeeded and a saved path exists.
        // tenemosFoto is set only when the engine reports that the reload worked.
        if ((miEngine.estadoSeleccionFoto!=engine.ESTADO_SELECCION_FOTO_EXITO)&& leerPathFoto()){
        	if (miEngine.reloadImage())
        		tenemosFoto=true;
        }
        
        // iniciaMenu puts the photo back at the screen centre and leerDatosFoto then overwrites
        // that with the saved values. In the opposite order the saved layout would be lost.
        iniciaMenu();
        leerDatosFoto();
        // Makes the categories match so the first actualizaPelo does not reset the scroll;
        // forzarCarga still triggers that first load.
        tipoPiercingOld=tipoPiercing;
	}
	
	
	/**
	 * Fills the first free slot and makes it the piece being edited. When all ten slots are
	 * occupied, nothing is created and editaPiercing keeps its old value.
	 */
	void creaPiercing(int tipo,int numero,int x,int y,float e_x,float e_y,
			float rota,String cadenaTexto,int ordenPintadoInterno,int color,int flip){
		for (int aux=0;aux<MAXIMO_PIERCINGS;aux++){
			if (piercing[aux].estado==EstadoLibre){
				piercing[aux].ordenPintado=ordenPintadoInterno;
				piercing[aux].tiempo=0;
				piercing[aux].tipo=tipo;
				piercing[aux].numero=numero;
				piercing[aux].x=x;
				piercing[aux].y=y;
				piercing[aux].escalaX=e_x;
				piercing[aux].escalaY=e_y;
				piercing[aux].rotacion=rota;
				piercing[aux].color=color;
				piercing[aux].flip=flip;
				// Image pieces use the category's first screen drawable plus numero, which relies
				// on the item drawables having consecutive ids. For example, type 1 with numero 3
				// loads z_gorro01+3. Text pieces all load the same resource because they are drawn
				// as text.
				int r=dameRecursoPiercingPantalla(tipo);
				miEngine.removeSprite(Grafico_PiercingsPantalla+aux);
				if (tipo==5)//TEXTO
					miEngine.loadSprite(Grafico_PiercingsPantalla+aux, r);
				else//IMAGEN DE piercing O ALGO
					miEngine.loadSprite(Grafico_PiercingsPantalla+aux, r+numero);
				piercing[aux].texto=cadenaTexto;
				editaPiercing=aux;
				// The state is set last, so the slot counts as a piece only once its fields and
				// sprite are in place.
				piercing[aux].estado=EstadoOcupado;
				break;
			}
		}
	}
	
	
	
	
	/**
	 * Only frees the slots. Their sprites stay loaded until creaPiercing replaces them.
	 */
	void borraTodosPiercings(){
		for (int aux=0;aux<MAXIMO_PIERCINGS;aux++)
			piercing[aux].estado=EstadoLibre;
	}

	/**
	 * Returns the pool index of the piece under a device-pixel point, or -1. On a hit it also sets
	 * the drag command. The test box is axis-aligned and ignores rotation: half the text width at
	 * size trValue(100), or half the sprite size, times the piece scale and a 1.2 margin.
	 */
	int piercingEnZona(int x,int y){
		Piercing p;
		int resultado=-1;
		int nOrdenPintado=0;
		for (int aux=0;aux<MAXIMO_PIERCINGS;aux++){
			p=piercing[aux];
			if (p.estado==EstadoOcupado){
				int tsx;	
				int tsy;
				if (p.tipo==5){//TEXTO
					// Measuring text changes the engine's current text size, and that new size
					// stays set after this method returns.
					miEngine.setText(miEngine.trValue(100));
					tsx=miEngine.getTextWidth(p.texto)/2;
					tsy=miEngine.trValue(100)/2;
				}else{//IMAGEN DE piercing O ALGO
					tsx=miEngine.Sprites[Grafico_PiercingsPantalla+aux].getWidth()/2;
					tsy=miEngine.Sprites[Grafico_PiercingsPantalla+aux].getHeight()/2;
				}
				tsx=(int)(tsx*p.escalaX*1.2f);
				tsy=(int)(tsy*p.escalaY*1.2f);
				if (p.estado==EstadoOcupado){
					int xp=miEngine.trValueX(p.x);
					int yp=miEngine.trValueY(p.y);
					// Among overlapping pieces, the one with the highest ordenPintado wins, which
					// is the one painted on top. Because the test uses >=, a tie goes to the later
					// index. Each accepted hit rewrites the command, so the final command belongs
					// to the winner.
					if ((p.ordenPintado>=nOrdenPintado)&&
							((x>=xp-tsx)&&(x<xp+tsx))&&
							((y>=yp-tsy)&&(y<yp+tsy))){
						nOrdenPintado=p.ordenPintado;
						resultado=aux;
						pintaComandoPiercingSelecionado=40;
						piercingSelecinadoComando=ComandoMover;
						// Offsets as percentages of the half-size. Beyond 55 on the dominant axis
						// picks that edge; otherwise the other axis is tried, and if neither
						// passes, the command stays move. For example, with tsx=50 and a touch 40
						// px right and 5 px below the centre, dx=80 and dy is small, so
						// ComandoDerecha is chosen.
						int dx=(x-xp)*100/tsx;
						int dy=(y-yp)*100/tsy;
						if (Math.abs(dx)>Math.abs(dy)){
							if (dx<-55)
								piercingSelecinadoComando=ComandoIzquierda;
							else
							if (dx>55)
								piercingSelecinadoComando=ComandoDerecha;
							else
							if (dy<-55)
								piercingSelecinadoComando=ComandoArriba;
							else
							if (dy>55)
								piercingSelecinadoComando=ComandoAbajo;
						}else{
							if (dy<-55)
								piercingSelecinadoComando=ComandoArriba;
							else
							if (dy>55)
								piercingSelecinadoComando=ComandoAbajo;
							else
							if (dx<-55)
								piercingSelecinadoComando=ComandoIzquierda;
							else
							if (dx>55)
								piercingSelecinadoComando=ComandoDerecha;
						}
					}
				}
			}
		}
		return resultado;
	}
	
	/**
	 * Enters the menu state with every order cleared and the photo reset to the centre.
	 */
	void iniciaMenu(){
		estadoJuego=EstadoJuegoMenu;
		ordenSeleccionarFoto=false;
        ordenAmpliar=false;
        ordenReducir=false;
        ordenRotIzq=false;
        ordenRotDer=false;
        ordenCreditos=false;
        
		iniciaVariablesFoto();
		// The list sits lower on screens whose virtual height is above 640.
		if (miEngine.AltoVirtualScreenDefined<=640)
			posicionMenuAbajo=480+60;
		else
			posicionMenuAbajo=480+75;
		
		contadorCiclos=0;
		contadorPublicidad=0;
	    // Starting the clock here keeps the first processGame from running a burst of catch-up
	    // steps.
	    lastTime=miEngine.currentTime();
	}
	/**
	 * Centres the photo at scale 0.6 with no rotation. Without a photo, anchoFoto and altoFoto
	 * hold a 100x100 placeholder.
	 */
	void iniciaVariablesFoto(){
		fotoX=miEngine.AnchoVirtualScreenDefined/2;
		fotoY=miEngine.AltoVirtualScreenDefined/2;
		ultimoArrastreX=fotoX;
		ultimoArrastreY=fotoY;
		anchoFoto=100;
		altoFoto=100;
		sizeFoto=0.6f;
		rotacionFoto=0;
		if (tenemosFoto){
			// sprite de la foto seleccionada
			anchoFoto=miEngine.Sprites[engine.MaxSprites-1].getWidth();
			altoFoto=miEngine.Sprites[engine.MaxSprites-1].getHeight();
		}
	}
	
	/**
	 * First drawable of each category's list thumbnails. Both text and unknown categories fall
	 * back to a single resource, and unknown types give 0.
	 */
	int dameRecursoPiercingMenu(int tipo){
		int recurso;
		switch(tipo){
		case 0:
			recurso=R.drawable.dress01;
			break;
		case 1: //GORROS
			recurso=R.drawable.gorro01;
			break;
		case 2: //GAFAS
			recurso=R.drawable.gafas01;
			break;
		case 3:
			recurso=R.drawable.otros01;//otros
			break;
		case 4:
			recurso=R.drawable.boca01;
			break;		
		case 5: //TEXTO
			recurso=R.drawable.text01;
			break;
		default:
			recurso=0;
		}
		return recurso;
	}
	/**
	 * First drawable of each category's on-screen images. It is matched index for index with
	 * dameRecursoPiercingMenu, and text again uses text01.
	 */
	int dameRecursoPiercingPantalla(int tipo){
		int recurso;
		switch(tipo){
		case 0: recurso=R.drawable.z_dress01;break;
		case 1:recurso=R.drawable.z_gorro01;break;
		case 2:recurso=R.drawable.z_gafas01;break;
		case 3:recurso=R.drawable.z_otros01;break;
		case 4:recurso=R.drawable.z_boca01;break;
		case 5:recurso=R.drawable.text01;//TEXTO
			break;
		default:recurso=0;
		}
		return recurso;
	}
	
	/**
	 * Reloads the list thumbnails for the current category. A category change also scrolls the
	 * list back to the start and resets the arrows.
	 */
	void actualizaPelo(){
		if (tipoPiercing!=tipoPiercingOld){
			listaPiercingX=0;
			pintaflechaizq=false;
			pintaflechader=true;
		}
		
		maximoPiercings=totalPelos[tipoPiercing];
		int primerPiercing=dameRecursoPiercingMenu(tipoPiercing);
		
		// Thumbnails are replaced only when the category changed or a load is forced. In text mode
		// every cell gets the same sprite, because the cells are drawn as styled "Abc" text.
		if ((tipoPiercing!=tipoPiercingOld)||forzarCarga){
			forzarCarga=false;
			for (int aux=0;aux<maximoPiercings;aux++){
				miEngine.removeSprite(Grafico_listaPiercings+aux);
				if (tipoPiercing==5)//TEXTO
					miEngine.loadSprite(Grafico_listaPiercings+aux, primerPiercing);
				else//IMAGEN DE piercing O ALGO
					miEngine.loadSprite(Grafico_listaPiercings+aux, primerPiercing+aux);
			}
		}
		
		
		tipoPiercingOld=tipoPiercing;
	}

        
	
	/**
	 * One 33 ms menu step. It advances the counters, collects a finished photo pick, serves the
	 * held zoom and rotate orders, ages the pieces and reloads the list after a category change.
	 */
	private void fisicaMenu(){
		contadorCiclos++;
		contadorPublicidad++;
		muestraDisponible--;
		
		// After 1400 steps the banner cycle restarts with the next of the three banners.
		if (contadorPublicidad>(intervaloPublicidad+200)){
			contadorPublicidad=0;
			numeroPublicidad++;
			if (numeroPublicidad>2)
				numeroPublicidad=0;
		}
		
		// The photo picker's result is found by polling the engine state. On success, the photo is
		// re-centred with the new sprite's size and its path is saved for the next start.
		if (miEngine.estadoSeleccionFoto==engine.ESTADO_SELECCION_FOTO_EXITO){
			tenemosFoto=true;
			miEngine.estadoSeleccionFoto=engine.ESTADO_SELECCION_FOTO_NADA;
			iniciaVariablesFoto();
			guardarPathFoto();
		}
		
		// The picker is started only when one is not already pending, so repeated taps do not open
		// it twice.
		if (ordenSeleccionarFoto){
			ordenSeleccionarFoto=false;
			if (miEngine.estadoSeleccionFoto!=engine.ESTADO_SELECCION_FOTO_ESPERANDO){
		    	miEngine.selectImage();
			}
		}
		
        // A held zoom changes the scale by 0.007 per step, about 0.21 per second. Going from the
        // initial 0.6 up to the 2.5 cap therefore takes about 272 steps, roughly 9 seconds.
        if (ordenAmpliar){
        	sizeFoto+=0.007f;
        	if (sizeFoto>2.5f)
        		sizeFoto=2.5f;
        }
        if (ordenReducir){
        	sizeFoto-=0.007f;
        	if (sizeFoto<0.25f)
        		sizeFoto=0.25f;
        }
        // Held rotation turns one degree per step and wraps at 360 in both directions.
        if (ordenRotDer){
        	rotacionFoto++;
        	if (rotacionFoto>359)
        		rotacionFoto=rotacionFoto-360;
        }
        if (ordenRotIzq){
        	rotacionFoto--;
        	if (rotacionFoto<0)
        		rotacionFoto=360+rotacionFoto;
        }
        if (ordenCreditos){
        	ordenCreditos=false;
        	estadoJuego=EstadoJuegoCreditos;
        }
		fisicaPiercings();
		if ((tipoPiercing!=tipoPiercingOld)||forzarCarga)
			actualizaPelo();
	}
	
	/**
	 * In the credits state the only step logic is the toggle back: any tap sets ordenCreditos and
	 * returns to the menu.
	 */
	private void fisicaCreditos(){
		contadorCiclos++;
		if (ordenCreditos){
        	ordenCreditos=false;
        	estadoJuego=EstadoJuegoMenu;
        }
	}
	
      /**
       * Word-wraps and draws text in the current paint at virtual x,y, with width and line height
       * also in virtual units, and returns the total height in those units. Chunks split at spaces
       * and keep their trailing space. A '*' ends the chunk before it, forces a new line ahead of
       * that chunk and is skipped. For "a b*c d", "a " goes on line one and "b" then "c " start
       * line two.
       */
      private int pintaTextoPartidoRapidoTr(String cadena,int x,int y,int maximoAncho,int altoLinea,int maxLineas){
    	  String cadenaTmp;
    	  boolean seguir=true;
    	  int indice=0;
    	  int indice1;
    	  int indice2;
    	  int indice3;
    	  int posX=0;
    	  int textSize;
    	  int posY=0;
    	  int nLinea=0;
    	  int altoTotal=0;
    	  boolean saltaLineaAsterisco=false;

    	  
    	  int maximoAnchoTr=miEngine.trValue(maximoAncho);
    	  int altoLineaTr=miEngine.trValue(altoLinea);
    	  int trValueX=miEngine.trValueX(x);
    	  int trValueY=miEngine.trValueY(y);
    	  int sigueX=0;
    	  int sigueY=0;
    	  
    	  
    	  int cadenaleng=cadena.length();
    	  
    	  altoTotal+=altoLinea;
    	  while (seguir){
    		  indice1=indice;
    		  indice2=cadena.indexOf(' ', indice1);
    		  indice3=cadena.indexOf('*', indice1);
    		  // With no more spaces, the chunk takes the rest of the string and this is the last
    		  // pass of the loop.
    		  if (indice2==-1){//NO HAY MÁS ESPACIOS
    			  indice2=cadenaleng-1;
    			  seguir=false;
    		  }else
    		  if ((indice3<indice2)&&(indice3!=-1)){//EL ASTERISCO VA ANTES DEL ESPACIO
    			  indice2=indice3-1;
    			  saltaLineaAsterisco=true;
    		  }
    		  cadenaTmp=cadena.substring(indice1, indice2+1);
    		  indice=indice2+1;
    		  if (saltaLineaAsterisco)
    			  indice++;
    		  textSize=miEngine.getTextWidth(cadenaTmp);
    		  // A line is broken when the chunk would reach the maximum width. A chunk that is
    		  // empty, as from a '*' right after a space, still breaks the line but draws nothing.
    		  if ((posX+textSize>=maximoAnchoTr)||(saltaLineaAsterisco)){
    			  saltaLineaAsterisco=false;
    			  posX=0;
    			  posY+=altoLineaTr;
    			  nLinea++;
    			  altoTotal+=altoLinea;

				  // Drawing stops once a new line starts below the virtual screen height.
				  if (((trValueY+posY)>(miEngine.AltoVirtualScreenDefined))){
    				  seguir=false;
    			  }
    			  
    		  }
    		  //pinta texto
    		  if (cadenaTmp.length()>0){
    			  // On reaching maxLineas, ".." is drawn right after the last chunk that was
    			  // drawn, at the position kept in sigueX and sigueY, and wrapping ends.
    			  if (nLinea>=maxLineas){//demasiadas lineas
    				  seguir=false;
    				  miEngine.drawText("..", trValueX+sigueX,trValueY+sigueY);
    			  }else{
	    			  if ((trValueY+posY)<(miEngine.AltoVirtualScreenDefined+textSize+30)) {
	    				  miEngine.drawShadowedText(cadenaTmp, trValueX+posX, trValueY+posY, 3, 0xFF000000);
	    			  }
    				  // Remembers where the last drawn chunk ended, less one space width, for the
    				  // ".." marker.
    				  sigueX=posX+textSize-miEngine.getTextWidth(" ");
    				  sigueY=posY;
    			  }
    		  }
    		  posX+=textSize;
    		  
    	  }
    	  return altoTotal;
      }

	/**
	 * Ages every placed piece by one step. The selection frame hides after 100 steps unless the
	 * piece is being held.
	 */
	private void fisicaPiercings(){
		Piercing p;
		for (int aux=0;aux<MAXIMO_PIERCINGS;aux++){
			p=piercing[aux];
			if (p.estado==EstadoOcupado)
				p.tiempo++;
		}
	}
	/**
	 * Sets up the shared paint for text style numero at the given colour. numero/3 picks one of
	 * six fonts, with numero 15 and above all using the sixth. numero%3 picks the variant: 0 has a
	 * drop shadow, 1 has the shadow and is drawn outlined by callers, and 2 is plain. For example,
	 * style 7 gives the third font, outlined.
	 */
	void tipoPiercingTexto(int numero,int color){
		miEngine.setTextAlign(engine.POS_UP_CENTER);
		miEngine.setColor(color);
		if ((numero%3)==2)
			miEngine.MiColor.setShadowLayer(0f,0,0, 0xFF000000);
		else
			miEngine.MiColor.setShadowLayer(3f,2,2, 0xFF000000);
		// The default size of 60 is for the list previews; pintaPiercingTexto replaces it with the
		// piece's own size.
		miEngine.setText(miEngine.trValue(60));
		if (numero<3)
			miEngine.MiColor.setTypeface(fuente1);
		else
		if (numero<6)
			miEngine.MiColor.setTypeface(fuente2);
		else
		if (numero<9)
			miEngine.MiColor.setTypeface(fuente3);
		else
		if (numero<12)
			miEngine.MiColor.setTypeface(fuente4);
		else
		if (numero<15)
			miEngine.MiColor.setTypeface(fuente5);
		else
			miEngine.MiColor.setTypeface(fuente6);
	}
	
	/**
	 * Undoes tipoPiercingTexto's stretch, shadow and font, because the paint is shared with every
	 * later text draw.
	 */
	void reseteaTipoPiercingTexto(){
		miEngine.setTextScaleX(1f);
		miEngine.MiColor.setShadowLayer(0f,0,0, 0xFF000000);
		miEngine.MiColor.setTypeface(fuente1);
	}
	
	/**
	 * Draws a text piece with size 100 times escalaY and a horizontal stretch of escalaX/escalaY,
	 * so the two scales act independently. The text is anchored top-centre and moved down by 36
	 * percent of its size; for example, escalaY 0.5 gives size 50 and an offset of 18. Rotation is
	 * not applied to text.
	 */
	void pintaPiercingTexto(Piercing p){
		tipoPiercingTexto(p.numero,p.color);
		int variacionY=(int)(100f*p.escalaY);
		miEngine.setText(miEngine.trValue(variacionY));
		float variacionYFinal;
		miEngine.setTextScaleX(p.escalaX/p.escalaY);
		variacionYFinal=variacionY*36/100;
		if ((p.numero%3)==1)
			miEngine.drawOutlinedTextTr(p.texto, p.x,(int) (p.y+variacionYFinal), 4,0xFF000000);
		else
			miEngine.drawTextTr(p.texto, p.x, (int) (p.y+variacionYFinal));
		reseteaTipoPiercingTexto();
	}
	
	/**
	 * Paints the occupied pieces in rising ordenPintado. Each pass picks the smallest value above
	 * the last one painted, so ten slots need at most ten passes of ten checks. The loop also
	 * removes pieces that have become invalid before anything is drawn.
	 */
	private void pintaPiercings(){
		Piercing p;
		boolean repetir;
		int minimo=0;
		int maximo;
		int n=0;
		do{
			repetir=false;
			maximo=999999;
			for (int aux=0;aux<MAXIMO_PIERCINGS;aux++){//BUSCA EL SIGUIENTE POR ORDEN DE PINTADO
				p=piercing[aux];
				// A text piece with fewer than two characters is removed once text editing has
				// ended, which drops text pieces the user left empty.
				if ((p.estado==EstadoOcupado)&&(p.tipo==5)&&(miEngine.editandoTexto==false)&&(p.texto.length()<2))
					p.estado=EstadoLibre;
				
				// A piece whose centre is within 20 virtual pixels of any screen edge is removed,
				// so dragging a piece off the edge deletes it.
				if ((p.estado==EstadoOcupado)&&
						((p.x< 20)||
						(p.x> miEngine.AnchoVirtualScreenDefined-20)	||
						(p.y< 20)||
						(p.y> miEngine.AltoVirtualScreenDefined-20))){
					p.estado=EstadoLibre;
				}
				// Because minimo starts at 0, only pieces with ordenPintado of at least 1 are ever
				// painted; the counter starts at 1 to match.
				if ((p.estado==EstadoOcupado)&&(p.ordenPintado>minimo)&&(p.ordenPintado<maximo)){
					maximo=p.ordenPintado;
					repetir=true;
					n=aux;
				}
			}
			if (repetir){
				p=piercing[n];
				float inversion=0f;
				if (p.flip==-1)
					inversion=180f;
				minimo=p.ordenPintado;
				if (p.tipo==5)//TEXTO
					pintaPiercingTexto(p);
				else {//IMAGEN DE piercing O ALGO
					
					miEngine.draw3DSpriteTr(Grafico_PiercingsPantalla+n, p.x, p.y, 0f, inversion, p.rotacion, p.escalaX, p.escalaY);
				}
				
				// A frame is drawn for new pieces and for the piece being held. It pulses with
				// alphaCiclico and gets the same flip and rotation as the piece.
				if ((p.tiempo<100)||(n==piercingSeleccionadoPantalla)){
					float sx;
					float sy;
					if (p.tipo==5){//TEXTO
						miEngine.setText(miEngine.trValue(100));
						sx=miEngine.getTextWidth(p.texto);
						sy=miEngine.trValue(100);
					}else{//IMAGEN DE piercing O ALGO
						sx=miEngine.Sprites[Grafico_PiercingsPantalla+n].getWidth();
						sy=miEngine.Sprites[Grafico_PiercingsPantalla+n].getHeight();
					}
					// The frame sprite is scaled in proportion to the piece's measured size times
					// its scale, divided by the device scale. Larger pieces therefore get a larger
					// frame.
					float sxx=0.005f/miEngine.ScaleGraphicsDevice*sx*p.escalaX;
					float syy=0.005f/miEngine.ScaleGraphicsDevice*sy*p.escalaY;
					miEngine.setAlpha(alphaCiclico());
					if (esDemo&&(piercingSelecinadoComando!=ComandoMover))
						miEngine.setColorFilterMulAdd(0xFFAAFFAA, 0);
					miEngine.draw3DSpriteTr(Grafico_seleccion, p.x, p.y, 0f, inversion, p.rotacion,sxx,syy);
					miEngine.resetColorFilterMulAdd();
					miEngine.setAlpha(255);
				}
			}
		}while(repetir);
	}
	
	/**
	 * Draws the photo and then the pieces, so pieces always cover the photo. The screen painter
	 * and guardarImagen both use this.
	 */
	private void pintarPiercingTodo(){
    	  if (tenemosFoto){
    		  float inversion=0f;
    		  if (flipFoto==-1)
    			  inversion=180f;
    		  // sprite de la foto seleccionada
    		  miEngine.draw3DSpriteTr(engine.MaxSprites-1, fotoX, fotoY, 0f, inversion,rotacionFoto, sizeFoto, sizeFoto);
    	  }
    	  pintaPiercings();
	}
	
	/**
	 * Redraws the background, photo, pieces and a caption into an off-screen bitmap, writes it as
	 * a numbered JPEG on external storage, and returns whether that succeeded. The button strips
	 * and list are not part of this drawing, so they never appear in the saved file.
	 */
	private boolean guardarImagen(){
		boolean exito;
		// The engine's draw offsets and canvas are swapped out, and they are put back on both the
		// success and the failure path. Otherwise later frames would keep drawing into the bitmap.
		int dTrValueX=miEngine.DesplazamientoTrValueX;
		int dTrValueY=miEngine.DesplazamientoTrValueY;
		miEngine.DesplazamientoTrValueX=0;
		miEngine.DesplazamientoTrValueY=0;
		Canvas otroCanvas=miEngine.engineCanvas;
		try {
        	int ancho=miEngine.AnchoVirtualScreenDefined;
        	int alto=miEngine.AltoVirtualScreenDefined;
        	// The bitmap is the virtual screen in device pixels. With the offsets set to zero, the
        	// picture starts at its corner with no letterbox margin.
        	Bitmap miBitmap=Bitmap.createBitmap(miEngine.trValueX(ancho), miEngine.trValueY(alto), Bitmap.Config.ARGB_8888);
        	miEngine.engineCanvas=new Canvas(miBitmap);
        	borraFondo();
        	pintarPiercingTodo();

        	miEngine.setTextAlign(engine.POS_UP_LEFT);
        	miEngine.setColor(0xFFE0E0E0);
        	miEngine.setText(miEngine.trValue(15));
			pintaTextoPartidoRapidoTr(cadenaBy,10,35,400,42,2);

        	new File(Environment.getExternalStorageDirectory()+"/smartapp/").mkdirs();
            String numeroString=String.valueOf(contadorGuardarImagen);
            // The counter advances before the file is written, so a failed write still uses up
            // that number.
            contadorGuardarImagen++;
            cadenaGuardarImagen=Environment.getExternalStorageDirectory()+"/smartapp/icp"+numeroString+".jpg";
        	FileOutputStream out_jpg = new FileOutputStream(cadenaGuardarImagen);
        	miBitmap.compress(Bitmap.CompressFormat.JPEG, 99, out_jpg);
        	out_jpg.flush();
        	out_jpg.close();
        	miEngine.engineCanvas=otroCanvas;
        	// Asking the media scanner for the file makes it pick up the new JPEG.
        	miEngine.sendBroadcast(new Intent(
        	         Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
        	         Uri.parse("file://" + cadenaGuardarImagen )));
        	mostrarMensaje(miEngine.getString(R.string.cadenaGuardado)+cadenaGuardarImagen);
        	miEngine.DesplazamientoTrValueX=dTrValueX;
        	miEngine.DesplazamientoTrValueY=dTrValueY;
        	// After saving, the share flag set by the share button hands the file to the engine's
        	// sharing call.
        	if (facebook)
        		miEngine.compartirImagen(cadenaGuardarImagen,"By Smart Piercings");
			     
			exito=true;
        }catch(Exception e){
        	e.printStackTrace();
        	miEngine.engineCanvas=otroCanvas;
        	miEngine.DesplazamientoTrValueX=dTrValueX;
        	miEngine.DesplazamientoTrValueY=dTrValueY;

			exito=false;
        }
		return exito;
	}
	
	/**
	 * Shows a message box for 100 frames. pintarMenu counts it down once per drawn frame, not per
	 * logic step.
	 */
	void mostrarMensaje(String cadena){
		textoMensaje=cadena;
		tiempoMensaje=100;
	}
	
	/**
	 * Gives a pulsing alpha from the step counter as a triangle wave with a period of 70 steps,
	 * clamped to 80..255. For example, step 10 gives 100, step 30 gives 300 which is capped to
	 * 255, and step 50 gives 200.
	 */
	private int alphaCiclico(){
		int resultado;
		int centro=contadorCiclos%70;
		if (centro<35)
			resultado=centro*10;
		else
			resultado=(70-centro)*10;
		if (resultado<80)
			resultado=80;
		else if (resultado>255)
			resultado=255;
		return resultado; 
	}
	
	private void borraFondo(){
   	  int yy,xx;
	     
   	  // Tiles the 356 by 352 background with each tile centred at half its size. For a virtual
   	  // width of 480, columns 0 and 1 are drawn, since 712 is past 480.
   	  for (yy=0;yy*352<=miEngine.AltoVirtualScreenDefined;yy++)
   		  for (xx=0;xx*356<=miEngine.AnchoVirtualScreenDefined;xx++)
   			  miEngine.draw3DSpriteTr(Grafico_background, xx*356+178, yy*352+176,
   					  0f, 0f, 0f, 1, 1);
	}
	
	
	/**
	 * Paints one menu frame in layers: background, photo and pieces, buttons and list, colour bar,
	 * arrows, help, message, then the banner. A pending save is served after the message box and
	 * before the banner.
	 */
	private void pintarMenu(){
        int i;
        if (tipoPiercing==2)
        	AnchoElementoListaPelos=AnchoElementoListaPelos2;
        else
        	AnchoElementoListaPelos=AnchoElementoListaPelos1;
        borraFondo();
        pintarPiercingTodo();
        
        if (muestraBotones){
	        miEngine.drawSpriteTr(Grafico_background+2, 0, 0, engine.POS_UP_LEFT);
	        miEngine.drawSpriteTr(Grafico_background+3, miEngine.AnchoVirtualScreenDefined, 0, engine.POS_UP_RIGHT);
	        // The top strip is 480 virtual pixels wide and is centred; onTouch uses the same
	        // offset for the mouth and text buttons.
	        int centrarArriba=(miEngine.AnchoVirtualScreenDefined-480)/2;
	        miEngine.drawSpriteTr(Grafico_background+4, centrarArriba, 0, engine.POS_UP_LEFT);
        }

        if (muestraBotones){
	       // Item i is centred at i*width + width/2 - scroll. For example, with width 124, i=2 and
	       // a scroll of 100, its centre is at 210.
	       for (i=0;i<maximoPiercings;i++){
	        	if (tipoPiercing==5){//TEXTO
	        		tipoPiercingTexto(i,colores[colorSeleccionado]);
					if ((i%3)==1)
						miEngine.drawOutlinedTextTr("Abc", i*AnchoElementoListaPelos+AnchoElementoListaPelos/2-listaPiercingX,posicionMenuAbajo+60-10, 4,0xFF000000);
					else
						miEngine.drawTextTr("Abc", i*AnchoElementoListaPelos+AnchoElementoListaPelos/2-listaPiercingX,posicionMenuAbajo+60-10);
	        		reseteaTipoPiercingTexto();
	        	}
	        	else //IMAGEN DE piercing O ALGO
	        		miEngine.drawSpriteTr(Grafico_listaPiercings+i, i*AnchoElementoListaPelos+AnchoElementoListaPelos/2-listaPiercingX, posicionMenuAbajo+60, engine.POS_CENTER);
	        	// The locked marks show only for a short time after a locked item has been tapped.
	        	if (esDemo&&(muestraDisponible>0)&&(i>=totalPelosParaDemo[tipoPiercing]))
	        		miEngine.drawSpriteTr(Grafico_prohibido, i*AnchoElementoListaPelos+AnchoElementoListaPelos/2-listaPiercingX, posicionMenuAbajo+60, engine.POS_CENTER);
	        	
	        }
	        // In text mode the lower half of the list area becomes a colour bar split into equal
	        // cells. The selected cell fills its whole area and the others are inset by 6; for
	        // example, a width of 480 with ten colours gives cells 48 wide.
	        if (tipoPiercing==5){
	        	int ncolores=colores.length;
	        	int x1;
	        	int x2;
	        	int desp;
	        	for (int nn=0;nn<ncolores;nn++){
	        		x1=miEngine.AnchoVirtualScreenDefined*nn/ncolores;
	        		x2=miEngine.AnchoVirtualScreenDefined*(nn+1)/ncolores;
	        		miEngine.setColor(colores[nn]);
	        		desp=6;
	        		if (nn==colorSeleccionado)
	        			desp=0;
					miEngine.fillAreaTr(x1+desp,posicionMenuAbajo+60+desp,x2-desp,posicionMenuAbajo+120-desp);
	        	}
	        }
			miEngine.setAlpha(alphaCiclico());
	        if (pintaflechaizq)
				miEngine.drawSpriteTr(Grafico_flechaizq, 20, posicionMenuAbajo+60, engine.POS_CENTER);
	        if (pintaflechader)
				miEngine.drawSpriteTr(Grafico_flechader, miEngine.AnchoVirtualScreenDefined-20, posicionMenuAbajo+60, engine.POS_CENTER);
			miEngine.setAlpha(255);
        }
        	
        // Without a photo, a pulsing frame is drawn, and after 60 steps (about 2 seconds) a help
        // box appears.
        if (!tenemosFoto){
			miEngine.setAlpha(alphaCiclico());
			miEngine.drawSpriteTr(Grafico_skin_marco, -6, 8, engine.POS_UP_LEFT);
			miEngine.setAlpha(255);
			if (contadorCiclos>60){
				int altoCuadro=90;
				miEngine.setColor(170, 0, 0, 0);
				miEngine.fillAreaTr(miEngine.AnchoVirtualScreenDefined/2-210, 290-altoCuadro, miEngine.AnchoVirtualScreenDefined/2+210, 290+altoCuadro);
				miEngine.setTextAlign(engine.POS_UP_LEFT);
				miEngine.setColor(0xFFE0E0E0);
				miEngine.setText(miEngine.trValue(24));
				pintaTextoPartidoRapidoTr(miEngine.getString(R.string.cadenaAyuda1), miEngine.AnchoVirtualScreenDefined/2-180, 240, 360, 30, 4);
			}
		}
		
		if (tiempoMensaje>0){
			tiempoMensaje--;
			int altoCuadro=125;
			miEngine.setColor(170, 0, 0, 0);
			miEngine.fillAreaTr(miEngine.AnchoVirtualScreenDefined/2-210, 320-altoCuadro, miEngine.AnchoVirtualScreenDefined/2+210, 320+altoCuadro);
			miEngine.setTextAlign(engine.POS_UP_LEFT);
			miEngine.setColor(0xFFE0E0E0);
			miEngine.setText(miEngine.trValue(35));
			pintaTextoPartidoRapidoTr(textoMensaje, miEngine.AnchoVirtualScreenDefined/2-180, 240, 360, 42, 6);
		}
		
		if (testearEventos){
			miEngine.setTextAlign(engine.POS_UP_LEFT);
			miEngine.setColor(0xFF000000);
			miEngine.setText(miEngine.trValue(35));
			for (int n=0;n<Evento.length;n++)
				miEngine.drawTextTr("EVENTO:"+Evento[n]+" X:"+EventoX[n]+" Y:"+EventoY[n],10,n*40+40);
		}
                // The save is served here, inside the paint pass, and guardarImagen draws its own
                // copy of the scene.
                if (ordenGuardarImagen){
                    ordenGuardarImagen=false;
                    guardarImagen();
                }
         
        // Copies the edit box into the piece being edited on every frame, so the text on screen
        // follows typing.
        if ((miEngine.miEditText.getText().toString()!=null)&&(miEngine.editandoTexto)&&(editaPiercing!=-1))
        	piercing[editaPiercing].texto=miEngine.miEditText.getText().toString();
        
        // The banner rises 10 virtual pixels per step from the bottom edge and is held between
        // offsets -203 and +2, so it is fully shown after about 21 steps. For example, 5 steps
        // past the interval give an offset of -50.
        if (contadorPublicidad>intervaloPublicidad){
        	int tt=contadorPublicidad-intervaloPublicidad;
        	int yy=-tt*10;
        	if (yy>2)
        		yy=2;
        	if (yy<-203)
        		yy=-203;
    		miEngine.drawSpriteTr(Grafico_publicidad+numeroPublicidad,miEngine.AnchoVirtualScreenDefined/2,miEngine.AltoVirtualScreenDefined+yy,engine.POS_UP_CENTER);
        }
		// Restores the colour and clears the engine's limits at the end of the frame.
		miEngine.setColor(255, 0, 0, 0);
		miEngine.clearLimits();
		
	}
	/**
	 * Draws the static credits page. Any tap in the credits state goes back to the menu.
	 */
	private void pintarCreditos(){
		borraFondo();
		miEngine.setColor(0xFF000000);
		miEngine.setText(miEngine.trValue(55));
		miEngine.drawTextTr("Fantasy Photos", miEngine.AnchoVirtualScreenDefined/2, 150,engine.POS_UP_CENTER);
		miEngine.setText(miEngine.trValue(30));
		miEngine.drawTextTr("Copyright 2012 Sample Apps", miEngine.AnchoVirtualScreenDefined/2, 210,engine.POS_UP_CENTER);
		miEngine.setText(miEngine.trValue(30));
		miEngine.drawTextTr("Idea & Design:", 50, 335,engine.POS_UP_LEFT);
		miEngine.setText(miEngine.trValue(40));
		miEngine.drawTextTr("Jane Example Doe", 50, 400, engine.POS_UP_LEFT);
		miEngine.setText(miEngine.trValue(30));
		miEngine.drawTextTr("Programming:", 50, 505, engine.POS_UP_LEFT);
		miEngine.setText(miEngine.trValue(40));
		miEngine.drawTextTr("John Sample Smith", 50, 570, engine.POS_UP_LEFT);

		miEngine.setColor(255, 0, 0, 0);
		miEngine.clearLimits();
	}
	
	/**
	 * Runs one frame: it waits until the clock reaches lastTime, runs logic steps until lastTime
	 * passes the clock, then paints the current state. Because at least one step always runs and
	 * lastTime ends up ahead of now, the next call busy-waits, and that wait sets the frame rate.
	 */
	public void processGame() {
		  long now;
		  do {
			  now=miEngine.currentTime();
		  } while (now<lastTime);
		  // After a stall, the lag is capped at 300 ms, so at most about ten catch-up steps run.
		  if (now>lastTime+300)
			  lastTime=now-300;
		  // Example: with now 100 ms past lastTime, steps run at +33, +66, +99 and +132, so four
		  // steps run and lastTime ends 32 ms ahead.
		  if (estadoJuego==EstadoJuegoMenu){
			  do {
				  lastTime+=MILISEGUNDOS_POR_CICLO;
		  		  fisicaMenu();
		  	  } while (now>lastTime);
		  }else if (estadoJuego==EstadoJuegoCreditos){
			  do {
				  lastTime+=MILISEGUNDOS_POR_CICLO;
		  		  fisicaCreditos();
		  	  } while (now>lastTime);
		  }
		  
		  // The state is checked again because a step may have switched between menu and credits.
		  if (estadoJuego==EstadoJuegoMenu)
			  pintarMenu();
		  else if (estadoJuego==EstadoJuegoCreditos)
			  pintarCreditos();
	}
	/**
	 * Persists the layout and pieces for the next start. Before initGame (during the logo) there
	 * is nothing to save yet, and the saved layout is kept.
	 */
	public void finishGame(){
		// estadoJuego keeps its default 0 until iniciaMenu runs.
		if (estadoJuego!=0)
			guardarDatosFoto();
	}

	/**
	 * Converts touch events in device pixels into orders and drag state by testing them against
	 * virtual rectangles mapped through trValueX and trValueY. It returns true for cancel, up,
	 * down and move, and false for any other action.
	 */
	public boolean onTouch(MotionEvent event) {
		boolean resultado;
		int action=event.getAction();
		int xEvento=(int)event.getX();
		int yEvento=(int)event.getY();
		if (testearEventos){
			Evento[indiceEvento]=action;
			EventoX[indiceEvento]=xEvento;
			EventoY[indiceEvento]=yEvento;
			indiceEvento++;if (indiceEvento>=Evento.length) indiceEvento=0;
		}
		// A cancel stops held buttons and photo or list drags, but not a piece drag.
		if (action==MotionEvent.ACTION_CANCEL){
            ordenAmpliar=false;
            ordenReducir=false;
            ordenRotIzq=false;
            ordenRotDer=false;
            arrastrandoFoto=false;
            arrastrandoPelo=false;
            resultado=true;
		}
        else if (action==MotionEvent.ACTION_UP){
            ultimoArrastreX=xEvento;
            ultimoArrastreY=yEvento;
            ordenAmpliar=false;
            ordenReducir=false;
            ordenRotIzq=false;
            ordenRotDer=false;
            arrastrandoFoto=false;
            arrastrandoPelo=false;
           	contadorDesaparecer=0;
            
            // The item is found from the release point. In demo mode a locked item only shows the
            // lock marks.
            if (seleccionarPeloArrastre){
            	seleccionarPeloArrastre=false;
        		int aux_x;
        		int i;
            	for (i=0;i<maximoPiercings;i++){
            		aux_x=i*	AnchoElementoListaPelos+AnchoElementoListaPelos/2-listaPiercingX;
            		if ((xEvento>=miEngine.trValueX(aux_x-AnchoElementoListaPelos/2))&&(xEvento<miEngine.trValueX(AnchoElementoListaPelos/2+aux_x))&&
            				((yEvento>=miEngine.trValueY(posicionMenuAbajo))&&(yEvento<miEngine.trValueY(posicionMenuAbajo+120)))){
            			if (esDemo&&(i>=totalPelosParaDemo[tipoPiercing]))
            				muestraDisponible=100;
            			else{
            				// Each new piece is offset by nCreacion. It goes to the centre of the
            				// screen plus that offset, at full size.
            				nCreacion+=20;
            				if (nCreacion>50){
            					nCreacion-=93;
            				}
            				int yy=miEngine.AltoVirtualScreenDefined/2+nCreacion;
							int ordenPintadoAux=ordenPintado;
							float sizeAux=1.0f;
            				// Text pieces open the keyboard, go near the top at half size and get
            				// 1000 added to their draw order, which puts them above every image
            				// piece.
            				if (tipoPiercing==5){//SI ES TEXTO MUESTRA TECLADO
            					miEngine.muestraTeclado();
                				yy=150+nCreacion;
                				sizeAux=0.5f;
                				ordenPintadoAux+=1000;
            				}
            				creaPiercing(tipoPiercing,i,nCreacion+miEngine.AnchoVirtualScreenDefined/2,yy,sizeAux,sizeAux,0f,"",
            						ordenPintadoAux,colores[colorSeleccionado],1);
            				ordenPintado++;
            			}
            		}
            	}
            }else if (arrastrandoPiercingPantalla){
            	if (invertirPiercing){
            		long auxT=miEngine.currentTime();
            		if ((auxT-ultimoRatonDown)<300){
            			if (piercingSeleccionadoPantalla!=-1)
            				piercing[piercingSeleccionadoPantalla].flip=-piercing[piercingSeleccionadoPantalla].flip;
            		}
            		invertirPiercing=false;
            	}
	        	arrastrandoPiercingPantalla=false;
	        	piercingSeleccionadoPantalla=-1; //-1 --> no hay seleccionado
            }
            resultado=true;
		}else
        if (action==MotionEvent.ACTION_DOWN){
            ultimoArrastreX=xEvento;
            ultimoArrastreY=yEvento;
            int yy;
            
            // While the banner is on screen, any tap from its current top down to the screen
            // bottom opens a store page for the shown banner through an ACTION_VIEW intent. No
            // other control gets that tap.
            if (contadorPublicidad>intervaloPublicidad){
            	int tt=contadorPublicidad-intervaloPublicidad;
            	yy=-tt*10;
            	if (yy>2)
            		yy=2;
            	if (yy<-203)
            		yy=-203;
            	yy+=miEngine.AltoVirtualScreenDefined;
            	
            	if ((xEvento>=miEngine.trValueX(0))&&(xEvento<miEngine.trValueX(miEngine.AnchoVirtualScreenDefined))
            			&&(yEvento>=miEngine.trValueY(yy))&&(yEvento<miEngine.trValueY(miEngine.AltoVirtualScreenDefined))){
            		if (numeroPublicidad==0)
    	        		miEngine.startActivity(new Intent(Intent.ACTION_VIEW,
    	        				Uri.parse("market://details?id=prinelix.smartcrazyphotos")));
            		else if (numeroPublicidad==1)
    	        		miEngine.startActivity(new Intent(Intent.ACTION_VIEW,
    	        				Uri.parse("market://details?id=prinelix.smarthairstyle")));
            		else if (numeroPublicidad==2)
    	        		miEngine.startActivity(new Intent(Intent.ACTION_VIEW,
    	        				Uri.parse("market://details?id=prinelix.smartpiercing")));
            	}
                resultado=true;
            }else{

            	// Marks a possible double tap: this down came within 500 ms of the previous one.
            	long auxT=miEngine.currentTime();
            	if ((auxT-ultimoRatonDown)<500)
		        	invertirPiercing=true;
		        else
		        	invertirPiercing=false;
		        ultimoRatonDown=auxT;
		        
		        contadorDesaparecer=0;
	            int centrarArriba=(miEngine.AnchoVirtualScreenDefined-480)/2;
		        
		        if (estadoJuego==EstadoJuegoMenu){
		        	// The piece under the finger is found first but used only if no button
		        	// matched, so buttons win over pieces beneath them. The hit test also sets the
		        	// drag command either way.
		        	int piercingSeleccionadoTmp=piercingEnZona(xEvento,yEvento);
		        	
		        	// Button rectangles are in virtual coordinates, with the right column starting
		        	// 70 pixels from the right edge. Each matched button only sets a flag or a
		        	// mode.
		        	if ((muestraBotones)&&
		        			((xEvento>=miEngine.trValueX(miEngine.AnchoVirtualScreenDefined-70))&&
		        			(xEvento<miEngine.trValueX(miEngine.AnchoVirtualScreenDefined)))&&(yEvento>=miEngine.trValueY(397))&&(yEvento<miEngine.trValueY(397+57))){//COMPARTIR
		        		ordenGuardarImagen=true;
		        		facebook=true;
		        	}else if ((muestraBotones)&&
		        			((xEvento>=miEngine.trValueX(miEngine.AnchoVirtualScreenDefined-70))&&
		        			(xEvento<miEngine.trValueX(miEngine.AnchoVirtualScreenDefined)))&&(yEvento>=miEngine.trValueY(475))&&(yEvento<miEngine.trValueY(475+65))){//GUARDAR
		        		ordenGuardarImagen=true;
		        		facebook=false;
		        	}else if ((muestraBotones)&&
		        			((xEvento>=miEngine.trValueX(0))&&
		        			(xEvento<miEngine.trValueX(0+60)))&&(yEvento>=miEngine.trValueY(490))&&(yEvento<miEngine.trValueY(490+50))){//CREDITOS
		        		ordenCreditos=true;
		        	}else 
		        	if ((muestraBotones)&&
		        			((xEvento>=miEngine.trValueX(0))&&
		        			(xEvento<miEngine.trValueX(0+100)))&&(yEvento>=miEngine.trValueY(0))&&(yEvento<miEngine.trValueY(90))){//SELECCIONAR FOTO
		        		ordenSeleccionarFoto=true;
		        	}else if ((muestraBotones)&&
		        			((xEvento>=miEngine.trValueX(miEngine.AnchoVirtualScreenDefined-70))&&
		        			(xEvento<miEngine.trValueX(miEngine.AnchoVirtualScreenDefined)))&&(yEvento>=miEngine.trValueY(155))&&(yEvento<miEngine.trValueY(155+60))){//+
		        		ordenAmpliar=true;
		        	}else if ((muestraBotones)&&
		        			((xEvento>=miEngine.trValueX(miEngine.AnchoVirtualScreenDefined-70))&&
		        			(xEvento<miEngine.trValueX(miEngine.AnchoVirtualScreenDefined)))&&(yEvento>=miEngine.trValueY(215))&&(yEvento<miEngine.trValueY(215+60))){//-
		        		ordenReducir=true;
		        	}else if ((muestraBotones)&&
		        			((xEvento>=miEngine.trValueX(miEngine.AnchoVirtualScreenDefined-70))&&
		        			(xEvento<miEngine.trValueX(miEngine.AnchoVirtualScreenDefined)))&&(yEvento>=miEngine.trValueY(60))&&(yEvento<miEngine.trValueY(60+65))){//<<
		        		// When the photo is flipped, the rotate buttons swap direction so the
		        		// picture still turns the way the arrow shows.
		        		if (flipFoto==1)
		        			ordenRotIzq=true;
		        		else
		        			ordenRotDer=true;
		        	}else if ((muestraBotones)&&
		        			((xEvento>=miEngine.trValueX(miEngine.AnchoVirtualScreenDefined-70))&&
		        			(xEvento<miEngine.trValueX(miEngine.AnchoVirtualScreenDefined)))&&(yEvento>=miEngine.trValueY(0))&&(yEvento<miEngine.trValueY(0+60))){//>>
		        		if (flipFoto==1)
		        			ordenRotDer=true;
		        		else
		        			ordenRotIzq=true;
		        	}else if ((muestraBotones)&&
		        			((xEvento>=miEngine.trValueX(miEngine.AnchoVirtualScreenDefined-70))&&
		        			(xEvento<miEngine.trValueX(miEngine.AnchoVirtualScreenDefined)))&&(yEvento>=miEngine.trValueY(300))&&(yEvento<miEngine.trValueY(300+60))){//flip
		        		flipFoto=-flipFoto;
		        		 
		        	}else if ((muestraBotones)&&
		        			((xEvento>=miEngine.trValueX(0))&&(xEvento<miEngine.trValueX(miEngine.AnchoVirtualScreenDefined)))&&
		        			((yEvento>=miEngine.trValueY(posicionMenuAbajo))&&(yEvento<miEngine.trValueY(posicionMenuAbajo+120)))){//Menu lista
		        		// In text mode, the lower half of the list picks a colour cell. The cell
		        		// is computed from the raw device x over the device width and clamped; for
		        		// example, x=500 on a 720-pixel-wide device gives 10*500/720 = 6.
		        		if ((tipoPiercing==5)&&(yEvento>=miEngine.trValueY(posicionMenuAbajo+60))){
			        		int nn;
			        		nn=colores.length*xEvento/miEngine.AnchoDevice;
			        		if (nn<0)
			        			nn=0;
			        		else if (nn>=colores.length)
			        			nn=colores.length-1;
			        		colorSeleccionado=nn;
		        		}else{
			        		// Any other list touch starts a scroll that may still turn out to be a
			        		// tap; the release decides which.
			        		arrastrandoPelo=true;
			        		seleccionarPeloArrastre=true;
		        		}
		        	}else if ((muestraBotones)&&
		        			((xEvento>=miEngine.trValueX(0))&&
		        			(xEvento<miEngine.trValueX(0+100)))&&(yEvento>=miEngine.trValueY(120))&&(yEvento<miEngine.trValueY(120+102))){
		        		// Category buttons only change tipoPiercing and hide the keyboard. The
		        		// next logic step reloads the list.
		        		tipoPiercing=0;
		        		miEngine.ocultaTeclado();
		        	}else if ((muestraBotones)&&
		        			((xEvento>=miEngine.trValueX(0))&&
		        			(xEvento<miEngine.trValueX(0+100)))&&(yEvento>=miEngine.trValueY(235))&&(yEvento<miEngine.trValueY(235+75))){//gorro
		        		tipoPiercing=1;
		        		miEngine.ocultaTeclado();
		        	}else if ((muestraBotones)&&
		        			((xEvento>=miEngine.trValueX(0))&&
		        			(xEvento<miEngine.trValueX(0+100)))&&(yEvento>=miEngine.trValueY(320))&&(yEvento<miEngine.trValueY(320+57))){//gafas
		        		tipoPiercing=2;
		        		miEngine.ocultaTeclado();
		        	}else if ((muestraBotones)&&
		        			((xEvento>=miEngine.trValueX(0))&&
		        			(xEvento<miEngine.trValueX(0+100)))&&(yEvento>=miEngine.trValueY(390))&&(yEvento<miEngine.trValueY(390+82))){//otros
		        		tipoPiercing=3;
		        		miEngine.ocultaTeclado();
		        	}else if ((muestraBotones)&&
		        			((xEvento>=miEngine.trValueX(centrarArriba+160))&&
		        			(xEvento<miEngine.trValueX(centrarArriba+270)))&&(yEvento>=miEngine.trValueY(0))&&(yEvento<miEngine.trValueY(0+60))){//boca
		        		tipoPiercing=4;
		        		miEngine.ocultaTeclado();
		        	}else if ((muestraBotones)&&
		        			((xEvento>=miEngine.trValueX(centrarArriba+285))&&
		        			(xEvento<miEngine.trValueX(centrarArriba+377)))&&(yEvento>=miEngine.trValueY(0))&&(yEvento<miEngine.trValueY(0+60))){//texto
		        		tipoPiercing=5;
		        		miEngine.ocultaTeclado();
		        	}else
		        	if (piercingSeleccionadoTmp!=-1){
		        		piercingSeleccionadoPantalla=piercingSeleccionadoTmp;
		        		arrastrandoPiercingPantalla=true;
		        	}else
		            if (((xEvento>=miEngine.trValueX(0+105))&&
		    	        	(xEvento<miEngine.trValueX(miEngine.AltoVirtualScreenDefined-90)))
		            		&&(
		            			((yEvento>=miEngine.trValueY(0))
		        					&&(yEvento<miEngine.trValueY(miEngine.AltoVirtualScreenDefined))
		        					)
		        			)
		        			){//imagen
		    	        	arrastrandoFoto=true;
		            }
		        }else if (estadoJuego==EstadoJuegoCreditos){
		        	if (((xEvento>=miEngine.trValueX(0))&&
				        	(xEvento<miEngine.trValueX(miEngine.AnchoVirtualScreenDefined)))
				        		&&(
				        			((yEvento>=miEngine.trValueY(0))
				    					&&(yEvento<miEngine.trValueY(miEngine.AltoVirtualScreenDefined))
				    					)
				    			)
				    			){//volver al juego
		    	        	ordenCreditos=true;
		    		}
		        }
	        	resultado=true;
			}
        }else if (action==MotionEvent.ACTION_MOVE){
            // Deltas are measured in device pixels against the last touch point. Each mode divides
            // them by the device scale to get virtual pixels.
            int despx=xEvento-ultimoArrastreX;
            int despy=yEvento-ultimoArrastreY;
            ultimoArrastreX=xEvento;
            ultimoArrastreY=yEvento;
	        // The photo centre is kept on the virtual screen.
	        if (arrastrandoFoto){
	        	despx=(int) (despx/miEngine.ScaleGraphicsDevice);
	        	despy=(int) (despy/miEngine.ScaleGraphicsDevice);
	        	fotoX+=despx;
				fotoY+=despy;
	            if (fotoX<0)
	            	fotoX=0;
	            else if (fotoX>miEngine.AnchoVirtualScreenDefined)
	            	fotoX=miEngine.AnchoVirtualScreenDefined;
	            if (fotoY<0)
	            	fotoY=0;
	            else if (fotoY>miEngine.AltoVirtualScreenDefined)
	            	fotoY=miEngine.AltoVirtualScreenDefined;
	        }else if (arrastrandoPelo){
	        	despx=(int) (despx/miEngine.ScaleGraphicsDevice);
	        	// A single move of more than 12 virtual pixels, or a hold longer than 500 ms since
	        	// the down, turns the list gesture into a scroll only, so the release will not
	        	// create a piece.
	        	if ((Math.abs(despx)>12))
	        		seleccionarPeloArrastre=false;
	        	else{
	        		if (miEngine.currentTime()-ultimoRatonDown>500)
	        			seleccionarPeloArrastre=false;
	        	}
	        	listaPiercingX-=despx;
	        	// Maximum scroll is the total list width less the screen width, and never below 0.
	        	// For example, 16 items of 124 on a 480-wide screen give 1504.
	        	int tope=maximoPiercings*AnchoElementoListaPelos-miEngine.AnchoVirtualScreenDefined;
	        	if (tope<0)
	        		tope=0;
	        	// Both arrows show in the middle of the list and one hides at each end.
	        	pintaflechaizq=true;
	            pintaflechader=true;
	        	if (listaPiercingX<=0){
	        		listaPiercingX=0;
	        		pintaflechaizq=false;
	        	}
	        	if (listaPiercingX>=tope){
	        		listaPiercingX=tope;
	            	pintaflechader=false;
	        	}
	        }else if (arrastrandoPiercingPantalla){
	        	despx=(int) (despx/miEngine.ScaleGraphicsDevice);
	        	despy=(int) (despy/miEngine.ScaleGraphicsDevice);
	        	if (piercingSeleccionadoPantalla!=-1){
	        		Piercing p=piercing[piercingSeleccionadoPantalla];
	        		float sx;
	        		float sy;
	        		if (p.tipo==5){//TEXTO
	        			// The engine text size is saved and restored around the measurement,
	        			// because the size is shared paint state.
	        			int ts=miEngine.lastTextSize;
	        			miEngine.setText(miEngine.trValue(100));
	        			sx=miEngine.getTextWidth(p.texto);
	        			sy=miEngine.trValue(100);
	        			miEngine.setText(ts);
	        		}else{//IMAGEN DE piercing O ALGO
	        			sx=miEngine.Sprites[Grafico_PiercingsPantalla+piercingSeleccionadoPantalla].getWidth();
	        			sy=miEngine.Sprites[Grafico_PiercingsPantalla+piercingSeleccionadoPantalla].getHeight();
	        		}
	        		// Scale changes are the drag distance relative to the piece size: e_desp/200
	        		// works out to desp/size. For example, a 10-pixel drag on a 100-pixel sprite
	        		// gives 20, and the scale changes by 0.1. Integer truncation drops drags
	        		// shorter than size/200.
	        		int e_despx=(int) ((despx*200f)/sx);
	        		int e_despy=(int) ((despy*200f)/sy);
	        		if (piercingSelecinadoComando==ComandoMover){
	        			p.x+=despx;
	        			p.y+=despy;
	        			// Fast moves add to the removal counter. Each one adds its length capped
	        			// at 150, and only moves over 30 pixels count, while a slower move resets
	        			// the counter. Two moves of 120 and 100 reach 220, which removes the
	        			// piece.
	        			int despla=(int) Math.sqrt(despx*despx+despy*despy);
	        			if (despla>150)
	        				despla=150;
	        			if (despla>30){
	        				contadorDesaparecer+=despla;
	        				if (contadorDesaparecer>200){
	        					contadorDesaparecer=0;
	        					p.estado=EstadoLibre;
	        				}
	        			}else
	        				contadorDesaparecer=0;
	        		}else if (piercingSelecinadoComando==ComandoArriba){
	        			// On the top edge, horizontal drag rotates the piece by 0.3 degrees per
	        			// pixel, mirrored by flip, and upward drag stretches its height. Rotation
	        			// wraps to within -180..180 and scale is held within 0.2..4.
	        			p.rotacion-=0.3f*despx*p.flip;
	        			p.escalaY-=e_despy/200f;
		        		if (p.rotacion>180.0f)
		        			p.rotacion-=360;
		        		if (p.rotacion<-180.0f)
		        			p.rotacion+=360;
	        			if (p.escalaY>4.0f)
		        			p.escalaY=4.0f;
	        			if (p.escalaY<0.2f)
		        			p.escalaY=0.2f;
	        		}else if (piercingSelecinadoComando==ComandoAbajo){
	        			p.rotacion+=0.3f*despx*p.flip;
	        			p.escalaY+=e_despy/200f;
		        		if (p.rotacion>180.0f)
		        			p.rotacion-=360;
		        		if (p.rotacion<-180.0f)
		        			p.rotacion+=360;
	        			if (p.escalaY>4.0f)
		        			p.escalaY=4.0f;
	        			if (p.escalaY<0.2f)
		        			p.escalaY=0.2f;
	        		}else if (piercingSelecinadoComando==ComandoIzquierda){
	        			
	        			// On the left edge, leftward drag widens the piece and vertical drag
	        			// rotates it. The right edge does the opposite.
	        			p.escalaX-=e_despx/200f;
	        			p.rotacion+=0.3f*despy*p.flip;
		        		if (p.rotacion>180.0f)
		        			p.rotacion-=360;
		        		if (p.rotacion<-180.0f)
		        			p.rotacion+=360;
	        			if (p.escalaX>4.0f)
		        			p.escalaX=4.0f;
	        			if (p.escalaX<0.2f)
		        			p.escalaX=0.2f;
	        		}else if (piercingSelecinadoComando==ComandoDerecha){
	        			p.escalaX+=e_despx/200f;
	        			p.rotacion-=0.3f*despy*p.flip;
		        		if (p.rotacion>180.0f)
		        			p.rotacion-=360;
		        		if (p.rotacion<-180.0f)
		        			p.rotacion+=360;
	        			if (p.escalaX>4.0f)
		        			p.escalaX=4.0f;
	        			if (p.escalaX<0.2f)
		        			p.escalaX=0.2f;
	        		}
	        		// Text pieces always stay unrotated, whatever the command.
	        		if (p.tipo==5)//SI ES TEXTO
	        			p.rotacion=0;
	        	}
	        }    
	        resultado=true;
        }
		else
			resultado=false;
		return resultado;
	}
	/**
	 * Consumes every trackball event; every path sets resultado to true.
	 */
	public boolean onTrackball(MotionEvent event) {
		boolean resultado;
		switch (event.getAction()) {
	         case MotionEvent.ACTION_DOWN:
	             resultado=true;
	         case MotionEvent.ACTION_MOVE:
	             resultado=true;
	         case MotionEvent.ACTION_UP:
	             resultado=true;
	         default:
	             resultado=true;
		}
		return resultado;      
	}

	
    /**
     * Reads up to 300 characters of the saved photo path into the engine's path field. It returns
     * true only when a readable file holds a path containing a '.', and false when the file is
     * missing or the read fails.
     */
    public boolean leerPathFoto(){
    	boolean leido=false;
        try {
        	FileInputStream fIn = miEngine.openFileInput("pathcra01");
        	InputStreamReader	 isr = new InputStreamReader(fIn);
        	char[] inputBuffer= new char[300];
        	isr.read(inputBuffer);
        	miEngine.filePathSeleccionFoto= new String(inputBuffer);
        	isr.close();
        	// quita el relleno del buffer sin recortar la extension
        	int fin=miEngine.filePathSeleccionFoto.indexOf('\0');
        	if (fin!=-1)
        		miEngine.filePathSeleccionFoto=miEngine.filePathSeleccionFoto.substring(0,fin);
        	// A path without a '.' is treated as not saved.
        	int li=miEngine.filePathSeleccionFoto.lastIndexOf('.');
        	if (li==-1){
        		leido=false;
        	}else{
            	leido=true;
        	}
        } catch (IOException e) {
        }
        return leido;
    }

    /**
     * Writes the engine's current photo path as text, replacing the old file. Failures are only
     * logged.
     */
    public void guardarPathFoto(){
        try {
        	FileOutputStream fOut;
        	fOut = miEngine.openFileOutput("pathcra01", Context.MODE_WORLD_READABLE);

        	OutputStreamWriter osw = new OutputStreamWriter(fOut); 
       
        	osw.write(miEngine.filePathSeleccionFoto);
        	osw.flush();
        	osw.close();
        } catch (IOException e) {
        		 e.printStackTrace();
        }
   }
    
    /**
     * Reads the format written by guardarDatosFoto. Only occupied records are recreated,
     * through creaPiercing, so pieces are packed into the lowest free slots and may change index.
     * On an IOException, fields already read keep their new values and false is returned.
     */
    public boolean leerDatosFoto(){
    	boolean leido=false;
    	DataInputStream dis=null;
        try {
      	  FileInputStream fIn = miEngine.openFileInput("dcrazy03");
        dis = new DataInputStream(fIn);
  	  // Fields must be read in exactly the order guardarDatosFoto writes them.
  	  fotoX=dis.readInt();
  	  fotoY=dis.readInt();
  	  anchoFoto=dis.readInt();
  	  altoFoto=dis.readInt();
  	  sizeFoto=dis.readFloat();
  	  rotacionFoto=dis.readInt();
  	  tipoPiercing=dis.readInt();
  	  flipFoto=dis.readInt();
  	  contadorGuardarImagen=dis.readInt();
  	  ordenPintado=dis.readInt();
  	  int estado;
  	  int tipo;
  	  int numero;
  	  int x;
  	  int y;
  	  float x_e;
  	  float y_e;
  	  float rota;
  	  int ordenP;
  	  int color;
  	  int flip;
  	  int sizeTexto;
  	String cadenaTexto;
  	  int aux,aux2;
  	  // Clears the pool so that only the saved pieces exist after loading.
  	  borraTodosPiercings();
  	  for (aux=0;aux<MAXIMO_PIERCINGS;aux++){
  		cadenaTexto="";
  		estado=dis.readInt();
  	  	tipo=dis.readInt();
  	  	numero=dis.readInt();
  	  	x=dis.readInt();
  	  	y=dis.readInt();
  	  	x_e=dis.readFloat();
  	  	y_e=dis.readFloat();
  	  	rota=dis.readFloat();
  	  	ordenP=dis.readInt();
  	  	color=dis.readInt();
  	  	flip=dis.readInt();
  	  	// The text length comes first, followed by that many two-byte chars.
  	  	sizeTexto=dis.readInt();
  	  	// A count of 0 leaves cadenaTexto empty, never null.
  	  	if (sizeTexto>0){
  	  		for (aux2=0;aux2<sizeTexto;aux2++)
  	  			cadenaTexto+=dis.readChar();
  	  	}
  	  	// Free records are still read in full to keep the stream aligned, but they create nothing.
  	  	if (estado==EstadoOcupado)
  	  		creaPiercing(tipo, numero, x, y, x_e, y_e, rota, cadenaTexto, ordenP, color, flip);
  	}
  	  dis.close();
      return true;
        } catch (IOException e) {
        	try {
        		if (dis!=null)
        			dis.close();
        	} catch (IOException e2) {
        	}
        }
        return leido;
    }

    /**
     * Writes the photo layout and all ten pool slots in a fixed binary layout that leerDatosFoto
     * reads back. The header is ten 4-byte values, 40 bytes. Each slot is twelve 4-byte fields, 48
     * bytes, plus 2 bytes per text char, and free slots are written too, so the record count is
     * always ten. Failures are only logged.
     */
    public void guardarDatosFoto(){
        try {
	  	  FileOutputStream fOut = miEngine.openFileOutput("dcrazy03", Context.MODE_WORLD_READABLE);
	        DataOutputStream dos = new DataOutputStream(fOut);
	        
	  	  dos.writeInt (fotoX);
	  	  dos.writeInt (fotoY);
	  	  dos.writeInt (anchoFoto);
	  	  dos.writeInt (altoFoto);
	  	  dos.writeFloat (sizeFoto);
	  	  dos.writeInt(rotacionFoto);
	  	  dos.writeInt(tipoPiercing);
	  	  dos.writeInt(flipFoto);
	  	dos.writeInt(contadorGuardarImagen);
	  	dos.writeInt(ordenPintado);
	  	
	  	  Piercing p;
	  	  int aux,aux2;
	  	  int sizeTexto;
	  	 
	  	  for (aux=0;aux<MAXIMO_PIERCINGS;aux++){
	  		 p=piercing[aux];
	 		  dos.writeInt(p.estado);
	 		  dos.writeInt(p.tipo);
	 		  dos.writeInt(p.numero);
	 		  dos.writeInt(p.x);
	 		  dos.writeInt(p.y);
	 		  dos.writeFloat(p.escalaX);
	 		  dos.writeFloat(p.escalaY);
	 		  dos.writeFloat(p.rotacion);
	 		  dos.writeInt(p.ordenPintado);
	 		  dos.writeInt(p.color);
	 		  dos.writeInt(p.flip);
	 		  sizeTexto=0;
	 		  // A piece with null text is written with a count of 0, and it reads back as an empty
	 		  // string.
	 		  if (p.texto!=null)
	 			  sizeTexto=p.texto.length();
	 		 dos.writeInt(sizeTexto);
	 		 if (sizeTexto>0)
	 			for (aux2=0;aux2<sizeTexto;aux2++)
	 				dos.writeChar(p.texto.charAt(aux2));
	  	  }
	  	  dos.flush();
	  	  dos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        
   }
    
    	
}
