/*
 * Stand-in de la galería (no es código de la app): engine.selectImage pide ACTION_PICK sobre las
 * imágenes de MediaStore y onActivityResult pregunta al content resolver por la columna
 * MediaStore.Images.Media.DATA. Este ContentProvider, para la autoridad "media", responde esa
 * columna con la ruta del fichero de imagen que fija quien lo usa.
 * Se registra con Robolectric.setupContentProvider(ProveedorGaleria.class, "media").
 */
package prinelix.smartcrazyphotosfree;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

public class ProveedorGaleria extends ContentProvider {
	public static volatile String rutaImagen="";

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] columnas, String seleccion, String[] argumentos, String orden) {
		String[] nombres=columnas!=null ? columnas : new String[]{MediaStore.Images.Media.DATA};
		MatrixCursor cursor=new MatrixCursor(nombres);
		Object[] fila=new Object[nombres.length];
		for (int aux=0;aux<nombres.length;aux++)
			if (MediaStore.Images.Media.DATA.equals(nombres[aux]))
				fila[aux]=rutaImagen;
		cursor.addRow(fila);
		return cursor;
	}

	@Override
	public String getType(Uri uri) {
		return "image/jpeg";
	}

	@Override
	public Uri insert(Uri uri, ContentValues valores) {
		return null;
	}

	@Override
	public int delete(Uri uri, String seleccion, String[] argumentos) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues valores, String seleccion, String[] argumentos) {
		return 0;
	}
}
