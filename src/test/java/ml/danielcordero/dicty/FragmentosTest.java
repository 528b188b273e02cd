/*
 * Robolectric tests that open a MainActivity, pick a drawer entry with abrir and drive the
 * fragment it shows. Settings and quick texts are checked by reopening the entry in a second
 * activity, so they must come from stored state rather than from the first screen's views.
 */
package ml.danielcordero.dicty;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import ml.danielcordero.dicty.motor.dc.IdiomaDC;
import ml.danielcordero.dicty.motor.dc.IdiomaFS;
import ml.danielcordero.dicty.singleton.SingletonTextosRapidos;

/**
 * The engine options, quick texts and help screens, opened from the drawer.
 */
@RunWith(RobolectricTestRunner.class)
public class FragmentosTest {

    private static MainActivity abrir(int entrada) {
        MainActivity main = MainActivityTest.launch();
        shadowOf((ListView) main.findViewById(R.id.listview_drawer)).performItemClick(entrada);
        // Idling the main looper lets the fragment change posted by the click commit before its
        // views are looked up.
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    @Test
    public void chosenLanguagesAreSavedAndSelectedAgainLater() {
        MainActivity main = abrir(1);
        Spinner reconocedor = main.findViewById(R.id.codigoIdiomaReconocedor);
        Spinner sintetizador = main.findViewById(R.id.codigoIdiomaSintentizador);
        // The starting values are the recognizer language en and the synthesizer language eng.
        assertEquals(IdiomaDC.buscarIdiomaSegunCodigo("en"), reconocedor.getSelectedItem());
        assertEquals(IdiomaFS.buscarIdiomaSegunCodigo("eng"), sintetizador.getSelectedItem());

        reconocedor.setSelection(IdiomaDC.getIdiomas().indexOf(IdiomaDC.buscarIdiomaSegunCodigo("fr")));
        sintetizador.setSelection(IdiomaFS.getIdiomas().indexOf(IdiomaFS.buscarIdiomaSegunCodigo("spa")));
        // The close button both stores the choices and shows the saved toast.
        main.findViewById(R.id.descartarVistaParametrizacion).performClick();
        assertEquals(main.getString(R.string.actividad_dicty__se_ha_guardado_la_configuracion),
                ShadowToast.getTextOfLatestToast());

        // A fresh activity must show fr and spa, proving the choice outlived the first screen.
        MainActivity despues = abrir(1);
        assertEquals("fr", ((IdiomaDC) ((Spinner) despues.findViewById(R.id.codigoIdiomaReconocedor))
                .getSelectedItem()).getId());
        assertEquals("spa", ((IdiomaFS) ((Spinner) despues.findViewById(R.id.codigoIdiomaSintentizador))
                .getSelectedItem()).getId());
    }

    @Test
    public void quickTextsAreListedRemovedAndSayOnRetrieveIsKept() {
        // Texts are added through the application context before launching, so the list is filled
        // when the fragment is built.
        SingletonTextosRapidos textos = new SingletonTextosRapidos(RuntimeEnvironment.getApplication());
        textos.add("uno");
        textos.add("dos");
        MainActivity main = abrir(2);
        Spinner lista = main.findViewById(R.id.spinnerSeleccionTextoRapido);
        assertEquals(2, lista.getCount());
        // Removing position 1 drops dos; the spinner adapter shrinks to 1 and selects uno.
        lista.setSelection(1);
        main.findViewById(R.id.botonQuitarTextoRapido).performClick();
        assertEquals(1, lista.getAdapter().getCount());
        assertEquals("uno", lista.getSelectedItem().toString());

        CheckBox decir = main.findViewById(R.id.checkBoxDecirAlRecuperarTexto);
        assertFalse(decir.isChecked());
        decir.performClick();
        // Ticking the box saves the say-on-retrieve preference at once, without leaving the
        // screen.
        assertTrue(new SingletonTextosRapidos(main).getPreferenciaDecirAlRecuperar());
        assertTrue(((CheckBox) abrir(2).findViewById(R.id.checkBoxDecirAlRecuperarTexto)).isChecked());
    }

    @Test
    public void removingWithNoQuickTextsSaysThereAreNone() {
        MainActivity main = abrir(2);
        main.findViewById(R.id.botonQuitarTextoRapido).performClick();
        // With nothing stored, pressing remove shows the no_hay_textos_rapidos toast.
        assertEquals(main.getString(R.string.no_hay_textos_rapidos), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void helpOpensTheAuthorsPage() {
        MainActivity main = abrir(3);
        // The help button leaves the app with an ACTION_VIEW intent for the configured contact
        // page.
        main.findViewById(R.id.manejadorNavegacionSitioWeb).performClick();
        Intent web = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals(Uri.parse("https://www.example.org/contactenos"), web.getData());
    }
}
