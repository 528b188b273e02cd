/*
 * Mutable holder of four public string fields with no behavior or checks.
 */
package ml.danielcordero.dicty.motor.dc;

public class RespuestaCarga
{

    public String status;
    public String filename;
    public String transcripcion;
    public String mensaje;

}
