package braridor.sbcbackpack.Services;

import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

import braridor.sbcbackpack.Aplicacion_Variables;
import braridor.sbcbackpack.BackGroundWorkerCustom;

/**
 * Receives token refresh callbacks and passes a token together with the logged-in user's data to
 * BackGroundWorkerCustom.
 */
public class MyFirebaseInstanceIDService extends FirebaseInstanceIdService {
    private static final String TAG = "MyFirebaseIIDService";

    String usuario;
    String nombreCompleto;
    String email;

    @Override
    public void onTokenRefresh() {
        // Obtengo el Token actualizado
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        // The cast needs the application object to be an Aplicacion_Variables; any other Application class
        // throws ClassCastException here.
        final Aplicacion_Variables applicationContext = (Aplicacion_Variables) getApplicationContext();

        //OBTENGO LOS DATOS DESDE
        //DE LA CLASE AUXILIAR.
        usuario = applicationContext.getUsuario();
        nombreCompleto = applicationContext.getNombre_completo();
        email = applicationContext.getEmail();

        // Mostrar el Token en el LOGCAT..
        Log.e(TAG, "Refreshed token: " + refreshedToken);

        //LLAMO AL MÉTODO QUE VINCULA EL TOKEN AL USUARIO
        sendRegistrationToServer(refreshedToken,usuario,nombreCompleto,email);
    }
    /**
     * A new worker is created on every call, and nothing is returned to the caller.
     */
    private void sendRegistrationToServer(String token,String usuario,String nombreCompleto,String email) {
        //LLAMO A CLASE DONDE SE ENCUENTRAN LOS MÉTODOS PARA ACTUALIZAR, ELIMINAR
        //INSERTAR USUARIOS O EN ESTE CASO EL TOKEN DE CADA USUARIO LOGUEADO.
        BackGroundWorkerCustom backGroundWorkerCustom = new BackGroundWorkerCustom();
        backGroundWorkerCustom.guardar(token,usuario,nombreCompleto,email);
    }
}
