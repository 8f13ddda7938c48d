/*
 * Data holder for a map point: coordinates, a name, a description and optional contact and
 * social-media fields. The two full constructors fill different subsets: one sets only
 * coordinates, name and description, the other also sets an integer id and a city name. Every
 * other field starts null (id 0) and is filled only through its setter.
 */
package cl.electronica.uach.wwfchile.avistamientos;

class PointItem {

    /**
     * Latitude and longitude are stored as plain degree values with no range check.
     */
    private double latitude;
    private double longitude;
    private String namePoint;
    private String description;
    /**
     * Contact and social fields are set only by setters, so they are null on any point built by a
     * constructor alone.
     */
    private String phone;
    private String address;
    private String email;
    private String webpage;
    private String facebook;
    private String instagram;


    /**
     * Stays 0 unless the six-argument constructor or setId() supplies it.
     */
    private int id;
    private String cityName;

    PointItem() {

    }

    /**
     * The type argument is stored as the description; id and city name are left at 0 and null.
     */
    public PointItem(double latitude, double longitude, String title, String type) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.namePoint = title;
        this.description = type;
    }

    /**
     * Same mapping of title to name and type to description as the four-argument constructor, plus
     * id and city name.
     */
    public PointItem(int id,String title, String type, double latitude, double longitude, String cityName) {
        this.id = id;
        this.namePoint = title;
        this.description = type;
        this.latitude = latitude;
        this.longitude = longitude;
        this.cityName = cityName;
    }

    // Setters----------------------------------------------------------------------------------------
    void setLatitude(double latitude) {
        this.latitude = latitude;
    }
    void setLongitude (double longitude) {
        this.longitude = longitude;
    }
    void setNamePoint(String title) {
        this.namePoint = title;
    }
    void setDescription(String type) {
        this.description = type;
    }
    void setId(int id) {this.id = id;}
    void setCityName(String cityName) {this.cityName = cityName;}
    void setEmail(String email) {this.email = email;}
    void setWebpage(String url) {this.webpage = url;}
    void setPhone(String phone){this.phone = phone;}
    void setAddress(String address){this.address = address;}
    void setFacebook(String facebook){this.facebook = facebook;}
    void setInstagram(String instagram){this.instagram = instagram;}

    // Getters-----------------------------------------------------------------------------------------
    double getLatitude(){
        return latitude;
    }
    double getLongitude(){
        return longitude;
    }
    String getNamePoint() {
        return namePoint;
    }
    String getDescription(){
        return description;
    }
    int getId() {
        return id;
    }
    String getCityName() {return cityName;}
    String getEmail() { return email; }
    String getWebpage() { return webpage; }
    String getPhone(){ return phone; }
    String getAddress(){return address;}
    String getFacebook(){return facebook;}
    String getInstagram() {return instagram;}
}
