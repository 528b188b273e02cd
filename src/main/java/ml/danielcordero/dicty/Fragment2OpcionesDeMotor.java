/*
 * Lets the user pick the speech-recognition language (IdiomaDC) and the synthesis language
 * (IdiomaFS) from two spinners and save them to PreferenciasDC. iniciar builds both adapters and
 * the save listener on onActivityCreated and again on every onStart. onResume then selects the
 * stored languages, storing a default first when none exists. The save button reads both
 * selections, sets them and persists them with grabarPreferencias.
 */
package ml.danielcordero.dicty;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.Toast;

import ml.danielcordero.dicty.motor.dc.IdiomaDC;
import ml.danielcordero.dicty.motor.dc.IdiomaFS;
import ml.danielcordero.dicty.motor.dc.PreferenciasDC;

public class Fragment2OpcionesDeMotor extends Fragment {
    private static final String LOG_TAG = Fragment2OpcionesDeMotor.class.getSimpleName();
    PreferenciasDC preferenciasDC;

    public Fragment2OpcionesDeMotor() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        preferenciasDC = new PreferenciasDC(this.getContext());
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment2_opciones_de_motor, container, false);
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // iniciar runs before super here and again in onStart, so adapters and the listener are
        // rebuilt on each start; both happen before onResume, which needs the adapters.
        iniciar();
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onStart() {
        iniciar();
        super.onStart();
    }

    private void iniciar() {
        insertarIdiomasEnSpinner();
        establecerManejadores();
    }

    @Override
    public void onResume() {
        establecerPosicionIdiomaReconocedor();
        establecerPosicionIdiomaSintetizador();
        super.onResume();
    }

    /**
     * Selects the stored synthesizer language; when none is stored, the default is set in
     * preferences but not persisted, because grabarPreferencias is not called here.
     */
    private void establecerPosicionIdiomaSintetizador() {
        IdiomaFS is = preferenciasDC.getIdiomaSeleccionadoSintetizador();
        if (is == null) {
            is = IdiomaFS.buscarIdiomaSegunCodigo(IdiomaFS.DEFECTO_IDIOMA_SI_LOCALE_NO_DISPONIBLE);
            preferenciasDC.setIdiomaSeleccionadoSintetizador(is);
        }
        // getPosition matches by equals against IdiomaFS.getIdiomas(), so a language missing from
        // that list gives -1.
        int posicionSintetizador = adapterSintetizador.getPosition(is);
        Log.i(LOG_TAG, "Idioma recuperado de preferencias sintetizador: (" + posicionSintetizador + ") " + preferenciasDC.getIdiomaSeleccionadoSintetizador());
        spinnerCodigoIdiomaSintentizador().setSelection(posicionSintetizador);
    }

    /**
     * Same steps as the synthesizer version, using the IdiomaDC list and default.
     */
    private void establecerPosicionIdiomaReconocedor() {
        IdiomaDC is = preferenciasDC.getIdiomaSeleccionadoReconocedor();
        if (is == null) {
            is = IdiomaDC.buscarIdiomaSegunCodigo(IdiomaDC.DEFECTO_IDIOMA_SI_LOCALE_NO_DISPONIBLE);
            preferenciasDC.setIdiomaSeleccionadoReconocedor(is);
        }
        int posicionReconocedor = adapterReconocedor.getPosition(is);
        Log.i(LOG_TAG, "Idioma recuperado de preferencias reconocedor: (" + posicionReconocedor + ") " + preferenciasDC.getIdiomaSeleccionadoReconocedor());
        spinnerCodigoIdiomaReconocedor().setSelection(posicionReconocedor);
    }

    /**
     * Sets both languages first and then persists once; the casts hold because each spinner's
     * adapter contains only that language type.
     */
    private void manejadorBotonGuardarParametrizacionNuance() {
        IdiomaDC idiomaSeleccionadoReconocedor =
                (IdiomaDC) spinnerCodigoIdiomaReconocedor().getSelectedItem();
        IdiomaFS idiomaSeleccionadoSintetizador =
                (IdiomaFS) spinnerCodigoIdiomaSintentizador().getSelectedItem();
        Log.d(LOG_TAG, "Valor guardado para idioma reconocedor: (" + idiomaSeleccionadoReconocedor.getId()
                + ") - " + idiomaSeleccionadoReconocedor.getName());
        Log.d(LOG_TAG, "Valor guardado para idioma sintetizador: (" + idiomaSeleccionadoSintetizador.getId()
                + ") - " + idiomaSeleccionadoSintetizador.getName());
        preferenciasDC.setIdiomaSeleccionadoReconocedor(idiomaSeleccionadoReconocedor);
        preferenciasDC.setIdiomaSeleccionadoSintetizador(idiomaSeleccionadoSintetizador);
        preferenciasDC.grabarPreferencias();
        Toast.makeText(this.getActivity(), R.string.actividad_dicty__se_ha_guardado_la_configuracion, Toast.LENGTH_SHORT).show();
    }

    private void establecerManejadores() {
        botonGuardarParametrizacion().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                manejadorBotonGuardarParametrizacionNuance();
            }
        });
    }

    private Button botonGuardarParametrizacion() {
        return getView().findViewById(R.id.descartarVistaParametrizacion);
    }

    /**
     * Built in iniciar and read in onResume; null until iniciar has run.
     */
    ArrayAdapter<IdiomaDC> adapterReconocedor;
    ArrayAdapter<IdiomaFS> adapterSintetizador;

    /**
     * Creates new adapters on each call, so a spinner's selection resets until onResume selects
     * the stored language again.
     */
    private void insertarIdiomasEnSpinner() {
        adapterReconocedor = new ArrayAdapter<IdiomaDC>(this.getActivity(), android.R.layout.simple_spinner_dropdown_item, IdiomaDC.getIdiomas());
        adapterSintetizador = new ArrayAdapter<IdiomaFS>(this.getActivity(), android.R.layout.simple_spinner_dropdown_item, IdiomaFS.getIdiomas());
        spinnerCodigoIdiomaReconocedor().setAdapter(adapterReconocedor);
        spinnerCodigoIdiomaSintentizador().setAdapter(adapterSintetizador);
    }


    /**
     * Looked up on each call, so the fragment's view must already exist.
     */
    private Spinner spinnerCodigoIdiomaReconocedor() {
        return getView().findViewById(R.id.codigoIdiomaReconocedor);
    }

    private Spinner spinnerCodigoIdiomaSintentizador() {
        return getView().findViewById(R.id.codigoIdiomaSintentizador);
    }


}
