package ml.danielcordero.dicty.opciones;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ml.danielcordero.dicty.singleton.SingletonPersistenciaPreferencias;
import ml.danielcordero.dicty.singleton.SingletonTextosRapidos;

/**
 * The rules that the stored state rests on: quick texts and the reuse cooldown.
 */
@RunWith(RobolectricTestRunner.class)
public class ReglasPersistenciaTest {
    private final Context ctx = RuntimeEnvironment.getApplication();

    @Test
    public void quickTextsOutliveTheInstanceAndRemovalTakesTheFirstEqualOne() {
        SingletonTextosRapidos textos = new SingletonTextosRapidos(ctx);
        textos.add("a");
        textos.add("b");
        textos.add("a");
        textos.setPreferenciaDecirAlRecuperar(true);

        SingletonTextosRapidos otra = new SingletonTextosRapidos(ctx);
        assertArrayEquals(new CharSequence[]{"a", "b", "a"}, SingletonTextosRapidos.getOpciones());
        assertTrue(SingletonTextosRapidos.getPreferenciaDecirAlRecuperar());

        otra.remove("a");
        otra.remove("ausente");
        new SingletonTextosRapidos(ctx);
        assertArrayEquals(new CharSequence[]{"b", "a"}, SingletonTextosRapidos.getOpciones());
    }

    /** Last use `segundos` ago: whether still cooling, read within one clock second. */
    private boolean enfriandoTras(long segundos) {
        SingletonFlavor flavor = new SingletonFlavor(ctx);
        while (true) {
            long ahora = System.currentTimeMillis() / 1000;
            new SingletonPersistenciaPreferencias(ctx).setLong("PREFERENCIA_FLAVOR_ULTIMO_USO", ahora - segundos);
            boolean enfriando = flavor.enfriandoDesdeUltimoUso();
            if (ahora == System.currentTimeMillis() / 1000) {
                return enfriando;
            }
        }
    }

    @Test
    public void cooldownLastsThroughItsLastSecond() {
        assertFalse(new SingletonFlavor(ctx).enfriandoDesdeUltimoUso());
        assertTrue(enfriandoTras(0));
        assertTrue(enfriandoTras(SingletonFlavor.SEGUNDOS_ENFRIAMIENTO));
        assertFalse(enfriandoTras(SingletonFlavor.SEGUNDOS_ENFRIAMIENTO + 1));
    }
}
