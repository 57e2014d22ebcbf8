package braridor.sbcbackpack;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.robolectric.Robolectric;

public class InicioSesionTest extends PruebaBase {

    @Test
    public void sinSesionGuardadaMuestraElLogin() {
        Robolectric.buildActivity(SplashScreenActivity.class).setup();
        assertEquals(MainActivity.class.getName(), siguiente().getComponent().getClassName());
    }
}
