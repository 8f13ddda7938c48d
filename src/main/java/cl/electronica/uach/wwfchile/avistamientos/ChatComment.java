/*
 * Plain holder for one chat message: text, user and time as strings, plus an integer sync status
 * and an integer id, with a getter and setter for each field and no other logic.
 */
package cl.electronica.uach.wwfchile.avistamientos;

class ChatComment {
    private String messageText;
    private String messageUser;
    private String messageTime;
    private int syncComment;
    private int id;

    /**
     * Leaves id at 0, for messages that have no id yet.
     */
    ChatComment(String text, String user, String time, int syncStatus){
        this.messageText = text;
        this.messageUser = user;
        this.messageTime = time;
        this.syncComment = syncStatus;
    }

    /**
     * Leaves user null and syncComment at 0.
     */
    ChatComment(int id, String text, String time){
        this.id = id;
        this.messageText = text;
        this.messageTime = time;
    }

    /**
     * Every field starts null or 0 and is filled in through the setters.
     */
    ChatComment(){

    }

    void setMessageText(String text){
        this.messageText =  text;
    }

    void setMessageUser(String user){
        this.messageUser = user;
    }

    void setMessageTime(String time){
        this.messageTime = time;
    }

    void setSyncComment(int status){
        this.syncComment = status;
    }

    void setId(int id){
        this.id =  id;
    }

    String getMessageText() {
        return messageText;
    }

    String getMessageUser() {
        return messageUser;
    }

    String getMessageTime() {
        return messageTime;
    }

    int getSyncComment(){
        return syncComment;
    }

    int getId(){
        return this.id;
    }
}
