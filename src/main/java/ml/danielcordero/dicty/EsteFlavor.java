package ml.danielcordero.dicty;

import ml.danielcordero.dicty.opciones.FlavorsDisponibles;

/**
 * Fixed per build variant; callers compare it with LITE to decide whether the reuse cooldown
 * applies.
 */
public class EsteFlavor {
    /**
     * Flavor con el que se compila esta variante del programa.
     */
    public static FlavorsDisponibles getFlavor() {
        return FlavorsDisponibles.FULL;
    }
}
