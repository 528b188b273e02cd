/*
 * Robolectric tests of the main text box: filling it from share intents, the buttons that show,
 * send, save or clear its text, the multi-choice dialog that retrieves quick texts, and keeping
 * the text when the activity is recreated. Most tests start from MainActivityTest.launch, and
 * after a dialog button is pressed they idle the main looper so the work it posts runs before the
 * box is read.
 */
package ml.danielcordero.dicty;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;

import ml.danielcordero.dicty.motor.dc.ActividadReproductor;
import ml.danielcordero.dicty.singleton.SingletonTextosRapidos;

/**
 * The Interactuar screen: shared text; clearing, showing, sharing and saving the text; retrieving
 * quick texts; the text kept across recreation.
 */
@RunWith(RobolectricTestRunner.class)
public class InteractuarTest {

    /**
     * Every test reads and writes the same box, the EditText with id editText.
     */
    private static EditText caja(MainActivity main) {
        return main.findViewById(R.id.editText);
    }

    private static MainActivity compartir(Intent intent) {
        // Setting the component makes the share intent start MainActivity directly, with its
        // action, type and extras intact.
        intent.setComponent(new ComponentName(RuntimeEnvironment.getApplication(), MainActivity.class));
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    @Test
    public void sharedTextFillsTheBox() {
        Intent uno = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "hola");
        assertEquals("hola", caja(compartir(uno)).getText().toString());

        Intent varios = new Intent(Intent.ACTION_SEND_MULTIPLE).setType("text/plain")
                .putStringArrayListExtra(Intent.EXTRA_TEXT, new ArrayList<>(Arrays.asList("uno", "dos")));
        // Several shared texts are joined with a blank line, so uno and dos become uno, an empty
        // line, then dos.
        assertEquals("uno\n\ndos", caja(compartir(varios)).getText().toString());
    }

    @Test
    public void clearShowShareAndSaveTheText() {
        MainActivity main = MainActivityTest.launch();
        // The surrounding spaces show that showing, sending and saving all use the trimmed text
        // aviso.
        caja(main).setText("  aviso  ");

        main.findViewById(R.id.nav_mensaje_atencion).performClick();
        // The full-screen message intent is built into its own activity to check the text and
        // title it carries.
        Intent pantalla = shadowOf(main).getNextStartedActivity();
        ActividadMensajePantallaCompleta completa =
                Robolectric.buildActivity(ActividadMensajePantallaCompleta.class, pantalla).setup().get();
        assertEquals("aviso", ((TextView) completa.findViewById(R.id.textoMensaje)).getText().toString());
        assertEquals("Mensaje de aviso", completa.getTitle().toString());

        main.findViewById(R.id.nav_enviar_texto).performClick();
        Intent enviar = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, enviar.getAction());
        assertEquals("aviso", enviar.getStringExtra(Intent.EXTRA_TEXT));

        main.findViewById(R.id.nav_guardar_texto).performClick();
        assertEquals("Texto guardado.", ShadowToast.getTextOfLatestToast());
        // The saved text becomes the first quick text.
        assertEquals("aviso", SingletonTextosRapidos.getOpciones()[0].toString());

        main.findViewById(R.id.botonLimpiar).performClick();
        assertEquals("", caja(main).getText().toString());
    }

    @Test
    public void aBlankBoxIsNotShownSharedOrSaved() {
        MainActivity main = MainActivityTest.launch();
        caja(main).setText(" \n ");
        for (int boton : new int[]{R.id.nav_mensaje_atencion, R.id.nav_enviar_texto, R.id.nav_guardar_texto}) {
            // Clearing toasts before each click makes each assertion see that button's own toast,
            // not one left over from the previous button.
            ShadowToast.reset();
            main.findViewById(boton).performClick();
            assertEquals(main.getString(R.string._escriba_un_mensaje_), ShadowToast.getTextOfLatestToast());
        }
        // No activity was started and nothing was saved: a text of only spaces and line breaks
        // stops all three actions.
        assertNull(shadowOf(main).getNextStartedActivity());
        assertEquals(0, SingletonTextosRapidos.size());
    }

    /**
     * Stores the texts through the application context first, then launches, so the retrieve
     * dialog lists them as t0, t1, t2 at rows 0, 1, 2.
     */
    private static MainActivity conTextosRapidos(String... textos) {
        SingletonTextosRapidos textosRapidos = new SingletonTextosRapidos(RuntimeEnvironment.getApplication());
        for (String t : textos) {
            textosRapidos.add(t);
        }
        return MainActivityTest.launch();
    }

    /**
     * Clicks dialog rows in the given order; each click toggles that row's tick.
     */
    private static void marcar(AlertDialog dialogo, int... items) {
        for (int item : items) {
            shadowOf(dialogo.getListView()).performItemClick(item);
        }
    }

    @Test
    public void retrievedQuickTextsGoIntoTheBoxInTickOrder() {
        MainActivity main = conTextosRapidos("t0", "t1", "t2");
        main.findViewById(R.id.botonRecuperarTextoRapido).performClick();
        AlertDialog dialogo = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // Ticking t2 before t0 puts t2 first: the result follows tick order, not list order.
        marcar(dialogo, 2, 0);
        dialogo.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("t2\n\nt0", caja(main).getText().toString());
    }

    @Test
    public void untickingDropsATextAndTickingAgainPutsItLast() {
        MainActivity main = conTextosRapidos("t0", "t1", "t2");
        main.findViewById(R.id.botonRecuperarTextoRapido).performClick();
        AlertDialog dialogo = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // Trace: tick 0 gives [t0], tick 1 [t0,t1], tick 2 [t0,t1,t2], untick 0 [t1,t2], untick 2
        // [t1], tick 0 [t1,t0], so t1 comes first, then a blank line, then t0.
        marcar(dialogo, 0, 1, 2, 0, 2, 0);
        dialogo.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("t1\n\nt0", caja(main).getText().toString());
    }

    @Test
    public void retrievingWithSayOnRetrieveOpensThePlayer() {
        MainActivity main = conTextosRapidos("t0");
        new SingletonTextosRapidos(main).setPreferenciaDecirAlRecuperar(true);
        main.findViewById(R.id.botonRecuperarTextoRapido).performClick();
        AlertDialog dialogo = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        marcar(dialogo, 0);
        dialogo.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // With the preference on, the retrieved text is handed to ActividadReproductor, started
        // for a result, under TEXTO_POR_SINTETIZAR.
        Intent reproductor = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(ActividadReproductor.class.getName(), reproductor.getComponent().getClassName());
        assertEquals("t0", reproductor.getStringExtra(ActividadReproductor.TEXTO_POR_SINTETIZAR));
    }

    @Test
    public void withNoQuickTextsASnackbarSaysSo() {
        MainActivity main = MainActivityTest.launch();
        main.findViewById(R.id.botonRecuperarTextoRapido).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        TextView snackbar = main.findViewById(android.support.design.R.id.snackbar_text);
        assertEquals(main.getString(R.string.no_hay_textos_rapidos), snackbar.getText().toString());
        // An empty store shows a snackbar and opens no dialog at all.
        assertNull(ShadowAlertDialog.getLatestDialog());
    }

    @Test
    public void theBoxTextSurvivesRecreation() {
        ActivityController<MainActivity> controlador = Robolectric.buildActivity(MainActivity.class).setup();
        caja(controlador.get()).setText("sigo aquí");
        // recreate replaces the activity and its fragment, and controlador.get() then returns the
        // new activity.
        controlador.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("sigo aquí", caja(controlador.get()).getText().toString());

        // A fragment whose view is gone has no text to keep.
        Bundle sinVista = new Bundle();
        new Fragment1Interactuar().onSaveInstanceState(sinVista);
        assertTrue(sinVista.isEmpty());
    }
}
