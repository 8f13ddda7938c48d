/*
 * Holds one sighting record as a plain value object: identifier, name, thumbnail bytes, register
 * date, coordinates and a sync flag. Values come in through the full constructor, or through the
 * setters after the empty constructor. The getters return them unchanged, except the two string
 * getters, which format a coordinate to three decimals with a dot separator.
 */
package cl.electronica.uach.wwfchile.avistamientos;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;

class AnimalRegisterCell {

    private int id;
    private String name;
    /**
     * The field keeps the array reference it is given. The getter returns that same array, so
     * changes made by a caller are seen here too.
     */
    private byte[] thumbnail;
    private String registerdate;
    private double latitude;
    private double longitude;
    private int syncregister;

    AnimalRegisterCell(){
        // Empty constructor
    }

    AnimalRegisterCell(int id, String name, byte[] thumbnail, String registerdate, double latitude,
                       double longitude, int syncregister){
        this.id = id;
        this.name = name;
        this.thumbnail = thumbnail;
        this.registerdate = registerdate;
        this.latitude = latitude;
        this.longitude = longitude;
        this.syncregister = syncregister;
    }

    /*
    Setter
     */

    void setId(int id){
        this.id = id;
    }

    void setName(String name){
        this.name = name;
    }

    void setThumbnail(byte[] thumbnail){
        this.thumbnail = thumbnail;
    }

    void setRegisterDate(String registerdate){
        this.registerdate = registerdate;
    }

    void setLatitude(double latitude){
        this.latitude = latitude;
    }

    void setLongitude(double longitude){
        this.longitude = longitude;
    }

    void setSyncRegister(int syncregister){
        this.syncregister = syncregister;
    }

    /*
    Getter
     */

    int getId(){
        return this.id;
    }

    String getAnimalRegName(){
        return this.name;
    }

    byte[] getAnimalRegThumbnail(){
        return this.thumbnail;
    }

    String getAnimalRegDate(){
        return this.registerdate;
    }

    double getLatitude() {
        return latitude;
    }

    String getLatitudeString() {
        // A dot separator is forced so the output does not depend on the device locale, which
        // might otherwise use a comma. The pattern gives exactly three decimals: -39.81449 becomes
        // "-39.814" and 5 becomes "5.000".
        DecimalFormatSymbols otherSymbols = new DecimalFormatSymbols();
        otherSymbols.setDecimalSeparator('.' );
        DecimalFormat latFormat = new DecimalFormat("0.000");
        latFormat.setDecimalFormatSymbols(otherSymbols);
        return latFormat.format(this.latitude);
    }

    double getLongitude() {
        return longitude;
    }

    String getLongitudeString() {
        DecimalFormatSymbols otherSymbols = new DecimalFormatSymbols();
        otherSymbols.setDecimalSeparator('.' );
        // Same formatting as the latitude: -73.2459 gives "-73.246", and 0.5 gives "0.500".
        DecimalFormat lonFormat = new DecimalFormat("0.000");
        lonFormat.setDecimalFormatSymbols(otherSymbols);
        return lonFormat.format(this.longitude);
    }

    int getSyncRegister(){
        return this.syncregister;
    }

}
