/*
 * Shows the stored quick texts in a spinner and lets the user delete the selected one and toggle
 * whether a text is spoken when it is retrieved. A SingletonTextosRapidos instance created in
 * onCreate saves the changes, while the option list and the checkbox's starting value come from
 * that class's static getters. Each time the view is created and each time the fragment starts,
 * iniciar rebuilds the spinner adapter, reattaches the click handlers and reloads the checkbox.
 * After a deletion the adapter is rebuilt again so the spinner drops the removed entry.
 */
package ml.danielcordero.dicty;

import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.Toast;

import java.util.ArrayList;

import ml.danielcordero.dicty.singleton.SingletonTextosRapidos;

/**
 * Un fragmento que muestra la lista de textos rápidos.
 */
public class Fragment3TextosRapidos extends Fragment {

    /**
     * Created once per fragment instance in onCreate, before any view exists, and used by the two
     * handlers to remove texts and to save the checkbox preference.
     */
    SingletonTextosRapidos   singletonTextosRapidos;

    public Fragment3TextosRapidos() {
        //Constructor vacío requerido.
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        singletonTextosRapidos = new SingletonTextosRapidos(getContext());
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment3_textos_rapidos, container, false);
    }

    @Override
    public void onStart() {
        // Runs on every start, so coming back to this fragment rebuilds the spinner from the
        // currently stored list; getView() is non-null here because onCreateView has already
        // returned a view.
        iniciar();
        super.onStart();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        iniciar();
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Every step looks its views up through getView(), so this must not run before onCreateView;
     * calling it twice replaces the click listeners instead of stacking extra ones.
     */
    private void iniciar() {
        insertarTextosRapidosEnSpinner();
        establecerManejadores();
        casillaDecirAutomatico().setChecked(SingletonTextosRapidos.getPreferenciaDecirAlRecuperar());
    }

    private Spinner spinnerTextosRapidos(){
        return getView().findViewById(R.id.spinnerSeleccionTextoRapido);
    }

    private void insertarTextosRapidosEnSpinner() {
        ArrayAdapter<CharSequence> adapter = new ArrayAdapter<CharSequence>(getActivity(), android.R.layout.simple_spinner_dropdown_item, getListaTextosRapidos());
        this.spinnerTextosRapidos().setAdapter(adapter);
    }

    private CheckBox casillaDecirAutomatico() {
        return getView().findViewById(R.id.checkBoxDecirAlRecuperarTexto);
    }


    private void establecerManejadores() {
        casillaDecirAutomatico().setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View view) {
                                                    manejadorCasillaDecirAutomatico();
                                                }

                                            }
        );


        botonQuitarTextoRapido().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                manejadorBotonQuitarTextoRapido (view, getActivity());
            }

        });
    }

    private Button botonQuitarTextoRapido(){
        return getView().findViewById(R.id.botonQuitarTextoRapido);
    }



    private void manejadorCasillaDecirAutomatico() {
        // The preference is written from the checkbox's state after the click, so the stored value
        // always matches what the user now sees.
        if (casillaDecirAutomatico() != null) {
            singletonTextosRapidos.setPreferenciaDecirAlRecuperar(casillaDecirAutomatico().isChecked());
        }
    }




    // Métodos generales de utilidad.


    /**
     * La acción del oyente al botón Quitar texto rápido.
     */
    private void manejadorBotonQuitarTextoRapido(View view, Context context){
        // An empty option list leaves the spinner with no selection, so this branch shows a short
        // toast and returns before toString is called on a null item.
        if(spinnerTextosRapidos().getSelectedItem() == null) {
            Toast.makeText(getActivity(), R.string.no_hay_textos_rapidos, Toast.LENGTH_SHORT).show();
            return;
        }

        String eliminar = spinnerTextosRapidos().getSelectedItem().toString();



        if (eliminar == null) {
            Snackbar.make(view, R.string.no_hay_textos_rapidos, Snackbar.LENGTH_LONG)
                    .setAction("Action", null).show();

        } else {
            Snackbar.make(view, R.string.quitar_texto_rapido, Snackbar.LENGTH_LONG)
                    .setAction("Action", null).show();

            // Removal is keyed by the displayed text, and the adapter is rebuilt right after so
            // the spinner no longer offers the deleted entry.
            singletonTextosRapidos.remove(eliminar);
            insertarTextosRapidosEnSpinner();
        }

    }



    /**
     * Copies the static options array into a new list on each call, so every adapter gets its own
     * list; an empty array gives an empty list and an empty spinner.
     */
    private ArrayList<CharSequence> getListaTextosRapidos() {
        CharSequence[] opciones = SingletonTextosRapidos.getOpciones();
        ArrayList<CharSequence> ret = new ArrayList<CharSequence>();
        for (CharSequence cs : opciones) {
            ret.add(cs);
        }
        return ret;
    }
}
