/*
 * Holds one full animal sighting record: names, dates, coordinates with accuracy, counts,
 * observation text, three photo paths with thumbnails, operator data, reviewer and server data,
 * and sync flags. Four constructors cover two cases. The two shorter ones take only what the user
 * enters and leave the place name, reviewer comments, server id, points and every sync flag at
 * null or 0. The two longer ones take those values as arguments. Within each pair, the only
 * difference is whether the stranded-animal flag is passed in or left at 0. After construction,
 * setters replace single fields and getters return them unchanged, with two string getters that
 * format the coordinates.
 */
package cl.electronica.uach.wwfchile.avistamientos;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;

class AnimalRegisterTable {

    private int id;
    private String animalregname;
    private String registerdate;
    private String creationdate;
    private double latitude;
    private double longitude;
    /**
     * Accuracy has no setter, and neither do the coordinates, thumbnails or operator name. These
     * values are fixed once a constructor has run.
     */
    private float accuracy;
    private String placename;
    private int animalsnumber;
    private int babiesnumber;
    private String observation;
    /**
     * Photo slots 1 to 3 pair by number with a thumbnail and a sync flag. Each of the three is
     * stored independently, and nothing checks that they agree.
     */
    private String pathphoto1;
    private String pathphoto2;
    private String pathphoto3;
    private byte[] thumbnail1;
    private byte[] thumbnail2;
    private byte[] thumbnail3;
    /**
     * Record-level sync flag. The three photo flags below track each photo on its own.
     */
    private int syncregister;
    private int touroperatoridentifier;
    private String touroperatorname;
    /**
     * Server identifier. It stays 0 until it is passed to a long constructor or set with
     * setIdServer.
     */
    private int idserver;
    private String revisorcomments;
    private int syncphoto1;
    private int syncphoto2;
    private int syncphoto3;
    private int points;
    /**
     * Stored as an int. Constructors without this argument leave it at 0.
     */
    private int strandedanimal;

    AnimalRegisterTable(String animalregname, String registerdate, String creationdate, double latitude,
                        double longitude, float accuracy, int animalsnumber, int babiesnumber,
                        String observation, String pathphoto1, String pathphoto2, String pathphoto3,
                        byte[] thumbnail1, byte[] thumbnail2, byte[] thumbnail3, int touroperatoridentifier,
                        String touroperatorname){

        this.animalregname = animalregname;
        this.registerdate = registerdate;
        this.creationdate = creationdate;
        this.latitude = latitude;
        this.longitude = longitude;
        this.accuracy = accuracy;
        // A newly entered record has no place name yet. It can be filled in later with
        // setPlaceName.
        this.placename = null;
        this.animalsnumber = animalsnumber;
        this.babiesnumber = babiesnumber;
        this.observation = observation;
        this.pathphoto1 = pathphoto1;
        this.pathphoto2 = pathphoto2;
        this.pathphoto3 = pathphoto3;
        this.thumbnail1 = thumbnail1;
        this.thumbnail2 = thumbnail2;
        this.thumbnail3 = thumbnail3;
        this.syncregister = 0;                    // BY DEFAULT. Not synchronize
        this.touroperatoridentifier = touroperatoridentifier;
        this.touroperatorname = touroperatorname;
        this.idserver = 0;                        // BY DEFAULT. Id for server
        // Reviewer comments, points and all three photo sync flags start as null or 0 for a newly
        // entered record.
        this.revisorcomments = null;
        this.syncphoto1 = 0;
        this.syncphoto2 = 0;
        this.syncphoto3 = 0;
        this.points = 0;
        // This constructor has no stranded argument, so the flag is left at 0.
        strandedanimal = 0;
    }

    /**
     * Applies the same defaults as the first constructor, except that the stranded flag comes from
     * the caller.
     */
    AnimalRegisterTable(String animalregname, String registerdate, String creationdate, double latitude,
                        double longitude, float accuracy, int animalsnumber, int babiesnumber,
                        String observation, String pathphoto1, String pathphoto2, String pathphoto3,
                        byte[] thumbnail1, byte[] thumbnail2, byte[] thumbnail3, int touroperatoridentifier,
                        String touroperatorname, int strandedanimal){

        this.animalregname = animalregname;
        this.registerdate = registerdate;
        this.creationdate = creationdate;
        this.latitude = latitude;
        this.longitude = longitude;
        this.accuracy = accuracy;
        this.placename = null;
        this.animalsnumber = animalsnumber;
        this.babiesnumber = babiesnumber;
        this.observation = observation;
        this.pathphoto1 = pathphoto1;
        this.pathphoto2 = pathphoto2;
        this.pathphoto3 = pathphoto3;
        this.thumbnail1 = thumbnail1;
        this.thumbnail2 = thumbnail2;
        this.thumbnail3 = thumbnail3;
        this.syncregister = 0;                    // BY DEFAULT. Not synchronize
        this.touroperatoridentifier = touroperatoridentifier;
        this.touroperatorname = touroperatorname;
        this.idserver = 0;                        // BY DEFAULT. Id for server
        this.revisorcomments = null;
        this.syncphoto1 = 0;
        this.syncphoto2 = 0;
        this.syncphoto3 = 0;
        this.points = 0;
        this.strandedanimal = strandedanimal;
    }

    /**
     * Copies every argument into its field, including the sync flags and server data. The stranded
     * flag is the one value not taken and is set to 0.
     */
    AnimalRegisterTable(String animalregname, String registerdate, String creationdate, double latitude,
                        double longitude, float accuracy, String placename, int animalsnumber,
                        int babiesnumber, String observation, String pathphoto1, String pathphoto2,
                        String pathphoto3, byte[] thumbnail1, byte[] thumbnail2, byte[] thumbnail3,
                        int syncregister, int touroperatoridentifier, String touroperatorname,
                        int idserver, String revisorcomments, int syncphoto1, int syncphoto2,
                        int syncphoto3, int points){

        this.animalregname = animalregname;
        this.registerdate = registerdate;
        this.creationdate = creationdate;
        this.latitude = latitude;
        this.longitude = longitude;
        this.accuracy = accuracy;
        this.placename = placename;
        this.animalsnumber = animalsnumber;
        this.babiesnumber = babiesnumber;
        this.observation = observation;
        this.pathphoto1 = pathphoto1;
        this.pathphoto2 = pathphoto2;
        this.pathphoto3 = pathphoto3;
        this.thumbnail1 = thumbnail1;
        this.thumbnail2 = thumbnail2;
        this.thumbnail3 = thumbnail3;
        this.syncregister = syncregister;
        this.touroperatoridentifier = touroperatoridentifier;
        this.touroperatorname = touroperatorname;
        this.idserver = idserver;
        this.revisorcomments = revisorcomments;
        this.syncphoto1 = syncphoto1;
        this.syncphoto2 = syncphoto2;
        this.syncphoto3 = syncphoto3;
        this.points = points;
        strandedanimal = 0;
    }

    /**
     * The most complete constructor: every argument is copied, and nothing is defaulted. It is the
     * only one that sets both the server data and the stranded flag.
     */
    AnimalRegisterTable(String animalregname, String registerdate, String creationdate, double latitude,
                        double longitude, float accuracy, String placename, int animalsnumber,
                        int babiesnumber, String observation, String pathphoto1, String pathphoto2,
                        String pathphoto3, byte[] thumbnail1, byte[] thumbnail2, byte[] thumbnail3,
                        int syncregister, int touroperatoridentifier, String touroperatorname,
                        int idserver, String revisorcomments, int syncphoto1, int syncphoto2,
                        int syncphoto3, int points, int strandedanimal){

        this.animalregname = animalregname;
        this.registerdate = registerdate;
        this.creationdate = creationdate;
        this.latitude = latitude;
        this.longitude = longitude;
        this.accuracy = accuracy;
        this.placename = placename;
        this.animalsnumber = animalsnumber;
        this.babiesnumber = babiesnumber;
        this.observation = observation;
        this.pathphoto1 = pathphoto1;
        this.pathphoto2 = pathphoto2;
        this.pathphoto3 = pathphoto3;
        this.thumbnail1 = thumbnail1;
        this.thumbnail2 = thumbnail2;
        this.thumbnail3 = thumbnail3;
        this.syncregister = syncregister;
        this.touroperatoridentifier = touroperatoridentifier;
        this.touroperatorname = touroperatorname;
        this.idserver = idserver;
        this.revisorcomments = revisorcomments;
        this.syncphoto1 = syncphoto1;
        this.syncphoto2 = syncphoto2;
        this.syncphoto3 = syncphoto3;
        this.points = points;
        this.strandedanimal = strandedanimal;
    }

    /*
    Setter
     */

    void setAnimalRegName(String animalregname){
        this.animalregname = animalregname;
    }

    void setRegisterDate(String registerdate){
        this.registerdate = registerdate;
    }

    void setCreationDate(String creationdate){
        this.creationdate = creationdate;
    }

    void setPlaceName(String placename){
        this.placename = placename;
    }

    void setAnimalsNumber(int animalsnumber){
        this.animalsnumber = animalsnumber;
    }

    void setBabiesNumber(int babiesnumber){
        this.babiesnumber = babiesnumber;
    }

    void setObservation(String observation){
        this.observation = observation;
    }

    /**
     * The three photo setters change only the path. The thumbnail cannot be replaced after
     * construction, and the matching sync flag changes only through its own setter.
     */
    void setPhoto1(String pathphoto1){
        this.pathphoto1 = pathphoto1;
    }

    void setPhoto2(String pathphoto2){
        this.pathphoto2 = pathphoto2;
    }

    void setPhoto3(String pathphoto3){
        this.pathphoto3 = pathphoto3;
    }

    /**
     * Writes the same field that getSync reads.
     */
    void setSyncAnimalRegister(int sync){
        this.syncregister = sync;
    }

    void setTourOperatorIdentifier(int touroperatoridentifier){
        this.touroperatoridentifier = touroperatoridentifier;
    }

    /**
     * Any int is accepted. The short constructors use 0 as the starting value.
     */
    void setIdServer(int idserver){
        this.idserver = idserver;
    }

    void setRevisorComments(String revisorcomments){
        this.revisorcomments = revisorcomments;
    }

    void setSyncPhoto1(int syncphoto1){
        this.syncphoto1 = syncphoto1;
    }

    void setSyncPhoto2(int syncphoto2){
        this.syncphoto2 = syncphoto2;
    }

    void setSyncPhoto3(int syncphoto3){
        this.syncphoto3 = syncphoto3;
    }

    void setPoints(int points){
        this.points = points;
    }

    void setStrandedAnimal(int strandedanimal){
        this.strandedanimal = strandedanimal;
    }

    /*
    Getter
     */

    String getAnimalRegName(){
        return this.animalregname;
    }

    String getRegisterDate(){
        return this.registerdate;
    }

    String getCreationDate(){
        return this.creationdate;
    }

    double getLatitude() {
        return latitude;
    }

    /**
     * A dot decimal separator is forced so the text is the same under every device locale. With
     * the "0.000" pattern, -39.81449 gives "-39.814" and 0.5 gives "0.500".
     */
    String getLatitudeString() {
        DecimalFormatSymbols otherSymbols = new DecimalFormatSymbols();
        otherSymbols.setDecimalSeparator('.' );
        DecimalFormat latFormat = new DecimalFormat("0.000");
        latFormat.setDecimalFormatSymbols(otherSymbols);
        return latFormat.format(this.latitude);
    }

    double getLongitude() {
        return longitude;
    }

    /**
     * Formatted the same way as the latitude: -73.2459 gives "-73.246".
     */
    String getLongitudeString() {
        DecimalFormatSymbols otherSymbols = new DecimalFormatSymbols();
        otherSymbols.setDecimalSeparator('.' );
        DecimalFormat lonFormat = new DecimalFormat("0.000");
        lonFormat.setDecimalFormatSymbols(otherSymbols);
        return lonFormat.format(this.longitude);
    }

    float getAccuracy() {
        return accuracy;
    }

    String getPlaceName() {
        return placename;
    }

    int getAnimalsNumber(){
        return this.animalsnumber;
    }

    int getBabiesNumber(){
        return this.babiesnumber;
    }

    String getObservation(){
        return this.observation;
    }

    String getPhoto1(){
        return this.pathphoto1;
    }

    String getPhoto2(){
        return this.pathphoto2;
    }

    String getPhoto3(){
        return this.pathphoto3;
    }

    /**
     * Returns the stored array itself, not a copy, so a caller that edits it changes this record.
     */
    byte[] getThumbnail1(){
        return this.thumbnail1;
    }

    byte[] getThumbnail2(){
        return this.thumbnail2;
    }

    byte[] getThumbnail3(){
        return this.thumbnail3;
    }

    /**
     * Reads the flag that the constructors set and that setSyncAnimalRegister overwrites.
     */
    int getSync(){
        return this.syncregister;
    }

    int getTourOperatorIdentifier(){
        return this.touroperatoridentifier;
    }

    String getTourOperatorName(){
        return this.touroperatorname;
    }

    /**
     * Returns 0 for a record built by a short constructor, until setIdServer is called.
     */
    int getIdServer(){
        return this.idserver;
    }

    String getRevisorComments(){
        return this.revisorcomments;
    }

    int getSyncPhoto1(){
        return this.syncphoto1;
    }

    int getSyncPhoto2(){
        return this.syncphoto2;
    }

    int getSyncPhoto3(){
        return this.syncphoto3;
    }

    /**
     * Returns 0 unless a long constructor or setPoints gave another value.
     */
    int getPoints(){
        return this.points;
    }

    /**
     * Returns 0 for records built without the stranded argument, unless setStrandedAnimal changed
     * it.
     */
    int getStrandedAnimal(){
        return this.strandedanimal;
    }
}
