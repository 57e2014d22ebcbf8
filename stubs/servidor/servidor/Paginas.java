package servidor;

final class Paginas {

    static void registrar() {
    }
}
