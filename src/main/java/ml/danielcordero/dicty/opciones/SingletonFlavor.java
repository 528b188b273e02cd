/*
 * Enforces a 30-second cooldown between uses by saving the last-use time, in whole seconds since
 * the epoch, to shared preferences. Callers record a use with notificarUltimoUso and check
 * enfriandoDesdeUltimoUso before the next one. Every instance uses the same preference key, so
 * separate instances share the state.
 */
package ml.danielcordero.dicty.opciones;

import android.content.Context;
import android.util.Log;

import ml.danielcordero.dicty.singleton.SingletonPersistenciaPreferencias;

public class SingletonFlavor
{

    private static final String PREFERENCIA_FLAVOR_ULTIMO_USO = "PREFERENCIA_FLAVOR_ULTIMO_USO";
    private static final String LOG_TAG = SingletonFlavor.class.getSimpleName();
    public static final long SEGUNDOS_ENFRIAMIENTO = 30;
    SingletonPersistenciaPreferencias singletonPersistenciaPreferencias;

    public SingletonFlavor(Context ctx)
    {
        singletonPersistenciaPreferencias = new SingletonPersistenciaPreferencias(ctx);
    }

    public boolean enfriandoDesdeUltimoUso()
    {
        if (limiteSobrepasado())
        {
            Log.e(LOG_TAG, "¡¡¡Enfriando!!! mucha frecuencia para este flavor. Faltan: "
                    + segundosFaltantesParaReutilizar());
            return true;
        }
        return false;
    }

    public void notificarUltimoUso()
    {
        singletonPersistenciaPreferencias
                .setLong(PREFERENCIA_FLAVOR_ULTIMO_USO, timestampAhora());
    }

    private boolean limiteSobrepasado()
    {
        // The check is inclusive. With the last use at 100, the cooldown holds through second 130
        // and ends at 131. With nothing stored, the default 0 makes this false.
        return timestampUltimoUso() + SEGUNDOS_ENFRIAMIENTO >= timestampAhora();
    }

    public long segundosFaltantesParaReutilizar()
    {
        // Last use at 100 and now 125 gives 5. The result is 0 in the last cooling second and
        // negative afterwards.
        return (timestampUltimoUso() + SEGUNDOS_ENFRIAMIENTO)
                - timestampAhora();
    }

    private long timestampUltimoUso()
    {
        return singletonPersistenciaPreferencias
                .getLong(PREFERENCIA_FLAVOR_ULTIMO_USO, 0);
    }

    private static long timestampAhora()
    {
        // Truncates milliseconds to whole seconds so the value matches the unit of
        // SEGUNDOS_ENFRIAMIENTO.
        return System.currentTimeMillis() / 1000;
    }

}
