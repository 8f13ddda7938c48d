/*
 * Holds one tour operator's contact fields and position as plain mutable values with package-level
 * getters and setters. Strings stay null and coordinates stay 0.0 until they are set.
 */
package cl.electronica.uach.wwfchile.avistamientos;

/**
 * Contact data and location of the user's own tour operator.
 */
class TourOperatorAccount {

    private String email;
    private String phone;
    private String website;
    private String facebook;
    private String instagram;
    private String description;
    private String address;
    private String city;
    /**
     * Latitude and longitude have setters but no getters, so this class offers no way to read them
     * back.
     */
    private double latitude;
    private double longitude;

    /**
     * Every accessor just reads or writes its field, with no checks or copying.
     */
    String getEmail() { return email; }
    void setEmail(String email) { this.email = email; }

    String getPhone() { return phone; }
    void setPhone(String phone) { this.phone = phone; }

    String getWebsite() { return website; }
    void setWebsite(String website) { this.website = website; }

    String getFacebook() { return facebook; }
    void setFacebook(String facebook) { this.facebook = facebook; }

    String getInstagram() { return instagram; }
    void setInstagram(String instagram) { this.instagram = instagram; }

    String getDescription() { return description; }
    void setDescription(String description) { this.description = description; }

    String getAddress() { return address; }
    void setAddress(String address) { this.address = address; }

    String getCity() { return city; }
    void setCity(String city) { this.city = city; }

    void setLatitude(double latitude) { this.latitude = latitude; }

    void setLongitude(double longitude) { this.longitude = longitude; }
}
