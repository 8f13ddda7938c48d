/*
 * Simple holder for an integer id and a name; the no-argument constructor leaves the id 0 and the
 * name null until the setters run.
 */
package cl.electronica.uach.wwfchile.avistamientos;

class ObjectItem {

    private int idItem;
    private String nameItem;

    ObjectItem(){

    }

    public ObjectItem(int id, String category) {
        this.idItem = id;
        this.nameItem = category;
    }

    // Setters
    void setId(int id) {
        this.idItem = id;
    }
    void setName(String name){
        this.nameItem = name;
    }

    // Getters
    int getId() {
        return this.idItem;
    }
    String getName(){
        return this.nameItem;
    }
}
