package prinelix.smartcrazyphotosfree;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.LightingColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.InputFilter;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.concurrent.TimeUnit;

public class engine extends Activity {
    //Objetos principales
    public Canvas engineCanvas;  //Variable Global de Canvas de Juego por si se dibuja sobre un sprite
	public Canvas engineDefaultCanvas; //Canvas de Juego por defecto que dibuja sobre la pantalla
	private SurfaceHolder holder;   //Holder del Surface View
	public Paint MiColor;           //Para el Color de Primer Plano
    public Paint FiltroSprite;      //Para Definir Filtros de Sprite
    
    //Variables Globales
    private int ContadorLogoBenu=0;								//Contador para el logo
	public boolean AplicacionVisible=true;						//Para indicar si aplicación etsá visible
    private long LastTimeLogo=0;								//Ultimo Tiempo de refresco del logo
    public int AnchoDevice;										//Ancho del Device (de la Resolución)
    public int AltoDevice;                                      //Alto del Device (de la Resolución)
    public int AnchoVirtualScreen;								//Ancho de Pantalla Virtual
    public int AltoVirtualScreen;							    //Alto de Pantalla Virtual
    public int AnchoVirtualScreenDefined;                       //Ancho de Pantalla Virtual establecido por el programador (resolución de script)
    public int AltoVirtualScreenDefined;                        //Alto de Pantalla Virtual establecido por el programador (resolución de script)
    public int DesplazamientoTrValueX;						    //Desplazamiento del valor de X del Translate
    public int DesplazamientoTrValueY;                          //Desplazamiento del valor de Y del Translate
    
    /**
     * Device pixels per virtual pixel. onCreate picks 0.5, 0.666 or 1 from the device width.
     */
    public float ScaleGraphicsDevice = 1f; 	//Factor de escala de los gráficos respecto a la pantalla virtual
    public int lastTextSize=10;									//Last Text Size
    /**
     * Passed as inTargetDensity, so decoded resources match the same width bucket as the scale.
     */
    private int EngineInDensity=160;							//Engine In Density, para el caso de cargar bitmaps, por defecto 160
	
    //Variables para Seleccion de Foto
    private static final int REQUEST_SELECT_PHOTO = 0x0001; //Se lanza la procedura
    public static final int ESTADO_SELECCION_FOTO_NADA=0; //Estado Nada
    public static final int ESTADO_SELECCION_FOTO_ESPERANDO=1; //Estado Esperando
    public static final int ESTADO_SELECCION_FOTO_EXITO=2; //Estado Exito en la selección de la foto. Se lee el fichero seleccionado.
    public static final int ESTADO_SELECCION_FOTO_FALLO=3; //Estado Fallo en la selección de la foto
    
    /**
     * NADA, then ESPERANDO from selectImage, then EXITO or FALLO from onActivityResult. Nothing in
     * this class sets it back to NADA.
     */
    public int estadoSeleccionFoto=ESTADO_SELECCION_FOTO_NADA; //Por defecto estado de seleccion nada
    public String filePathSeleccionFoto=""; //Por defecto una cadena vacía es el path de la foto seleccionada
    
    //Botones Virtuales
    public boolean PadUP;
    public boolean PadDOWN;
    public boolean PadLEFT;
    public boolean PadRIGHT;
    public boolean PadCENTER;
    public boolean KeyMENU;
    
    //Variable de AppState (fase en la que está la aplicación)
    private int AppState=-1;
    
    //Constantes de Sprites y Elementos de Sprites
    public static final int MaxSprites = 200;					//Número de sprites máximo 200
    
    public Bitmap[] Sprites = new Bitmap[MaxSprites];     //Sprites, máximo MaxSprites
  
    private int contadorStrips=0;									//Contador de Strips
    private static final int MaxStrips = 50;					//Strip Máximos son 50
    private Bitmap[] Strips = new Bitmap[MaxStrips];			//Los Strips creados, máximo MaxStrips

    //Variables de Color, Fuente, etc
    private int rGlobal;
    private int gGlobal;
    private int bGlobal;
    private int alphaGlobal;
    private int anchorGlobal=0; //Anchor de texto, para fuentes, por defecto el anchor=0;
    
    //Constantes del Anchor
    public static final int POS_UP_LEFT=0;		//Izquierda Arriba
    public static final int POS_UP_RIGHT=1;		//Derecha Arriba
    public static final int POS_DOWN_LEFT=2;	//Izquierda Abajo
    public static final int POS_DOWN_RIGHT=3;	//Derecha Abajo
    public static final int POS_CENTER=4;		//Centrado
    public static final int POS_UP_CENTER=5;	//Arriba Centrado
    public static final int POS_DOWN_CENTER=6;	//Abajo Centrado
    
    //Constantes de Sonido y Musica
    private static final int MaxSounds=40;					//Máximo Número de Sonidos para SoundPool
    private static final int MaxMusics=5;					//Máximo Número de Musicas al mismo tiempo
    private static final int MaxChannels=4; 					//Canales Máximos
    private int[] Sound = new int[MaxSounds];		//Lista de Sonidos
    private int[] Canal = new int[MaxChannels];		//Streams que suenan, uno por canal
    private int canalActual=0;							//Siguiente canal a ocupar
    
    private int[] Music = new int[MaxMusics];		//Lista de Musicas
    private int GlobalVolume=100;							//Volumen Global para música y sonidos, por defecto 100

    private int musicVolumenInterno; //Volumen Interno
    private  boolean musicplaying=false;							//Flag para indicar si la musica está reproduciendose
    
    //Sound Pool, and Media Player and Input VIews Objects
    SoundPool sPool; 
    private MediaPlayer mPlayer;
    
    //Panel y Linear Layout para el TextField
    InputMethodManager keyboard;
    Panel miPanel;
    public EditText miEditText;
    LinearLayout miLinear;
    
    //Control de la Edición de Texto
    volatile boolean editandoTexto=false; //Flag para controlar si se está editando el texto
    
    //Motor del juego principal
    private game miJuego=new game(this);
    
    //Cámara y Matriz para el dibujado de sprites con rotación 3D
    Camera mCamera=new Camera();
    Matrix mMatrix=new Matrix();
    
    @Override
	public void onCreate(Bundle savedInstanceState) {
                super.onCreate(savedInstanceState);

                this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);               				//Aplicación Vertical
                // Must come before setContentView, or the window feature call throws.
                requestWindowFeature(Window.FEATURE_NO_TITLE);
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
                                WindowManager.LayoutParams.FLAG_FULLSCREEN);
                // The Panel constructor sets holder, MiColor and FiltroSprite, so these stay null
                // until this line runs.
                miPanel = new Panel(this);
                miEditText=new EditText(this);
                
                //Se crea el Layout y se añade el Panel
                DisplayMetrics metrics = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(metrics);
                AnchoDevice = metrics.widthPixels;
                AltoDevice  =  metrics.heightPixels;
                
                miLinear=new LinearLayout(this);
                miLinear.setOrientation(LinearLayout.VERTICAL);
                miLinear.addView(miEditText);
                // The text field sits above a Panel the size of the device.
                miLinear.addView(miPanel, AnchoDevice, AltoDevice);
              
                //Se establece el Layout como contenido
                setContentView(miLinear);
                
                //Se obtiene el Administrador de Teclado
                keyboard=(InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
                
                //Se le dota de comportamiento al TextField
                miEditText.setMaxLines(1); //Sólo una línea
                
                //Filtro de tamaño de caracteres
                // Entered text is limited to 30 characters.
                miEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(30)});
                
                //Evento de Pulsación de ENTER
                miEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
					
					@Override
					public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
						boolean retorno=false;
						// Editor actions from the keyboard's action button can come with a null
						// event. Only an ENTER key event hides the keyboard.
						if(event!=null)
						{
							if (event.getKeyCode()==KeyEvent.KEYCODE_ENTER)
							{
								//Se oculta el teclado y se cancela la edición del texto
								ocultaTeclado();
								retorno=true;
							}
						}
						return retorno;
					}
				});
                
                //Layout tipo Linear
                miLinear.setGravity(Gravity.BOTTOM); //Alineado con el fondo
                
                //-----------Calculo inicial del Scale del Dispositivo------------//

       				//Comprobación del Gráfico de Fondo (3 modelos en principio)
     				if (AnchoDevice<=240)   //Pantallas QVGAs, WQVGA 240X400, App en print screen 480X800
     					{ScaleGraphicsDevice=0.5f; EngineInDensity=120;} //Zoom del Scale de los Gráficos 0.5, WQVGA 240X400
    				else 
        				if (AnchoDevice<=320) //Pantallas HVGAs, Resolución App en print screen 640X960, iPhones, Droid
            			 	{ScaleGraphicsDevice=0.666f; EngineInDensity=160;} //Zoom del Scale de los Gráficos 0.66 o 0.67, HVGA 320X480 o 320X460
        				  else
        				     {ScaleGraphicsDevice=1; EngineInDensity=240;}  //Zoom del Scale de los Gráficos 1, App en print screen 720X1280
        				  	
  						
    					//Se calculan los valores de las Pantallas Virtuales
    					calculateScreenValues();
    					
    					//Se crea el SoundPool para los Sonidos
        				sPool = new SoundPool(MaxChannels, AudioManager.STREAM_MUSIC, 100);
                    }
    
    //Se muestra el teclado
    public void muestraTeclado()
    {
    	// Moves the layout to the top so the text field stays above the keyboard. The flag makes
    	// Back close the keyboard instead of asking to exit.
    	miLinear.setGravity(Gravity.TOP);									//Se establece el Layout al top
    	keyboard.showSoftInput(miEditText, 0); //Se pide la visibilidad del teclado
    	editandoTexto=true;													//Se indica que se está editado el texto
    }
    
    //Se oculta el teclado cuando se está editando el texto
    public void ocultaTeclado()
    {
    	// Does nothing when not editing, so repeated calls are harmless.
    	if (editandoTexto)
    	{
    		editandoTexto=false;
    		miLinear.setGravity(Gravity.BOTTOM);//Se establece el Layout al bottom
    		keyboard.hideSoftInputFromWindow(miEditText.getWindowToken(), 0);	//Se ocultal el teclado
    	}
    }
    
    private void calculateScreenValues()
    {
    	// Device pixels divided by the scale give virtual pixels. In every bucket set in onCreate
    	// this comes to roughly 480 wide: 240x400 at 0.5 gives 480x800, 320x480 at 0.666 gives
    	// 480x720, and 480x800 at 1 stays 480x800.
    	AnchoVirtualScreen=(int)(AnchoDevice/ScaleGraphicsDevice); //Ancho Virtual en Pixeles
		AltoVirtualScreen=(int)(AltoDevice/ScaleGraphicsDevice);  //Alto Virtual de Pantalla en Pixeles
		// The defined virtual screen is reset to the full virtual screen and both offsets return
		// to zero. Every surfaceChanged call comes through here, so defineVirtualScreen has to be
		// called again after a surface change.
		AnchoVirtualScreenDefined=AnchoVirtualScreen; 					//Ancho y Alto Virtual de Pantalla Definido
		AltoVirtualScreenDefined=AltoVirtualScreen;	
		DesplazamientoTrValueX=0;										//No se desplaza el translate de X
		DesplazamientoTrValueY=0;										//No se Desplaza el translate de Y
    }
    
    @Override
    protected void onPause() {
	super.onPause();
	AplicacionVisible=false; //Cuando se está minimizada, la aplicación deja de estar visible
	
	}
        
	@Override
	protected void onResume() {
	super.onResume();
	AplicacionVisible=true;  //Cuando la app está Full Screen, está visible
	
	}

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent msg) {
		
    	// Pad flags are changed under the holder's lock. holder is only set once the Panel exists.
    	synchronized (holder) 
		{
    		  switch(keyCode){
    		  case KeyEvent.KEYCODE_DPAD_UP:
    			  PadUP=true;
    			  break;
    		  case KeyEvent.KEYCODE_DPAD_DOWN:
    			  PadDOWN=true;
    			  break;
    		  case KeyEvent.KEYCODE_DPAD_LEFT:
    			  PadLEFT=true;
    			  break;
    		  case KeyEvent.KEYCODE_DPAD_RIGHT:
    			  PadRIGHT=true;
    			  break;
    		  case KeyEvent.KEYCODE_DPAD_CENTER:
    			  PadCENTER=true;
         		  break;
    		  case KeyEvent.KEYCODE_MENU:
    			  KeyMENU=true; //MENU Virtual PAD and Show Options
    			  // Every MENU press toggles the buttons, including auto-repeat events while the
    			  // key is held.
    			  miJuego.muestraBotones=!miJuego.muestraBotones;
    			  break;
    		  // Back closes the keyboard first. Otherwise, the credits screen is asked to close,
    		  // and any other state opens the exit dialog. Returning true stops the system from
    		  // finishing the activity directly.
    		  case KeyEvent.KEYCODE_BACK:
    			  if (editandoTexto)
    			  {
    				  //Si se está editando el texto, se oculta el teclado
    				 ocultaTeclado(); 
    			  }
    			  else
    			  {	 if (miJuego.estadoJuego==game.EstadoJuegoCreditos)
    				  {
    					  //Solicitud de salida de créditos at the Welcome Screen
    					  miJuego.ordenCreditos=true;
    				  }
    				  else
    					  //Acceso a Salirse.
    					  dialogoSalirse();
		
    			  }
    			  break;
    		  default:
    			  // Keys not listed are passed on to the system.
    			  return false;
    		  }
    		//Que devuelva que la tecla ha sido pulsada
         return true;
		}
      }
	
	
	
	/**
	 * Only clears flags. MENU toggles on key down, and BACK up is passed on.
	 */
	public boolean onKeyUp(int keyCode, KeyEvent msg) {
		
		synchronized (holder) 
		{  
			   switch(keyCode){
    		  case KeyEvent.KEYCODE_DPAD_UP:
    			  PadUP=false;
    			  break;
    		  case KeyEvent.KEYCODE_DPAD_DOWN:
    			  PadDOWN=false;
    			  break;
    		  case KeyEvent.KEYCODE_DPAD_LEFT:
    			  PadLEFT=false;
    			  break;
    		  case KeyEvent.KEYCODE_DPAD_RIGHT:
    			  PadRIGHT=false;
    			  break;
    		  case KeyEvent.KEYCODE_DPAD_CENTER:
    			  PadCENTER=false;
         		  break;
    		  case KeyEvent.KEYCODE_MENU:
    			  KeyMENU=false; //MENU Virtual PAD and Show Options  
    			  break;
    		  default:
    			  return false;
    		  }
    		//Que devuelva que la tecla ha sido pulsada
         return true;
      }
	}

    
    public void dialogoSalirse()
    {
    	// Not cancelable, so only the two buttons close it. Yes stops music, ends the game and
    	// finishes the activity, in that order.
    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
    	builder.setMessage(getString(R.string.salir))
         	   .setCancelable(false)
    	       .setPositiveButton(getString(R.string.salirSi), new DialogInterface.OnClickListener() {
    	           public void onClick(DialogInterface dialog, int id) {
    	                stopMusic();
    	                miJuego.finishGame();
    	                engine.this.finish(); //Se cierra y sale
    	           }
    	       })
    	       .setNegativeButton(getString(R.string.salirNo), new DialogInterface.OnClickListener() {
    	           public void onClick(DialogInterface dialog, int id) {
    	                dialog.cancel();
    	           }
    	       });
    	builder.create().show();
      }
    
    public long currentTime()
    {  	
    	return System.currentTimeMillis();
    }
    
    /**
     * Runs a collection before reading the free bytes. The value is free space inside the current
     * heap, not the largest heap allowed.
     */
    public long freeMemoryAvailable()
    {
    	//Garbage Collector on
    	Runtime.getRuntime().gc();
    	return Runtime.getRuntime().freeMemory();
    }
    
    //X,Y Pathfinding, Calculement algorithm
	public int pathX(int xorigen,int yorigen,int xdestino,int ydestino, int velocidadmaxima)
	{
		// Integer step toward the target. The axis with the larger distance gets almost the full
		// speed, and +1 avoids dividing by zero. Example: (0,0) to (10,5) at speed 4 gives x 40/11
		// = 3 and y 20/11 = 1.
		int xabs=Math.abs(xorigen-xdestino);
		int yabs=Math.abs(yorigen-ydestino);
		int miabs=xabs>yabs?xabs:yabs;
		// When x already matches, there is no x step.
		if (xabs<1)
			{return 0;}
		
		int retorno=xabs*velocidadmaxima/(miabs+1);
		return (xorigen<xdestino)?retorno:-retorno;
	}
	
	//X,Y Pathfinding, Calculement algorithm
	public int pathY(int xorigen,int yorigen,int xdestino,int ydestino, int velocidadmaxima)
	{
		int xabs=Math.abs(xorigen-xdestino);
		int yabs=Math.abs(yorigen-ydestino);
		int miabs=xabs>yabs?xabs:yabs;
		int retorno=yabs*velocidadmaxima/(miabs+1);
		return (yorigen<ydestino)?retorno:-retorno;
	}
	
    //X,Y Pathfinding, Calculement algorithm
	public float pathX(float xorigen,float yorigen,float xdestino,float ydestino, float velocidadmaxima)
	{
		// The float version divides by 0.1 plus the distance instead of adding 1. Example: (0,0)
		// to (10,5) at speed 4 gives about 3.96 and 1.98. At the target itself both results are 0.
		float xabs=Math.abs(xorigen-xdestino);
		float yabs=Math.abs(yorigen-ydestino);
		float miabs=xabs>yabs?xabs:yabs;
		float retorno=xabs*velocidadmaxima/(0.1f+miabs);
		return (xorigen<xdestino)?retorno:-retorno;
	}
	
	//X,Y Pathfinding, Calculement algorithm
	public float pathY(float xorigen,float yorigen,float xdestino,float ydestino, float velocidadmaxima)
	{
		float xabs=Math.abs(xorigen-xdestino);
		float yabs=Math.abs(yorigen-ydestino);
		float miabs=xabs>yabs?xabs:yabs;
		float retorno=yabs*velocidadmaxima/(0.1f+miabs);
		return (yorigen<ydestino)?retorno:-retorno;
	}

	//Selección de Fotos
	public void selectImage()
	{ 
		estadoSeleccionFoto=ESTADO_SELECCION_FOTO_ESPERANDO;
		Intent i = new Intent(Intent.ACTION_PICK,MediaStore.Images.Media.EXTERNAL_CONTENT_URI); 
		startActivityForResult(i, REQUEST_SELECT_PHOTO);
	}
	
	//Envío de un mail
	public void enviarEmail(String asunto, String texto)
	{
		Intent emailIntent = new Intent(Intent.ACTION_SEND);
		emailIntent.setType("text/plain");
		emailIntent.putExtra(Intent.EXTRA_SUBJECT, asunto);
		emailIntent.putExtra(Intent.EXTRA_TEXT, texto);
		startActivity(Intent.createChooser(emailIntent, "Send Quote")); //Manda un Share Quote
	}
	
	//Compartir una imagen a traves de los medios sociales
	public void compartirImagen(String fichero, String asunto)
	{
	    Intent share = new Intent(Intent.ACTION_SEND);
	    share.setType("image/jpeg"); //External File
	    share.putExtra(Intent.EXTRA_SUBJECT,asunto); //It would give a subject title anyway
	    share.putExtra(Intent.EXTRA_TEXT,""); //It would give a mensaje argument
	    share.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://"+fichero)); 
	    startActivity(Intent.createChooser(share, "Share Image"));
	}
	
	//ReloadImage
	public boolean reloadImage()
	{
		// Slot MaxSprites-1 (199) is shared with onActivityResult as the selected-photo slot.
		// inSampleSize 2 halves each side. false means the decode of filePathSeleccionFoto gave
		// null, which also happens for the initial empty path.
		removeSprite(MaxSprites-1);
		BitmapFactory.Options bfopcion=new BitmapFactory.Options();
		bfopcion.inSampleSize=2;
		bfopcion.inTargetDensity=EngineInDensity;
		Sprites[MaxSprites-1]=BitmapFactory.decodeFile(filePathSeleccionFoto, bfopcion);	
		return Sprites[MaxSprites-1]!=null;
	}
	//FIN Selección de Fotos
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent) 
	{
	        // A result that arrives during the logo stage moves on to initialization.
	        super.onActivityResult(requestCode, resultCode, imageReturnedIntent);
	        
            //Si se estaba en el logo, se pasa a la inicialización
            if (AppState==-1)
            	AppState=0;	
            
	         switch(requestCode) 
	         { 
	         case REQUEST_SELECT_PHOTO:
	             // Starts as FALLO, so a cancelled pick or any request result other than OK ends
	             // in that state.
	             estadoSeleccionFoto=ESTADO_SELECCION_FOTO_FALLO;
	        	 if (resultCode == RESULT_OK) 
	        	 {  
	        		 // EXITO is set before the path is read and before slot 199 is decoded.
	        		 estadoSeleccionFoto=ESTADO_SELECCION_FOTO_EXITO;
	        		 
	        		 //Se lee la imagen seleccionada
	        		 Uri selectedImage = imageReturnedIntent.getData(); 
       		         String[] filePathColumn = {MediaStore.Images.Media.DATA};
       		 
	       		        Cursor cursor = getContentResolver().query(selectedImage, filePathColumn, null, null, null); 
	       		        
	       		        cursor.moveToFirst(); 
	       		 
	       		        int columnIndex = cursor.getColumnIndex(filePathColumn[0]); 
	       		        filePathSeleccionFoto = cursor.getString(columnIndex); 
	       		        cursor.close(); 	      
	       		        
	       		     removeSprite(MaxSprites-1);
	       		     BitmapFactory.Options bfopcion=new BitmapFactory.Options();
	       		     bfopcion.inSampleSize=2;
	       		     bfopcion.inTargetDensity=EngineInDensity;
	       		     Sprites[MaxSprites-1]=BitmapFactory.decodeFile(filePathSeleccionFoto, bfopcion);
	       		        
	        	 } 
	        	 break;
	         } 
	}
		
	/**
	 * Points drawing back at the screen canvas that main() captured for this frame.
	 */
	public void setDefaultCanvas(Canvas canvas)
    {
    	engineCanvas=engineDefaultCanvas;
    }
    
    //Para cargar el Sprite como Canvas
    public boolean setSpriteCanvas(int numerosprite)
    {
    	// new Canvas(Bitmap) throws for an immutable bitmap. Sprites from createSprite can be
    	// drawn into. Decoded sprites fail here, as do empty or out-of-range slots, and all of
    	// these return false. On success every draw call goes to the sprite until setDefaultCanvas
    	// or the next frame.
    	boolean retorno=false;
        try 
        {
        	engineCanvas = new Canvas(Sprites[numerosprite]);
            retorno=true;
        } 
        catch (Exception e){}	
        	return retorno;
    }
    
    public void setClip(int x1, int y1, int x2, int y2)
    {
    	// REPLACE discards any earlier clip rather than intersecting with it.
    	engineCanvas.clipRect(new RectF(x1, y1, x2, y2), Region.Op.REPLACE);
    }
    
    public void fullClip()
    {
    	// Uses the size of the current target, which is a sprite after setSpriteCanvas.
    	setClip(0,0,engineCanvas.getWidth(),engineCanvas.getHeight());
    }
    
    //Método para la conversión en valores del Translate de X e  Y
    public int trValueX(int numero)
    {
    	// Example: scale 0.5, offset 0, x 240 gives 120.
    	return (int)(numero*ScaleGraphicsDevice)+DesplazamientoTrValueX;
    }
    
  //Método para la conversión en valores del Translate de X e  Y
    public int trValueY(int numero)
    {
    	return (int)(numero*ScaleGraphicsDevice)+DesplazamientoTrValueY;
    }
    
    //Método para la conversión de un valor, a valor translate
    public int trValue(int numero)
    {
    	return (int)(numero*ScaleGraphicsDevice);
    }
    
    //Método para la creación de un sprite
    public boolean createSprite(int numerosprite,int ancho, int alto)
    {
    	boolean retorno=false;
        try 
        {
        	// ARGB_8888 uses 4 bytes per pixel, so 480x800 needs 1,536,000 bytes. A size of zero
        	// or less throws and returns false. OutOfMemoryError is not an Exception and is not
        	// caught here.
        	removeSprite(numerosprite);
        	Sprites[numerosprite] = Bitmap.createBitmap(ancho,alto,Bitmap.Config.ARGB_8888);
        	retorno=true;
        } 
        catch (Exception e){}	
        	return retorno;
    }
    
    //Método para la creación de varios sprites separados a partir del numero de Sprite
    public boolean createSprites(int numerosprite,int spritesacrear,int ancho, int alto)
    {
    	// Stops at the first failure and leaves the sprites created before it in place.
    	for (int aux=0;aux<spritesacrear;aux++)
    		if (!createSprite(numerosprite+aux,ancho, alto))
    			return false; //Se detiene en el primer fallo
    	return true;
    }
    
    //Método para la eliminación de un sprite de la memoria
    public boolean removeSprite(int numerosprite)
    {
    	// Recycles the bitmap but leaves it in its slot. Drawing that slot afterwards throws until
    	// it is filled again. An empty (null) or out-of-range slot throws inside the try, and the
    	// method returns false.
    	boolean retorno=false;
        try 
        {
        	if (!Sprites[numerosprite].isRecycled())
        		Sprites[numerosprite].recycle(); //Si no está reciclado el bitmap entonces se recicla
        	retorno=true;
        } 
        catch (Exception e){}	
        	return retorno;
    }
    
    //Método para obtener el ancho del sprite 
    public int getSpriteWidth(int numerosprite)
    {
    	return Sprites[numerosprite].getWidth();
    }
    
  //Método para obtener el alto del sprite 
    public int getSpriteHeight(int numerosprite)
    {
    	return Sprites[numerosprite].getHeight();
    }
    
    //Método para cargar el sprite en memoria, con la densidad del motor
    public boolean loadSprite(int numerosprite,int recurso)
    {
    	boolean retorno=false;
    	try
    	{
    		removeSprite(numerosprite);
    		BitmapFactory.Options bfopcion=new BitmapFactory.Options();
    		bfopcion.inTargetDensity=EngineInDensity;
      		// true only means no exception was thrown. An unknown resource id throws and gives
      		// false.
      		Sprites[numerosprite]=BitmapFactory.decodeResource(getResources(), recurso,bfopcion);
    		retorno=true;
    	}
    	catch (Exception e) //Excepción en la que por ejemplo el recurso no existe
    	{
    		
    	}
    	return retorno;
    }
    
    //Método para cargar el sprite en memoria, con una determinada escala
    public boolean loadScaledSprite(int numerosprite,int recurso, int factorReduccion)
    {
    	boolean retorno=false;
    	try
    	{
    		removeSprite(numerosprite);
            BitmapFactory.Options bfopcion=new BitmapFactory.Options();
            // The decoder uses powers of two. A factor of 4 gives a quarter of the width and
            // height.
            bfopcion.inSampleSize=factorReduccion;
            bfopcion.inTargetDensity=EngineInDensity;
      		Sprites[numerosprite]=BitmapFactory.decodeResource(getResources(), recurso,bfopcion);
    		retorno=true;
    	}
    	catch (Exception e) //Excepción en la que por ejemplo el recurso no existe
    	{
    		
    	}
    	return retorno;
    }
    
    //Método para cargar los sprites a partir de un recurso
    public boolean loadSpritesVertical(int primero, int spritesARecortar, int id)
    {
    	// Each successful call takes the next Strips slot, and the counter never goes down. Once
    	// MaxStrips slots are used, the indexing throws inside the try and false is returned. The
    	// strip is decoded without engine density options, unlike loadSprite.
    	boolean retorno=false;
    	try
    	{
    		Strips[contadorStrips]=BitmapFactory.decodeResource(getResources(), id);
    		int Ancho=Strips[contadorStrips].getWidth(); //Se obtiene el Ancho
    		int Alto=Strips[contadorStrips].getHeight(); //Se obtiene el Alto
    		float YActual=0;
    		// Frame height is kept as a float so rounding does not add up across frames. Example:
    		// 100 px high in 3 frames gives tops at 0, 33 and 66, each 33 high. With 0 frames the
    		// loop does not run, yet a strip slot is still used and true is returned.
    		float AltoRecorte=(float)Alto/spritesARecortar;
    		
    		for (int aux=primero;aux<(primero+spritesARecortar);aux++)
    		{
    			 removeSprite(aux);
    			 Sprites[aux]=Bitmap.createBitmap(Strips[contadorStrips],0,(int)YActual,Ancho,(int)AltoRecorte);
    			 YActual+=AltoRecorte;
    		}
    			contadorStrips++;
    			retorno=true; //Se ha cargado lo strips
    		
    	}
    	catch (Exception e) //Excepción en la que por ejemplo el recurso no existe
    	{
    		//Se devuelve false que es con lo que se inicializa la variable resultado
    	}
    	return retorno;
    }
    
    //Método para cargar los sprites a partir de un recurso
    public boolean loadSpritesHorizontal(int primero, int spritesARecortar, int id)
    {
    	boolean retorno=false;
    	try
    	{
    		Strips[contadorStrips]=BitmapFactory.decodeResource(getResources(), id);
    		int Ancho=Strips[contadorStrips].getWidth(); //Se obtiene el Ancho
    		int Alto=Strips[contadorStrips].getHeight(); //Se obtiene el Alto
    		float XActual=0;
    		float AnchoRecorte=(float)Ancho/spritesARecortar;
    		
    		for (int aux=primero;aux<(primero+spritesARecortar);aux++)
    		{
    			 removeSprite(aux);
    			 Sprites[aux]=Bitmap.createBitmap(Strips[contadorStrips],(int)XActual,0,(int)AnchoRecorte,Alto);
    			 XActual+=AnchoRecorte;
    		}
    			contadorStrips++;
    			retorno=true; //Se ha cargado lo strips
    		
    	}
    	catch (Exception e) //Excepción en la que por ejemplo el recurso no existe
    	{
    		//Se devuelve false que es con lo que se inicializa la variable resultado
    	}
    	return retorno;
    }
    
    //Método de Dibujado de Sprite, opción por defecto, Drawable por defecto es el del Juego
  	public void drawSprite(int numero, int x, int y)
	{
		engineCanvas.drawBitmap(Sprites[numero], x, y,FiltroSprite);
	}
    
	//Método de Dibujado de Sprite, con opción de posicionamiento
	//numero -> Número de Sprite es uno de la lista que se crea al principio de engine
	//x -> El valor de X
	//y -> El valor de Y
	//position -> Una de las posibles posiciones del bitmap
	public void drawSprite(int numero, int x, int y,int position)
	{
		// Moves (x,y) from the given anchor point to the sprite's top-left corner. Example: a
		// 100x50 sprite with POS_CENTER at (240,320) is drawn from (190,295). An unknown position
		// is treated as POS_UP_LEFT.
		switch(position)
		{
		case POS_UP_LEFT: //Da igual no se modifica el valor de X ni de Y
			break;
		case POS_UP_RIGHT:
			x-=Sprites[numero].getWidth();
			break;
		case POS_DOWN_LEFT:		
			y-=Sprites[numero].getHeight();
			break;
		case POS_DOWN_RIGHT:
			x-=Sprites[numero].getWidth();
			y-=Sprites[numero].getHeight();
			break;
		case POS_CENTER:
			x-=Sprites[numero].getWidth()/2;
			y-=Sprites[numero].getHeight()/2;
			break;
		case POS_UP_CENTER:
			x-=Sprites[numero].getWidth()/2;
			break;
		case POS_DOWN_CENTER:
			x-=Sprites[numero].getWidth()/2;
			y-=Sprites[numero].getHeight();
			break;
		} 
		drawSprite(numero, x, y);
	}
	
  //Método de Dibujado de Sprite con pos, con opción de posicionamiento
  public void drawSpriteTr(int numero, int x, int y,int position)
  {
	  // Only x and y are translated. The anchor shift uses the sprite's real size in device
	  // pixels.
	  drawSprite(numero,trValueX(x), trValueY(y),position);
  }
    
  //Método de Dibujado de Sprite escalado a un área
  	public void drawScaledSprite(int numero, int x1, int y1, int x2, int y2)
    {
    	engineCanvas.drawBitmap(Sprites[numero], null,new Rect(x1, y1, x2, y2),FiltroSprite);
    }
  
  	//Método para el dibujado de sprites con translate con zoom
  	public void drawScaledSpriteTr(int numero, int x1, int y1, int x2, int y2)
  	{
  		drawScaledSprite(numero,trValueX(x1), trValueY(y1),trValueX(x2),trValueY(y2));
  	}
  	
  	//Método para el dibujado de sprites con translate, rotación 3d 
  	public void draw3DSpriteTr(int numero, int x, int y, float rotaX, float rotaY, float rotaZ, float sX, float sY)
  	{
  		// Order matters. The camera rotation comes first. preTranslate then moves the sprite's
  		// center to the origin, so rotation and scale pivot on the center. postTranslate places
  		// that center at the translated (x,y). sX and sY are not multiplied by
  		// ScaleGraphicsDevice.
  		int trValueX=trValueX(x); //Traducción en X
  		int trValueY=trValueY(y); //Traducción en Y
  		int bitmapWidth=Sprites[numero].getWidth();  //Anchura del Sprite
  		int bitmapHeight=Sprites[numero].getHeight(); //Altura del Sprite
  		int preCenterX=bitmapWidth/2; //Centrado en X
  		int preCenterY=bitmapHeight/2; //Centrado en Y

  		// save and restore keep rotations from accumulating in mCamera from one call to the next.
  		// Only mMatrix carries the result.
  		mCamera.save(); //Save
  		mCamera.rotateX(rotaX); //Rotación X, 3D
  		mCamera.rotateY(rotaY); //Rotación Y, 3D
  		mCamera.rotateZ(rotaZ); //Rotación Z, 2D
  		mCamera.getMatrix(mMatrix); 
  		mCamera.restore(); //Restore
  		
  		mMatrix.preTranslate(-preCenterX, -preCenterY); //Pretranslate
  		mMatrix.postScale(sX, sY); //Scale
  		mMatrix.postTranslate(trValueX,trValueY);	//Post Translate
  		
  		engineCanvas.drawBitmap(Sprites[numero], mMatrix,FiltroSprite);
  		  		
  	}
  	
    //Método para la definición del color
    public void setColor(int alpha, int r, int g, int b)
    {
    	alphaGlobal=alpha;
    	rGlobal=r;
    	gGlobal=g;
    	bGlobal=b;
        MiColor.setARGB(alpha, r, g, b);
    }
    
    //Método para definir el color de 32 bits
    public void setColor(int argb)
    {
    	// Unpacks 0xAARRGGBB. Example: 0xffe0e0e0 gives a=255 and r=g=b=224. The globals are
    	// updated too, so the shadow and outline methods can restore the color.
    	int a=(argb>>24)&0xff;
    	int r=(argb >> 16) & 0xff;
    	int g=(argb >>  8) & 0xff;
    	int b=argb & 0xff;
    	alphaGlobal=a;
    	rGlobal=r;
    	gGlobal=g;
    	bGlobal=b;
        MiColor.setARGB(a, r, g, b);
    }
    
	//Método para hacer un FiltroSprite sobre el Sprite del tipo multipic y add
	public void setColorFilterMulAdd(int r1, int g1, int b1, int r2, int g2, int b2)
	{
	    // Packs each triple as 0xRRGGBB with no alpha, so each part must be 0..255 or it spills
	    // into the next byte. Example: 255,128,0 gives 0xFF8000. The filter multiplies each
	    // channel by mul/255, then adds add.
	    int mul = r1*65536+g1*256+b1;
	    int add = r2*65536+g2*256+b2;
	    FiltroSprite.setColorFilter(new LightingColorFilter(mul, add));
	}
	
	//Método para hacer un FiltroSprite sobre el Sprite del tipo multipic y add
	public void setColorFilterMulAdd(int multipicColor, int addColor)
	{
	    FiltroSprite.setColorFilter(new LightingColorFilter(multipicColor, addColor));
	}
	
	//Método de Cambio Rápido del Alpha
	public void setAlpha(int alpha)
	{
		// Applies to every later sprite draw until it is changed again.
		FiltroSprite.setAlpha(alpha);
	}
	
	//Reseteo del FiltroSprite de color
	public void resetColorFilterMulAdd()
	{
		FiltroSprite.setColorFilter(null);
	}
    
  //Método para la puesta en modo o desmodo de Antialias
    public void setAntialias(boolean antialias)
    {
    	MiColor.setAntiAlias(antialias);
    }
    
    //Método para el dibujado de línea
    public void drawLinea(int x1, int y1, int x2, int y2)
    {
    	engineCanvas.drawLine(x1, y1, x2, y2, MiColor);
    }
    
    //Método para el dibujado de línea con translate y zoom
    public void drawLineaTr(int x1, int y1, int x2, int y2)
    {
    	engineCanvas.drawLine(trValueX(x1),trValueY(y1), trValueX(x2), trValueY(y2), MiColor);
    }
    
    //Metodo para el rellenado del area (Fill area)
    public void fillArea(int x1, int y1, int x2, int y2)
    {
    	engineCanvas.drawRect(x1, y1, x2, y2, MiColor);
    }
    
  //Metodo para el rellenado del area con translate y zoom
    public void fillAreaTr(int x1, int y1, int x2, int y2)
    {
    	engineCanvas.drawRect(trValueX(x1), trValueY(y1), trValueX(x2), trValueY(y2), MiColor);
    }
    
    //Para Definir la Pantalla Virtual a utilizar
    public void defineVirtualScreen(int Ancho, int Alto)
    {
    	//Valores del Desplazamiento disponibles
    	DesplazamientoTrValueX=trValue((AnchoVirtualScreen-Ancho)/2);
    	// Centers the requested screen inside the virtual screen. The offset is converted to
    	// device pixels, so trValueX and trValueY add it after scaling. Example: virtual 480x800,
    	// defined 480x720, scale 0.5 gives a Y offset of trValue(40) = 20 px and an X offset of 0.
    	// A defined size larger than the virtual screen gives negative offsets.
    	DesplazamientoTrValueY=trValue((AltoVirtualScreen-Alto)/2);
    	
    	AnchoVirtualScreenDefined=Ancho; 
    	AltoVirtualScreenDefined=Alto;
    }
    
    //Rellena con el color actual las bandas fuera de la Pantalla Virtual definida
    public void clearLimits()
    {
    	//Se calculan el tamaño de los rectangulos superior e inferior
    	if ((DesplazamientoTrValueY>0))
    	{
    		// Bands are in device pixels, drawn with the current MiColor and untranslated
    		// fillArea. The -1 makes the far band start one pixel early. Only positive offsets
    		// produce bands.
    		fillArea(0,0,AnchoDevice,DesplazamientoTrValueY);  //Rectangulo superior
    		fillArea(0,AltoDevice-DesplazamientoTrValueY-1,AnchoDevice,AltoDevice);  //Rectangulo inferior
    	}
    	
    	//Se calculan el tamaño de los rectangulos izquierdo y derecho
    	if ((DesplazamientoTrValueX>0))
    	{
    		fillArea(0,0,DesplazamientoTrValueX,AltoDevice);  //Rectangulo izquierda
    		fillArea(AnchoDevice-DesplazamientoTrValueX-1,0,AnchoDevice,AltoDevice);  //Rectangulo derecha
    	}
    }
    
    //Método para el tamaño de la Fuente
    public void setText(int size)
    {
    	MiColor.setTextSize(size);
    	lastTextSize=size;
    }
	
  //Método para permitir una escala diferente en x del texto
    public void setTextScaleX(float size)
    {
    	MiColor.setTextScaleX(size);
    }
    
	//Método para el Anchor de texto, con alineación horizontal
  //anchor -> Uno de los valores de la variable anchor
  	public void setTextAlign(int anchor)
  	{
  		// Only the horizontal part of the anchor changes Paint alignment.
  		anchorGlobal=anchor;
  		switch (anchor)
  		{
  		case POS_UP_LEFT:
  		case POS_DOWN_LEFT:
  			MiColor.setTextAlign(Paint.Align.LEFT);
  			break;
  		case POS_UP_RIGHT:
  		case POS_DOWN_RIGHT:
  			MiColor.setTextAlign(Paint.Align.RIGHT);
  			break;
  		case POS_CENTER:
  		case POS_DOWN_CENTER:
  		case POS_UP_CENTER:
  			MiColor.setTextAlign(Paint.Align.CENTER);
  			break;
  		}
  	}
	
	//Método que retorna el ancho en Pixeles de una cadena determinada
    public int getTextWidth(String cadena)
    {
    	return (int)MiColor.measureText(cadena);
    }
    
    //Metodo para el dibujado de un Texto
    public void drawText(String cadena,int x, int y)
    {
    	engineCanvas.drawText(cadena, x, y, MiColor);
    }
    
  //Método de Dibujado de Texto, con opción de alineación
    public void drawText(String cadena, int x,int y, int position)
    {
    	// The alignment only lasts for this call, and the caller's anchor is put back afterwards.
    	int anchorTmp=anchorGlobal;
    	setTextAlign(position);
    	drawText(cadena,x,y);
    	setTextAlign(anchorTmp);
    }
    
    //Metodo para el dibujado de un Texto con translate y zoom
    public void drawTextTr(String cadena,int x, int y)
    {
    	drawText(cadena,trValueX(x),trValueY(y));
    }
    
    //Metodo para el dibujado de un Texto con translate y zoom con alineación
    public void drawTextTr(String cadena,int x, int y, int position)
    {
    	drawText(cadena,trValueX(x),trValueY(y),position);
    }
    
    //Metodo para el dibujado de un Texto sombreado
    public void drawShadowedText(String cadena,int x, int y, int shadowDesp, int shadowColor)
    {
    	// setColor(int) overwrites the globals, so the current color has to be saved before the
    	// shadow is drawn. The shadow shifts by shadowDesp on both axes.
    	int a=alphaGlobal; //Se guarda los valores
    	int r=rGlobal;
    	int g=gGlobal;
    	int b=bGlobal;
    	
    	//Se escribe la sombra con el color deseado
    	setColor(shadowColor);
    	drawText(cadena, x+shadowDesp,y+shadowDesp);
    	
    	//Se escribe la cadena de texto con el color anterior
    	setColor(a,r,g,b); //Se Recuperan los valores
    	drawText(cadena, x,y);
    }
    
    //Metodo para el dibujado de un Texto sombreado con alineacion
    public void drawShadowedText(String cadena,int x, int y, int position, int shadowDesp, int shadowColor)
    {
    	int anchorTmp=anchorGlobal;
    	setTextAlign(position);
    	drawShadowedText(cadena,x,y,shadowDesp,shadowColor);
    	setTextAlign(anchorTmp);
    }
    
    //Metodo para el dibujado de un Texto sombreado con translate
    public void drawShadowedTextTr(String cadena,int x, int y, int shadowDesp, int shadowColor)
    {
    	// The shadow offset is only scaled by trValue, not shifted, since it is a distance and not
    	// a position.
    	drawShadowedText(cadena,trValueX(x),trValueY(y), trValue(shadowDesp), shadowColor);
    }
    
    //Metodo para el dibujado de un Texto sombreado con translate y con alineación
    public void drawShadowedTextTr(String cadena,int x, int y,int alineacion, int shadowDesp, int shadowColor)
    {
    	int anchorTmp=anchorGlobal;
    	setTextAlign(alineacion);
    	drawShadowedTextTr(cadena,x,y,shadowDesp,shadowColor);
    	setTextAlign(anchorTmp);
    }
    
  //Metodo para el dibujado de un Texto con borde
    public void drawOutlinedText(String cadena,int x, int y, int outlineSize, int outlineColor)
    {
    	int a=alphaGlobal; //Se guarda los valores
    	int r=rGlobal;
    	int g=gGlobal;
    	int b=bGlobal;
    	
    	//Se escribe el borde con el color deseado
    	setColor(outlineColor);
    	// Eight copies offset by outlineSize around the point form the border, and the last call
    	// draws the text on top in the saved color.
    	drawText(cadena, x+outlineSize,y);
    	drawText(cadena, x-outlineSize,y);
    	drawText(cadena, x,y+outlineSize);
    	drawText(cadena, x,y-outlineSize);
    	drawText(cadena, x+outlineSize,y+outlineSize);
    	drawText(cadena, x-outlineSize,y-outlineSize);
    	drawText(cadena, x-outlineSize,y+outlineSize);
    	drawText(cadena, x+outlineSize,y-outlineSize);
    	
    	//Se escribe la cadena de texto con el color anterior
    	setColor(a,r,g,b); //Se Recuperan los valores
    	drawText(cadena, x,y);
    }
    
    //Metodo para el dibujado de un Texto con borde con alineacion
    public void drawOutlinedText(String cadena,int x, int y, int position, int outlineSize, int outlineColor)
    {
    	int anchorTmp=anchorGlobal;
    	setTextAlign(position);
    	drawOutlinedText(cadena,x,y,outlineSize,outlineColor);
    	setTextAlign(anchorTmp);
    }
    
  //Metodo para el dibujado de un Texto con borde con translate
    public void drawOutlinedTextTr(String cadena,int x, int y, int outlineSize, int outlineColor)
    {
    	drawOutlinedText(cadena,trValueX(x),trValueY(y), trValue(outlineSize), outlineColor);
    }
    
    //Metodo para el dibujado de un Texto con borde con translate y con alineación
    public void drawOutlinedTextTr(String cadena,int x, int y,int alineacion, int outlineSize, int outlineColor)
    {
    	int anchorTmp=anchorGlobal;
    	setTextAlign(alineacion);
    	drawOutlinedTextTr(cadena,x,y,outlineSize,outlineColor);
    	setTextAlign(anchorTmp);
    }
    
    //Métodos para el uso de Sonidos y Música
    public boolean loadSound(int numerosonido, int id)
    {
    	boolean retorno=false;
    	try
    	{
    		// The load happens in the background. The returned id is stored at once, but playing
    		// it before it has loaded produces no sound.
    		Sound[numerosonido]=sPool.load(getBaseContext(), id, 1);
    		retorno=true;
    	}
    	catch (Exception e)
    	{
    		
    	}
    	return retorno;
    }
    
    public boolean loadMusic(int numeromusica, int id)
    {
    	boolean retorno=false;
    	try
    	{
    		// Stores only the raw resource id. The MediaPlayer is created in playMusic.
    		Music[numeromusica]=id;
    		retorno=true;
    	}
    	catch (Exception e)
    	{
    		
    	}
    	return retorno;
    }
    
    public void playSound(int numerosonido, int volumen)
    {
    	// volumen and GlobalVolume are both on a 0..100 scale. Example: 50 and 100 give
    	// 50*255*100/10000 = 127, and 100 and 100 give 255. SoundPool takes 0..1, so 127/255.
    	int i=volumen*255*GlobalVolume/10000;
    	Canal[canalActual]=sPool.play(Sound[numerosonido], i/255f, i/255f, 1, 0, 1f);
    	canalActual=(canalActual+1)%MaxChannels;
    }
    
    public void playMusic(int numeromusica, boolean loop, int volumen)
    {
    	// The same volume arithmetic as playSound. A track that is playing is stopped and released
    	// before the new player takes its place.
    	int i=volumen*255*GlobalVolume/10000;
    	if (musicplaying){
    		mPlayer.stop();
    		mPlayer.release();
    	}
    	mPlayer=MediaPlayer.create(getBaseContext(), Music[numeromusica]);
    	musicVolumenInterno=i;
    	mPlayer.setVolume(i/255f, i/255f);
    	mPlayer.setLooping(loop);
    	mPlayer.start();
    	musicplaying=true;
    }
    
    public void stopSound()
    {
    	//Se detienen los streams de sPool que ha lanzado playSound
    	for (int aux=0;aux<MaxChannels;aux++)
    		sPool.stop(Canal[aux]);
    }
    
    public void stopMusic()
    {
    	if (musicplaying)
    	{	
    		 mPlayer.stop();
    		 mPlayer.release();
    	}
    	// The flag is cleared even if nothing was playing, so calling this twice is harmless.
    	musicplaying=false;
    }
    
    public void setVolume(int volumen)
    {
    	GlobalVolume=volumen;
    }
    
    public int getVolume()
    {
    	return GlobalVolume;
    }
    
    public void removeSound(int numerosonido)
    {
    	// Only forgets the id. The sample stays loaded in sPool.
    	Sound[numerosonido]=0;
    }
    
    public void removeMusic(int numeromusica)
    {
    	Music[numeromusica]=0;
    }
    
    /**
     * The drawing surface. Its callbacks start and stop the game loop, and its constructor creates
     * the shared paints.
     */
    class Panel extends SurfaceView implements SurfaceHolder.Callback {
    	
        public Panel(Context context) {
        	
            super(context);
            
            // add callback
            getHolder().addCallback(this);
            holder = getHolder();
            // focusable
            setFocusable(true);
            setFocusableInTouchMode(true);
            
            //Color Principal y Canvas Default
          	 MiColor = new Paint();
          	MiColor.setAntiAlias(true);
             MiColor.setTextSize(10);
             MiColor.setARGB(255,255,255,255); //Color Principal, Blanco Inicial
             
             //ColorFilter Principal y Canvas Default
             FiltroSprite = new Paint();
             FiltroSprite.setAntiAlias(true);
             FiltroSprite.setARGB(255,255,255,255); //Color Principal, Blanco Inicial
             
                 }
        
        
        //Impresión del Logo
        private void logoUranus()
    	{
          		
      		//--------------Logo Crazy-----------//
     		if (ContadorLogoBenu==0)
     		{
     			// The logo takes sprite slot 1 and replaces whatever was there. Coordinates are in
     			// the 480-wide virtual space, so 240 is the center.
     			loadSprite(1, R.drawable.uranuslogo_1);
     			LastTimeLogo=currentTime();
     		}
      		
        	ContadorLogoBenu++;
    	
       		long now=0;
       		// Busy-waits until 25 ms after the previous tick, which gives about 40 logo frames per
       		// second, so the 100 frames take about 2.5 s. LastTimeLogo advances by a fixed 25
       		// instead of being set to now, so a late frame is followed by shorter waits that catch
       		// up.
       		do
       		{
       			now=currentTime(); //Se calcula el tiempo actual
       		}
       		while (now<(LastTimeLogo+25)); //Se asegura 25 milisegundos entre refresco
       		LastTimeLogo+=25; //Se calcula cuando será el próximo refresco
       			
     		setColor(255,0,0,0); //Fondo
     		fillArea(0,0,AnchoDevice,AltoDevice);
     		
    		drawSpriteTr(1,240,320,POS_CENTER);
    		
    		if (ContadorLogoBenu<60)
    			{ 	
    				// The black overlay fades out: alpha 251 at frame 1, down to 19 at frame 59.
    				setColor(255-(ContadorLogoBenu*4),0,0,0); //Fondo
    				fillAreaTr(16,165,AnchoVirtualScreen-16,475);
    			}
    		
    		// Frame 60 itself shows neither overlay nor text.
    		if (ContadorLogoBenu>60)
    		{
    		setText(trValue(40));
      		setColor(0xffe0e0e0);
    		drawShadowedTextTr("Loading...",240, 570,POS_UP_CENTER, 5, 0x80888888);
    		
    		setText(trValue(25));
    		drawShadowedTextTr("http://logo-studio.example/",240, 610,POS_UP_CENTER, 5, 0x80888888);
    		
    		}
    
      		// At frame 100 the logo bitmap is recycled and the next frame runs inicializar.
      		if (ContadorLogoBenu==100)
      		{
      			removeSprite(1);
      			AppState=0; //Se pasa a la inicialización
      			
      		}
      			
      	
    	}
        
        
        //INICIALIZACION DESDE LOGOSTATE
        private void inicializar()
        {
        	// AppState changes before initGame so that initialization runs only once. The game
        	// loop starts on the next frame.
        	AppState=1; //Se pasa al bucle de juego
    		miJuego.initGame(); //Ejecución del InitGame para inicializar las variables de juego
        }
        
        //PARA EL BUCLE DEL JUEGO GAMEAPPSTATE
        private void game()
    	{
      		miJuego.processGame(); //Ejecución del Game loop de juego
        }
        
		// METODO MAIN
        
        private void main() {
			// Runs once per loop iteration. It locks the surface, points both engineCanvas and
			// engineDefaultCanvas at the frame's canvas, and dispatches on AppState. Because
			// engineCanvas is reassigned on every frame, a redirection made by setSpriteCanvas
			// never carries into the next frame.
			Canvas c = null;
            try {
                    c = holder.lockCanvas();
                    engineDefaultCanvas=c; //Se aprovecha para cargar el DefaultCanvas con Canvas por Defecto
                    engineCanvas=c; 	   //Se aprovecha para cargar el Canvas de Trabajo
                    if (c!=null)
                    switch(AppState)
                    	{	
                    		case -1: //Logo
                    			logoUranus();
                    			break;
                    		case 0: //Inicialización
                    			inicializar();
                    			break;
                    		case 1: //Juego
                    			game();
                    			break;
                			}
                		
                    } finally {
                    // lockCanvas returns null while the surface is not ready. In that case nothing
                    // is drawn or posted, and engineCanvas stays null until a later frame.
                    if (c != null) {
                            holder.unlockCanvasAndPost(c);
                    }
            }
        }

        //Para el control de la pantalla táctil
        @Override
        public boolean onTouchEvent(MotionEvent event) {
        	return miJuego.onTouch(event);
            			
        }
        
        //Para el control del Trackball
        public boolean onTrackballEvent(MotionEvent event)
        {
        	return miJuego.onTrackball(event);
        }

        @Override
        public void surfaceCreated(SurfaceHolder holder) {
                // A new loop thread is started for every surface created, and surfaceDestroyed
                // stops it. The two callbacks must stay paired, or two loops will draw at once.
                thread = new GameLoop();
                thread.start();
        }

        /*
         * Callback invoked when the surface dimensions change.
         */
        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width,
                        int height) {
        	// This holder is the callback parameter, which hides the field of the same name.
        	synchronized (holder)
       		{
        			AnchoDevice=width;
        			AltoDevice=height;
        			calculateScreenValues();
       		}
        }

        /*
         * Callback invoked when the Surface has been destroyed.
         */
        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
                try {
                	// The loop is interrupted and waited for, so it is out of main() before the
                	// game is ended.
                	thread.safeStop();
                	thread.join();
                } 
                catch (InterruptedException e)
                {
                	Thread.currentThread().interrupt();
                }
                finally 
                {
                	thread = null; //Lo Pongo a NULL
                }
        		miJuego.finishGame();
        }

        private GameLoop thread;

        //BUCLE PRINCIPAL DE JUEGO AQUI ESTA DEFINIDO HASTA EL PUNTO NECESARIO
        private class GameLoop extends Thread {
              
    		
        	@Override
        	public void run() 
            	{
                	  while (true)
                		  {
                  	       		try {
   									// An interrupt that arrives while main() is running still
   									// stops the loop: the interrupt flag stays set, and the next
   									// sleep throws at once. The period is 5 ms plus however long
   									// the frame takes, not a fixed rate.
   									TimeUnit.MILLISECONDS.sleep(5);  //Se establece el tiempo de pausa
   										  main();
   								}  catch (InterruptedException e) 
   								{
   									return; //Se detiene el bucle al interrumpir el hilo
   								}
 							}
   				}
        		
        	public void safeStop() 
    		{
    			interrupt();
          	}
        }

      }
    }
