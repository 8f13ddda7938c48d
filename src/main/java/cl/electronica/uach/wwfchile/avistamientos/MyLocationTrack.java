/*
 * Wraps the Android LocationManager to report whether the GPS or network location providers are
 * enabled and to read the device's coordinates. The constructor calls checkGPS(), which caches the
 * two provider flags and canGetLocation; startLocationTrack() and getLocation() act only on those
 * cached flags, so provider changes are seen only after checkGPS() runs again. getLocation()
 * registers this object for updates and copies the last known fix into latitude, longitude and
 * accuracy, which the getters then return. onLocationChanged() is empty, so the stored values
 * change only when getLocation() is called, and stopLocationTrack() unregisters this object from
 * every provider it was registered with.
 */
package cl.electronica.uach.wwfchile.avistamientos;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;

class MyLocationTrack implements LocationListener{

    /**
     * Used only to obtain the LOCATION_SERVICE system service.
     */
    private final Context mContext;
    // Flag for GPS status
    private boolean canGetLocation = false;
    /**
     * Set only by checkGPS(), which also sets canGetLocation from both provider flags.
     */
    private boolean checkGPS = false;
    /**
     * Network provider flag, set only by checkGPS() and read by startLocationTrack() and
     * getLocation().
     */
    private boolean checkNetwork = false;

    /**
     * Latitude and longitude start at 0 and change only when getLocation() finds a non-null last
     * known fix.
     */
    private double latitude;// latitude
    private double longitude; // longitude
    /**
     * Reported accuracy of the stored fix, as returned by Location.getAccuracy() (metres); it
     * stays 0 until a fix is read.
     */
    private float accuracy;
    /**
     * Fetched again on each checkGPS(), startLocationTrack() and getLocation() call;
     * stopLocationTrack() uses whichever instance was stored last.
     */
    private LocationManager locationManager; // Location Manager

    MyLocationTrack(Context context) {
        this.mContext = context;
        latitude = 0;
        longitude = 0;
        // Runs the provider check at construction so the flags used by startLocationTrack() and
        // getLocation() are already set.
        checkGPS();
    }
    //Comprobar servicios de localización del dispositivo--------------------------------------------
    void checkGPS() {
        // If the service lookup or a provider query throws, the catch only prints the trace,
        // leaving the flags at their earlier values (false on first use).
        try {
            locationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
            checkGPS = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            Log.i("GPS PROVIDER", "STATUS: " + checkGPS);
            checkNetwork = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
            Log.i("GPS NETWORK", "STATUS: " + checkNetwork);
            // Location is treated as available if at least one provider is enabled.
            this.canGetLocation = checkGPS || checkNetwork;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    //Iniciar tracking de coordenadas
    void startLocationTrack() {
        try {
            locationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
            // getting GPS status
            if (this.canGetLocation) {
                if (checkGPS) {
                    try {
                        // Requests GPS updates at a 200 ms minimum interval with no minimum
                        // distance; because onLocationChanged() ignores them, this registration
                        // does not by itself update the stored coordinates.
                        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER,
                                200,
                                0,
                                this);
                    }catch (SecurityException se) {
                        Log.e("PERMISSION_EXCEPTION", "PERMISSION_NOT_GRANTED");
                    }catch (Exception ne) {
                        Log.e("LOCATION_EXCEPTION", "GPS NETWORK PROVIDER ERROR");
                    }
                }

                if (checkNetwork) {
                    try {
                        // Same 200 ms, 0 m request for the network provider; both registrations
                        // can be active at once when both providers are enabled.
                        locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER,
                                200,
                                0,
                                this);
                    }catch (SecurityException se) {
                        Log.e("PERMISSION_EXCEPTION", "PERMISSION_NOT_GRANTED");
                    }catch (Exception ne) {
                        Log.e("LOCATION_EXCEPTION", "GPS NETWORK PROVIDER ERROR");
                    }
                }
            }
        }catch (Exception e) {
            e.printStackTrace();
        }
    }
    //Terminar tracking de coordenadas
    void stopLocationTrack() {
        try {
            // Removes every registration of this listener, including those made by getLocation(),
            // since both register the same object.
            locationManager.removeUpdates(MyLocationTrack.this);
        }catch (SecurityException se) {
            Log.e("PERMISSION_EXCEPTION", "PERMISSION_NOT_GRANTED");
        }catch (Exception ne) {
            Log.e("LOCATION_EXCEPTION", "GPS NETWORK PROVIDER ERROR");
        }
    }
    //Coordenadas del dispositivo
    void getLocation() {
        try {
            locationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
            // getting GPS status

            if (this.canGetLocation) {
                if (checkNetwork) {
                    try {
                        // Registers for network updates at a 60000 ms (one minute) minimum
                        // interval and 10 m minimum distance before reading the cached fix.
                        locationManager.requestLocationUpdates(
                                LocationManager.NETWORK_PROVIDER,
                                60000,
                                10, this);

                        if (locationManager != null) {
                            // getLastKnownLocation can return null when the provider has no cached
                            // fix; the null check then keeps the previous coordinates.
                            Location location = locationManager
                                    .getLastKnownLocation(LocationManager.NETWORK_PROVIDER);

                            if (location != null) {
                                latitude = location.getLatitude();
                                longitude = location.getLongitude();
                                accuracy = location.getAccuracy();
                            }
                        }
                    } catch (SecurityException se) {
                        Log.e("PERMISSION_EXCEPTION", "PERMISSION_NOT_GRANTED");
                    } catch (Exception ne) {
                        Log.e("LOCATION_EXCEPTION", "GPS NETWORK PROVIDER ERROR");
                    }
                }

                    // if GPS Enabled get lat/long using GPS Services
                if (checkGPS) {
                    try {
                        // The GPS block runs after the network block, so when both providers have
                        // a fix the GPS values overwrite the network ones.
                        locationManager.requestLocationUpdates(
                                LocationManager.GPS_PROVIDER,
                                60000,
                                10, this);
                        if (locationManager != null) {
                            Location location = locationManager.getLastKnownLocation(
                                    LocationManager.GPS_PROVIDER);
                            if (location != null) {
                                latitude = location.getLatitude();
                                longitude = location.getLongitude();
                                accuracy = location.getAccuracy();
                            }
                        }
                    } catch (SecurityException se) {
                        Log.e("PERMISSION_EXCEPTION", "PERMISSION_NOT_GRANTED");
                    } catch (Exception ne) {
                        Log.e("LOCATION_EXCEPTION", "GPS PROVIDER ERROR");
                    }
                }
            }
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Empty, so location updates delivered to this listener are not stored.
     */
    @Override
    public void onLocationChanged(Location location) {

    }
    /**
     * Get ready for provider disabled event
     * @param provider
     */
    @Override
    public void onProviderDisabled(String provider) {

    }
    /**
     * Get ready for provider enabled event
     * @param provider
     */
    @Override
    public void onProviderEnabled(String provider) {

    }
    /**
     * Called when a provider's status changes
     * @param provider
     * @param status
     * @param extras
     */
    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    //GETTERS-----------------------------------------------------------------------------------------
    //Devolver estado de servicios de localización del dispositivo
    boolean getGPSStatus() {
        // Returns the flag cached by the last checkGPS() call rather than querying the providers
        // now.
        return this.canGetLocation;
    }
    //Devolver latitud
    double getLatitudeCoordinate(){
        return this.latitude;
    }
    //Devolver longitud
    double getLongitudeCoordinate(){
        return this.longitude;
    }
    //Devolver precisión coordenadas
    float getCoordinatesAccuracy(){
        return this.accuracy;
    }

}
