/*
 * Carries an absence profile's synchronization settings. Each of four states (busy, free, out of
 * office and tentative) has an on/off flag and a reason id, and the profile also has a day window
 * into the past and future plus a few options. Every field is a plain value with a getter and
 * setter, and boolean fields use is-prefixed getters. Nothing checks ranges or keeps the fields
 * consistent with each other.
 */
package mobileclient.talviro.com.model.synchronization;

public class SyncProfileAbsence {

   /**
    * Pairs with busySynchronize, and the same int id plus boolean flag layout repeats for free,
    * outOfOffice and tentative. The ints read 0 until set, so this object cannot tell an unset id
    * from an id of 0.
    */
   private int busyReasonId;

   private boolean busySynchronize;

   private int freeReasonId;

   private boolean freeSynchronize;

   private boolean ignorePrivate;

   private String organization;

   private int outOfOfficeReasonId;

   private boolean outOfOfficeSynchronize;

   private long profileId;

   /**
    * A second organization string, independent of organization; nothing here keeps the two equal
    * or ties either one to the reason ids.
    */
   private String reasonOrganization;

   private boolean settingsChangeable;

   /**
    * Both day counts are plain ints with no range check, so zero or negative values are stored and
    * returned as given.
    */
   private int syncDaysInFuture;

   private int syncDaysInPast;

   private int tentativeReasonId;

   private boolean tentativeSynchronize;

   public int getBusyReasonId() {
      return this.busyReasonId;
   }

   public int getFreeReasonId() {
      return this.freeReasonId;
   }

   public String getOrganization() {
      return this.organization;
   }

   public int getOutOfOfficeReasonId() {
      return this.outOfOfficeReasonId;
   }

   public long getProfileId() {
      return this.profileId;
   }

   public String getReasonOrganization() {
      return this.reasonOrganization;
   }

   public int getSyncDaysInFuture() {
      return this.syncDaysInFuture;
   }

   public int getSyncDaysInPast() {
      return this.syncDaysInPast;
   }

   public int getTentativeReasonId() {
      return this.tentativeReasonId;
   }

   public boolean isBusySynchronize() {
      return this.busySynchronize;
   }

   public boolean isFreeSynchronize() {
      return this.freeSynchronize;
   }

   public boolean isIgnorePrivate() {
      return this.ignorePrivate;
   }

   public boolean isOutOfOfficeSynchronize() {
      return this.outOfOfficeSynchronize;
   }

   public boolean isSettingsChangeable() {
      return this.settingsChangeable;
   }

   public boolean isTentativeSynchronize() {
      return this.tentativeSynchronize;
   }

   public void setBusyReasonId(int busyReasonId) {
      this.busyReasonId = busyReasonId;
   }

   public void setBusySynchronize(boolean busySynchronize) {
      this.busySynchronize = busySynchronize;
   }

   public void setFreeReasonId(int freeReasonId) {
      this.freeReasonId = freeReasonId;
   }

   public void setFreeSynchronize(boolean freeSynchronize) {
      this.freeSynchronize = freeSynchronize;
   }

   public void setIgnorePrivate(boolean ignorePrivate) {
      this.ignorePrivate = ignorePrivate;
   }

   public void setOrganization(String organization) {
      this.organization = organization;
   }

   public void setOutOfOfficeReasonId(int outOfOfficeReasonId) {
      this.outOfOfficeReasonId = outOfOfficeReasonId;
   }

   public void setOutOfOfficeSynchronize(boolean outOfOfficeSynchronize) {
      this.outOfOfficeSynchronize = outOfOfficeSynchronize;
   }

   public void setProfileId(long profileId) {
      this.profileId = profileId;
   }

   public void setReasonOrganization(String reasonOrganization) {
      this.reasonOrganization = reasonOrganization;
   }

   public void setSettingsChangeable(boolean settingsChangeable) {
      this.settingsChangeable = settingsChangeable;
   }

   public void setSyncDaysInFuture(int syncDaysInFuture) {
      this.syncDaysInFuture = syncDaysInFuture;
   }

   public void setSyncDaysInPast(int syncDaysInPast) {
      this.syncDaysInPast = syncDaysInPast;
   }

   public void setTentativeReasonId(int tentativeReasonId) {
      this.tentativeReasonId = tentativeReasonId;
   }

   public void setTentativeSynchronize(boolean tentativeSynchronize) {
      this.tentativeSynchronize = tentativeSynchronize;
   }
}
