/*
 * Stand-in de android.graphics.Camera (no es código de la app): bajo Robolectric sus métodos
 * nativos no hacen nada y getMatrix deja la matriz como estaba. Hace la cuenta de verdad con los
 * miembros que engine llama: una rotación 3D con pila para save/restore, y getMatrix proyecta el
 * plano girado visto desde 576 px (8 pulgadas) delante de él.
 */
package prinelix.smartcrazyphotosfree;

import android.graphics.Camera;
import android.graphics.Matrix;

import java.util.ArrayDeque;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(Camera.class)
public class ShadowCamara3D {
	private static final float DISTANCIA=576f;
	private float[] rotacion={1,0,0, 0,1,0, 0,0,1};
	private final ArrayDeque<float[]> pila=new ArrayDeque<>();

	@Implementation
	protected void save() {
		pila.push(rotacion.clone());
	}

	@Implementation
	protected void restore() {
		if (!pila.isEmpty())
			rotacion=pila.pop();
	}

	//Grados positivos en Z giran la imagen en sentido antihorario en pantalla (Y hacia abajo)
	@Implementation
	protected void rotateZ(float grados) {
		float c=cos(grados), s=sin(grados);
		aplica(new float[]{c,s,0, -s,c,0, 0,0,1});
	}

	//180 grados en Y reflejan la imagen de izquierda a derecha
	@Implementation
	protected void rotateY(float grados) {
		float c=cos(grados), s=sin(grados);
		aplica(new float[]{c,0,-s, 0,1,0, s,0,c});
	}

	@Implementation
	protected void rotateX(float grados) {
		float c=cos(grados), s=sin(grados);
		aplica(new float[]{1,0,0, 0,c,s, 0,-s,c});
	}

	//Pone (no suma) en la matriz la proyección del plano girado
	@Implementation
	protected void getMatrix(Matrix matrix) {
		float[] r=rotacion;
		matrix.setValues(new float[]{r[0],r[1],0, r[3],r[4],0, r[6]/DISTANCIA,r[7]/DISTANCIA,1});
	}

	//Cada rotación nueva se aplica a la imagen antes que las anteriores: rotacion = rotacion * nueva
	private void aplica(float[] nueva) {
		float[] r=new float[9];
		for (int f=0;f<3;f++)
			for (int c=0;c<3;c++)
				r[f*3+c]=rotacion[f*3]*nueva[c]+rotacion[f*3+1]*nueva[3+c]+rotacion[f*3+2]*nueva[6+c];
		rotacion=r;
	}

	private static float cos(float grados) {
		return (float)Math.cos(Math.toRadians(grados));
	}

	private static float sin(float grados) {
		return (float)Math.sin(Math.toRadians(grados));
	}
}
