/*
 * Loads, holds and saves the language chosen for the recognizer (an IdiomaDC) and for the
 * synthesizer (an IdiomaFS). The constructor reads both stored codes through
 * SingletonPersistenciaPreferencias and resolves them into static fields, and each setter writes
 * both codes back at once. Because those fields are static, every instance shares them and each
 * new instance overwrites them with what is stored.
 */
package ml.danielcordero.dicty.motor.dc;

import android.content.Context;

import ml.danielcordero.dicty.singleton.SingletonPersistenciaPreferencias;

public class PreferenciasDC {

    /**
     * Joined in front of each key name, e.g. "PreferenciasDC__" +
     * PREFERENCIA_ID_LENGUAJE_SELECCIONADO_RECONOCEDOR, to form the stored key.
     */
    public static final String PREFIJO_MOTOR = "PreferenciasDC__";
    public static final String PREFERENCIA_ID_LENGUAJE_SELECCIONADO_RECONOCEDOR =
            "PREFERENCIA_ID_LENGUAJE_SELECCIONADO_RECONOCEDOR";

    public static final String PREFERENCIA_ID_LENGUAJE_SELECCIONADO_SINTETIZADOR =
            "PREFERENCIA_ID_LENGUAJE_SELECCIONADO_SINTETIZADOR";

    /**
     * Static, so a value set through one instance is seen by all others until the next constructor
     * call reloads it from storage.
     */
    static IdiomaDC idiomaSeleccionadoReconocedor;
    static IdiomaFS idiomaSeleccionadoSintetizador;

    private final Context ctx;

    SingletonPersistenciaPreferencias singletonPersistenciaPreferencias;

    public PreferenciasDC(Context context) {
        ctx = context;
        singletonPersistenciaPreferencias= new SingletonPersistenciaPreferencias(ctx);
        restaurarPreferencias();
    }

    private void restaurarPreferencias() {
        String t_idiomaDC =
                singletonPersistenciaPreferencias.getString(PREFIJO_MOTOR + PREFERENCIA_ID_LENGUAJE_SELECCIONADO_RECONOCEDOR,
                        IdiomaDC.DEFECTO_IDIOMA_SI_LOCALE_NO_DISPONIBLE);
        // A stored code no longer in the table yields null, so the default code's entry is used
        // instead.
        IdiomaDC idiomaRecupDC = IdiomaDC.buscarIdiomaSegunCodigo(t_idiomaDC);
        idiomaSeleccionadoReconocedor = (idiomaRecupDC == null ?
                IdiomaDC.buscarIdiomaSegunCodigo(IdiomaDC.DEFECTO_IDIOMA_SI_LOCALE_NO_DISPONIBLE) :
                idiomaRecupDC);

        String t_idiomaFS =
                singletonPersistenciaPreferencias.getString(PREFIJO_MOTOR + PREFERENCIA_ID_LENGUAJE_SELECCIONADO_SINTETIZADOR,
                        IdiomaFS.DEFECTO_IDIOMA_SI_LOCALE_NO_DISPONIBLE);
        IdiomaFS idiomaRecupFS = IdiomaFS.buscarIdiomaSegunCodigo(t_idiomaFS);
        idiomaSeleccionadoSintetizador = (idiomaRecupFS == null ?
                IdiomaFS.buscarIdiomaSegunCodigo(IdiomaFS.DEFECTO_IDIOMA_SI_LOCALE_NO_DISPONIBLE) :
                idiomaRecupFS);
    }

    /**
     * Stores only the codes, so for a shared code the first table entry comes back: saving ("ca",
     * "valencian") restores as catalan. Both fields must be non-null or getId throws.
     */
    public void grabarPreferencias() {
        singletonPersistenciaPreferencias.setString(PREFIJO_MOTOR + PREFERENCIA_ID_LENGUAJE_SELECCIONADO_RECONOCEDOR,
                idiomaSeleccionadoReconocedor.getId());

        singletonPersistenciaPreferencias.setString(PREFIJO_MOTOR + PREFERENCIA_ID_LENGUAJE_SELECCIONADO_SINTETIZADOR,
                idiomaSeleccionadoSintetizador.getId());
    }

    public IdiomaDC getIdiomaSeleccionadoReconocedor() {
        return idiomaSeleccionadoReconocedor;
    }

    /**
     * Writes immediately; passing null makes grabarPreferencias throw after the static field has
     * already been set to null.
     */
    public void setIdiomaSeleccionadoReconocedor(IdiomaDC idiomaSeleccionadoReconocedor) {
        PreferenciasDC.idiomaSeleccionadoReconocedor = idiomaSeleccionadoReconocedor;
        grabarPreferencias();
    }

    public IdiomaFS getIdiomaSeleccionadoSintetizador() {
        return idiomaSeleccionadoSintetizador;
    }

    public void setIdiomaSeleccionadoSintetizador(IdiomaFS idiomaSeleccionadoSintetizador) {
        PreferenciasDC.idiomaSeleccionadoSintetizador = idiomaSeleccionadoSintetizador;
        grabarPreferencias();
    }
}
