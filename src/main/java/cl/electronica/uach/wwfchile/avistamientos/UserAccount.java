/*
 * Holds one user's account details as plain fields with package-level getters and setters, and no
 * checks on the values stored.
 */
package cl.electronica.uach.wwfchile.avistamientos;

class UserAccount {
   private int idAccount;
   private String username;
   /**
    * Holds whatever password the caller supplied; User.getAccountInformation copies it from its
    * argument rather than from the reply.
    */
   private String password;
   private String firstName;
   private String lastName;
   /**
    * Profile id that User.getAccountInformation parses from the reply's profile key.
    */
   private int idProfile;
   private String myTourOperatorName;
   private String collaborationCategory;
   private String myCompany;
   private String personalReview;
   private String facebookProf;
   private String instagramProf;

   /**
    * Sets only the six core fields; tour operator name, collaboration category, company, review
    * and both social profile fields stay null.
    */
   UserAccount(int idAccount, String username, String password, String firstName, String lastName, int idProfile) {
      this.idAccount = idAccount;
      this.username = username;
      this.password = password;
      this.firstName = firstName;
      this.lastName = lastName;
      this.idProfile = idProfile;
   }

   /**
    * Leaves ints at 0 and strings null; User.getAccountInformation uses this form and fills nine
    * fields through the setters, so review and both social profile fields stay null until set
    * separately.
    */
   UserAccount() {
   }

   void setIdAccount(int idAccount) {
      this.idAccount = idAccount;
   }

   void setUsername(String username) {
      this.username = username;
   }

   void setPassword(String password) {
      this.password = password;
   }

   void setFirstName(String firstName) {
      this.firstName = firstName;
   }

   void setLastName(String lastName) {
      this.lastName = lastName;
   }

   void setIdProfile(int idProfile) {
      this.idProfile = idProfile;
   }

   void setMyTourOperatorName(String myTourOperatorName) {
      this.myTourOperatorName = myTourOperatorName;
   }

   void setCollaborationCategory(String collaborationCategory) {
      this.collaborationCategory = collaborationCategory;
   }

   void setMyCompany(String myCompany) {
      this.myCompany = myCompany;
   }

   void setPersonalReview(String personalReview) {
      this.personalReview = personalReview;
   }

   void setFacebookProf(String facebookProf) {
      this.facebookProf = facebookProf;
   }

   void setInstagramProf(String instagramProf) {
      this.instagramProf = instagramProf;
   }

   int getIdAccount() {
      return idAccount;
   }

   String getUsername() {
      return username;
   }

   String getPassword() {
      return password;
   }

   String getFirstName() {
      return firstName;
   }

   String getLastName() {
      return lastName;
   }

   int getIdProfile() {
      return idProfile;
   }

   String getMyTourOperatorName() {
      return myTourOperatorName;
   }

   String getCollaborationCategory() {
      return collaborationCategory;
   }

   String getMyCompany() {
      return myCompany;
   }

   String getPersonalReview() {
      return personalReview;
   }

   String getFacebookProf() {
      return facebookProf;
   }

   String getInstagramProf() {
      return instagramProf;
   }
}
