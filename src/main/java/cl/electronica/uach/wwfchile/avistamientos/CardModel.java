/*
 * Holds one card's title, drawable resource id for its icon, and the identifier a tap forwards;
 * there are no setters, so values stay as constructed.
 */
package cl.electronica.uach.wwfchile.avistamientos;

class CardModel {
    private String title;
    private int image;
    private int identifier;

    CardModel(String title, int image, int identifier){
        this.title = title;
        this.image = image;
        this.identifier = identifier;
     }

    String getCardTitle(){
        return this.title;
    }

    int getCardImage(){
        return this.image;
    }

    int getCardIdentifier(){
        return identifier;
    }
}
