/*
 * Holds one member's synchronization data as a mutable bean. Each field is read and written only
 * through its matching getter and setter, with no validation, defaults or logic in between.
 */
package mobileclient.talviro.com.model.synchronization;

import java.util.Date;

public class SyncMember {

   /**
    * A boxed Long, so it can be null; it stays null until setAbsenceProfileId is called.
    */
   private Long absenceProfileId;

   private Date deactivatedAbsence;

   private String email;

   private Date lastUpdatedAbsence;

   private String login;

   private String msObjectId;

   private String organization;

   /**
    * A primitive long, so unlike the boxed absenceProfileId it cannot be null and reads 0 until it
    * is set.
    */
   private long providerId;

   private String watermark;

   public Long getAbsenceProfileId() {
      return this.absenceProfileId;
   }

   /**
    * Returns the stored Date object itself, not a copy, so a caller that changes it also changes
    * this member's value; lastUpdatedAbsence behaves the same way.
    */
   public Date getDeactivatedAbsence() {
      return this.deactivatedAbsence;
   }

   public String getEmail() {
      return this.email;
   }

   public Date getLastUpdatedAbsence() {
      return this.lastUpdatedAbsence;
   }

   public String getLogin() {
      return this.login;
   }

   public String getMsObjectId() {
      return this.msObjectId;
   }

   public String getOrganization() {
      return this.organization;
   }

   public long getProviderId() {
      return this.providerId;
   }

   public String getWatermark() {
      return this.watermark;
   }

   public void setAbsenceProfileId(Long absenceProfileId) {
      this.absenceProfileId = absenceProfileId;
   }

   public void setDeactivatedAbsence(Date deactivatedAbsence) {
      this.deactivatedAbsence = deactivatedAbsence;
   }

   public void setEmail(String email) {
      this.email = email;
   }

   public void setLastUpdatedAbsence(Date lastUpdatedAbsence) {
      this.lastUpdatedAbsence = lastUpdatedAbsence;
   }

   public void setLogin(String login) {
      this.login = login;
   }

   public void setMsObjectId(String msObjectId) {
      this.msObjectId = msObjectId;
   }

   public void setOrganization(String organization) {
      this.organization = organization;
   }

   public void setProviderId(long providerId) {
      this.providerId = providerId;
   }

   public void setWatermark(String watermark) {
      this.watermark = watermark;
   }
}
