/*
 * Shows the help screen and, on each resume, wires the R.id.manejadorNavegacionSitioWeb view so
 * that a tap opens the website through AccionesExternas.
 */
package ml.danielcordero.dicty;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import ml.danielcordero.dicty.util.AccionesExternas;

/**
 * Un fragmento que muestra la información acerca de cómo usar el programa.
 *
 */
public class Fragment4Ayuda extends Fragment {

        AccionesExternas accExternas;

        public Fragment4Ayuda() {
            //Constructor vacío requerido.
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Built in onCreate with the fragment's context, so it already exists when onResume
            // attaches the click handler that uses it.
            accExternas = new AccionesExternas(getContext());
        }



        @Override
        public View onCreateView (LayoutInflater inflater, ViewGroup container,
                Bundle savedInstanceState){
            return inflater.inflate(R.layout.fragment4_ayuda, container, false);
        }

        @Override
        public void onResume() {
            super.onResume();
            // Attached on every resume; setOnClickListener replaces the earlier listener, so
            // repeated resumes leave one handler. getView() is set because onCreateView has
            // already run.
            getView().findViewById(R.id.manejadorNavegacionSitioWeb).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    accExternas.manejadorNavegacionSitioWeb(getContext());
                }



            });

        }
    }
