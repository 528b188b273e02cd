/*
 * Lists two variants, LITE and FULL, whose ordinals follow declaration order.
 */
package ml.danielcordero.dicty.opciones;

public enum FlavorsDisponibles
{
    LITE, FULL
}
