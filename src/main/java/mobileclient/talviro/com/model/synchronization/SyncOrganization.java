/*
 * Groups an organization name, a deactivation date and its list of SyncProviderAbsence entries in
 * a mutable bean with no logic.
 */
package mobileclient.talviro.com.model.synchronization;

import java.util.Date;
import java.util.List;

public class SyncOrganization {

   /**
    * Starts as null rather than an empty list, so readers must check for null before iterating.
    * The setter keeps the given list reference as is.
    */
   private List<SyncProviderAbsence> absenceProviders = null;

   private Date deactivatedAbsence;

   private String organization;

   public List<SyncProviderAbsence> getAbsenceProviders() {
      return this.absenceProviders;
   }

   public Date getDeactivatedAbsence() {
      return this.deactivatedAbsence;
   }

   public String getOrganization() {
      return this.organization;
   }

   public void setAbsenceProviders(List<SyncProviderAbsence> absenceProviders) {
      this.absenceProviders = absenceProviders;
   }

   public void setDeactivatedAbsence(Date deactivatedAbsence) {
      this.deactivatedAbsence = deactivatedAbsence;
   }

   public void setOrganization(String organization) {
      this.organization = organization;
   }
}
