/*
 * Drives the main screen around one text box. Typing, text shared in from another app, recognized
 * speech and saved quick texts fill the box, and its content can be played, shown full screen,
 * shared or saved as a quick text. iniciar wires every button listener and applies the launch
 * intent held by MainActivity, both when the activity is created and on each resume. Recording and
 * playback start other activities with request codes, and onActivityResult routes their replies;
 * the reconocerYAnadir flag carries the append choice across that round trip. The box content
 * survives recreation through the saved-instance Bundle.
 */
package ml.danielcordero.dicty;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.LinkedList;

import ml.danielcordero.dicty.motor.dc.ActividadGrabadora;
import ml.danielcordero.dicty.motor.dc.ActividadReproductor;
import ml.danielcordero.dicty.motor.dc.PreferenciasDC;
import ml.danielcordero.dicty.opciones.FlavorsDisponibles;
import ml.danielcordero.dicty.opciones.SingletonFlavor;
import ml.danielcordero.dicty.singleton.SingletonTextosRapidos;

/**
 * La clase principal donde el usuario interactua con el programa
 *
 * Main screen: a text box filled by typing, sharing, speech recognition or saved quick texts,
 * which can then be played, shown full screen, shared or saved.
 */
public class Fragment1Interactuar extends Fragment {
    private static final String LOG_TAG = Fragment1Interactuar.class.getSimpleName();
    /**
     * Both helpers are created in onCreate, so they exist before any listener set up in iniciar
     * can fire.
     */
    SingletonFlavor singletonFlavor;
    SingletonTextosRapidos singletonTextosRapidos;

    public Fragment1Interactuar() {
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        singletonFlavor = new SingletonFlavor(this.getContext());
        singletonTextosRapidos = new SingletonTextosRapidos(this.getContext());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment1_interactuar, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs iniciar again on every resume, so listeners are replaced and the launch intent is
        // applied again, overwriting the box with the shared text for as long as MainActivity
        // still returns that intent.
        iniciar();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // First call of iniciar; the view already exists here, which editorTexto and every button
        // getter require.
        iniciar();
    }

    private void iniciar() {
        Log.d(LOG_TAG, "Invocado el programa....");
        establecerManejadores();
        // procesarIntentInicial fetches the intent again itself, so this lookup only guards
        // against a null intent.
        Intent intent = MainActivity.obtenerIntentInicial();
        if (intent != null)
            procesarIntentInicial();
    }

    private void procesarIntentInicial() {
        Intent intent = MainActivity.obtenerIntentInicial();
        String action = intent.getAction();
        String type = intent.getType();

        // Only plain-text shares are handled; other actions, a missing type or any other type
        // leave the box as it is.
        if (Intent.ACTION_SEND.equals(action) && type != null) {
            if (MainActivity.TIPO_TEXTO_PLANO.equals(type)) {
                handleSendText(intent); // Handle text being sent
            }
        }
        else if (Intent.ACTION_SEND_MULTIPLE.equals(action) && type != null) {
            if (type.equals(MainActivity.TIPO_TEXTO_PLANO))
                handleSendMultipleText(intent);
        }
    }

    private void handleSendMultipleText(Intent intent) {
        ArrayList<String> texts = intent.getStringArrayListExtra(Intent.EXTRA_TEXT);
        if (texts != null) {
            StringBuilder sb = new StringBuilder();
            for (String s : texts) {
                // Each text is followed by a blank line and trim drops the last one, so the list
                // a, b becomes a, blank line, b.
                sb.append(s).append("\n\n");
            }
            establecerContenidoCajaTexto(sb.toString().trim());
        }
    }

    private void handleSendText(Intent intent) {

        String sharedText = intent.getStringExtra(Intent.EXTRA_TEXT);
        if (sharedText != null) {
            establecerContenidoCajaTexto(sharedText);
        }
    }

    private void establecerContenidoCajaTexto(String t_text) {
        editorTexto().setText(t_text);
    }

    private EditText editorTexto() {
        // Looks the view up on every call; getView() is null before onCreateView and after the
        // view is destroyed, so callers must run only while the view exists.
        return getView().findViewById(R.id.editText);
    }

    /**
     * Each call replaces the listener on every button, so running it on every resume does not
     * stack handlers.
     */
    private void establecerManejadores() {
        botonRecuperarTextoRapido().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                manejadorBotonRecuperarTextoRapido(v);
            }
        });
        botonGrabar().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                interceptorFlavorBotonGrabar();
            }
        });
        botonGrabarYAnadir().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                interceptorFlavorBotonGrabarYAnadir();
            }
        });
        botonLimpiar().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                manejadorBotonLimpiar();
            }
        });

        botonReproducir().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                interceptorFlavorBotonReproducir();
            }
        });

        editorTexto().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                manejadorClicEditorTexto();
            }
        });

        botonMensajeAtencion().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                manejadorNavegacionMensajeAtencion();
            }
        });

        botonEnviarTexto().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                manejadorNavegacionEnviarTexto();
            }
        });

        botonGuardarTexto().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                manejadorNavegacionGuardarTexto();
            }
        });
    }

    private void interceptorFlavorBotonGrabar() {
        // EsteFlavor returns FULL, so this condition is false and the recorder always starts; in a
        // LITE build a click during the cooldown only shows the remaining seconds and launches
        // nothing.
        if (EsteFlavor.getFlavor().equals(FlavorsDisponibles.LITE) && singletonFlavor.enfriandoDesdeUltimoUso()) {
            String txt = getString(R.string.actividad_dicty__por_favor_espere_x_segundos_desde_la_ultima,
                    singletonFlavor.segundosFaltantesParaReutilizar());
            Toast.makeText(this.getActivity(), txt, Toast.LENGTH_SHORT).show();
        } else {
            manejadorBotonGrabar();
            // The use is marked right after the recorder launch, whatever the flavor.
            singletonFlavor.notificarUltimoUso();
        }
    }

    private void interceptorFlavorBotonGrabarYAnadir() {
        if (EsteFlavor.getFlavor().equals(FlavorsDisponibles.LITE) && singletonFlavor.enfriandoDesdeUltimoUso()) {
            String txt = getString(R.string.actividad_dicty__por_favor_espere_x_segundos_desde_la_ultima,
                    singletonFlavor.segundosFaltantesParaReutilizar());
            Toast.makeText(this.getActivity(), txt, Toast.LENGTH_SHORT).show();
        } else {
            manejadorBotonGrabarYAnadir();
            singletonFlavor.notificarUltimoUso();
        }
    }

    private void interceptorFlavorBotonReproducir() {
        if (EsteFlavor.getFlavor().equals(FlavorsDisponibles.LITE) && singletonFlavor.enfriandoDesdeUltimoUso()) {
            String txt = getString(R.string.actividad_dicty__por_favor_espere_x_segundos_desde_la_ultima,
                    singletonFlavor.segundosFaltantesParaReutilizar());
            Toast.makeText(this.getActivity(), txt, Toast.LENGTH_SHORT).show();
        } else {
            boolean despacho = manejadorBotonReproducir();
            // Unlike the two record buttons, the use is marked only when playback actually started
            // (non-empty text) and only in LITE.
            if (despacho && EsteFlavor.getFlavor().equals(FlavorsDisponibles.LITE)) {
                singletonFlavor.notificarUltimoUso();
            }
        }
    }

    private void manejadorNavegacionMensajeAtencion() {
        // Whitespace-only text counts as empty, and the full-screen activity receives the trimmed
        // text.
        if (editorTexto().getText().toString().trim().length() < 1) {
            Toast.makeText(this.getActivity(), R.string._escriba_un_mensaje_,
                    Toast.LENGTH_LONG).show();
        } else {
            Intent intent = new Intent(getActivity(), ActividadMensajePantallaCompleta.class);
            intent.putExtra("TEXTO_POR_MOSTRAR", editorTexto().getText().toString().trim());
            intent.putExtra("TITULO_VISTA_MOSTRAR", getString(R.string.actividad_dicty__mensaje_de_aviso));
            startActivity(intent);
        }
    }


    private void manejadorClicEditorTexto() {
    }

    /**
     * Returns true only when the player activity was launched. The language is sent as its id,
     * and the text is sent untrimmed, unlike share and save.
     */
    private boolean manejadorBotonReproducir() {
        if ("".equals(editorTexto().getText().toString().trim())) {
            Toast.makeText(this.getActivity(), R.string._escriba_un_mensaje_,
                    Toast.LENGTH_SHORT).show();
            return false;
        } else {
            PreferenciasDC preferDC = new PreferenciasDC(this.getContext());
            Intent intent = new Intent(getActivity(), ActividadReproductor.class);
            intent.putExtra(ActividadReproductor.TEXTO_POR_SINTETIZAR_IDIOMA, preferDC.getIdiomaSeleccionadoSintetizador().getId());
            intent.putExtra(ActividadReproductor.TEXTO_POR_SINTETIZAR, editorTexto().getText().toString());
            startActivityForResult(intent, CODIGO_RESULTADO_REPRODUCIR);
            return true;
        }
    }

    private void manejadorNavegacionEnviarTexto() {
        enviarTextoMedianteIntent();
    }

    private void enviarTextoMedianteIntent() {
        if (editorTexto().getText().toString().trim().length() < 1) {
            Toast.makeText(this.getActivity(), R.string._escriba_un_mensaje_, Toast.LENGTH_LONG).show();
        } else {

            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            // The trimmed text is shared with the plain-text MIME type through an implicit
            // ACTION_SEND intent.
            sendIntent.putExtra(Intent.EXTRA_TEXT, editorTexto().getText().toString().trim());
            sendIntent.setType(MainActivity.TIPO_TEXTO_PLANO);
            startActivity(sendIntent);
        }
    }

    private void manejadorGuardarTexto() {
        if ("".equals(editorTexto().getText().toString().trim())) {
            Toast.makeText(this.getActivity(), R.string._escriba_un_mensaje_,
                    Toast.LENGTH_SHORT).show();
        } else {
            // The trimmed text is stored, so leading and trailing blank lines are not kept in the
            // quick text.
            singletonTextosRapidos.add(editorTexto().getText().toString().trim());
            Toast.makeText(this.getActivity(), R.string.actividad_dicty__texto_guardado,
                    Toast.LENGTH_SHORT).show();
        }
    }

    private void manejadorNavegacionGuardarTexto() {
        manejadorGuardarTexto();
    }


    private void manejadorBotonLimpiar() {
        editorTexto().setText("");
    }

    private void manejadorBotonGrabar() {
        lanzarGrabadora();
    }

    private void lanzarGrabadora() {
        Intent intent = new Intent(getActivity(), ActividadGrabadora.class);
        startActivityForResult(intent, CODIGO_RESULTADO_RECONOCIMIENTO);
    }

    /**
     * Set by the record-and-append button and read when the recognition result arrives; it is
     * cleared only after a non-null result is applied, so a reply without text leaves it set for
     * the next recording.
     */
    private boolean reconocerYAnadir = false;

    private void manejadorBotonGrabarYAnadir() {
        reconocerYAnadir = true;
        lanzarGrabadora();
    }

    private void manejadorBotonRecuperarTextoRapido(View view) {
        // The count is read through static SingletonTextosRapidos members, while items are fetched
        // from the instance created in onCreate.
        if (SingletonTextosRapidos.size() < 1) {
            Snackbar.make(view, R.string.no_hay_textos_rapidos, Snackbar.LENGTH_LONG).setAction("Action", null).show();
            return;
        }
        Snackbar.make(view, getString(R.string.textos_recuperados) + SingletonTextosRapidos.size(), Snackbar.LENGTH_LONG)
                .setAction("Action", null).show();
        CharSequence[] opciones = SingletonTextosRapidos.getOpciones();
        // Holds the ticked indexes in the order they were ticked; the dialog callbacks fill this
        // final list.
        final LinkedList<Integer> opcionesSeleccionadas = new LinkedList<>();

        AlertDialog.Builder aldialog = new AlertDialog.Builder(getContext());
        // Passing null for the checked array opens the dialog with nothing ticked.
        aldialog.setMultiChoiceItems(opciones, null, new DialogInterface.OnMultiChoiceClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                procesarClicEnListaOpciones(which, isChecked, opcionesSeleccionadas);
            }
        })
                .setPositiveButton(R.string.multiuso__ok,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // Pressing OK with nothing ticked leaves the box unchanged.
                                if (opcionesSeleccionadas.size() < 1) return;
                                StringBuilder textoRapidoEnCaja = new StringBuilder();

                                // Joins the chosen texts in tick order with blank lines between
                                // them; ticking 2 then 0 puts text 2 first.
                                for (int id : opcionesSeleccionadas) {
                                    textoRapidoEnCaja.append(singletonTextosRapidos.get(id));
                                    textoRapidoEnCaja.append("\n\n");
                                }
                                establecerContenidoCajaTexto(textoRapidoEnCaja.toString().trim());
                                // When that preference is on, the recovered text is played at once
                                // through the same flavor check as the play button.
                                if (SingletonTextosRapidos.getPreferenciaDecirAlRecuperar()) {
                                    interceptorFlavorBotonReproducir();

                                }
                            }
                        })
                .setNegativeButton(R.string.multiuso__cancelar,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        })
                .show();
    }

    private ImageButton botonRecuperarTextoRapido() {
        return getView().findViewById(R.id.botonRecuperarTextoRapido);
    }

    private ImageButton botonGrabar() {
        return getView().findViewById(R.id.botonGrabar);
    }

    private ImageButton botonLimpiar() {
        return getView().findViewById(R.id.botonLimpiar);
    }

    private ImageButton botonGrabarYAnadir() {
        return getView().findViewById(R.id.botonGrabarYAgregar);
    }

    private ImageButton botonReproducir() {
        return getView().findViewById(R.id.botonReproducir);
    }

    private ImageButton botonMensajeAtencion() {
        return getView().findViewById(R.id.nav_mensaje_atencion);
    }

    private ImageButton botonEnviarTexto() {
        return getView().findViewById(R.id.nav_enviar_texto);
    }

    private ImageButton botonGuardarTexto() {
        return getView().findViewById(R.id.nav_guardar_texto);
    }

    private void procesarClicEnListaOpciones(int which, boolean isChecked, LinkedList<Integer> opcionesSeleccionadas) {
        // Keeps each index at most once and in tick order: ticking 2, then 0, then unticking 2
        // gives [2], then [2, 0], then [0].
        if (isChecked) {
            if (!opcionesSeleccionadas.contains(which)) {
                opcionesSeleccionadas.add(which);
            }
        } else if (opcionesSeleccionadas.contains(which)) {
            int index = opcionesSeleccionadas.indexOf(which);
            if (index >= 0) {
                // remove(int) removes by position; calling remove(which) with the int would also
                // pick that overload and drop the wrong element, which is why the position is
                // looked up first.
                opcionesSeleccionadas.remove(index);
            }
        }
    }

    /**
     * Request codes that onActivityResult uses to tell the recorder's reply from the player's.
     */
    public static final int CODIGO_RESULTADO_RECONOCIMIENTO = 1365;
    public static final int CODIGO_RESULTADO_REPRODUCIR = 1375;

    @Override
    public void onActivityResult(int requestCode, int resultCode,
                                 Intent data) {
        Log.d(LOG_TAG, "int requestCode: " + requestCode + ", int resultCode: " + resultCode + ", Intent data: " + data);
        // A reply without data is dropped whatever its resultCode, and resultCode itself is never
        // checked.
        if (data == null) return;
        switch (requestCode) {
            case CODIGO_RESULTADO_RECONOCIMIENTO:
                resultadoReconocimiento(requestCode, resultCode, data);
                break;
            case CODIGO_RESULTADO_REPRODUCIR:
                resultadoReproducir(requestCode, resultCode, data);
                break;
        }
    }


    /**
     * Bundle key under which the box text is saved and restored.
     */
    private static final String CONSTANTE_ULTIMO_MENSAJE_EN_CAJA_DE_TEXTO =
            "CONSTANTE_ULTIMO_MENSAJE_EN_CAJA_DE_TEXTO";

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        // The box is restored before super runs.
        restaurarEstadoCajaTexto(savedInstanceState);
        super.onViewStateRestored(savedInstanceState);
    }

    private void restaurarEstadoCajaTexto(Bundle savedInstanceState) {
        if (savedInstanceState == null) return;
        String contenido = savedInstanceState.getString(CONSTANTE_ULTIMO_MENSAJE_EN_CAJA_DE_TEXTO);
        // An absent or empty saved text puts the escriba_aqui string in the box instead.
        if (contenido == null || "".equals(contenido))
            contenido = getResources().getString(R.string.escriba_aqui);
        // setText fails if the view is not drawn yet; the failure is logged and the restore is
        // skipped.
        try {
            editorTexto().setText(contenido);
        } catch (Exception e) {
            Log.e(LOG_TAG, "No se había dibujado la interfaz gráfica al restaurar estado", e);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        salvarEstadoVista(outState);
        super.onSaveInstanceState(outState);
    }

    private void salvarEstadoVista(Bundle savedInstanceState) {
        // Without a view nothing is saved and the key stays absent, so restoring falls back to the
        // placeholder text.
        if (getView() != null) {
            savedInstanceState.putString(CONSTANTE_ULTIMO_MENSAJE_EN_CAJA_DE_TEXTO,
                    editorTexto().getText().toString().trim());
        }
    }

    private void resultadoReconocimiento(int requestCode, int resultCode, Intent data) {
        // The recorder returns its text under the "result" extra; a null value leaves the box and
        // the flag untouched.
        String t_text = data.getExtras().getString("result");
        if (t_text != null) {
            if (reconocerYAnadir) {
                // Appends after a blank line to the untrimmed box text: box "hola" plus result
                // "mundo" becomes hola, blank line, mundo.
                establecerContenidoCajaTexto(editorTexto().getText() + "\n\n" + t_text);
                reconocerYAnadir = false;
            } else {
                establecerContenidoCajaTexto(t_text);
            }
        }
    }

    private void resultadoReproducir(int requestCode, int resultCode, Intent data) {

    }
}
