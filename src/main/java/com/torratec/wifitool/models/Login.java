/*
 * Response model for a sign-in reply. Gson fills twenty-one fields covering names, email, user and
 * account ids, an auth token, an API host, an account type, a status and flags for the wizard, a
 * pending invitation, a password change, resident and enterpriseOnly. Unlike the other models, its
 * toString builds text shaped like a JSON object instead of a Name{…} summary. The class only
 * holds values and checks none of them.
 */
package com.torratec.wifitool.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Login implements Serializable {

    /**
     * Travels with wizardStep; as primitives, both read as false and 0 when the reply omits them,
     * so a missing wizard state looks like step 0 not in progress.
     */
    @SerializedName("wizardInProgress")
    private boolean wizardInProgress;

    @SerializedName("lastName")
    private String lastName;

    /**
     * As with every int id here, the JSON number must fit in 32 bits, and a missing key reads as
     * 0.
     */
    @SerializedName("enterpriseResidentId")
    private int enterpriseResidentId;

    /**
     * A missing code reads as 0, the same as an explicit zero.
     */
    @SerializedName("code")
    private int code;

    @SerializedName("wizardStep")
    private int wizardStep;

    @SerializedName("enterpriseUserId")
    private int enterpriseUserId;

    /**
     * Stored exactly as received; nothing here checks that it forms a host or URL.
     */
    @SerializedName("apiHost")
    private String apiHost;

    @SerializedName("accountType")
    private String accountType;

    @SerializedName("authToken")
    private String authToken;

    /**
     * Like the other primitive booleans in this class, false when the key is absent, so an omitted
     * flag and an explicit false look the same.
     */
    @SerializedName("invitationPending")
    private boolean invitationPending;

    @SerializedName("consumerAgencyId")
    private int consumerAgencyId;

    @SerializedName("consumerAccountId")
    private int consumerAccountId;

    @SerializedName("userName")
    private String userName;

    @SerializedName("userId")
    private int userId;

    @SerializedName("firstName")
    private String firstName;

    @SerializedName("alertRoleId")
    private int alertRoleId;

    /**
     * As a primitive it defaults to false, so a reply without this key is read as not requiring a
     * password change.
     */
    @SerializedName("changePasswordNextLogin")
    private boolean changePasswordNextLogin;

    @SerializedName("email")
    private String email;

    /**
     * A String, so its values are whatever text the reply carries; nothing here limits them to a
     * fixed set.
     */
    @SerializedName("status")
    private String status;

    @SerializedName("resident")
    private boolean resident;

    @SerializedName("enterpriseOnly")
    private boolean enterpriseOnly;

    public void setWizardInProgress(boolean wizardInProgress){
        this.wizardInProgress = wizardInProgress;
    }

    public boolean isWizardInProgress(){
        return wizardInProgress;
    }

    public void setLastName(String lastName){
        this.lastName = lastName;
    }

    public String getLastName(){
        return lastName;
    }

    public void setEnterpriseResidentId(int enterpriseResidentId){
        this.enterpriseResidentId = enterpriseResidentId;
    }

    public int getEnterpriseResidentId(){
        return enterpriseResidentId;
    }

    public void setCode(int code){
        this.code = code;
    }

    public int getCode(){
        return code;
    }

    public void setWizardStep(int wizardStep){
        this.wizardStep = wizardStep;
    }

    public int getWizardStep(){
        return wizardStep;
    }

    public void setEnterpriseUserId(int enterpriseUserId){
        this.enterpriseUserId = enterpriseUserId;
    }

    public int getEnterpriseUserId(){
        return enterpriseUserId;
    }

    public void setApiHost(String apiHost){
        this.apiHost = apiHost;
    }

    public String getApiHost(){
        return apiHost;
    }

    public void setAccountType(String accountType){
        this.accountType = accountType;
    }

    public String getAccountType(){
        return accountType;
    }

    public void setAuthToken(String authToken){
        this.authToken = authToken;
    }

    public String getAuthToken(){
        return authToken;
    }

    public void setInvitationPending(boolean invitationPending){
        this.invitationPending = invitationPending;
    }

    public boolean isInvitationPending(){
        return invitationPending;
    }

    public void setConsumerAgencyId(int consumerAgencyId){
        this.consumerAgencyId = consumerAgencyId;
    }

    public int getConsumerAgencyId(){
        return consumerAgencyId;
    }

    public void setConsumerAccountId(int consumerAccountId){
        this.consumerAccountId = consumerAccountId;
    }

    public int getConsumerAccountId(){
        return consumerAccountId;
    }

    public void setUserName(String userName){
        this.userName = userName;
    }

    public String getUserName(){
        return userName;
    }

    public void setUserId(int userId){
        this.userId = userId;
    }

    public int getUserId(){
        return userId;
    }

    public void setFirstName(String firstName){
        this.firstName = firstName;
    }

    public String getFirstName(){
        return firstName;
    }

    public void setAlertRoleId(int alertRoleId){
        this.alertRoleId = alertRoleId;
    }

    public int getAlertRoleId(){
        return alertRoleId;
    }

    public void setChangePasswordNextLogin(boolean changePasswordNextLogin){
        this.changePasswordNextLogin = changePasswordNextLogin;
    }

    public boolean isChangePasswordNextLogin(){
        return changePasswordNextLogin;
    }

    public void setEmail(String email){
        this.email = email;
    }

    public String getEmail(){
        return email;
    }

    public void setStatus(String status){
        this.status = status;
    }

    public String getStatus(){
        return status;
    }

    public void setResident(boolean resident){
        this.resident = resident;
    }

    public boolean isResident(){
        return resident;
    }

    public void setEnterpriseOnly(boolean enterpriseOnly){
        this.enterpriseOnly = enterpriseOnly;
    }

    public boolean isEnterpriseOnly(){
        return enterpriseOnly;
    }

    @Override
    public String toString(){
        // Builds a JSON-like object by hand in field order. Ints and booleans go in bare, while
        // each string goes in double quotes unless it is null; then the ternary yields a null
        // String, which concatenation turns into the bare word null. For example, lastName x gives
        // "lastName" : "x" and a null lastName gives "lastName" : null. The status test uses !=
        // null with its branches swapped, which gives the same result, and every pair except
        // enterpriseOnly ends with a comma.
        return 
                "{" +
                        "\"wizardInProgress\" : " + wizardInProgress + "," +
                        "\"lastName\" : " + (lastName == null ? 	null : "\"" + lastName + "\"") + "," +
                        "\"enterpriseResidentId\" : " + enterpriseResidentId + "," +
                        "\"code\" : " + code+"," +
                        "\"wizardStep\" : " + wizardStep + "," +
                        "\"enterpriseUserId\" : " + enterpriseUserId + "," +
                        "\"apiHost\" : " + (apiHost == null ? 	null : "\"" + apiHost + "\"") + "," +
                        "\"accountType\" : " + (accountType == null ? 	null : "\"" + accountType + "\"") + "," +
                        "\"authToken\" : " + (authToken == null ? 	null : "\"" + authToken + "\"") + "," +
                        "\"invitationPending\" : " + invitationPending + "," +
                        "\"consumerAgencyId\" : " + consumerAgencyId + "," +
                        "\"consumerAccountId\" : " + consumerAccountId + "," +
                        "\"userName\" : " + (userName == null ? 	null : "\"" + userName + "\"") + "," +
                        "\"userId\" : " + userId + "," +
                        "\"firstName\" : " + (firstName == null ? 	null : "\"" + firstName + "\"") + "," +
                        "\"alertRoleId\" : " + alertRoleId + "," +
                        "\"changePasswordNextLogin\" : " + changePasswordNextLogin + "," +
                        "\"email\" : " + (email == null ? 	null : "\"" + email + "\"") + "," +
                        "\"status\" : " + (status != null ? 	"\"" + status + "\"" 	: 	null) + "," +
                        "\"resident\" : " + resident + "," +
                        "\"enterpriseOnly\" : " + enterpriseOnly +
                        "}";
    }
}
