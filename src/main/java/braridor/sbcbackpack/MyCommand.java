package braridor.sbcbackpack;

import android.content.Context;

/**
 * Comando asociado al contexto de la aplicación (IngresarRisFragment solo lo crea).
 */
public class MyCommand<T> {

    Context context;

    public MyCommand(Context context) {
        this.context = context;
    }
}
