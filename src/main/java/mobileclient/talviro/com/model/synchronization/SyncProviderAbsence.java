/*
 * Holds one absence provider's connection record as a mutable bean with no logic. It stores an id,
 * the owning organization and profileId, an owaUrl, an exchangeVersion string, an authentication
 * type code and a domain, username and password.
 */
package mobileclient.talviro.com.model.synchronization;

public class SyncProviderAbsence {

   /**
    * Any int is accepted; no set of allowed codes is enforced here.
    */
   private int authenticationType;

   private String domain;

   private String exchangeVersion;

   /**
    * The primitive id defaults to 0, while profileId is a boxed Long that stays null until set.
    * Code linking a provider to a profile therefore has to handle null.
    */
   private long id;

   private String organization;

   private String owaUrl;

   /**
    * Stored as a plain String and returned by getPassword exactly as set.
    */
   private String password;

   private Long profileId;

   private String username;

   public int getAuthenticationType() {
      return this.authenticationType;
   }

   public String getDomain() {
      return this.domain;
   }

   public String getExchangeVersion() {
      return this.exchangeVersion;
   }

   public long getId() {
      return this.id;
   }

   public String getOrganization() {
      return this.organization;
   }

   public String getOwaUrl() {
      return this.owaUrl;
   }

   public String getPassword() {
      return this.password;
   }

   public Long getProfileId() {
      return this.profileId;
   }

   public String getUsername() {
      return this.username;
   }

   public void setAuthenticationType(int authenticationType) {
      this.authenticationType = authenticationType;
   }

   public void setDomain(String domain) {
      this.domain = domain;
   }

   public void setExchangeVersion(String exchangeVersion) {
      this.exchangeVersion = exchangeVersion;
   }

   public void setId(long id) {
      this.id = id;
   }

   public void setOrganization(String organization) {
      this.organization = organization;
   }

   public void setOwaUrl(String owaUrl) {
      this.owaUrl = owaUrl;
   }

   public void setPassword(String password) {
      this.password = password;
   }

   public void setProfileId(Long profileId) {
      this.profileId = profileId;
   }

   public void setUsername(String username) {
      this.username = username;
   }
}
