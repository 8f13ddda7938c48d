package cl.electronica.uach.wwfchile.avistamientos;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.TileOverlay;
import com.google.android.gms.maps.model.TileOverlayOptions;
import com.google.maps.android.PolyUtil;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterItem;
import com.google.maps.android.clustering.ClusterManager;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;
import com.google.maps.android.heatmaps.Gradient;
import com.google.maps.android.heatmaps.HeatmapTileProvider;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MapActivity extends AppCompatActivity implements OnMapReadyCallback {
    //Declaracion de variables
    DBHandler db = new DBHandler(this);
    private Context context = MapActivity.this;
    private GoogleMap mMap;
    private LatLng defaultPosition; //Las coordenadas a usar por defecto para la posicion de la camara
    private Utils mUtils; //Utils
    private List<PointItem> myAnimalRegPoints;
    private boolean myRegistersVisible;
    private List<Marker> tourOperatorsList;
    private boolean tourOperatorsVisible;
    private List<Marker> areasOfInterestList;
    private boolean areasOfInterestVisible;
    private List<LatLng> mList; //Para guardar los datos obtenidos de archivo JSON en formato Lat/Lng para usar con HeatMap
    private HeatmapTileProvider mProvider; //Para establecer el proveedor del HeatMap, tambien se usa para cambiar datos/opciones
    private TileOverlay mOverlay; //La overlay en el mapa, es establecida con el proovedor y luego agregada al mapa de Google
    private String[] mSpeciesArrayHeatMap;
    private TextView mSpecieShownOnHeatMap;
    private MyLocationTrack myLocation; //GPS
    /**
     * Must match the case in onRequestPermissionsResult. Any other code goes to the superclass.
     */
    private final int REQUEST_CODE_LOCATION = 3; //Codigo de resultado de request de permisos
    private ClusterManager<MyItemSighting> mClusterManager; //Objeto ClusterManager para manejar los cluster de los animal register
    private int specieHeatMapSelected = 0; //Para conocer la posicion seleccionada en la lista del HeatMap
    private int specieHeatMapCatSelected = 0; //Para conocer la posicion de la categoria seleccionada en la lista del HeatMap (0 = Ballenas, 1 = Delfines, 2 = Lobos de mar, 3 = Nutrias y 4 = Aves)

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Sets up the action bar, loads the user's sighting points once, and starts the async map
        // load and the location tracker. The visibility flags must be set before onMapReady,
        // because the marker builders read them to hide new markers.
        super.onCreate(savedInstanceState);
        //Fijar orientacion vertical
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        //Seteo la vista de la actividad
        setContentView(R.layout.activity_map);

        // Obtengo el Action Bar y le seteo el titulo a mostrar
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(getString(R.string.actionbar_title_map));
            //Activo el boton volver (flecha a la izquierda en el ActionBar junto al nombre del activity)
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        //Seteo el background del ActionBar con gradiente
        GradientDrawable mActionBarBackgroundGradient = new GradientDrawable();
        mActionBarBackgroundGradient.setColors(new int[]{
                ContextCompat.getColor(context, R.color.colorPrimary),
                ContextCompat.getColor(context, R.color.colorPrimaryDark)});
        mActionBarBackgroundGradient.setGradientType(GradientDrawable.LINEAR_GRADIENT);
        mActionBarBackgroundGradient.setShape(GradientDrawable.RECTANGLE);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setBackgroundDrawable(mActionBarBackgroundGradient);
        }

        //Obtengo el textView que muestra el indicador de especie
        mSpecieShownOnHeatMap = (TextView) findViewById(R.id.mapText_heatMap_specie);
        //Obtengo la lista de opciones de especies disponibles para selecccionar en el HeatMap
        mSpeciesArrayHeatMap = getResources().getStringArray(R.array.heatmap_dialog_options);

        mUtils = new Utils(); //Inicializo la clase con funciones comunes

        //Inicializo LatLng con valores por default
        defaultPosition = new LatLng(-41.4759, -72.944706);

        // Read once. Sightings stored later appear only after the activity is created again.
        myAnimalRegPoints = db.getAnimalRegPoints(); //Todos los puntos con avistamientos en la BD
        myRegistersVisible = true;

        tourOperatorsList = new ArrayList<>();
        tourOperatorsVisible = false;

        areasOfInterestList = new ArrayList<>();
        areasOfInterestVisible = false;

        //Inicializo objeto con un fragment que contiene el mapa
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.mapGeneral);
        //Notificacion cuando el mapa está cargado
        mapFragment.getMapAsync(this);

        //UBICACION ACTUAL
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Si el permiso esta concedido o rechazado
            if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED && checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                myLocation = new MyLocationTrack(context); //Inicializar el objeto de posicion (gps), un objeto para obtener la posicion actual (latitud y longitud) y si el GPS esta encendido
            } else {
                //Verificar si el usuario rechazo el permiso anteriormente, mostrar un mensaje
                locationWrapper();
            }
        } else {
            //Build es menor a android 6, no se requiere permiso en tiempo de ejecucion
            myLocation = new MyLocationTrack(context); //Inicializar el objeto de posicion (gps), un objeto para obtener la posicion actual (latitud y longitud) y si el GPS esta encendido
        }
        //Verificar si el GPS esta activado, en caso contrario pregunta al usuario que lo active
        setUpLocation();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the tracking that setUpLocation started
        myLocation.stopLocationTrack();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        //Inflando la vista con los iconos de la actionbar
        getMenuInflater().inflate(R.menu.menu_map, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Each toggle flips a flag, applies it to the markers in place, and sets the item title to the
     * opposite action.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Manejar eventos de seleccion del Action Bar
        switch (item.getItemId()) {
            case R.id.actionbar_map_caption:
                showMapCaption();
                return true;
            case R.id.actionbar_map_areasOfInterest:
                if (areasOfInterestVisible) {
                    areasOfInterestVisible = false;
                    for (int i = 0; i < areasOfInterestList.size(); i++) {
                        areasOfInterestList.get(i).setVisible(false);
                    }
                    item.setTitle(R.string.map_filterShowAreasOfInterest);
                } else {
                    areasOfInterestVisible = true;
                    for (int i = 0; i < areasOfInterestList.size(); i++) {
                        areasOfInterestList.get(i).setVisible(true);
                    }
                    item.setTitle(R.string.map_filterDontShowAreasOfInterest);
                }
                return true;
            case R.id.actionbar_map_tourOperators:
                if (tourOperatorsVisible) {
                    tourOperatorsVisible = false;
                    for (int i = 0; i < tourOperatorsList.size(); i++) {
                        tourOperatorsList.get(i).setVisible(false);
                    }
                    item.setTitle(R.string.map_filterShowTourOperators);
                } else {
                    tourOperatorsVisible = true;
                    for (int i = 0; i < tourOperatorsList.size(); i++) {
                        tourOperatorsList.get(i).setVisible(true);
                    }
                    item.setTitle(R.string.map_filterDontShowTourOperators);
                }
                return true;
            case R.id.actionbar_map_myViews:
                // Sightings are hidden by removing them from the cluster manager, not through
                // marker visibility. Showing them again rebuilds items from myAnimalRegPoints.
                if (myRegistersVisible) {
                    myRegistersVisible = false;
                    // Both branches recenter on defaultPosition at zoom 8.
                    mClusterManager.clearItems();
                    // Centro la camara en la posicion
                    CameraUpdate center = CameraUpdateFactory.newLatLngZoom(defaultPosition, 8);
                    mMap.animateCamera(center);
                    // cluster() is what actually removes the drawn markers after clearItems.
                    mClusterManager.cluster();
                    item.setTitle(getString(R.string.map_filterShowMyViews));
                } else {
                    myRegistersVisible = true;
                    //Insertar los animal register como marcadores con cluster
                    showAnimalRegistersInCluster();
                    // Centro la camara en la posicion
                    CameraUpdate center = CameraUpdateFactory.newLatLngZoom(defaultPosition, 8);
                    mMap.animateCamera(center);
                    mClusterManager.cluster();
                    item.setTitle(getString(R.string.map_filterDontShowMyViews));
                }
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private void showMapCaption() {
        View mConvertView = LayoutInflater.from(context).inflate(R.layout.dialog_map_caption, null);
        AlertDialog.Builder mBuilder = new AlertDialog.Builder(MapActivity.this, R.style.MaterialThemeDialog);
        mBuilder.setView(mConvertView);
        mBuilder.setTitle(getString(R.string.map_filterCaption));
        mBuilder.setPositiveButton(getString(R.string.string_accept), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialog mDialog = mBuilder.create(); //Creamos el objeto alert Dialog con los parametros del builder
        mDialog.show();
    }

    /**
     * Moves defaultPosition to the current GPS fix when GPS is on and, from API 23, both location
     * permissions are granted. In every other case defaultPosition is left as it was. Needs
     * myLocation non-null, which setUpLocation in onCreate ensures.
     */
    private void updateMyLocation() {
        //Verificar si el GPS esta activado, en caso contrario pregunta al usuario que lo active
        myLocation.checkGPS();
        //Verificar si el GPS esta activado, en caso afirmativo obtener coordenadas y posicionarse sobre la ubicacion del mismo, en caso contrario pedir activación
        if (myLocation.getGPSStatus()) {
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // Si el permiso esta concedido o rechazado
                if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED && checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    //Actualizo la posicion actual -> El caso de que el usuario se mueva tendria que estar ejecutando esto en un intervalo, por un thread por ejemplo
                    myLocation.getLocation();
                    //Obtener latitud actual
                    double lat = myLocation.getLatitudeCoordinate();
                    //Obtener longitud actual
                    double lon = myLocation.getLongitudeCoordinate();
                    Log.d("GPS Object", "Latitude: " + String.valueOf(lat));
                    Log.d("GPS Object", "Longitude: " + String.valueOf(lon));
                    //Centrar la posicion en la ultima posicion (lat, lon)
                    if (lat != 0.0 && lon != 0.0) {
                        defaultPosition = new LatLng(lat, lon);
                    }
                }
            } else {
                //Build es menor a android 6, no se requiere permiso en tiempo de ejecucion
                //Actualizo la posicion actual -> El caso de que el usuario se mueva tendria que estar ejecutando esto en un intervalo, por un thread por ejemplo
                myLocation.getLocation();
                //Obtener latitud actual
                double lat = myLocation.getLatitudeCoordinate();
                //Obtener longitud actual
                double lon = myLocation.getLongitudeCoordinate();
                Log.d("GPS Object", "Latitude: " + String.valueOf(lat));
                Log.d("GPS Object", "Longitude: " + String.valueOf(lon));
                //Centrar la posicion en la ultima posicion (lat, lon)
                if (lat != 0.0 && lon != 0.0) {
                    defaultPosition = new LatLng(lat, lon);
                }
            }
        }
    }

    /**
     * Centers on the last element of the DB list. An empty list leaves defaultPosition unchanged.
     */
    private void getLatLngLastSighting() {
        if (myAnimalRegPoints.size() > 0) {
            //Buscar el ultimo animal registado y centrarse en el punto
            PointItem mPoint = myAnimalRegPoints.get(myAnimalRegPoints.size() - 1);
            //Posicion a centrar la camara
            defaultPosition = new LatLng(mPoint.getLatitude(), mPoint.getLongitude());
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap; //Obtener el objeto mapa

        // Order matters here. The last sighting is set first and a GPS fix then overrides it, so
        // the camera falls back to the sighting, and without one to the value from onCreate.
        getLatLngLastSighting(); //Obtengo el ultimo avistamiento hecho por el usuario (para dejar centrado en este punto)
        updateMyLocation(); //Actualizar la ubicacion actual (para centrar el mapa si es que esta activo GPS y permisos)

        //Verifico permisos otorgados para mostrar mi ubicacion en el mapa
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Si el permiso esta concedido o rechazado
            if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED && checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                //Los permisos estan otorgados a mostrar mi ubicacion en el mapa
                mMap.setMyLocationEnabled(true);
            } else {
                //Verificar si el usuario rechazo el permiso anteriormente, mostrar un mensaje
                // The layer is turned on in onRequestPermissionsResult once both are granted.
                locationWrapper();
            }
        } else {
            //Build es menor a android 6, no se requiere permiso en tiempo de ejecucion
            locationWrapper();
            mMap.setMyLocationEnabled(true);
        }
        // Centro la camara en la posicion por default
        CameraUpdate center = CameraUpdateFactory.newLatLngZoom(defaultPosition, 7);
        mMap.animateCamera(center);

        // Inicializar el administrador clustering con el contexto de la activity y el mapa
        mClusterManager = new ClusterManager<>(this, mMap);
        // Establecer el administrador clustering como el listener del mapa
        mMap.setOnCameraIdleListener(mClusterManager);
        mMap.setOnMarkerClickListener(mClusterManager);
        mMap.setOnInfoWindowClickListener(mClusterManager);
        // Agregar los renderizados como OwnRenderer (Para tener personalizados los cluster group)
        mClusterManager.setRenderer(new OwnRendering(this, mMap, mClusterManager));
        //Insertar los animal register como marcadores con cluster
        showAnimalRegistersInCluster();
        // Items added to the manager are not drawn until cluster() runs.
        mClusterManager.cluster();

        // The label starts on the first option of the array loaded in onCreate and is then hidden
        // until a heat map is shown.
        mSpecieShownOnHeatMap.setText(getString(R.string.mapStr_heatMapSpecie, mSpeciesArrayHeatMap[0]));

        // 1.- Agrego los marcadores de operadores turisticos
        addTourOperatorsMarkers();

        // 2.- Agrego los marcadores de areas de interes
        addAreasOfInterestMarkers();

        // 3.- El Heat Map en principio no se muestra
        mSpecieShownOnHeatMap.setVisibility(View.GONE);

        // 4.- InfoWindow
        mMap.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {
            @Override
            public View getInfoWindow(Marker marker) {
                // Returning null keeps the default window frame and asks getInfoContents for the
                // inner view.
                return null;
            }

            @Override
            public View getInfoContents(final Marker marker) {
                View mView = null;
                try {
                    //Infla la vista para mostrar el infoWindow
                    mView = getLayoutInflater().inflate(R.layout.custom_marker_infowindow, null);
                    //Obteniendo las caracteristicas de la vista por su view ID
                    TextView mMarkerTitle = (TextView) mView.findViewById(R.id.marker_infowindow_title);
                    ImageView mMarkerImage = (ImageView) mView.findViewById(R.id.marker_infowindow_image);
                    TextView mMarkerDesc = (TextView) mView.findViewById(R.id.marker_infowindow_description);
                    final TextView mMarkerEmail = (TextView) mView.findViewById(R.id.marker_infowindow_email);
                    final TextView mMarkerWebpage = (TextView) mView.findViewById(R.id.marker_infowindow_webpage);
                    final TextView mMarkerPhone = (TextView) mView.findViewById(R.id.marker_infowindow_phone);
                    final TextView mMarkerAddress = (TextView) mView.findViewById(R.id.marker_infowindow_address);
                    final TextView mMarkerFacebook = (TextView) mView.findViewById(R.id.marker_infowindow_facebook);
                    final TextView mMarkerInstagram = (TextView) mView.findViewById(R.id.marker_infowindow_instagram);
                    final TextView mMarkerTourOperator = (TextView) mView.findViewById(R.id.marker_infowindow_tourClick);

                    //Estableciendo los valores a los objetos de la vista
                    mMarkerTitle.setText(marker.getTitle());

                        /*
                            TAGS:
                                null = registro animal
                                2 = tour operadores
                                3 = areas de interes
                         */
                    if (marker.getTag() == null) { //es un registro animal
                        mMarkerEmail.setVisibility(View.GONE);
                        mMarkerWebpage.setVisibility(View.GONE);
                        mMarkerPhone.setVisibility(View.GONE);
                        mMarkerAddress.setVisibility(View.GONE);
                        mMarkerFacebook.setVisibility(View.GONE);
                        mMarkerInstagram.setVisibility(View.GONE);
                        //Cambiar tamanio del marker en infoWindow
                        mMarkerImage.setLayoutParams(new LinearLayout.LayoutParams(160, 160));

                        // Asignar la foto del avistamiento
                        if ((marker.getSnippet()).matches("^[0-9]*$")) { //Es un ID
                            final int animalId = Integer.parseInt(marker.getSnippet());
                            // The thumbnail is read twice, once for the bytes and once for the
                            // length, so both reads must return the same array size.
                            Bitmap mAnimalImage = BitmapFactory.decodeByteArray(db.getAnimalRegisterThumbnailById(animalId), 0, db.getAnimalRegisterThumbnailById(animalId).length); //Obtengo la imagen del avistamiento
                            mMarkerImage.setImageBitmap(mUtils.getCircularBitmap(mAnimalImage)); //Obtengo el bitmap circular
                            // Asignar fecha del avistamiento
                            mMarkerDesc.setText(getString(R.string.mapInfoWindow_date, db.getAnimalRegisterCreationDateById(animalId)));
                            // Every time this window is built, the map's info window click
                            // listener is replaced, so a click acts on the marker whose window was
                            // built last. This also replaces the listener set to mClusterManager
                            // in onMapReady.
                            mMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
                                @Override
                                public void onInfoWindowClick(Marker marker) {
                                    //Click en el contenido del infoWindow, ir hacia vista de detalle del registro animal
                                    Log.i("AVISTAMIENTO", "go to detalle " + animalId);
                                    Intent DetailAnimalIntent = new Intent(MapActivity.this, DetailAnimalActivity.class);
                                    DetailAnimalIntent.putExtra("animalRegIdentifier", animalId);
                                    startActivity(DetailAnimalIntent);
                                }
                            });
                        } else { // Es un simple Texto, se muestra en la descripcion, no puede ir hacia la otra actividad
                            mMarkerDesc.setText(marker.getSnippet());
                            mMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
                                @Override
                                public void onInfoWindowClick(Marker marker) {

                                }
                            });
                        }
                    } else if (marker.getTag().equals(2)) { //es un tour operador
                        // The tour operator's DB id was stored as snippet text in
                        // addTourOperatorsMarkers and is parsed back here.
                        final int tourOperatorId = Integer.parseInt(marker.getSnippet());
                        final PointItem mTourOperator = db.getTourOperatorInformation(tourOperatorId);
                        //Email
                        if (mTourOperator.getEmail() != null && !mTourOperator.getEmail().isEmpty()) {
                            mMarkerEmail.setVisibility(View.VISIBLE);
                            mMarkerEmail.setText(getString(R.string.mapInfoWindow_email, mTourOperator.getEmail()));
                        }
                        //Pagina web
                        if (mTourOperator.getWebpage() != null && !mTourOperator.getWebpage().isEmpty()) {
                            mMarkerWebpage.setVisibility(View.VISIBLE);
                            mMarkerWebpage.setText(getString(R.string.mapInfoWindow_webpage, mTourOperator.getWebpage()));
                        }
                        //Telefono
                        if (mTourOperator.getPhone() != null && !mTourOperator.getPhone().isEmpty()) {
                            mMarkerPhone.setVisibility(View.VISIBLE);
                            mMarkerPhone.setText(getString(R.string.mapInfoWindow_phone, mTourOperator.getPhone()));
                        }
                        //Dirección
                        if (mTourOperator.getAddress() != null && !mTourOperator.getAddress().isEmpty() && mTourOperator.getCityName() != null && !mTourOperator.getCityName().isEmpty()) {
                            mMarkerAddress.setVisibility(View.VISIBLE);
                            // Address and city are joined with ", " when both exist. Otherwise
                            // whichever one is present is shown alone, and with neither the line
                            // keeps its layout visibility.
                            mMarkerAddress.setText(getString(R.string.mapInfoWindow_address, mTourOperator.getAddress() + ", " + mTourOperator.getCityName()));
                        } else if (mTourOperator.getAddress() != null && !mTourOperator.getAddress().isEmpty()) {
                            mMarkerAddress.setVisibility(View.VISIBLE);
                            mMarkerAddress.setText(getString(R.string.mapInfoWindow_address, mTourOperator.getAddress()));
                        } else if (mTourOperator.getCityName() != null && !mTourOperator.getCityName().isEmpty()) {
                            mMarkerAddress.setVisibility(View.VISIBLE);
                            mMarkerAddress.setText(getString(R.string.mapInfoWindow_address, mTourOperator.getCityName()));
                        }
                        //Facebook
                        if (mTourOperator.getFacebook() != null && !mTourOperator.getFacebook().isEmpty()) {
                            mMarkerFacebook.setVisibility(View.VISIBLE);
                            mMarkerFacebook.setText(getString(R.string.mapInfoWindow_facebook, mTourOperator.getFacebook()));
                        }
                        //Instagram
                        if (mTourOperator.getInstagram() != null && !mTourOperator.getInstagram().isEmpty()) {
                            mMarkerInstagram.setVisibility(View.VISIBLE);
                            mMarkerInstagram.setText(getString(R.string.mapInfoWindow_instagram, mTourOperator.getInstagram()));
                        }

                        //Mensaje de que se puede ir a la vista de detalle
                        mMarkerTourOperator.setVisibility(View.VISIBLE);
                        mMarkerTourOperator.setText(getString(R.string.mapInfoWindow_tourMessageClick));

                        //Cambiar tamanio del marker en infoWindow
                        mMarkerImage.setLayoutParams(new LinearLayout.LayoutParams(40, 40));
                        mMarkerImage.setImageResource(R.drawable.routes);
                        mMarkerImage.setColorFilter(ContextCompat.getColor(context, R.color.colorIconOk));

                        //Asigno la descripcion
                        mMarkerDesc.setText(mTourOperator.getDescription());

                        mMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
                            @Override
                            public void onInfoWindowClick(Marker marker) {
                                //Click en el contenido del infoWindow, lanzar una alerta con opciones
                                Log.i("TOUR OPERATOR", "show options");
                                // Passes the id and the PointItem captured when this window was
                                // built.
                                showTourOperatorInfoWindowOptions(tourOperatorId, mTourOperator);
                            }
                        });
                    } else if (marker.getTag().equals(3)) { //es un area de interes

                        mMarkerEmail.setVisibility(View.GONE);
                        mMarkerWebpage.setVisibility(View.GONE);
                        mMarkerPhone.setVisibility(View.GONE);
                        mMarkerAddress.setVisibility(View.GONE);

                        //Cambiar tamanio del marker en infoWindow
                        mMarkerImage.setLayoutParams(new LinearLayout.LayoutParams(40, 40));
                        mMarkerImage.setImageResource(R.drawable.iconlocation);
                        mMarkerImage.setColorFilter(ContextCompat.getColor(context, R.color.colorCustomAppPrimary));

                        //Asigno la descripcion
                        mMarkerDesc.setText(marker.getSnippet());

                        mMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
                            @Override
                            public void onInfoWindowClick(Marker marker) {
                                //Sin opciones por el momento
                            }
                        });
                    }
                } catch (Exception e) {
                    // After a failure, the view is returned as far as it was filled. If inflation
                    // itself failed, mView is null and the map uses its default contents.
                    System.out.print(e.getMessage());
                }
                return mView;
            }
        });

        // Configuraciones de la UI del mapa
        mMap.getUiSettings().setZoomControlsEnabled(true); // Habilita la UI de los botones +/-
        // From here on, zoom is clamped to 6..16. The opening camera move at zoom 7 lies inside
        // that range.
        mMap.setMaxZoomPreference(16);
        mMap.setMinZoomPreference(6);
    }

    /**
     * First step of the heat map choice. The category index is stored in specieHeatMapCatSelected
     * and swaps mSpeciesArrayHeatMap before the species dialog opens. Index order must match
     * heatmap_dialog_categories, and any index above 4 hides the overlay instead.
     */
    private void showSpeciesCategoriesDialog() {
        AlertDialog.Builder mBuilder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mBuilder = new AlertDialog.Builder(MapActivity.this, R.style.MaterialThemeDialog);
        } else {
            mBuilder = new AlertDialog.Builder(MapActivity.this);
        }
        mBuilder.setTitle(getString(R.string.speciesCategoriesStr));
        mBuilder.setItems(getResources().getStringArray(R.array.heatmap_dialog_categories), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == 0) { //Ballenas
                    specieHeatMapCatSelected = 0;
                    mSpeciesArrayHeatMap = getResources().getStringArray(R.array.heatmap_dialog_opt_whales);
                    showSpecieHeatMapSelection();
                } else if (which == 1) { //Delfines
                    specieHeatMapCatSelected = 1;
                    mSpeciesArrayHeatMap = getResources().getStringArray(R.array.heatmap_dialog_opt_dolphins);
                    showSpecieHeatMapSelection();
                } else if (which == 2) { //Lobos de mar
                    specieHeatMapCatSelected = 2;
                    mSpeciesArrayHeatMap = getResources().getStringArray(R.array.heatmap_dialog_opt_seals);
                    showSpecieHeatMapSelection();
                } else if (which == 3) { //Nutrias
                    specieHeatMapCatSelected = 3;
                    mSpeciesArrayHeatMap = getResources().getStringArray(R.array.heatmap_dialog_opt_otters);
                    showSpecieHeatMapSelection();
                } else if (which == 4) { //Aves
                    specieHeatMapCatSelected = 4;
                    mSpeciesArrayHeatMap = getResources().getStringArray(R.array.heatmap_dialog_opt_birds);
                    showSpecieHeatMapSelection();
                } else { //Ninguno
                    // This hides the layer but leaves its data. The same list is set again and
                    // cached tiles are cleared so the hidden state is drawn.
                    mProvider.setOpacity(0.0);
                    mSpecieShownOnHeatMap.setText(getString(R.string.mapStr_heatMapSpecie, getString(R.string.heatmap_selection_none)));
                    mProvider.setData(mList);
                    mOverlay.clearTileCache();
                }
            }
        });
        //Mostrar la alerta
        mBuilder.show();
    }

    /**
     * Second step of the heat map choice. It requires addSpeciesHeatMap to have run, because
     * mProvider and mOverlay are assigned only there. Any failure ends in a printed stack trace,
     * and the dialog is still dismissed.
     */
    private void showSpecieHeatMapSelection() {
        AlertDialog.Builder mBuilder = new AlertDialog.Builder(MapActivity.this, R.style.MaterialThemeDialog);
        mBuilder.setTitle(getString(R.string.heatmap_dialog_title));
        mBuilder.setItems(mSpeciesArrayHeatMap, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                //Marcar la opcion seleccionada
                specieHeatMapSelected = which;
                // Centro la camara en la posicion
                CameraUpdate center = CameraUpdateFactory.newLatLngZoom(new LatLng(-41.4759, -72.944706), 7);
                mMap.animateCamera(center);

                try {
                    //Redibujar el mapa de calor, ocurrio una variacion
                    mProvider.setOpacity(0.7); //Establecer transparencia por defecto
                    // The which indexes below must follow the order of the matching
                    // heatmap_dialog_opt_* string array. If the array is reordered without these
                    // branches, one species' label is shown over another's data.
                    if (specieHeatMapCatSelected == 0) { //Ballenas
                        if (which == 0) { //Blue whale
                            mList = readItems(R.raw.blue_whale_x_region); //Obtener lista de datos especie JSON
                            mSpecieShownOnHeatMap.setText(getString(R.string.mapStr_heatMapSpecie, mSpeciesArrayHeatMap[0]));
                        } else if (which == 1) { //Humpback whale
                            mList = readItems(R.raw.humpback_whale_x_region); //Obtener lista de datos especie JSON
                            mSpecieShownOnHeatMap.setText(getString(R.string.mapStr_heatMapSpecie, mSpeciesArrayHeatMap[1]));
                        } else if (which == 2) { //Sei whale
                            mList = readItems(R.raw.sei_whale_x_region); //Obtener lista de datos especie JSON
                            mSpecieShownOnHeatMap.setText(getString(R.string.mapStr_heatMapSpecie, mSpeciesArrayHeatMap[2]));
                        } else if (which == 3) { //Southern right whale
                            mList = readItems(R.raw.southern_right_whale_x_region); //Obtener lista de datos especie JSON
                            mSpecieShownOnHeatMap.setText(getString(R.string.mapStr_heatMapSpecie, mSpeciesArrayHeatMap[3]));
                        } else if (which == 4) {
                            // Entries without a data file keep the previous mList and hide it with
                            // opacity 0. setData below still receives the last loaded list.
                            mProvider.setOpacity(0.0);
                            mSpecieShownOnHeatMap.setText(getString(R.string.mapStr_heatMapSpecie, mSpeciesArrayHeatMap[4]));
                        } else { //Ninguno
                            mProvider.setOpacity(0.0);
                            mSpecieShownOnHeatMap.setText(getString(R.string.mapStr_heatMapSpecie, getString(R.string.heatmap_selection_none)));
                        }
                    } else if (specieHeatMapCatSelected == 1) { //Delfines
                        if (which == 0) { //Peale's dolphin
                            mList = readItems(R.raw.peales_dolphin_x_region); //Obtener lista de datos especie JSON
                            mSpecieShownOnHeatMap.setText(getString(R.string.mapStr_heatMapSpecie, mSpeciesArrayHeatMap[0]));
                        } else if (which == 1) { //Chilean dolphin
                            mList = readItems(R.raw.chilean_dolphin_x_region); //Obtener lista de datos especie JSON
                            mSpecieShownOnHeatMap.setText(getString(R.string.mapStr_heatMapSpecie, mSpeciesArrayHeatMap[1]));
                        } else if (which == 2) { //Burmeisters porpoise
                            mList = readItems(R.raw.burmeisters_porpoise_x_region); //Obtener lista de datos especie JSON
                            mSpecieShownOnHeatMap.setText(getString(R.string.mapStr_heatMapSpecie, mSpeciesArrayHeatMap[2]));
                        } else if (which == 3) { //Bottlenose dolphin
                            mList = readItems(R.raw.bottlenose_dolphin_x_region); //Obtener lista de datos especie JSON
                            mSpecieShownOnHeatMap.setText(getString(R.string.mapStr_heatMapSpecie, mSpeciesArrayHeatMap[3]));
                        } else if (which == 4) { //Killer whale
                            mList = readItems(R.raw.killer_whale_x_region); //Obtener lista de datos especie JSON
                            mSpecieShownOnHeatMap.setText(getString(R.string.mapStr_heatMapSpecie, mSpeciesArrayHeatMap[4]));
                        } else { //Ninguno
                            mProvider.setOpacity(0.0);
                            mSpecieShownOnHeatMap.setText(getString(R.string.mapStr_heatMapSpecie, getString(R.string.heatmap_selection_none)));
                        }
                    } else if (specieHeatMapCatSelected == 2) { //Lobos
                        if (which == 0) { //Sea lion
                            mList = readItems(R.raw.south_american_sea_lion_x_region); //Obtener lista de datos especie JSON
                            mSpecieShownOnHeatMap.setText(getString(R.string.mapStr_heatMapSpecie, mSpeciesArrayHeatMap[0]));
                        } else if (which == 1) {
                            mProvider.setOpacity(0.0);
                            mSpecieShownOnHeatMap.setText(getString(R.string.mapStr_heatMapSpecie, mSpeciesArrayHeatMap[1]));
                        } else //Ninguno
                        {
                            mProvider.setOpacity(0.0);
                            mSpecieShownOnHeatMap.setText(getString(R.string.mapStr_heatMapSpecie, getString(R.string.heatmap_selection_none)));
                        }
                    } else if (specieHeatMapCatSelected == 3) { //Nutrias
                        if (which == 0) { //Chungungo
                            mList = readItems(R.raw.marine_otter_chungungo_x_region); //Obtener lista de datos especie JSON
                            mSpecieShownOnHeatMap.setText(getString(R.string.mapStr_heatMapSpecie, mSpeciesArrayHeatMap[0]));
                        } else if (which == 1) {
                            mProvider.setOpacity(0.0);
                            mSpecieShownOnHeatMap.setText(getString(R.string.mapStr_heatMapSpecie, mSpeciesArrayHeatMap[1]));
                        } else { //Ninguno
                            mProvider.setOpacity(0.0);
                            mSpecieShownOnHeatMap.setText(getString(R.string.mapStr_heatMapSpecie, getString(R.string.heatmap_selection_none)));
                        }
                    } else if (specieHeatMapCatSelected == 4) { //Aves
                        if (which == 0) {
                            mProvider.setOpacity(0.0);
                            mSpecieShownOnHeatMap.setText(getString(R.string.mapStr_heatMapSpecie, mSpeciesArrayHeatMap[0]));
                        } else if (which == 1) { //Pingüinos / Magallanes
                            mList = readItems(R.raw.magellanic_penguin_x_region); //Obtener lista de datos especie JSON
                            mSpecieShownOnHeatMap.setText(getString(R.string.mapStr_heatMapSpecie, mSpeciesArrayHeatMap[1]));
                        } else if (which == 2) { //Imperial shag
                            mList = readItems(R.raw.imperial_shag_x_region); //Obtener lista de datos especie JSON
                            mSpecieShownOnHeatMap.setText(getString(R.string.mapStr_heatMapSpecie, mSpeciesArrayHeatMap[2]));
                        } else if (which == 3) { //Rock shag
                            mList = readItems(R.raw.rock_shag_x_region); //Obtener lista de datos especie JSON
                            mSpecieShownOnHeatMap.setText(getString(R.string.mapStr_heatMapSpecie, mSpeciesArrayHeatMap[3]));
                        } else if (which == 4) { //Kelp goose
                            mList = readItems(R.raw.kelp_goose_x_region); //Obtener lista de datos especie JSON
                            mSpecieShownOnHeatMap.setText(getString(R.string.mapStr_heatMapSpecie, mSpeciesArrayHeatMap[4]));
                        } else if (which == 5) {
                            mProvider.setOpacity(0.0);
                            mSpecieShownOnHeatMap.setText(getString(R.string.mapStr_heatMapSpecie, mSpeciesArrayHeatMap[5]));
                        } else if (which == 6) { //Neotropic Cormorant Lile cormorant
                            mList = readItems(R.raw.neotropic_cormorant_x_region); //Obtener lista de datos especie JSON
                            mSpecieShownOnHeatMap.setText(getString(R.string.mapStr_heatMapSpecie, mSpeciesArrayHeatMap[6]));
                        } else if (which == 7) { //Blackish Oystercatcher Luga Negra
                            mList = readItems(R.raw.blackish_oystercatcher_x_region); //Obtener lista de datos especie JSON
                            mSpecieShownOnHeatMap.setText(getString(R.string.mapStr_heatMapSpecie, mSpeciesArrayHeatMap[7]));
                        } else if (which == 8) { //Dolphin Gull Gaviota
                            mList = readItems(R.raw.dolphin_gull_x_region); //Obtener lista de datos especie JSON
                            mSpecieShownOnHeatMap.setText(getString(R.string.mapStr_heatMapSpecie, mSpeciesArrayHeatMap[8]));
                        } else if (which == 9) {
                            mProvider.setOpacity(0.0);
                            mSpecieShownOnHeatMap.setText(getString(R.string.mapStr_heatMapSpecie, mSpeciesArrayHeatMap[9]));
                        } else if (which == 10) { //Black browed albatross
                            mList = readItems(R.raw.black_browed_albatross_x_region); //Obtener lista de datos especie JSON
                            mSpecieShownOnHeatMap.setText(getString(R.string.mapStr_heatMapSpecie, mSpeciesArrayHeatMap[10]));
                        } else if (which == 11) {
                            mProvider.setOpacity(0.0);
                            mSpecieShownOnHeatMap.setText(getString(R.string.mapStr_heatMapSpecie, mSpeciesArrayHeatMap[11]));
                        } else if (which == 12) {
                            mProvider.setOpacity(0.0);
                            mSpecieShownOnHeatMap.setText(getString(R.string.mapStr_heatMapSpecie, mSpeciesArrayHeatMap[12]));
                        } else if (which == 13) {
                            mProvider.setOpacity(0.0);
                            mSpecieShownOnHeatMap.setText(getString(R.string.mapStr_heatMapSpecie, mSpeciesArrayHeatMap[13]));
                        } else if (which == 14) {
                            mProvider.setOpacity(0.0);
                            mSpecieShownOnHeatMap.setText(getString(R.string.mapStr_heatMapSpecie, mSpeciesArrayHeatMap[14]));
                        } else { //Ninguno
                            mProvider.setOpacity(0.0);
                            mSpecieShownOnHeatMap.setText(getString(R.string.mapStr_heatMapSpecie, getString(R.string.heatmap_selection_none)));
                        }
                    }
                    // The overlay caches drawn tiles. Without clearTileCache, the old species
                    // stays on screen after setData.
                    mProvider.setData(mList);
                    mOverlay.clearTileCache();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                //Cierre del dialogo al hacer click
                dialog.dismiss();
            }
        });
        // Crea un AlertDialog con el builder y luego muestra el AlertDialog
        AlertDialog mDialog = mBuilder.create(); //Creamos el objeto alert Dialog con los parametros del builder
        mDialog.show();
    }

    /**
     * Adds one item per stored sighting without clearing first, so a second call without
     * clearItems duplicates every item. The description becomes the snippet, which the info window
     * and onClusterRendered read as the register ID.
     */
    private void showAnimalRegistersInCluster() {
        for (int i = 0; i < myAnimalRegPoints.size(); i++) {
            PointItem mPoint = myAnimalRegPoints.get(i);
            Log.i("MAP", "cluster animal point: " + mPoint.getNamePoint());
            // Obtener la posicion del punto
            LatLng mAnimalRegPosition = new LatLng(mPoint.getLatitude(), mPoint.getLongitude());
            // Agregar los elementos al manager (contiene la posicion, el titulo para el marker y la descripcion como snippet para mostrar en el InfoWindow)
            MyItemSighting mAnimalRegisteOffItem = new MyItemSighting(mAnimalRegPosition, mPoint.getNamePoint(), mPoint.getDescription());
            mClusterManager.addItem(mAnimalRegisteOffItem);
        }
    }

    /**
     * The DB id goes into the snippet as text and tag 2 marks the kind. getInfoContents parses the
     * id back with Integer.parseInt.
     */
    private void addTourOperatorsMarkers() {
        List<PointItem> tourOperatorPoints = db.getTourOperatorPoints();
        for (int i = 0; i < tourOperatorPoints.size(); i++) {
            PointItem mPoint = tourOperatorPoints.get(i);
            LatLng tourOpePosition = new LatLng(mPoint.getLatitude(), mPoint.getLongitude());
            //Se agrega el marcador con el valor obtenido (extraido de la BD) del nombre e identificador (el id se guarda como snippet.)
            Marker tourOpeMarker = mMap.addMarker(new MarkerOptions().position(tourOpePosition).title(mPoint.getNamePoint()).snippet(String.valueOf(mPoint.getId())).icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_operador_turistico))); //en el marker se guarda el titulo y el id del tour operador (ingresado en snippet)
            tourOpeMarker.setTag(2); //Es un tour operator
            // Hidden at creation while the flag is false, so the first menu tap reveals them.
            if (!tourOperatorsVisible) {
                tourOpeMarker.setVisible(false);
            }
            tourOperatorsList.add(tourOpeMarker);
        }
    }

    /**
     * Adds 22 fixed markers, 14 with the church icon and 8 with the protected area icon, all
     * tagged 3. Each marker must also enter areasOfInterestList, which the menu toggle walks.
     */
    private void addAreasOfInterestMarkers() {
        //IGLESIAS
        Marker mMarkerIgl01 = mMap.addMarker(new MarkerOptions().position(new LatLng(-42.332868, -73.499540)).title(getString(R.string.areasOfInterestName01)).snippet(getString(R.string.areasOfInterestDesc01)).icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_church_circle)));
        mMarkerIgl01.setTag(3); //Es un area de interes
        Marker mMarkerIgl02 = mMap.addMarker(new MarkerOptions().position(new LatLng(-42.340419, -73.359441)).title(getString(R.string.areasOfInterestName02)).snippet(getString(R.string.areasOfInterestDesc02)).icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_church_circle)));
        mMarkerIgl02.setTag(3); //Es un area de interes
        Marker mMarkerIgl03 = mMap.addMarker(new MarkerOptions().position(new LatLng(-42.471420, -73.498530)).title(getString(R.string.areasOfInterestName03)).snippet(getString(R.string.areasOfInterestDesc03)).icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_church_circle)));
        mMarkerIgl03.setTag(3); //Es un area de interes
        Marker mMarkerIgl04 = mMap.addMarker(new MarkerOptions().position(new LatLng(-42.239078, -73.363966)).title(getString(R.string.areasOfInterestName04)).snippet(getString(R.string.areasOfInterestDesc04)).icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_church_circle)));
        mMarkerIgl04.setTag(3); //Es un area de interes
        Marker mMarkerIgl05 = mMap.addMarker(new MarkerOptions().position(new LatLng(-42.384110, -73.656718)).title(getString(R.string.areasOfInterestName05)).snippet(getString(R.string.areasOfInterestDesc05)).icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_church_circle)));
        mMarkerIgl05.setTag(3); //Es un area de interes
        Marker mMarkerIgl06 = mMap.addMarker(new MarkerOptions().position(new LatLng(-42.500069, -73.783473)).title(getString(R.string.areasOfInterestName06)).snippet(getString(R.string.areasOfInterestDesc06)).icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_church_circle)));
        mMarkerIgl06.setTag(3); //Es un area de interes
        Marker mMarkerIgl07 = mMap.addMarker(new MarkerOptions().position(new LatLng(-42.536516, -73.423258)).title(getString(R.string.areasOfInterestName07)).snippet(getString(R.string.areasOfInterestDesc07)).icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_church_circle)));
        mMarkerIgl07.setTag(3); //Es un area de interes
        Marker mMarkerIgl08 = mMap.addMarker(new MarkerOptions().position(new LatLng(-42.529864, -73.587533)).title(getString(R.string.areasOfInterestName08)).snippet(getString(R.string.areasOfInterestDesc08)).icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_church_circle)));
        mMarkerIgl08.setTag(3); //Es un area de interes
        Marker mMarkerIgl09 = mMap.addMarker(new MarkerOptions().position(new LatLng(-42.595760, -73.788732)).title(getString(R.string.areasOfInterestName09)).snippet(getString(R.string.areasOfInterestDesc09)).icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_church_circle)));
        mMarkerIgl09.setTag(3); //Es un area de interes
        Marker mMarkerIgl10 = mMap.addMarker(new MarkerOptions().position(new LatLng(-42.616346, -73.720798)).title(getString(R.string.areasOfInterestName10)).snippet(getString(R.string.areasOfInterestDesc10)).icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_church_circle)));
        mMarkerIgl10.setTag(3); //Es un area de interes
        Marker mMarkerIgl11 = mMap.addMarker(new MarkerOptions().position(new LatLng(-42.621926, -73.773536)).title(getString(R.string.areasOfInterestName11)).snippet(getString(R.string.areasOfInterestDesc11)).icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_church_circle)));
        mMarkerIgl11.setTag(3); //Es un area de interes
        Marker mMarkerIgl12 = mMap.addMarker(new MarkerOptions().position(new LatLng(-42.481796, -73.764554)).title(getString(R.string.areasOfInterestName12)).snippet(getString(R.string.areasOfInterestDesc12)).icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_church_circle)));
        mMarkerIgl12.setTag(3); //Es un area de interes
        Marker mMarkerIgl13 = mMap.addMarker(new MarkerOptions().position(new LatLng(-42.585064, -73.613998)).title(getString(R.string.areasOfInterestName13)).snippet(getString(R.string.areasOfInterestDesc13)).icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_church_circle)));
        mMarkerIgl13.setTag(3); //Es un area de interes
        Marker mMarkerIgl14 = mMap.addMarker(new MarkerOptions().position(new LatLng(-42.685737, -73.556804)).title(getString(R.string.areasOfInterestName14)).snippet(getString(R.string.areasOfInterestDesc14)).icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_church_circle)));
        mMarkerIgl14.setTag(3); //Es un area de interes
        //AREAS PROTEGIDAS
        Marker mMarkerArePro01 = mMap.addMarker(new MarkerOptions().position(new LatLng(-42.448413, -73.738479)).title(getString(R.string.areasOfInterestName15)).snippet(getString(R.string.areasOfInterestDesc15)).icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_protected_area_circle)));
        mMarkerArePro01.setTag(3); //Es un area de interes
        Marker mMarkerArePro02 = mMap.addMarker(new MarkerOptions().position(new LatLng(-41.844625, -73.954958)).title(getString(R.string.areasOfInterestName16)).snippet(getString(R.string.areasOfInterestDesc16)).icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_protected_area_circle)));
        mMarkerArePro02.setTag(3); //Es un area de interes
        Marker mMarkerArePro03 = mMap.addMarker(new MarkerOptions().position(new LatLng(-42.356566, -72.446499)).title(getString(R.string.areasOfInterestName17)).snippet(getString(R.string.areasOfInterestDesc17)).icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_protected_area_circle)));
        mMarkerArePro03.setTag(3); //Es un area de interes
        Marker mMarkerArePro04 = mMap.addMarker(new MarkerOptions().position(new LatLng(-40.710473, -73.832430)).title(getString(R.string.areasOfInterestName18)).snippet(getString(R.string.areasOfInterestDesc18)).icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_protected_area_circle)));
        mMarkerArePro04.setTag(3); //Es un area de interes
        Marker mMarkerArePro05 = mMap.addMarker(new MarkerOptions().position(new LatLng(-41.921386, -74.040012)).title(getString(R.string.areasOfInterestName19)).snippet(getString(R.string.areasOfInterestDesc19)).icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_protected_area_circle)));
        mMarkerArePro05.setTag(3); //Es un area de interes
        Marker mMarkerArePro06 = mMap.addMarker(new MarkerOptions().position(new LatLng(-40.583584, -73.731040)).title(getString(R.string.areasOfInterestName20)).snippet(getString(R.string.areasOfInterestDesc20)).icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_protected_area_circle)));
        mMarkerArePro06.setTag(3); //Es un area de interes
        Marker mMarkerArePro07 = mMap.addMarker(new MarkerOptions().position(new LatLng(-40.600478, -73.739849)).title(getString(R.string.areasOfInterestName21)).snippet(getString(R.string.areasOfInterestDesc21)).icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_protected_area_circle)));
        mMarkerArePro07.setTag(3); //Es un area de interes
        Marker mMarkerArePro08 = mMap.addMarker(new MarkerOptions().position(new LatLng(-42.889946, -73.511522)).title(getString(R.string.areasOfInterestName22)).snippet(getString(R.string.areasOfInterestDesc22)).icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_protected_area_circle)));
        mMarkerArePro08.setTag(3); //Es un area de interes

        if (!areasOfInterestVisible) {
            //Se oculta hasta que se presione el menu visible del action bar
            mMarkerIgl01.setVisible(false);
            mMarkerIgl02.setVisible(false);
            mMarkerIgl03.setVisible(false);
            mMarkerIgl04.setVisible(false);
            mMarkerIgl05.setVisible(false);
            mMarkerIgl06.setVisible(false);
            mMarkerIgl07.setVisible(false);
            mMarkerIgl08.setVisible(false);
            mMarkerIgl09.setVisible(false);
            mMarkerIgl10.setVisible(false);
            mMarkerIgl11.setVisible(false);
            mMarkerIgl12.setVisible(false);
            mMarkerIgl13.setVisible(false);
            mMarkerIgl14.setVisible(false);
            mMarkerArePro01.setVisible(false);
            mMarkerArePro02.setVisible(false);
            mMarkerArePro03.setVisible(false);
            mMarkerArePro04.setVisible(false);
            mMarkerArePro05.setVisible(false);
            mMarkerArePro06.setVisible(false);
            mMarkerArePro07.setVisible(false);
            mMarkerArePro08.setVisible(false);
        }
        areasOfInterestList.add(mMarkerIgl01);
        areasOfInterestList.add(mMarkerIgl02);
        areasOfInterestList.add(mMarkerIgl03);
        areasOfInterestList.add(mMarkerIgl04);
        areasOfInterestList.add(mMarkerIgl05);
        areasOfInterestList.add(mMarkerIgl06);
        areasOfInterestList.add(mMarkerIgl07);
        areasOfInterestList.add(mMarkerIgl08);
        areasOfInterestList.add(mMarkerIgl09);
        areasOfInterestList.add(mMarkerIgl10);
        areasOfInterestList.add(mMarkerIgl11);
        areasOfInterestList.add(mMarkerIgl12);
        areasOfInterestList.add(mMarkerIgl13);
        areasOfInterestList.add(mMarkerIgl14);
        areasOfInterestList.add(mMarkerArePro01);
        areasOfInterestList.add(mMarkerArePro02);
        areasOfInterestList.add(mMarkerArePro03);
        areasOfInterestList.add(mMarkerArePro04);
        areasOfInterestList.add(mMarkerArePro05);
        areasOfInterestList.add(mMarkerArePro06);
        areasOfInterestList.add(mMarkerArePro07);
        areasOfInterestList.add(mMarkerArePro08);
    }

    /**
     * Builds the heat map layer with the blue whale data. mProvider and mOverlay are assigned only
     * here, and the species dialogs depend on both.
     */
    private void addSpeciesHeatMap() {
        // Obtener datos de las especies
        try {
            //Mostrar por defecto el heatMap "Blue Whale"
            specieHeatMapSelected = 0; //En el dialog no se seleccionó nada, pero se asigna la opcion 0 mediante esta variable
            mList = readItems(R.raw.blue_whale_x_region); //Obtener lista de datos especie JSON
            // Crear un gradiente de colores desde amarillo claro hasta azul
            int[] colors = {
                    Color.rgb(237, 248, 177), // amarillo claro
                    Color.rgb(44, 127, 184) // azul
            };
            // Los puntos de inicio definen donde comienza cada color.
            float[] startPoints = {
                    0.2f, 1.0f
            };
            // Constructor del gradiente
            Gradient mGradient = new Gradient(colors, startPoints);
            //Agrergar el heatmap
            // El HeatmapTileProvider define como se vera el overlay
            mProvider = new HeatmapTileProvider.Builder().data(mList).radius(33).gradient(mGradient).build();
            // Agregar overlay al mapa (representa los datos de acuerdo al proveedor
            mOverlay = mMap.addTileOverlay(new TileOverlayOptions().tileProvider(mProvider));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads a raw resource holding a JSON array of objects with numeric "lat" and "lng". For
     * example, [{"lat":-41.5,"lng":-72.9}] gives one LatLng. A missing key or non-array content
     * throws JSONException, and the file order is kept.
     */
    private ArrayList<LatLng> readItems(int resource) throws JSONException {
        ArrayList<LatLng> list = new ArrayList<>();
        InputStream inputStream = getResources().openRawResource(resource);
        // The "\\A" delimiter matches only at the start of input, so next() returns the whole file
        // as one token. An empty file throws NoSuchElementException, which is not a JSONException.
        String json = new Scanner(inputStream).useDelimiter("\\A").next();
        JSONArray array = new JSONArray(json);
        for (int i = 0; i < array.length(); i++) {
            JSONObject object = array.getJSONObject(i);
            double lat = object.getDouble("lat");
            double lng = object.getDouble("lng");
            list.add(new LatLng(lat, lng));
        }
        return list;
    }

    /**
     * True when the point lies inside the fixed outline, roughly latitude -40.2 to -44.1 and
     * longitude -71.6 to -75.9. The false flag makes PolyUtil join vertices with rhumb lines,
     * straight on the Mercator projection, instead of great circles.
     */
    private boolean isPointInPolygon(double myLat, double myLng) {
        //Coordenadas region X entre los 40 y 44 grados de Latitud aprox
        List<LatLng> region_x = new ArrayList<>();
        region_x.add(new LatLng(-40.576705, -71.824855));
        region_x.add(new LatLng(-40.679398, -72.606789));
        region_x.add(new LatLng(-40.346899, -73.081130));
        region_x.add(new LatLng(-40.269382, -73.466618));
        region_x.add(new LatLng(-40.236112, -73.695950));
        region_x.add(new LatLng(-40.236112, -75.855045));
        region_x.add(new LatLng(-43.692450, -75.855045));
        region_x.add(new LatLng(-43.738816, -73.048841));
        region_x.add(new LatLng(-43.795560, -72.497393));
        region_x.add(new LatLng(-43.680783, -72.354035));
        region_x.add(new LatLng(-43.857849, -72.270601));
        region_x.add(new LatLng(-44.068430, -71.737044));
        region_x.add(new LatLng(-43.651641, -71.580200));
        region_x.add(new LatLng(-40.576705, -71.824855)); //igual al primer punto x el final debe de ser el mismo
        return PolyUtil.containsLocation(myLat, myLng, region_x, false);
    }

    @Override
    public void onRequestPermissionsResult(int code, String[] permissions, int[] results) {
        switch (code) {
            case REQUEST_CODE_LOCATION: {
                // Both permissions start as GRANTED and are overwritten only by entries present in
                // the result. A permission absent from permissions counts as granted, but an empty
                // result (an interrupted request) grants nothing.
                Map<String, Integer> perms = new HashMap<>();

                //Para ir mostrando si se otorgaron los permisos
                perms.put(Manifest.permission.ACCESS_COARSE_LOCATION, PackageManager.PERMISSION_GRANTED);
                perms.put(Manifest.permission.ACCESS_FINE_LOCATION, PackageManager.PERMISSION_GRANTED);

                for (int i = 0; i < permissions.length; i++) {
                    // results is indexed in step with permissions.
                    perms.put(permissions[i], results[i]);
                }

                // Both coarse and fine must end up granted to build the tracker and show my location.
                // Otherwise only a toast is shown and myLocation keeps its previous value.
                if (results.length > 0 && perms.get(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED && perms.get(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    myLocation = new MyLocationTrack(context); //Inicializar el objeto de posicion (gps), un objeto para obtener la posicion actual (latitud y longitud) y si el GPS esta encendido
                    if (mMap != null)
                        mMap.setMyLocationEnabled(true);
                } else {
                    Toast.makeText(this, getString(R.string.permission_denied), Toast.LENGTH_SHORT).show();
                }
            }
            break;
            default: {
                super.onRequestPermissionsResult(code, permissions, results);
            }
            break;
        }
    }

    /**
     * Asks for both location permissions from API 23 up. With neither granted, an explanation
     * dialog comes first and the request runs only on its OK button. With one already granted, the
     * request runs at once. Below API 23 it only builds the tracker.
     */
    private void locationWrapper() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) { //M es 23, entonces utilizar esto a partir de android 6
            int locationCoarsePermission = checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION);//Si es igual a PackageManager.PERMISSION_GRANTED es que tiene permiso
            int locationFinePermission = checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION);
            final List<String> permissionsList = new ArrayList<>();
            permissionsList.add(Manifest.permission.ACCESS_COARSE_LOCATION); //Numero 1
            permissionsList.add(Manifest.permission.ACCESS_FINE_LOCATION); //Numero 2
            if (locationCoarsePermission != PackageManager.PERMISSION_GRANTED && locationFinePermission != PackageManager.PERMISSION_GRANTED) { //No hay permisos activados
                showMessageOKCancel(getString(R.string.permission_request_location), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            requestPermissions(permissionsList.toArray(new
                                    String[permissionsList.size()]), REQUEST_CODE_LOCATION);
                        }
                    }
                });
            } else { //Alguno de los permisos ya fue otorgado
                requestPermissions(permissionsList.toArray(new String[permissionsList.size()]), REQUEST_CODE_LOCATION);
            }
        } else { //Android es menor a 6, no se necesita permiso para usar el gps
            myLocation = new MyLocationTrack(context); //Inicializar el objeto de posicion (gps), un objeto para obtener la posicion actual (latitud y longitud) y si el GPS esta encendido
        }
    }

    private void showMessageOKCancel(String mensaje, DialogInterface.OnClickListener okListener) {
        new android.app.AlertDialog.Builder(MapActivity.this, R.style.MaterialThemeDialog).setMessage(mensaje).setPositiveButton(getString(R.string.string_accept), okListener).setNegativeButton(getString(R.string.string_cancel), null).create().show();
    }

    /**
     * The option list varies with which contact fields exist, so positions differ between
     * operators. For that reason the click handler matches by label text, not by index. The
     * catalog entry is always first, and labels must be distinct strings because the first equal
     * label wins.
     */
    private void showTourOperatorInfoWindowOptions(final int id, final PointItem tourOperator) {
        AlertDialog.Builder mBuilder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mBuilder = new AlertDialog.Builder(MapActivity.this, R.style.MaterialThemeDialog);
        } else {
            mBuilder = new AlertDialog.Builder(MapActivity.this);
        }
        mBuilder.setTitle(getString(R.string.mapInfoWindow_tourOptions));

        //Construyo el listado de opciones a mostrar
        List<String> optionsList = new ArrayList<>();
        //Siempre va estar disponible la opcion de ir hacia el catalogo
        optionsList.add(getString(R.string.mapInfoWindow_tourCatalog));
        //Si hay web se muestra la opcion
        if (tourOperator.getWebpage() != null && !tourOperator.getWebpage().isEmpty()) {
            optionsList.add(getString(R.string.mapInfoWindow_tourWeb));
        }
        //Si hay facebook se muestra la opcion
        if (tourOperator.getFacebook() != null && !tourOperator.getFacebook().isEmpty()) {
            optionsList.add(getString(R.string.mapInfoWindow_tourFacebook));
        }
        //Si hay instagram se muestra la opcion
        if (tourOperator.getInstagram() != null && !tourOperator.getInstagram().isEmpty()) {
            optionsList.add(getString(R.string.mapInfoWindow_tourInstagram));
        }
        //Si hay email se muestra la opcion
        if (tourOperator.getEmail() != null && !tourOperator.getEmail().isEmpty()) {
            optionsList.add(getString(R.string.mapInfoWindow_tourEmail));
        }
        //Si hay telefono se muestra la opcion
        if (tourOperator.getPhone() != null && !tourOperator.getPhone().isEmpty()) {
            optionsList.add(getString(R.string.mapInfoWindow_tourCall));
        }

        final String[] optionsStr = optionsList.toArray(new String[optionsList.size()]);

        mBuilder.setItems(optionsStr, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                //Obtengo la opcion seleccionada
                String selectedOption = optionsStr[which];
                Log.i("TOUR OPERATOR", "option selected: " + selectedOption);
                //Ir a la pagina web (si hay)
                if (selectedOption.equals(getString(R.string.mapInfoWindow_tourWeb))) {
                    openWebPage(tourOperator.getWebpage());
                } else if (selectedOption.equals(getString(R.string.mapInfoWindow_tourFacebook))) {
                    // The stored value is appended to the site root, so it is a page name, not a
                    // full URL.
                    openWebPage("https://www.facebook.com/" + tourOperator.getFacebook());
                } else if (selectedOption.equals(getString(R.string.mapInfoWindow_tourInstagram))) {
                    openWebPage("https://www.instagram.com/" + tourOperator.getInstagram());
                } else if (selectedOption.equals(getString(R.string.mapInfoWindow_tourEmail))) { //Enviar correo electronico
                    sendEmail(tourOperator.getEmail());
                }else if (selectedOption.equals(getString(R.string.mapInfoWindow_tourCall))) { //Llamar al telefono
                    callPhoneNumber(tourOperator.getPhone());
                } else if (selectedOption.equals(getString(R.string.mapInfoWindow_tourCatalog))) { //Ir hacia la vista del catalogo
                    Intent DetailTourActivityIntent = new Intent(MapActivity.this, TourOperatorCatalogActivity.class);
                    DetailTourActivityIntent.putExtra("tourOperatorIdentifier", id); //Enviar el identificador del tour operador
                    startActivity(DetailTourActivityIntent);
                }
            }
        });
        //Mostrar la alerta
        mBuilder.show();
    }

    /**
     * When no app handles the URI, a toast is shown. Other failures are only logged.
     */
    private void openWebPage(String url) {
        try {
            Uri webpage = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, webpage);
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(MapActivity.this, getString(R.string.aboutUs_website_error), Toast.LENGTH_LONG).show();
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * ACTION_SENDTO with a mailto URI limits the choice to email apps. Only the subject is
     * encoded, so Uri.encode turns a space into %20, while the address is inserted as stored.
     */
    private void sendEmail(String email) {
        String emailTo = "mailto:" + email + "?cc=&subject=" + Uri.encode(getString(R.string.mapInfoWindow_tourEmailSubject));
        Intent intent = new Intent(Intent.ACTION_SENDTO);
        intent.setData(Uri.parse(emailTo));
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(MapActivity.this, getString(R.string.aboutUs_email_error), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * ACTION_DIAL opens the dialer with the number filled in and needs no CALL_PHONE permission.
     * The user still places the call.
     */
    private void callPhoneNumber(String phone) {
        String uri = "tel:" + phone;
        Intent intent = new Intent(Intent.ACTION_DIAL);
        intent.setData(Uri.parse(uri));
        try
        {
            startActivity(intent);
        } catch (Exception e) {
            Toast.makeText(MapActivity.this, getString(R.string.mapInfoWindow_tourCallError), Toast.LENGTH_LONG).show();
            e.printStackTrace();
        }
    }

    /**
     * The GPS dialog does not block, so startLocationTrack runs whether or not GPS is on or the
     * user goes to the settings screen.
     */
    private void setUpLocation() { //Determina si el GPS está activo o no
        if (myLocation == null)
            myLocation = new MyLocationTrack(context);

        if (!myLocation.getGPSStatus()) { // Si el GPS está inactivo
            final AlertDialog.Builder alertDialog = new AlertDialog.Builder(context, R.style.MaterialThemeDialog);
            alertDialog.setTitle(getString(R.string.animalListStr_titleRequestGPS));
            alertDialog.setMessage(getString(R.string.animalListStr_msgRequestGPS));
            alertDialog.setPositiveButton(getString(R.string.string_enable), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent locationMenu = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    context.startActivity(locationMenu);
                }
            });
            alertDialog.setNegativeButton(getString(R.string.string_cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });
            alertDialog.show();
        }
        myLocation.startLocationTrack();
    }

    // Objeto del marcador que implementa ClusterItem para el cluster
    class MyItemSighting implements ClusterItem {
        private final LatLng mPosition;
        private final String mTitle;
        private final String mSnippet;

        MyItemSighting(LatLng position, String title, String snippet) {
            mPosition = position;
            mTitle = title;
            mSnippet = snippet;
        }

        @Override
        public LatLng getPosition() {
            return mPosition;
        }

        @Override
        public String getTitle() {
            return mTitle;
        }

        @Override
        public String getSnippet() {
            return mSnippet;
        }
    }

    // Crear el renderizador cluster con el  Activity y el GoogleMap
    class OwnRendering extends DefaultClusterRenderer<MyItemSighting> {
        OwnRendering(Context context, GoogleMap map, ClusterManager<MyItemSighting> clusterManager) {
            super(context, map, clusterManager);
        }

        /**
         * Any group of two or more items is drawn as one cluster marker. Only a lone sighting
         * keeps its own marker.
         */
        @Override
        protected boolean shouldRenderAsCluster(Cluster<MyItemSighting> cluster) {
            // Mostrar Clusters para elementos simples + 2
            return cluster.getSize() > 1;
        }

        @Override
        protected void onBeforeClusterItemRendered(MyItemSighting item, MarkerOptions markerOptions) {
            //construir el infoWindow del marcador antes de ser renderizado
            markerOptions.snippet(item.getSnippet()); //Agregar el ID (es importante para que se despliegue este valor en OwnRendering.onClusterRendered... e ir al detalle del avistamiento en caso de que el cluster tenga solo 1 item de avistamiento)
            markerOptions.title(item.getTitle());
            //Icono genérico para los avistamientos
            markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_animal_sin_identificar));
            super.onBeforeClusterItemRendered(item, markerOptions);
        }

        /**
         * The cluster marker gets a fixed title and, as snippet, one line per sighting. For
         * example, two items give "- name (date)\n- name (date)\n". The snippet is not numeric, so
         * the info window shows it as text with no click action.
         */
        @Override
        protected void onClusterRendered(Cluster<MyItemSighting> cluster, Marker marker) {
            //construir el infoWindow del cluster marker despues que es construido
            super.onClusterRendered(cluster, marker);
            marker.setTitle(getString(R.string.string_sightings));
            String animalsList = "";
            for (MyItemSighting mAnimalRegister : cluster.getItems()) {
                // Every item's snippet must parse as an int here. A non-numeric description from
                // the DB throws NumberFormatException out of the renderer.
                final int animalId = Integer.parseInt(mAnimalRegister.getSnippet()); //Obtengo el id
                String animalName = mAnimalRegister.getTitle();
                // One DB lookup per item on every render of the cluster.
                animalsList = animalsList + "- " + animalName + " (" + getString(R.string.mapInfoWindow_date, db.getAnimalRegisterCreationDateById(animalId)) + ")\n"; //Obtengo la fecha de creacion a partir del id
            }
            marker.setSnippet(animalsList);
        }
    }
}
