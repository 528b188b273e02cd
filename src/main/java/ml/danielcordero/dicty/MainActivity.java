/*
 * Hosts the navigation drawer and swaps four content fragments into R.id.content_frame as drawer
 * rows are chosen, while other rows open a full-screen message activity, an about dialog or a
 * download page. onCreate builds the fragments, the drawer's parallel title, subtitle and icon
 * arrays and the drawer toggle, then shows the first fragment on a fresh start. selectItem maps
 * each row position to its action and sets the title. A static weak reference to the current
 * instance and its launching intent are refreshed on create and resume and cleared on destroy, and
 * obtenerIntentInicial hands that intent to other code.
 */
package ml.danielcordero.dicty;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import java.lang.ref.WeakReference;

import ml.danielcordero.dicty.opciones.FlavorsDisponibles;
import ml.danielcordero.dicty.util.AccionesExternas;
import ml.danielcordero.dicty.util.CargadorOpciones;

public class MainActivity extends AppCompatActivity {
    private static final String LOG_TAG = MainActivity.class.getSimpleName();


    public final static String TIPO_TEXTO_PLANO = "text/plain";

    private DrawerLayout mDrawerLayout;
    private ListView mDrawerList;
    private ActionBarDrawerToggle mDrawerToggle;

    private CharSequence mDrawerTitle;
    private CharSequence mTitle;
    private String[] title; //Titulos del menú lateral
    private String[] subtitle; //Descripciones del menú lateral
    private int[] icon;

    private MenuListAdapter mMenuAdapter;

    private Fragment fragment1;
    private Fragment fragment2;
    private Fragment fragment3;
    private Fragment fragment4;

    private CargadorOpciones cargaOps;

    /**
     * Static, so they are shared by every instance and outlive any single one; the weak reference
     * does not keep a destroyed activity in memory.
     */
    private static WeakReference<MainActivity> estaInstanciaWR;
    private static Intent intentInicial;

    /**
     * Especifique el cambio de contexto.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Refreshed on resume so that, when another instance has been resumed in between, the
        // statics point back at the activity now in front.
        estaInstanciaWR = new WeakReference<>(MainActivity.this);
        intentInicial = getIntent();
    }

    /**
     * Especifique el cambio de contexto.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cleared on destroy so obtenerIntentInicial returns null once no activity is alive.
        estaInstanciaWR = new WeakReference<>(null);
        intentInicial = null;
    }

    /**
     * El método crea la actividad;
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // Built from the base context and read later for the download page and author page URLs.
        cargaOps = new CargadorOpciones(getBaseContext());




        estaInstanciaWR = new WeakReference<>(MainActivity.this);
        intentInicial = getIntent();





        // Each fragment is created once per activity and then reused by selectItem, so switching
        // rows swaps these same instances in and out instead of building new ones.
        fragment1 = new Fragment1Interactuar();
        fragment2 = new Fragment2OpcionesDeMotor();
        fragment3 = new Fragment3TextosRapidos();
        fragment4 = new Fragment4Ayuda();

        setContentView(R.layout.drawer_main);




        // CUERPO
        mTitle = mDrawerTitle = getTitle();
        // The three arrays are read by position in MenuListAdapter, so entry n of each describes
        // drawer row n.
        title = generarTitulosTexto();
        subtitle = generarTitulosDescripcion();
        icon = generarTitulosIconos();

        // Locate DrawerLayout in drawer_main.xml
        mDrawerLayout = findViewById(R.id.drawer_layout);

        // Locate ListView in drawer_main.xml
        mDrawerList = findViewById(R.id.listview_drawer);

        // Pass string arrays to MenuListAdapter
        mMenuAdapter = new MenuListAdapter(this, title, subtitle, icon);

        // Set the MenuListAdapter to the ListView
        mDrawerList.setAdapter(mMenuAdapter);

        // Capture listview menu item click
        mDrawerList.setOnItemClickListener(new DrawerItemClickListener());

        // Enable ActionBar app icon to behave as action to toggle nav drawer
        if (mDrawerLayout != null) {
            mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow, GravityCompat.START);
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

            // The toggle shows mDrawerTitle while the drawer is open and puts back mTitle, the
            // last title chosen through setTitle, when it closes.
            mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout,
                    R.drawable.ic_drawer, R.string.navigation_drawer_open,
                    R.string.navigation_drawer_close) {

                public void onDrawerClosed(View view) {
                    getSupportActionBar().setTitle(mTitle);
                    super.onDrawerClosed(view);
                }

                public void onDrawerOpened(View drawerView) {
                    getSupportActionBar().setTitle(mDrawerTitle);
                    super.onDrawerOpened(drawerView);
                }
            };

            mDrawerLayout.setDrawerListener(mDrawerToggle);
        }

        // Only a fresh start picks row 0; after a recreation the fragment manager restores the
        // content fragment itself, and selecting here would replace it.
        if (savedInstanceState == null) {
            selectItem(0);
        }
    }

    /**
     * Sizes an array by build flavor, with the LITE flavor getting an eighth slot holding the
     * about icon, and returns whatever iconAgregarElementosComunes returns as the drawer icons.
     */
    private int[] generarTitulosIconos() {
        // Generar toda la lista.
        int[] icon;
        // Incluir el de versiones limitadas de la aplicación.
        if (EsteFlavor.getFlavor().equals(FlavorsDisponibles.LITE)) {
            icon = new int[8];
            icon[7] = R.drawable.action_about;
        }
        // Si es una versión completa.
        else {
            icon = new int[7];
        }
        // Agregar los elementos comunes a ambas versiones.
        return iconAgregarElementosComunes(icon);
    }

    /**
     * Returns a new seven-entry array, one icon per row from the launcher icon down to the final
     * about icon.
     */
    private int[] iconAgregarElementosComunes(int[] icon) {
        return new int[]{
                R.mipmap.ic_launcher,
                R.drawable.action_settings,
                R.drawable.action_settings,
                R.drawable.action_about,
                R.drawable.action_about,
                R.drawable.ic_menu_share,
                R.drawable.action_about
        };
    }

    /**
     * Follows the same flavor split as the titles and returns the result of
     * subtitleAgregarElementosComunes.
     */
    private String[] generarTitulosDescripcion() {
        // Generar toda la lista.
        String[] subtitle;
        // Incluir el de versiones limitadas de la aplicación.
        if (EsteFlavor.getFlavor().equals(FlavorsDisponibles.LITE)) {
            subtitle = new String[8];
            subtitle[7] = getString(R.string.actividad_dicty__obtener_version_sin_esperas);
        }
        // Si es una versión completa.

        else {
            subtitle = new String[7];
        }
        return subtitleAgregarElementosComunes(subtitle);
    }

    /**
     * Returns a new seven-entry array of row descriptions, built with getString so each one
     * follows the device's locale.
     */
    private String[] subtitleAgregarElementosComunes(String[] subtitle) {
        return new String[]{
                getString(R.string.actividad_dicty__convierta_voz_en_texto_y_viceversa),
                getString(R.string.actividad_dicty__parametros_del_sistema),
                getString(R.string.actividad_dicty__gestion_de_mensajes_frecuentes),
                getString(R.string.actividad_dicty__explicacion_de_opciones),
                getString(R.string.actividad_dicty__otras_personas_entiendan_como_funciona),
                getString(R.string.actividad_dicty__acerca_de_la_aplicacion),
                getString(R.string.actividad_dicty__informacion_del_autor)
        };
    }

    /**
     * The LITE flavor sizes the array for an extra row whose title offers the full version; the
     * value returned is whatever titleAgregarElementosComunes builds.
     */
    private String[] generarTitulosTexto() {

        // Generar toda la lista.
        String[] title;
        // Incluir el de versiones limitadas de la aplicación.
        if (EsteFlavor.getFlavor().equals(FlavorsDisponibles.LITE)) {
            title = new String[8];
            title[7] = getString(R.string.actividad_dicty__obtener_version_full);
        }
        // Si es una versión completa.
        else {
            title = new String[7];
        }
        // Agregar los elementos comunes a ambas versiones.
        return titleAgregarElementosComunes(title);
    }

    /**
     * Returns a new array of six localized row titles, from the interaction screen to the about
     * entry.
     */
    private String[] titleAgregarElementosComunes(String[] title) {
        return new String[]{   getString(R.string.actividad_dicty__interact),
                getString(R.string.actividad_dicty__opciones_de_motor),
                getString(R.string.menu_textos_rapidos),
                getString(R.string.actividad_dicty__ayuda),
                getString(R.string.actividad_dicty__mensaje_de_aviso),
                getString(R.string.actividad_dicty__acerca_de)
        };
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action bar home/up action should open or close the drawer.
        if (item.getItemId() == android.R.id.home) {
            // Si hay un menú vertical en la página (i.e. no es modo horizontal o pantalla grande).
            if (mDrawerLayout != null) {
                // The home button flips the drawer between open and closed, and the call still
                // falls through to the superclass afterwards.
                if (mDrawerLayout.isDrawerOpen(mDrawerList)) {
                    mDrawerLayout.closeDrawer(mDrawerList);
                } else {
                    mDrawerLayout.openDrawer(mDrawerList);
                }
            }
        }
        return super.onOptionsItemSelected(item);
    }


    // The click listner for ListView in the navigation drawer.
    private class DrawerItemClickListener implements ListView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            selectItem(position);
        }
    }


    /**
     * Positions 0 to 3 replace the content fragment, 4 starts the full-screen message activity, 5
     * shows the about dialog and 6 opens the full-version page. For example, position 2 puts
     * fragment3 in the frame and sets the title to title[2], the quick-texts title.
     */
    private void selectItem(int position) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();

        switch (position) {
            case 0:
                ft.replace(R.id.content_frame, fragment1);
                break;
            case 1:
                ft.replace(R.id.content_frame, fragment2);
                break;
            case 2:
                ft.replace(R.id.content_frame, fragment3);
                break;
            case 3:
                ft.replace(R.id.content_frame, fragment4);
                break;
            case 4:
                manejadorNavegacionVistaPantallaCompleta();
                break;
            case 5:
                manejadorNavegacionAcercaDe();
                break;
            case 6:
                manejadorNavegacionVersionFull();
                break;
            default:
                break;
        }

        // The transaction is committed in every case, including positions 4 to 6, where nothing
        // was added to it and the current fragment stays in place.
        ft.commit();

        // Update selected item and title, then close the drawer
        mDrawerList.setItemChecked(position, true);
        // The title is read from the same title array the drawer displays, at the tapped row's
        // position.
        setTitle(title[position]);
        if (mDrawerLayout != null) {
            mDrawerLayout.closeDrawer(mDrawerList);
        }



    }

    /**
     * Abre la vista del mensaje a pantalla completa.
     */
    private void manejadorNavegacionVistaPantallaCompleta() {
        Intent intent = new Intent(this, ActividadMensajePantallaCompleta.class);
        startActivity(intent);
    }

    /**
     * Opens the download page with an ACTION_VIEW intent, leaving it to any app that can show that
     * URL.
     */
    private void manejadorNavegacionVersionFull() {
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse(cargaOps.getProperty(CargadorOpciones.URL_PAGINA_DESCARGA_DICTY_FULL)));
        startActivity(i);
    }


    /**
     * Cuando el estado de la actividad está alterado, sicronizamos este
     */
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        if (mDrawerLayout != null) {
            // Syncing after restoration makes the toggle's icon match whether the drawer was left
            // open or closed.
            mDrawerToggle.syncState();
        }
    }


    /**
     * En los cambios de configuración, tenemos que realizar un mando.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        if (mDrawerLayout != null) {
            // Passes configuration changes to the toggle only when the layout has a drawer, since
            // mDrawerToggle is created only in that case.
            mDrawerToggle.onConfigurationChanged(newConfig);
        }
    }

    /**
     * Ubique el título de la cabecera.
     */
    @Override
    public void setTitle(CharSequence title) {
        // Storing the title in mTitle lets the drawer toggle put it back after the drawer closes.
        mTitle = title;
        getSupportActionBar().setTitle(mTitle);
    }

    /**
     * Muestra el diálogo "Acerca de".
     */
    private void manejadorNavegacionAcercaDe() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // The message is built from a fixed line, the author page address read from
        // CargadorOpciones and a localized hint; OK opens the website and closes the dialog, and
        // Cancel only closes it.
        builder.setTitle(getString(R.string.actividad_dicty__acerca_de)).setMessage(
                "S D G." + "\n" +
                        "2016-2024" +
                        " " + "Autor Ejemplo" + "." + "\n" +
                        cargaOps.getProperty(CargadorOpciones.URL_PAGINA_AUTOR_NOHTTP) + "." + "\n" +
                        getString(R.string.actividad_dicty__haga_clic_en_aceptar_para_visitar_el_sitio_web))
                .setPositiveButton(R.string.multiuso__ok,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                manejadorNavegacionSitioWeb(null);
                                dialog.cancel();
                            }
                        }).setNegativeButton(R.string.multiuso__cancelar, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        }).show();
    }


    /**
     * El manejador de la navegación al sitio web del autor.
     *
     * @param v Un objeto.
     */
    private void manejadorNavegacionSitioWeb(View v) {
        // Uses the base context rather than the activity, and the view argument is not read, so it
        // can be called with null.
        AccionesExternas accionesExternas = new AccionesExternas(getBaseContext());
        accionesExternas.manejadorNavegacionSitioWeb(getBaseContext());
    }

    /**
     * Returns the intent of the most recently created or resumed instance, or null after
     * onDestroy.
     */
    public static Intent obtenerIntentInicial() {
        return intentInicial;
    }




    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }


} // MainActivity
